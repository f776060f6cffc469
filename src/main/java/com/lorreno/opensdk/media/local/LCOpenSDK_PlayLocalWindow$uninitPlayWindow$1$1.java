/*
 * Wraps one PlayWindow in a RunnableRest task that uninitializes that window when run, ignoring
 * the long argument passed to run.
 */
package com.lorreno.opensdk.media.local;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

public final class LCOpenSDK_PlayLocalWindow$uninitPlayWindow$1$1 extends RunnableRest {
    final PlayWindow playWindow;

    LCOpenSDK_PlayLocalWindow$uninitPlayWindow$1$1(PlayWindow playWindow) {
        this.playWindow = playWindow;
    }

    @Override
    public void run(long j) {
        playWindow.uninit();
    }
}
