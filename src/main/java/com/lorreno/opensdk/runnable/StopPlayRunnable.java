package com.lorreno.opensdk.runnable;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

/**
 * Stops play on a window from the window's task queue; fastClean keeps the last picture shown.
 * The window is held weakly, so a collected window stops nothing.
 */
public class StopPlayRunnable extends RunnableRest {
    private final WeakReference<PlayWindow> windowRef;
    private final boolean fastClean;

    public StopPlayRunnable(PlayWindow playWindow, boolean fastClean) {
        windowRef = new WeakReference<>(playWindow);
        this.fastClean = fastClean;
    }

    @Override
    public void run(long taskId) {
        PlayWindow playWindow = windowRef.get();
        if (playWindow != null) {
            playWindow.stopAsyncEx(fastClean);
        }
    }
}
