/*
 * Wraps a live-view window behind one facade. initPlayWindow builds a PlayWindow, an
 * LCMediaPlayListener set as that window's listener, and a PlayRealProxy on the window, and
 * registers the proxy as an observer of the listener. Stream, PTZ, audio, record, snapshot and
 * listener calls then go to the proxy, while zoom, pan, scale and render calls go straight to the
 * PlayWindow. Calls made before initPlayWindow do nothing and return a default (false, 0 or
 * "STOPPED"), mostly after logging an error. uninitPlayWindow queues the window's release,
 * detaches the observers and hands collected interface statistics on for reporting.
 */
package com.lorreno.opensdk.media.realtime;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.api.client.ClientEnvironment;
import com.lorreno.opensdk.base.BasePlayProxy;
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.InternetUtil;
import com.lorreno.opensdk.data.UserEnvironmentData;
import com.lorreno.opensdk.media.LCMediaPlayListener;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;
import com.lorreno.opensdk.media.PTZControllerInfo;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow;
import com.lorreno.opensdk.media.realtime.listener.LCOpenSDK_PlayRealListener;

import java.io.File;
import java.util.Map;
import java.util.Observable;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class LCOpenSDK_PlayRealWindow implements IPlayRealWindow {

    /**
     * Holds two private helpers that read and write the "terminalId" key in the "SHARED_InitInfo"
     * preferences.
     */
    public static final Companion Companion = new Companion();
    private static final String TAG = "LCOpenSDK_PlayRealWindow";

    /**
     * Render window created by initPlayWindow and null until then; every zoom, pan, scale and
     * render call targets it.
     */
    private PlayWindow mPlayWin;

    /**
     * The PlayWindow reports to this listener, which is an Observable whose observer is the proxy;
     * uninitPlayWindow removes that observer again.
     */
    private LCMediaPlayListener mPlayListener;

    /**
     * Built from mPlayWin and the int passed to initPlayWindow; stream, PTZ, audio, record and
     * snapshot calls delegate here.
     */
    private PlayRealProxy playRealProxy;

    /**
     * Time in milliseconds of the last origin reset in doTranslate; a move within 300 ms of it is
     * applied, and the first move after that only resets the origin.
     */
    private long mCurrentTime;

    /**
     * Last touch x seen by doTranslate, used as the origin for the next delta.
     */
    private float preX;

    /**
     * Last touch y seen by doTranslate, used as the origin for the next delta.
     */
    private float preY;

    static {
        // Runs once per class load, before any instance exists. The log file is set up only if a
        // context is already registered and its external cache directory is available. The size
        // passed is 10 × 1024 × 1024.
        SdkInitializer.initialize();
        if (ClientEnvironment.getContext() != null) {
            Context context = ClientEnvironment.getContext();
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                Logger.setLogFile(externalCacheDir.getPath() + "/Logs/LCOpenSDK.log", 10485760, 1);
            }
        }
    }

    /**
     * Starts live playback from a prepared parameter object. Before initPlayWindow there is no
     * proxy, so only an error is logged.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void playRtspReal(LCOpenSDK_ParamReal paramReal) {
        Logger.d(TAG, "playRtspReal!");
        PlayRealProxy playRealProxy = this.playRealProxy;
        if (playRealProxy != null) {
            playRealProxy.playRtspReal(paramReal, "playRtspReal_V3.10.0");
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    /**
     * Builds an LCOpenSDK_ParamReal from loose arguments, in constructor order: token, deviceID,
     * i, decryptKey, an empty string, i2, z, true, -1 and an empty string. The early return keeps
     * the error log for the case with no proxy.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void playRtspReal(String token, String deviceID, String decryptKey, int i, int i2, boolean z) {
        PlayRealProxy playRealProxy = this.playRealProxy;
        if (playRealProxy != null) {
            playRealProxy.playRtspReal(new LCOpenSDK_ParamReal(token, deviceID, i, decryptKey, "", i2, z, true, -1, ""), "playRtspReal");
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    /**
     * Forwards a PTZ command to the proxy; before initPlayWindow it is ignored and an error is
     * logged.
     */
    public void controlMovePTZ(PTZControllerInfo req) {
        PlayRealProxy playRealProxy = this.playRealProxy;
        if (playRealProxy != null) {
            playRealProxy.controlMovePTZ(req);
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    /**
     * The three doEZoom calls pass straight to the PlayWindow's matching begin, zooming and end
     * hooks, with no checks of their own.
     */
    public void doEZoomBegin() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.onEZoomBegin();
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    public void doEZoomEnd() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.onEZoomEnd();
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    public void doEZooming(float f) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.onEZooming(f);
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    /**
     * Applies a relative zoom factor f to the current scale.
     */
    public void doScale(float f) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            // If the new scale would be at most 1, the view is reset to identity instead of
            // shrinking below full frame. For example, scale 1.5 and f 0.6 give 0.9, so
            // setIdentity runs; with f 0.8 they give 1.2, so the window zooms by f and then
            // onTranslateEnd is called.
            if (playWindow.getScale() * f <= 1) {
                playWindow.setIdentity();
            } else {
                playWindow.onEZooming(f);
                playWindow.onTranslateEnd();
            }
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    /**
     * Turns absolute touch positions into a clamped pan of the zoomed picture. With no window it
     * does nothing and logs nothing.
     */
    public void doTranslate(float f, float f2) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // A call more than 300 ms after the last reset starts a fresh drag: it only records
            // the position and time. This keeps a stale origin from producing a jump.
            if (currentTimeMillis > this.mCurrentTime + 300) {
                this.preX = f;
                this.preY = f2;
                this.mCurrentTime = currentTimeMillis;
                return;
            }
            // Pixel deltas become units in which the full surface spans 2, and y is negated so
            // that the delta's sign is opposite to screen y. For example, a 100 px move on a 1000
            // px wide surface gives 0.2.
            float diffX = ((f - this.preX) * 2.0f) / playWindow.getSurfaceWidth();
            float diffY = ((-(f2 - this.preY)) * 2.0f) / playWindow.getSurfaceHeight();
            float scale = playWindow.getScale();
            float translateX = playWindow.getTranslateX();
            float translateY = playWindow.getTranslateY();
            float abs = Math.abs(diffX + translateX);
            // At scale s the offset may range over plus or minus (s − 1), so at s = 1 nothing can
            // move.
            float maxOffset = scale - 1.0f;
            // An overshooting delta is cut so the offset lands exactly on the edge. For example, s
            // = 2, translateX 0.8 and diffX 0.5 give 1.3, which is over 1, so diffX becomes 1 −
            // 0.8 = 0.2. On the negative side the offset lands on 1 − s.
            if (abs > maxOffset) {
                diffX = diffX + translateX > 0.0f ? maxOffset - translateX : (1.0f - scale) - translateX;
            }
            // Same clamp on the y axis, with the same limit.
            float abs2 = Math.abs(diffY + translateY);
            if (abs2 > maxOffset) {
                diffY = diffY + translateY > 0.0f ? maxOffset - translateY : (1.0f - scale) - translateY;
            }
            // Applies the clamped delta and keeps the position as the next origin. mCurrentTime is
            // left alone, so the 300 ms window counts from the reset, not from the last move.
            playWindow.onTranslating(diffX, diffY);
            this.preX = f;
            this.preY = f2;
        }
    }

    /**
     * Returns the PlayWindow's own result, or false with an error log before initPlayWindow;
     * doTranslateEnd works the same way.
     */
    public boolean doTranslateBegin() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            return playWindow.onTranslateBegin();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    public boolean doTranslateEnd() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            return playWindow.onTranslateEnd();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    /**
     * Unlike doTranslate, passes the deltas through with no time window and no clamping.
     */
    public void doTranslating(float f, float f2) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.onTranslating(f, f2);
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    /**
     * Reports the proxy's playState string. It returns "STOPPED" with an error log when there is
     * no proxy or its state is still null.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public String getPlayState() {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (!(basePlayProxy == null || basePlayProxy.playState == null)) {
            return this.playRealProxy.playState;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return "STOPPED";
    }

    /**
     * Returns 0 with no log when there is no window, so 0 here means no window rather than a real
     * scale.
     */
    public float getScale() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            return playWindow.getScale();
        }
        return 0.0f;
    }

    public void hidePlayRander() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.hidePlayRander();
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    /**
     * Must run before the other methods do anything. The PlayWindow gets the context, container
     * and flag z, and the proxy gets that window and the int i.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void initPlayWindow(Context context, ViewGroup viewGroup, int i, boolean z) {
        // Start time for interface statistics; uninitPlayWindow sets the matching end time.
        InterfaceStatisticsData.getInstance().setBeginTime(String.valueOf(System.currentTimeMillis()));
        this.mPlayWin = new PlayWindow(context, viewGroup, z);
        this.mPlayListener = new LCMediaPlayListener();
        PlayWindow playWindow = this.mPlayWin;
        playWindow.setListener(this.mPlayListener);
        PlayWindow playWindow2 = this.mPlayWin;
        this.playRealProxy = new PlayRealProxy(playWindow2, i);
        // The proxy observes the listener, so notifications the listener sends reach the proxy.
        Observable observable = this.mPlayListener;
        observable.addObserver(this.playRealProxy);
        LoginManager.getInstance().configCPacket();
        InternetUtil internetUtil = InternetUtil.getInstance();
        // Environment data is queued for reporting only while a network connection is present.
        if (internetUtil.isConnected()) {
            RunnableRest.ReportDataList.getInstance().saveData(UserEnvironmentData.getInstance());
        }
    }

    /**
     * Returns false with no log when no proxy exists.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public boolean isP2P() {
        PlayRealProxy playRealProxy = this.playRealProxy;
        if (playRealProxy != null) {
            return playRealProxy.isP2P();
        }
        return false;
    }

    public boolean isRecording() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            return playWindow.isRecording();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    /**
     * Audio, snapshot and record calls delegate to the proxy's BasePlayProxy methods and return
     * false with an error log before initPlayWindow.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public boolean playAudio() {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            return basePlayProxy.playAudio();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    public void releaseSubView() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.releaseSubView();
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    /**
     * Passes the four ints in order together with the window's handle, then also shows the
     * renderer.
     */
    public void setCleanScreenColor(int i, int i2, int i3, int i4) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.setCleanScreenColor(i, i2, i3, i4, playWindow.getHandle());
            playWindow.showPlayRander();
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void setPlayRealListener(LCOpenSDK_PlayRealListener listener) {
        PlayRealProxy playRealProxy = this.playRealProxy;
        if (playRealProxy != null) {
            playRealProxy.setPlayListener(listener);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    /**
     * Checks the window first, then accepts only modes -1 through 4; anything else logs and
     * returns false without reaching the window. For example, 5 is rejected and 0 passes.
     */
    public boolean setSEnhanceMode(int i) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow == null) {
            Logger.e(TAG, "PlayWindow is not initialization");
            return false;
        } else if (i < -1 || i > 4) {
            Logger.e(TAG, "mode Invalid parameter");
            return false;
        } else {
            return playWindow.setSEnhanceMode(i);
        }
    }

    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void setStreamCallback(int i) {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.setStreamCallback(i);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    /**
     * The touch listener is stored on the proxy, not on the window.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void setTouchListener(LCOpenSDK_TouchListener listener) {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            basePlayProxy.setOnTouchListener(listener);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    public void showPlayRander() {
        PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            playWindow.showPlayRander();
        } else {
            Logger.e(TAG, "PlayWindow is not initialization");
        }
    }

    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public boolean snapShot(String filePath) {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            return basePlayProxy.snapShot(filePath);
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    /**
     * filePath, i and j reach the proxy unchanged; the result is the proxy's.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public boolean startRecord(String filePath, int i, long j) {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            return basePlayProxy.startRecord(filePath, i, j);
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public boolean stopAudio() {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            return basePlayProxy.stopAudio();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void stopAudioEx() {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            basePlayProxy.stopAudioEx();
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public boolean stopRecord() {
        BasePlayProxy basePlayProxy = this.playRealProxy;
        if (basePlayProxy != null) {
            return basePlayProxy.stopRecord();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    /**
     * The flag z is passed unchanged to the proxy.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void stopRtspReal(boolean z) {
        PlayRealProxy playRealProxy = this.playRealProxy;
        if (playRealProxy != null) {
            playRealProxy.stopRtspReal(z);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
    }

    /**
     * Tears down in order: queue the window's uninit, detach observers, then close and submit
     * statistics.
     */
    @Override // com.lorreno.opensdk.media.realtime.listener.IPlayRealWindow
    public void uninitPlayWindow() {
        final PlayWindow playWindow = this.mPlayWin;
        if (playWindow != null) {
            // release the native window asynchronously, keyed by its handle
            RunnableRest.addTask(new RunnableRest() {
                @Override
                public void run(long l) {
                    playWindow.uninit();
                }
            }, String.valueOf(playWindow.getHandle()) + "PlayWindow", 0, 0);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }
        // After this the old proxy gets no more listener notifications. mPlayWin and playRealProxy
        // keep their values, so later calls still reach them instead of logging the init error.
        Observable observable = this.mPlayListener;
        if (observable != null) {
            observable.deleteObservers();
        }
        InterfaceStatisticsData.getInstance().setEndTime(String.valueOf(System.currentTimeMillis()));
        InterfaceStatisticsData instance = InterfaceStatisticsData.getInstance();
        Map<String, Integer> map = instance.getMap();
        // Statistics are saved for reporting only if the map holds at least one entry.
        if (!map.isEmpty()) {
            RunnableRest.ReportDataList.getInstance().saveData(InterfaceStatisticsData.getInstance());
        }
    }

    public static final class Companion {
        private Companion() {
        }

        private final String getTerminalId(Context context) {
            // Returns an empty string when the key has never been written.
            return context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE).getString("terminalId", "");
        }

        private final void saveTerminalId(Context context, String str) {
            // commit() writes synchronously and returns whether it succeeded; that result is
            // dropped here.
            context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE).edit().putString("terminalId", str).commit();
        }
    }
}
