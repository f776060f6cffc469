/*
 * Exposes local file playback inside a caller's ViewGroup. initPlayWindow creates a PlayWindow, an
 * LCMediaPlayListener attached to it and a PlayLocalProxy observing that listener; file, pause,
 * resume, audio, recording and snapshot calls then forward to the proxy, while zoom, pan, render
 * visibility, enhancement, stream callback and isRecording go straight to the PlayWindow. Before
 * initPlayWindow, most methods log an error and return false or STOPPED; getScale returns 0, and
 * pauseAsync, resumeAsync and doTranslate do nothing, all without logging. uninitPlayWindow queues
 * the window's teardown on RunnableRest, removes listener observers and queues interface
 * statistics for reporting. The static initializer sets up the SDK and, when external cache
 * storage is available, a log file once per class load.
 */
package com.lorreno.opensdk.media.local;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;

import com.lorreno.common.log.Logger;
import com.lorreno.common.login.LoginManager;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.SdkInitializer;
import com.lorreno.opensdk.api.client.ClientEnvironment;
import com.lorreno.opensdk.base.LCOpenSDK_TouchListener;
import com.lorreno.opensdk.data.InterfaceStatisticsData;
import com.lorreno.opensdk.data.InternetUtil;
import com.lorreno.opensdk.data.UserEnvironmentData;
import com.lorreno.opensdk.media.LCMediaPlayListener;
import com.lorreno.opensdk.media.RunnableRest;
import com.lorreno.opensdk.media.local.listener.IPlayLocalWindow;
import com.lorreno.opensdk.media.local.listener.LCOpenSDK_PlayLocalListener;

import java.io.File;
import java.util.Map;

/**
 * 播放器对外提供的类
 */


@TargetApi(Build.VERSION_CODES.FROYO)
public final class LCOpenSDK_PlayLocalWindow implements IPlayLocalWindow {
    /**
     * The single static instance of the nested Companion, whose constructor is private, so this is
     * the only place one is made.
     */
    public static final Companion Companion = new Companion();
    /**
     * These three fields are set together by initPlayWindow and never cleared, not even by
     * uninitPlayWindow; most methods null-check one of them and log an error instead of acting
     * while it is still null.
     */
    private PlayWindow mPlayWin;
    private LCMediaPlayListener mPlayListener;
    private PlayLocalProxy playLocalProxy;

    private static final String TAG = "LCOpenSDK_PlayRealWindow";

    static {
        // Runs once when the class is loaded, before any instance exists, so SDK setup and log
        // file setup precede every window.
        SdkInitializer.initialize();

        if (ClientEnvironment.getContext() != null) {

            // getExternalCacheDir can return null when external storage is unavailable, so the
            // log file is set only when the directory is present.
            File externalCacheDir = ClientEnvironment.getContext().getExternalCacheDir();

            if (externalCacheDir != null) {
                Logger.setLogFile(externalCacheDir.getPath() + "/Logs/LCOpenSDK.log",
                        10485760, 1);
            }
        }

    }

    /**
     * The time of the last drag restart in doTranslate; the 300 ms window is measured from this
     * value.
     */
    private long mCurrentTime;
    /**
     * The last touch point seen by doTranslate, used as the origin of the next move's delta.
     */
    private float preX;
    private float preY;


    public void doEZoomBegin() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.onEZoomBegin();
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    public void doEZoomEnd() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.onEZoomEnd();
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    public void doEZooming(float f) {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.onEZooming(f);
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    /**
     * Resets to the identity transform when the combined scale would be 1 or less, so zooming out
     * stops at normal size. For example, scale 1.5 with f 0.6 gives 0.9 and resets, while f 0.8
     * gives 1.2, so f goes to onEZooming and then onTranslateEnd is called.
     */
    public void doScale(float f) {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            if (mPlayWin.getScale() * f <= 1) {
                PlayWindow mPlayWin2 = this.mPlayWin;
                mPlayWin2.setIdentity();
                return;
            }
            PlayWindow mPlayWin3 = this.mPlayWin;
            mPlayWin3.onEZooming(f);
            PlayWindow mPlayWin4 = this.mPlayWin;
            mPlayWin4.onTranslateEnd();
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    /**
     * Pans a zoomed picture from successive touch points and does nothing when no window exists.
     * mCurrentTime changes only in the restart branch, so the 300 ms window counts from the last
     * restart rather than the last move. A move past that window translates nothing but still
     * records its point, so the next move's delta starts there.
     */
    public void doTranslate(float f, float f2) {
        if (this.mPlayWin != null) {
            long currentTimeMillis = System.currentTimeMillis();
            // Moves more than 300 ms apart start a new drag instead of translating
            if (currentTimeMillis <= this.mCurrentTime + 300) {
                PlayWindow mPlayWin = this.mPlayWin;
                float scale;
                float translateX;
                float translateY;
                float maxOffset;
                float f3;
                float diffX;
                float f5;
                float diffY;
                f3 = (float) 2;
                // Converts the pixel delta to window units in which the full surface width or
                // height spans 2; y is negated because screen y grows downward. For example, a 60
                // px move on a 600 px wide surface gives diffX 0.2.
                diffX = ((f - this.preX) * f3) / mPlayWin.getSurfaceWidth();
                diffY = (f3 * (-(f2 - this.preY))) / mPlayWin.getSurfaceHeight();
                scale = mPlayWin.getScale();
                translateX = mPlayWin.getTranslateX();
                translateY = mPlayWin.getTranslateY();
                float f7 = diffX + translateX;
                // The total translation on each axis is clamped to plus or minus (scale − 1), so
                // at scale 1 the bound is 0. For example, at scale 2 with translateX 0.8, a diffX
                // of 0.2 reaches 1.0 and is kept, while a diffX of 0.3 would reach 1.1 and is cut
                // to 0.2.
                maxOffset = scale - 1.0f;
                // Keep the zoomed picture inside the window bounds
                if (Math.abs(f7) > maxOffset) {
                    // Replaces the step with the exact amount that lands on the nearer bound,
                    // either maxOffset or its negative, 1 − scale.
                    diffX = f7 > 0 ? maxOffset - translateX : (1 - scale) - translateX;
                }
                f5 = translateY + diffY;
                if (Math.abs(f5) > maxOffset) {
                    diffY = f5 > 0 ? maxOffset - translateY : (1 - scale) - translateY;
                }
                mPlayWin.onTranslating(diffX, diffY);
                // Recorded after translating, so each delta is measured from the previous move
                // rather than from the drag start.
                this.preX = f;
                this.preY = f2;
                return;
            }

            this.preX = f;
            this.preY = f2;
            this.mCurrentTime = currentTimeMillis;
        }
    }

    public boolean doTranslateBegin() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            return mPlayWin.onTranslateBegin();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    public boolean doTranslateEnd() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            return mPlayWin.onTranslateEnd();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    public void doTranslating(float f, float f2) {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.onTranslating(f, f2);
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    /**
     * Returns the proxy's playState string; when the proxy is absent or its state is null, it logs
     * and falls back to STOPPED.
     */
    @Override
    public String getPlayState() {
        String str = this.playLocalProxy != null ?
                playLocalProxy.playState :
                null;
        if (str != null) {
            return str;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return "STOPPED";
    }

    /**
     * Returns 0 without logging when no window exists.
     */
    public float getScale() {
        return this.mPlayWin != null ?
                mPlayWin.getScale() :
                0;
    }

    public void hidePlayRander() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.hidePlayRander();
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    /**
     * Stamps the statistics begin time, then wires the objects so the window reports to the
     * listener and the listener notifies the proxy as its observer. i goes only to PlayLocalProxy
     * and z only to PlayWindow. UserEnvironmentData is queued for reporting only while the network
     * is connected.
     */
    @Override
    public void initPlayWindow(Context context, ViewGroup viewGroup, int i, boolean z) {
        // Report
        InterfaceStatisticsData statisticsData =
                InterfaceStatisticsData.getInstance();

        statisticsData
                .setBeginTime(String.valueOf(System.currentTimeMillis()));

        this.mPlayWin = new PlayWindow(context, viewGroup, z);
        this.mPlayListener = new LCMediaPlayListener();

        PlayWindow playWindow = this.mPlayWin;
        playWindow.setListener(this.mPlayListener);

        PlayWindow playWindow2 = this.mPlayWin;
        this.playLocalProxy = new PlayLocalProxy(playWindow2, i);

        LCMediaPlayListener lCMediaPlayListener = this.mPlayListener;

        lCMediaPlayListener.addObserver(playLocalProxy);

        LoginManager.getInstance().configCPacket();

        InternetUtil internetUtil = InternetUtil.getInstance();

        if (internetUtil.isConnected()) {
            RunnableRest.ReportDataList.getInstance().saveData(UserEnvironmentData.getInstance());
        }
    }

    public boolean isRecording() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            return mPlayWin.isRecording();
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    /**
     * Passes true to the proxy's pause; unlike most methods, it silently does nothing before
     * initPlayWindow.
     */
    @Override
    public void pauseAsync() {
        if (this.playLocalProxy != null) {
            playLocalProxy.pause(true);
        }
    }

    @Override
    public boolean playAudio() {
        if (this.playLocalProxy != null) {
            return playLocalProxy.playAudio();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override
    public void playFile(String str) {
        if (this.playLocalProxy != null) {
            PlayLocalProxy playLocalProxy = this.playLocalProxy;
            playLocalProxy.playFile(str);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    public void releaseSubView() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.releaseSubView();
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override
    public void resumeAsync() {
        // Also does nothing, without logging, when no proxy exists.
        if (this.playLocalProxy != null) {
            this.playLocalProxy.resume(true);
        }
    }

    /**
     * Passes the window's own handle along with the four ints, then shows the render view.
     */
    public void setCleanScreenColor(int i, int i2, int i3, int i4) {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.setCleanScreenColor(i, i2, i3, i4, mPlayWin.getHandle());
            mPlayWin.showPlayRander();
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }


    @Override
    public void setPlayLocalListener(LCOpenSDK_PlayLocalListener lCOpenSDK_PlayLocalListener) {
        if (this.playLocalProxy != null) {
            PlayLocalProxy playLocalProxy = this.playLocalProxy;
            playLocalProxy.setPlayListener(lCOpenSDK_PlayLocalListener);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    /**
     * Accepts modes -1 through 4 inclusive; for example, 5 or -2 returns false without reaching
     * the window. The window check comes before the mode check.
     */
    public boolean setSEnhanceMode(int i) {
        if (this.mPlayWin != null) {
            if ((-1 > i || 4 < i)) {
                Logger.e(TAG, "mode Invalid parameter");
                return false;
            }
            PlayWindow mPlayWin = this.mPlayWin;
            return mPlayWin.setSEnhanceMode(i);
        }
        Logger.e(TAG, "PlayWindow is not initialization");
        return false;
    }

    @Override
    public void setStreamCallback(int i) {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.setStreamCallback(i);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override
    public void setTouchListener(LCOpenSDK_TouchListener lCOpenSDK_TouchListener) {
        if (this.playLocalProxy != null) {
            PlayLocalProxy playLocalProxy = this.playLocalProxy;
            playLocalProxy.setOnTouchListener(lCOpenSDK_TouchListener);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    public void showPlayRander() {
        if (this.mPlayWin != null) {
            PlayWindow mPlayWin = this.mPlayWin;
            mPlayWin.showPlayRander();
            return;
        }
        Logger.e(TAG, "PlayWindow is not initialization");
    }

    @Override
    public boolean snapShot(String str) {
        if (this.playLocalProxy != null) {
            return this.playLocalProxy.snapShot(str);
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override
    public boolean startRecord(String str, int i, long j) {
        if (this.playLocalProxy != null) {
            return this.playLocalProxy.startRecord(str, i, j);
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override
    public boolean stopAudio() {
        if (this.playLocalProxy != null) {
            return this.playLocalProxy.stopAudio();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    @Override
    public void stopAudioEx() {
        if (this.playLocalProxy != null) {
            PlayLocalProxy playLocalProxy = this.playLocalProxy;
            playLocalProxy.stopAudioEx();
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override
    public void stopFilePlay(boolean flag) {
        if (this.playLocalProxy != null) {
            PlayLocalProxy playLocalProxy = this.playLocalProxy;
            playLocalProxy.stopFilePlay(flag);
            return;
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
    }

    @Override
    public boolean stopRecord() {
        if (this.playLocalProxy != null) {
            return this.playLocalProxy.stopRecord();
        }
        Logger.e(TAG, "please first realization initPlayWindow() method");
        return false;
    }

    /**
     * Queues teardown rather than running it inline: the window is captured in a final local, and
     * uninit runs in a RunnableRest task named by its handle plus PlayWindow. Observers are then
     * removed so the proxy stops receiving listener events, and the end time is stamped.
     * Statistics are queued only when their map holds entries. The fields stay set, so later calls
     * still pass their null checks.
     */
    @Override
    public void uninitPlayWindow() {
        if (this.mPlayWin != null) {
            final PlayWindow playWindow = this.mPlayWin;

            RunnableRest.addTask(new RunnableRest() {
                @Override
                public void run(long j) {
                    playWindow.uninit();
                }
            }, String.valueOf(playWindow.getHandle()) + "PlayWindow", 0, 0);
        } else {
            Logger.e(TAG, "please first realization initPlayWindow() method");
        }

        if (this.mPlayListener != null) {
            LCMediaPlayListener lCMediaPlayListener = this.mPlayListener;
            lCMediaPlayListener.deleteObservers();
        }

        InterfaceStatisticsData statisticsData =
                InterfaceStatisticsData.getInstance();
        statisticsData.setEndTime(String.valueOf(System.currentTimeMillis()));

        InterfaceStatisticsData statisticsData2 = InterfaceStatisticsData.getInstance();

        Map<String, Integer> map = statisticsData2.getMap();

        if (!map.isEmpty()) {
            RunnableRest.ReportDataList instance = RunnableRest.ReportDataList.getInstance();

            InterfaceStatisticsData statisticsData3 = InterfaceStatisticsData.getInstance();
            instance.saveData(statisticsData3);
        }
    }

    /**
     * Private SharedPreferences helpers for a terminal ID stored under the key terminalId in the
     * SHARED_InitInfo file, opened in private mode.
     */
    public static final class Companion {

        private Companion() {
        }


        /**
         * Returns an empty string when no terminal ID has been saved.
         */
        private String getTerminalId(Context context) {
            return context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE).getString("terminalId", "");
        }

        private void saveTerminalId(Context context, String str) {
            // commit writes synchronously, and its boolean result is discarded here.
            context.getSharedPreferences("SHARED_InitInfo", Context.MODE_PRIVATE).edit().putString("terminalId", str).commit();
        }
    }
}
