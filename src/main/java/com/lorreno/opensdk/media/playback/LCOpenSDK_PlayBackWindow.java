/*
 * Wraps one PlayWindow renderer and two playback proxies, one for cloud recordings and one for
 * device recordings, behind the IPlayBackWindow interface. initPlayWindow must run first. It
 * builds the window, a shared LCMediaPlayListener and both proxies around that same window. Until
 * then nearly every method logs an error and returns a default (false, 0.0f or "STOPPED") instead
 * of throwing. playRecordStream picks a proxy by the parameter's runtime type and subscribes only
 * that proxy to the listener. Pause, seek, audio, snapshot and recording go to the cloud proxy,
 * zoom and pan go straight to the PlayWindow, and uninitPlayWindow queues window teardown and
 * saves interface statistics.
 */
package com.lorreno.opensdk.media.playback;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.ViewGroup;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.api.client.ClientEnvironment;
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener;
import com.lorreno.opensdk.data.InternetUtil;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.UserEnvironmentData;
import com.lorreno.opensdk.media.LCMediaPlayListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamCloudRecord;
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord;
import com.lorreno.opensdk.media.LCOpenSDK_ParamRecord;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.media.cloud.PlayCloudProxy;
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener;
import com.lorreno.opensdk.media.dev.PlayDevProxy;
import com.lorreno.opensdk.media.playback.listener.IPlayBackWindow;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class LCOpenSDK_PlayBackWindow implements IPlayBackWindow {
    private static final String TAG = "LCOpenSDK_PlayBackWindow";
    /**
     * Holds only the private terminal-id helpers. No instance state depends on it.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Wall-clock time in ms at which the current drag baseline was taken. It starts at 0, so the
     * first doTranslate call always falls into the new-gesture branch.
     */
    private long mCurrentTime;
    /**
     * Shared event hub set on the PlayWindow. The proxies are attached to it as observers by
     * playRecordStream and detached all at once by uninitPlayWindow.
     */
    private LCMediaPlayListener mPlayListener;
    /**
     * Null until initPlayWindow. Every zoom, pan and render method checks it first.
     */
    private PlayWindow mPlayWin;
    /**
     * Both proxies wrap the same PlayWindow instance, so whichever one is playing draws into the
     * same view.
     */
    private PlayCloudProxy playCloudProxy;
    private PlayDevProxy playDevProxy;
    /**
     * Last touch coordinates seen by doTranslate, in surface pixels. Each move is measured from
     * these.
     */
    private float preX;
    private float preY;

    static {
        // Runs once when the class is first loaded, before any instance exists, so SDK setup
        // happens even if initPlayWindow is never called.
        SdkInitializer.initialize();
        // Route SDK logging into the app's external cache directory
        if (ClientEnvironment.getContext() != null) {
            Context context = ClientEnvironment.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "ClientEnvironment.getContext()");
            File externalCacheDir = context.getExternalCacheDir();
            // getExternalCacheDir can return null when external storage is not available; the
            // log file is then left unset.
            if (externalCacheDir != null) {
                Intrinsics.checkNotNullExpressionValue(externalCacheDir, "ClientEnvironment.getContext().externalCacheDir!!");
                // The log path is the external cache directory plus /Logs/LCOpenSDK.log. 10485760
                // equals 10 × 1024 × 1024.
                Logger.setLogFile(externalCacheDir.getPath() + "/Logs/LCOpenSDK.log", 10485760, 1);
            }
        }
    }

    /**
     * Forwards the start of a pinch zoom to the window. It pairs with doEZooming for each step and
     * doEZoomEnd at release.
     */
    public final void doEZoomBegin() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.onEZoomBegin();
    }

    public final void doEZoomEnd() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.onEZoomEnd();
    }

    public final void doEZooming(float f) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.onEZooming(f);
    }

    /**
     * Applies a relative zoom factor f, but never lets the scale fall to 1 or below. In that case
     * it snaps back to the identity transform instead.
     */
    public final void doScale(float f) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "please first realization initPlayWindow() method");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        // Checks the scale that would result. Scale 1.2 with f 1.1 gives 1.32, which is above 1,
        // so the zoom is applied. Scale 1.5 with f 0.5 gives 0.75, so the view is reset with
        // setIdentity.
        if (playWindow.getScale() * f > 1) {
            playWindow.onEZooming(f);
            playWindow.onTranslateEnd();
            return;
        }
        playWindow.setIdentity();
    }

    /**
     * Pans a zoomed picture from raw touch coordinates f and f2. Unlike the other gesture methods,
     * it returns silently without logging when the window is not initialized.
     */
    public final void doTranslate(float f, float f2) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // A gap of more than 300 ms starts a new drag gesture
            if (currentTimeMillis > this.mCurrentTime + 300) {
                this.preX = f;
                this.preY = f2;
                // mCurrentTime changes only here, not on each move. So any call more than 300 ms
                // after the baseline was taken takes a new baseline and applies no movement.
                this.mCurrentTime = currentTimeMillis;
                return;
            }
            // The pixel delta is doubled and divided by the surface width, so a drag across the
            // full width is 2 units. For example, 270 px on a 1080 px surface gives 0.5.
            float diffX = ((f - this.preX) * 2.0f) / playWindow.getSurfaceWidth();
            // Y is negated, so a downward drag (larger screen y) produces a negative diffY.
            float diffY = ((-(f2 - this.preY)) * 2.0f) / playWindow.getSurfaceHeight();
            float translateX = playWindow.getTranslateX();
            float translateY = playWindow.getTranslateY();
            // The allowed offset on each axis is scale minus 1. At scale 1 no panning is possible,
            // and at scale 2 the translation stays within -1 to 1.
            float maxOffset = playWindow.getScale() - 1.0f;
            // Clamp the translation so the zoomed image stays inside the view
            if (Math.abs(translateX + diffX) > maxOffset) {
                if (translateX + diffX > 0.0f) {
                    // Example at scale 2: translateX 0.8 plus diffX 0.5 gives 1.3, which is beyond
                    // 1. diffX becomes 1 - 0.8 = 0.2, so the edge is reached exactly.
                    diffX = maxOffset - translateX;
                } else {
                    // 1 - scale equals -maxOffset, so the negative bound mirrors the positive one.
                    diffX = (1.0f - playWindow.getScale()) - translateX;
                }
            }
            if (Math.abs(translateY + diffY) > maxOffset) {
                if (translateY + diffY > 0.0f) {
                    diffY = maxOffset - translateY;
                } else {
                    diffY = (1.0f - playWindow.getScale()) - translateY;
                }
            }
            playWindow.onTranslating(diffX, diffY);
            // The baseline moves on every applied step, so the next delta is incremental rather
            // than measured from the gesture start.
            this.preX = f;
            this.preY = f2;
        }
    }

    /**
     * Returns whatever the window reports, or false when it is not yet created.
     */
    public final boolean doTranslateBegin() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            Intrinsics.checkNotNull(playWindow);
            return playWindow.onTranslateBegin();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    public final boolean doTranslateEnd() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            Intrinsics.checkNotNull(playWindow);
            return playWindow.onTranslateEnd();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    public final void doTranslating(float f, float f2) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.onTranslating(f, f2);
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public String getPlayState() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            String str = playCloudProxy.playState;
            if (str != null) {
                return str;
            }
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return "STOPPED";
    }

    /**
     * Returns 0.0f, not 1, before initialization. Callers comparing against 1 will treat an
     * uninitialized window as below identity.
     */
    public final float getScale() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            return 0.0f;
        }
        Intrinsics.checkNotNull(playWindow);
        return playWindow.getScale();
    }

    public final void hidePlayRander() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.hidePlayRander();
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void initPlayWindow(Context context, ViewGroup viewGroup, int i, boolean isIFrame) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(viewGroup, "views");
        InterfaceStatisticsData instance = InterfaceStatisticsData.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "InterfaceStatisticsData.getInstance()");
        // Starts the statistics interval that uninitPlayWindow closes with setEndTime.
        instance.setBeginTime(String.valueOf(System.currentTimeMillis()));
        this.mPlayWin = new PlayWindow(context, viewGroup, isIFrame);
        this.mPlayListener = new LCMediaPlayListener();
        PlayWindow playWindow = this.mPlayWin;
        Intrinsics.checkNotNull(playWindow);
        // The listener is attached to the window before either proxy exists. Proxies only start
        // receiving its events once playRecordStream adds them as observers.
        playWindow.setListener(this.mPlayListener);
        PlayWindow playWindow2 = this.mPlayWin;
        Intrinsics.checkNotNull(playWindow2);
        this.playCloudProxy = new PlayCloudProxy(playWindow2, i);
        PlayWindow playWindow3 = this.mPlayWin;
        Intrinsics.checkNotNull(playWindow3);
        this.playDevProxy = new PlayDevProxy(playWindow3, i);
        LoginManager.getInstance().configCPacket();
        InternetUtil internetUtil = InternetUtil.getInstance();
        Intrinsics.checkNotNullExpressionValue(internetUtil, "InternetUtil.getInstance()");
        // User environment data is queued for reporting only when InternetUtil reports a
        // connection. Otherwise it is not saved at all.
        if (internetUtil.isConnected()) {
            RunnableRest.ReportDataList.getInstance().saveData(UserEnvironmentData.getInstance());
        }
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public boolean isP2P() {
        PlayDevProxy playDevProxy = this.playDevProxy;
        if (playDevProxy != null) {
            Intrinsics.checkNotNull(playDevProxy);
            return playDevProxy.isPlaying();
        }
        return false;
    }

    /**
     * Asks the PlayWindow itself rather than either proxy.
     */
    public final boolean isRecording() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            Intrinsics.checkNotNull(playWindow);
            return playWindow.isRecording();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void pauseAsync() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.pause(true);
        }
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public boolean playAudio() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            return playCloudProxy.playAudio();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void playRecordStream(LCOpenSDK_ParamRecord paramRecord) {
        Intrinsics.checkNotNullParameter(paramRecord, "paramRecord");
        if (paramRecord instanceof LCOpenSDK_ParamCloudRecord) {
            PlayCloudProxy playCloudProxy = this.playCloudProxy;
            if (playCloudProxy != null) {
                Intrinsics.checkNotNull(playCloudProxy);
                PlayDevProxy playDevProxy = this.playDevProxy;
                if (playDevProxy != null) {
                    LCMediaPlayListener playListener = this.mPlayListener;
                    if (playListener != null) {
                        // Detaches the device proxy first, so only the proxy that is about to play
                        // observes the shared listener.
                        playListener.deleteObserver(playDevProxy);
                    }
                }
                LCMediaPlayListener playListener2 = this.mPlayListener;
                if (playListener2 != null) {
                    playListener2.addObserver(playCloudProxy);
                }
                // The second argument is a fixed label string, not derived from the parameter.
                playCloudProxy.playCloud((LCOpenSDK_ParamCloudRecord) paramRecord, "playCloud_V3.10.0");
                return;
            }
        } else if (paramRecord instanceof LCOpenSDK_ParamDeviceRecord) {
            PlayDevProxy playDevProxy2 = this.playDevProxy;
            if (playDevProxy2 != null) {
                Intrinsics.checkNotNull(playDevProxy2);
                PlayCloudProxy playCloudProxy2 = this.playCloudProxy;
                if (playCloudProxy2 != null) {
                    LCMediaPlayListener playListener3 = this.mPlayListener;
                    if (playListener3 != null) {
                        // Mirror of the cloud branch: the cloud proxy is detached before the
                        // device proxy is attached.
                        playListener3.deleteObserver(playCloudProxy2);
                    }
                }
                LCMediaPlayListener playListener4 = this.mPlayListener;
                if (playListener4 != null) {
                    playListener4.addObserver(playDevProxy2);
                }
                playDevProxy2.playRecord((LCOpenSDK_ParamDeviceRecord) paramRecord, "playRtspPlayback_V3.10.0");
                return;
            }
        } else {
            Logger.e(TAG, "paramRecord is invalid");
            return;
        }
        // Reached only when the type matched but the matching proxy is null, which means
        // initPlayWindow has not run.
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    public final void releaseSubView() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "please first realization initPlayWindow() method");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.releaseSubView();
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void resumeAsync() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.resume(true);
        }
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void seek(long j) {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.seek(j, true);
        }
    }

    /**
     * Passes the four ints plus the window's own handle to the window. It then calls
     * showPlayRander, so the render is visible right after the colour is set.
     */
    public final void setCleanScreenColor(int i, int i2, int i3, int i4) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.setCleanScreenColor(i, i2, i3, i4, playWindow.getHandle());
        playWindow.showPlayRander();
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void setPlayBackListener(LCOpenSDK_PlayBackListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        PlayDevProxy playDevProxy = this.playDevProxy;
        if (playDevProxy != null) {
            Intrinsics.checkNotNull(playDevProxy);
            playDevProxy.registerPlayBackListener(listener);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.setPlayListener(listener);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void setPlaySpeed(int i) {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.setPlaySpeed(i);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    public final boolean setSEnhanceMode(int i) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return false;
        } else if (i < -1 || i > 4) {
            Logger.e(TAG, "mode Invalid parameter");
            return false;
        } else {
            Intrinsics.checkNotNull(playWindow);
            return playWindow.setSEnhanceMode(i);
        }
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void setStreamCallback(int i) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "please first realization initPlayWindow() method");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.setStreamCallback(i);
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void setTouchListener(LCOpenSDK_TouchListener listener) {
        PlayDevProxy playDevProxy = this.playDevProxy;
        if (playDevProxy == null) {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        } else {
            Intrinsics.checkNotNull(playDevProxy);
            playDevProxy.setOnTouchListener(listener);
        }
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy == null) {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        } else {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.setOnTouchListener(listener);
        }
    }

    public final void showPlayRander() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return;
        }
        Intrinsics.checkNotNull(playWindow);
        playWindow.showPlayRander();
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public boolean snapShot(String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            return playCloudProxy.snapShot(filePath);
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public boolean startRecord(String filePath, int i, long j) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            return playCloudProxy.startRecord(filePath, i, j);
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public boolean stopAudio() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            return playCloudProxy.stopAudio();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void stopAudioEx() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.stopAudioEx();
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public boolean stopRecord() {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            return playCloudProxy.stopRecord();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void stopRecordStream(boolean z) {
        PlayCloudProxy playCloudProxy = this.playCloudProxy;
        if (playCloudProxy != null) {
            Intrinsics.checkNotNull(playCloudProxy);
            playCloudProxy.stopCloud(z);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
        PlayDevProxy playDevProxy = this.playDevProxy;
        if (playDevProxy != null) {
            Intrinsics.checkNotNull(playDevProxy);
            playDevProxy.stopPlayback(z);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override // com.lorreno.opensdk.media.playback.listener.IPlayBackWindow
    public void uninitPlayWindow() {
        // The window is captured in a final local so the queued task still holds it when it runs
        // later.
        final PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            // Release the native window on the task queue rather than the caller's thread
            RunnableRest.addTask(new RunnableRest() {
                @Override
                public void run(long j) {
                    playWindow.uninit();
                }
            }, String.valueOf(playWindow.getHandle()) + "PlayWindow", 0, 0);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
        // mPlayWin and the proxies are left set, so after this call other methods still pass their
        // null checks.
        LCMediaPlayListener playListener = this.mPlayListener;
        if (playListener != null) {
            Intrinsics.checkNotNull(playListener);
            // Detaches every observer at once, including both proxies.
            playListener.deleteObservers();
        }
        InterfaceStatisticsData instance = InterfaceStatisticsData.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance, "InterfaceStatisticsData.getInstance()");
        // Closes the interval opened by setBeginTime in initPlayWindow.
        instance.setEndTime(String.valueOf(System.currentTimeMillis()));
        InterfaceStatisticsData instance2 = InterfaceStatisticsData.getInstance();
        Intrinsics.checkNotNullExpressionValue(instance2, "InterfaceStatisticsData.getInstance()");
        Map<String, Integer> map = instance2.getMap();
        Intrinsics.checkNotNullExpressionValue(map, "InterfaceStatisticsData.getInstance().map");
        // Statistics are queued for reporting only when the map has at least one entry. An empty
        // map saves nothing.
        if (!map.isEmpty()) {
            RunnableRest.ReportDataList.getInstance().saveData(InterfaceStatisticsData.getInstance());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Writes the id under the key "terminalId" in the private preferences file
         * "SHARED_InitInfo".
         */
        private final void saveTerminalId(Context context, String str) {
            // commit writes synchronously and blocks until the
            // value is saved.
            SharedPreferences.Editor edit = context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE).edit();
            edit.putString("terminalId", str);
            edit.commit();
        }

        /**
         * Reads the same file and key that saveTerminalId writes. The given default is returned
         * when no id has been stored.
         */
        private final String getTerminalId(Context context) {
            return context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE).getString("terminalId", "");
        }
    }
}
