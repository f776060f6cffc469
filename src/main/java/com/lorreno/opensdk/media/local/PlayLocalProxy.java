/*
 * Plays a local media file in a weakly held PlayWindow and relays the player's events to a
 * LCOpenSDK_PlayLocalListener on the main thread. Each command (playFile, pause, resume,
 * stopFilePlay) returns quietly if the window has been collected, updates the inherited playState
 * string, and then calls the window directly or through a RunnableRest task keyed by the window
 * handle. Events arrive through Observer.update, are posted to the main looper when needed, and
 * switchMainThread turns each event type into the matching listener callback, tagged with winID.
 */
package com.lorreno.opensdk.media.local;

import android.os.Looper;

import com.lorreno.common.play.PlayWindow;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.base.BasePlayProxy;
import com.lorreno.opensdk.base.event.ConnectInfoConfigEvent;
import com.lorreno.opensdk.base.event.StreamCallbackEvent;
import com.lorreno.opensdk.base.event.PlayResultEvent;
import com.lorreno.opensdk.base.event.ReceiveDataEvent;
import com.lorreno.opensdk.base.event.StreamLogEvent;
import com.lorreno.opensdk.base.event.RecordStopEvent;
import com.lorreno.opensdk.base.event.ResolutionChangeEvent;
import com.lorreno.opensdk.base.event.PlayProgressEvent;
import com.lorreno.opensdk.base.event.StatusEvent;
import com.lorreno.opensdk.data.Call;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.media.local.listener.LCOpenSDK_PlayLocalListener;

import kotlin.jvm.internal.Intrinsics;

import java.util.Observable;
import java.util.Observer;

public final class PlayLocalProxy extends BasePlayProxy<LCOpenSDK_PlayLocalListener> implements IPlayLocalProxy, Observer {

    private static final String TAG = "PlayLocalProxy";

    public PlayLocalProxy(PlayWindow playWindow, int i) {
        super(playWindow, i);
    }

    @Override
    public void setPlayListener(LCOpenSDK_PlayLocalListener playLocalStateListener) {
        super.setPlayListener$android_release(playLocalStateListener);
    }

    /**
     * Only a result whose source is 2 and whose code is "-1" is acted on, and it is reported as a
     * failure; for example code "-1" from source 2 becomes onPlayFail("-1", 2) and sets playState
     * to STOPPED. Every other result, and any result that arrives after the window is gone, is
     * dropped.
     */
    private void onPlayerResult(String str, String str2, int i) {
        if (weakPlayWindow.get() != null) {
            if (2 == i && "-1".equals(str2)) {
                onPlayFail(str2, i);
            }
        }
    }

    /**
     * Always reached on the main thread through update. With no listener set, the whole event is
     * discarded, so even a failing PlayResultEvent then leaves playState unchanged. Event types
     * not matched below are ignored.
     */
    private void switchMainThread(Object obj) {
        if (getPlayListener$android_release() == null) {
            return;
        }

        if (obj instanceof PlayResultEvent) {
            PlayResultEvent playerResultEvent = (PlayResultEvent) obj;
            onPlayerResult(playerResultEvent.getContext(), playerResultEvent.getCode(), playerResultEvent.getResultSource());
        } else if (obj instanceof ResolutionChangeEvent) {
            getPlayListener$android_release().onResolutionChanged(winID, ((ResolutionChangeEvent) obj).getWidth(), ((ResolutionChangeEvent) obj).getHeight());
        } else if (obj instanceof StatusEvent) {
            // Within this class a StatusEvent is the only thing that sets PLAYING, so playState
            // changes before onPlayBegin is called.
            playState = "PLAYING";
            getPlayListener$android_release().onPlayBegin(winID, ((StatusEvent) obj).getValue());
        } else if (obj instanceof RecordStopEvent) {
            getPlayListener$android_release().onRecordStop(winID, ((RecordStopEvent) obj).getContext(), ((RecordStopEvent) obj).getError());
        } else if (obj instanceof ReceiveDataEvent) {
            getPlayListener$android_release().onReceiveData(winID, ((ReceiveDataEvent) obj).getData(), ((ReceiveDataEvent) obj).getLength());
        } else if (obj instanceof StreamCallbackEvent) {
            getPlayListener$android_release().onStreamCallback(winID, ((StreamCallbackEvent) obj).getType(), ((StreamCallbackEvent) obj).getData(), ((StreamCallbackEvent) obj).getSize());
        } else if (obj instanceof PlayProgressEvent) {
            getPlayListener$android_release().onProgressStatus(winID, ((PlayProgressEvent) obj).getProgress(), ((PlayProgressEvent) obj).getStatus());
        } else if (obj instanceof StreamLogEvent) {
            getPlayListener$android_release().onStreamLogInfo(winID, ((StreamLogEvent) obj).getContext(), ((StreamLogEvent) obj).getMessage());
        } else if (obj instanceof ConnectInfoConfigEvent) {
            getPlayListener$android_release().onConnectInfoConfig(winID, ((ConnectInfoConfigEvent) obj).getContext(), ((ConnectInfoConfigEvent) obj).getRequestId(), ((ConnectInfoConfigEvent) obj).getIp(), ((ConnectInfoConfigEvent) obj).getLocalPort(), ((ConnectInfoConfigEvent) obj).getRemotePort());
        }
    }

    /**
     * The state becomes STOPPED at once on the calling thread. The listener is then called
     * directly on the main looper, or else from a posted runnable that reads the listener only
     * when it runs, so it reaches whichever listener is set at that moment.
     */
    @Override
    public void onPlayFail(final String str, final int i) {
        playState = "STOPPED";
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            LCOpenSDK_PlayLocalListener listener = getPlayListener$android_release();
            if (listener != null) {
                listener.onPlayFail(this.winID, str, i);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    LCOpenSDK_PlayLocalListener listener = getPlayListener$android_release();
                    if (listener != null) {
                        listener.onPlayFail(PlayLocalProxy.this.winID, str, i);
                    }
                }
            });
        }
    }

    /**
     * This follows the same pattern as onPlayFail: LOADING is set immediately and the callback
     * runs on the main thread.
     */
    @Override
    public void onPlayLoading() {
        playState = "LOADING";
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            LCOpenSDK_PlayLocalListener listener = getPlayListener$android_release();
            if (listener != null) {
                listener.onPlayLoading(this.winID);
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LCOpenSDK_PlayLocalListener listener = getPlayListener$android_release();
                    if (listener != null) {
                        listener.onPlayLoading(PlayLocalProxy.this.winID);
                    }
                }
            });
        }
    }

    /**
     * PAUSE is set before the window is actually paused. The window call runs in a RunnableRest
     * task under the key handle + "PlayWindow", the same key resume uses, with 5 here where resume
     * passes 4. The task holds a strong reference to the window until it runs.
     */
    @Override
    public void pause(final boolean z) {
        final PlayWindow window = this.weakPlayWindow.get();
        if (window == null) {
            return;
        }
        playState = "PAUSE";

        InterfaceStatisticsData.getInstance().setCalls(new Call(z ? "pauseAsync" : "pause"));

        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long j) {
                if (z) {
                    window.pauseAsync();
                } else {
                    window.pause();
                }
            }
        }, String.valueOf(window.getHandle()) + "PlayWindow", 5, 0);
    }

    @Override
    public void playFile(final String str) {
        final PlayWindow playWindow = this.weakPlayWindow.get();
        if (playWindow == null) {
            return;
        }
        // This runs first so the listener sees onPlayLoading before the play request reaches the
        // window.
        onPlayLoading();

        // Each play gets a fresh context from generateContext, which is kept in mContext and
        // embedded in the JSON handed to play.
        mContext = generateContext();
        playWindow.showPlayRander();
        InterfaceStatisticsData.getInstance().setCalls(new Call("playFile"));

        PlayerParam playerParam = new PlayerParam(str);
        playerParam.setContext(mContext);
        playWindow.play(playerParam.toJsonString());
    }

    /**
     * playState is left as it is here, so after a pause it stays PAUSE until a StatusEvent sets
     * PLAYING.
     */
    @Override
    public void resume(final boolean z) {
        final PlayWindow window = this.weakPlayWindow.get();
        if (window == null) {
            return;
        }
        InterfaceStatisticsData.getInstance().setCalls(new Call(z ? "resumeAsync" : "resume"));
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long j) {
                if (z) {
                    window.resumeAsync();
                } else {
                    window.resume();
                }
            }
        }, String.valueOf(window.getHandle()) + "PlayWindow", 4, 0);
    }

    /**
     * STOPPED is set before stopping. If the flag is true, the window gets stopAsyncEx(true) and
     * the renderer is left shown; if false, it is stopped synchronously and the renderer is
     * hidden.
     */
    @Override
    public void stopFilePlay(boolean z) {
        PlayWindow playWindow = this.weakPlayWindow.get();
        if (playWindow == null) {
            return;
        }
        playState = "STOPPED";
        if (z) {
            playWindow.stopAsyncEx(z);
        } else {
            playWindow.stop();
            playWindow.hidePlayRander();
        }
    }

    /**
     * The Observable argument is unused; the event object is passed on to switchMainThread, posted
     * through handler when the caller is off the main thread.
     */
    @Override
    public void update(Observable obj, Object obj2) {
        if (Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            switchMainThread(obj2);
        } else {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    PlayLocalProxy.this.switchMainThread(obj2);
                }
            });
        }
    }
}
