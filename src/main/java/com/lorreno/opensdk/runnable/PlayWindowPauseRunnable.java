/*
 * Pauses a weakly held play window with pauseAsync or pause, chosen by the flag given at
 * construction. A collected window makes run do nothing.
 */
package com.lorreno.opensdk.runnable;

import android.os.Looper;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

public class PlayWindowPauseRunnable extends RunnableRest {
    private WeakReference<PlayWindow> windowRef;
    private boolean async;

    public PlayWindowPauseRunnable(PlayWindow playWindow, boolean async) {
        windowRef = new WeakReference<>(playWindow);
        this.async = async;
    }

    @Override
    public void run(long taskId) {
        PlayWindow playWindow = windowRef.get();
        // Logs whether the task runs on the Android main looper thread, even when the window has
        // already been collected.
        Logger.d("PlayWindow_PauseTask","===========" + (Looper.myLooper() == Looper.getMainLooper()));
        if (null == playWindow) {
            return;
        }

        if (async) {
            playWindow.pauseAsync();
        } else {
            playWindow.pause();
        }
    }
}
