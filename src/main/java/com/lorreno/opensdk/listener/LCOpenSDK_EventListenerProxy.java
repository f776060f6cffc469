/*
 * Wraps an IPlayerListener and passes each player event to it unchanged, except for two events.
 * onPlayBegan first clears the play window's video parameters. onPlayerResult checks the result
 * string with two replay tests on the window; on a match it stops the real-time stream and queues
 * a replay task, and otherwise it hands the result to the window's own listener instead of the
 * wrapped one. The window is held through a WeakReference so the proxy does not keep it alive.
 */
package com.lorreno.opensdk.listener;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.media.IPlayerListener;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.runnable.Easy4ipReplayRunnable;
import com.lorreno.opensdk.runnable.LorrenoReplayRunnable;

import java.lang.ref.WeakReference;

public class LCOpenSDK_EventListenerProxy implements IPlayerListener {


    private IPlayerListener callBack;
    private WeakReference<LCOpenSDK_PlayWindow> lcOpenSDK_playWindowWeakReference;


    /**
     * listener must not be null, because every forwarding method calls it without a check.
     */
    public LCOpenSDK_EventListenerProxy(LCOpenSDK_PlayWindow lcOpenSDK_playWindow, IPlayerListener listener) {
        callBack = listener;
        lcOpenSDK_playWindowWeakReference = new WeakReference<>(lcOpenSDK_playWindow);
    }

    @Override
    public void onBadFile(int i) {
        callBack.onBadFile(i);
    }

    @Override
    public void onConnectInfoConfig(int i, String s, String s1, int i1, int i2) {
        callBack.onConnectInfoConfig(i, s, s1, i1, i2);
    }

    @Override
    public void onFileTime(int i, long l, long l1) {
        callBack.onFileTime(i, l, l1);
    }

    @Override
    public void onFrameLost(int i) {
        callBack.onFrameLost(i);
    }

    @Override
    public void onIVSInfo(int i, String s, long l, long l1, long l2) {
        callBack.onIVSInfo(i, s, l, l1, l2);
    }

    @Override
    public void onNetworkDisconnected(int i) {
        callBack.onNetworkDisconnected(i);
    }

    @Override
    public void onPlayBegan(int i) {
        // If the window has been collected, the event is still forwarded; only the reset is
        // skipped.
        LCOpenSDK_PlayWindow playWindow = lcOpenSDK_playWindowWeakReference.get();
        if (null != playWindow) {
            playWindow.setVideoParameter(null);
        }
        callBack.onPlayBegan(i);
    }

    @Override
    public void onPlayFinished(int i) {
        callBack.onPlayFinished(i);
    }

    @Override
    public void onPlayerResult(int i, String s, int resultSource) {
        // Every result is logged at error level under a fixed tag before any checks.
        Logger.e("33221144", "code:" + s + ", resultSource:" + resultSource);
        LCOpenSDK_PlayWindow playWindow = lcOpenSDK_playWindowWeakReference.get();
        // With the window gone, the result is dropped and reaches neither callBack nor any window
        // listener.
        if (null == playWindow) {
            return;
        }
        if (playWindow.isReplayWithLorreno(s)) {
            // The real-time stream is stopped before a replay task is queued for the same window.
            playWindow.stopRtspReal(false);
            PlayWindow window = playWindow.getPlayWindow();
            if (null == window) {
                return;
            }
            window.showPlayRander();
            LorrenoReplayRunnable lorrenoReplayRunnable = new LorrenoReplayRunnable(playWindow);
            // The task key is built from the window handle plus "PlayWindow", which ties the
            // queued replay to this window.
            RunnableRest.addTask(lorrenoReplayRunnable, window.getHandle() + "PlayWindow", 1, 0);
        } else if (playWindow.isReplayWithEasy4ip(s)) {
            playWindow.stopRtspReal(false);
            PlayWindow window = playWindow.getPlayWindow();
            if (null == window) {
                return;
            }
            window.showPlayRander();
            Easy4ipReplayRunnable easy4ipReplayRunnable = new Easy4ipReplayRunnable(playWindow);
            RunnableRest.addTask(easy4ipReplayRunnable, window.getHandle() + "PlayWindow", 1, 0);
        } else {
            // Results that need no replay go to the window's listener, not to the wrapped
            // callBack.
            playWindow.getWindowListener().onPlayerResult(i, s, resultSource);
        }

    }

    @Override
    public void onPlayerTime(int i, long l) {
        callBack.onPlayerTime(i, l);
    }

    @Override
    public void onProgressStatus(int i, String s) {
        callBack.onProgressStatus(i, s);
    }

    @Override
    public void onReceiveData(int i, int i1) {
        callBack.onReceiveData(i, i1);
    }

    @Override
    public void onRecordStop(int i, int i1) {
        callBack.onRecordStop(i, i1);
    }

    @Override
    public void onResolutionChanged(int i, int i1, int i2) {
        callBack.onResolutionChanged(i, i1, i2);
    }

    @Override
    public void onStreamCallback(int i, byte[] bytes, int i1) {
        callBack.onStreamCallback(i, bytes, i1);
    }

    @Override
    public void onStreamLogInfo(int i, String s) {
        callBack.onStreamLogInfo(i, s);
    }


}
