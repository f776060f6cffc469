/*
 * Wraps one PlayWindow and a PlayRealProxy built on it, so initPlayWindow must run first. Until
 * then every call returns -1 or 0f or does nothing, and setWindowListener wires player events only
 * if the window already exists. playRtspReal and stopRtspReal both renew customContext and queue
 * typed tasks under the window's handle plus "PlayWindow", so a newer play, stop or uninit makes
 * older queued work stale. The video parameter, the P2P-port flag and the login observer are kept
 * here for the replay task and the listener proxy, both of which are given this window.
 */
package com.lorreno.opensdk.media;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.lorreno.common.play.IPlayListener;
import com.lorreno.common.play.PlayWindow;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListenerProxy;
import com.lorreno.opensdk.media.realtime.PlayRealProxy;
import com.lorreno.opensdk.runnable.LorrenoReplayRunnable;
import com.lorreno.opensdk.runnable.StopPlayRunnable;

/**
 * One live-view window of the app: a PlayWindow whose events reach the app's
 * LCOpenSDK_EventListener with the window's index, through LCOpenSDK_EventListenerProxy, which may
 * fetch a failed stream again. Play and stop run on the window's task queue; the stream is fetched
 * from the video parameter (LorrenoReplayRunnable). The parameter is kept for one replay until play
 * begins: the play task's own clearing of it is let pass once. Zoom and
 * pan go through a PlayRealProxy on the same PlayWindow; openTouchListener turns touches into the
 * listener's tap, double-tap, zoom and slip calls.
 */
public class LCOpenSDK_PlayWindow {
    /**
     * Null until initPlayWindow; each public method that reaches the player checks it first.
     */
    private PlayWindow playWindow;
    private PlayRealProxy controls;
    private int index;
    /**
     * Kept raw for direct calls from touches and onPlayerResult, while player events go to it
     * through the proxy.
     */
    private LCOpenSDK_EventListener windowListener;
    /**
     * Set by playRtspReal; both replay checks answer false while it is null.
     */
    private VideoParameter videoParameter;
    /**
     * True from playRtspReal until the next setVideoParameter(null), which it absorbs.
     */
    private boolean playTaskPending;
    /**
     * "" until the first play or stop; each of them replaces it with the current time in
     * milliseconds, so two calls in the same millisecond share a value.
     */
    private String customContext = "";
    private boolean hasGetP2PPortSuccess;
    /**
     * Removed from LoginListener and cleared by stopRtspReal.
     */
    private LoginListener.ILoginObserver loginObserver;

    /**
     * The index is stored before the PlayRealProxy is built, because the proxy takes it together
     * with the new window.
     */
    public void initPlayWindow(Context context, ViewGroup parent, int index, boolean isOpt) {
        this.index = index;
        playWindow = new PlayWindow(context, parent, isOpt);
        controls = new PlayRealProxy(playWindow, index);
    }

    public void uninitPlayWindow() {
        // Captured in a local so the queued task uninits this window even if the field later
        // points elsewhere.
        final PlayWindow window = playWindow;
        if (window != null) {
            // Type 0 makes every task queued earlier under this key stale, so a pending play or
            // stop stops at its next check; the uninit runs after them in queue order.
            RunnableRest.addTask(new RunnableRest() {
                @Override
                public void run(long taskId) {
                    window.uninit();
                }
            }, window.getHandle() + "PlayWindow", 0, 0);
        }
    }

    public void setWindowListener(LCOpenSDK_EventListener listener) {
        // Stored even without a window, so touches and onPlayerResult can reach it; player events
        // are wired only if initPlayWindow already ran.
        windowListener = listener;
        if (playWindow != null) {
            // Each call builds a fresh proxy and PlayerEvents and hands them to the PlayWindow.
            playWindow.setListener(new PlayerEvents(new LCOpenSDK_EventListenerProxy(this, listener)));
        }
    }

    public LCOpenSDK_EventListener getWindowListener() {
        return windowListener;
    }

    public void playRtspReal(LCOpenSDK_ParamReal param) {
        if (playWindow == null) {
            return;
        }
        // The replay task fetches the stream from this parameter, built from the param's token,
        // device, channel and bit-rate mode.
        videoParameter = new VideoParameter(param.getAccessToken(), param.getDeviceID(), param.getChannelId(),
                param.getBateMode(), "", 0, 0, 1);
        // Set before the task is queued, so the play task's first clearing of the parameter is
        // absorbed and a later replay still finds it.
        playTaskPending = true;
        customContext = String.valueOf(System.currentTimeMillis());
        // The render surface is shown at once, before the queued task fetches anything.
        playWindow.showPlayRander();
        // Type 1 makes any earlier play still fetching under this key stale, so only the newest
        // play opens a stream.
        RunnableRest.addTask(new LorrenoReplayRunnable(this), playWindow.getHandle() + "PlayWindow", 1, 0);
    }

    public void stopRtspReal(boolean fastClean) {
        if (playWindow == null) {
            return;
        }
        customContext = String.valueOf(System.currentTimeMillis());
        // The observer leaves LoginListener's list at once on the caller's thread, not in the
        // queued stop task, and the field is cleared so a second stop skips this.
        if (loginObserver != null) {
            LoginListener.getInstance().removeObserver(loginObserver);
            loginObserver = null;
        }
        // Type 2 makes queued plays stale, so a play still looking up addresses stops at its next
        // check instead of opening after this stop.
        RunnableRest.addTask(new StopPlayRunnable(playWindow, fastClean), playWindow.getHandle() + "PlayWindow", 2, 0);
    }

    public int playAudio() {
        // This and the audio, record and snapshot calls below give -1 before initPlayWindow and
        // otherwise pass on PlayWindow's own result.
        return playWindow == null ? -1 : playWindow.playAudio();
    }

    public int stopAudio() {
        return playWindow == null ? -1 : playWindow.stopAudio();
    }

    public int startRecord(String path, int type, long timeoutMillis) {
        return playWindow == null ? -1 : playWindow.startRecord(path, type, timeoutMillis);
    }

    public int stopRecord() {
        return playWindow == null ? -1 : playWindow.stopRecord();
    }

    public int snapShot(String path) {
        return playWindow == null ? -1 : playWindow.snapPic(path);
    }

    public float getScale() {
        // 0f before initPlayWindow, so callers can tell a missing window from a real scale.
        return controls == null ? 0f : controls.getScale();
    }

    public void doScale(float factor) {
        if (controls != null) {
            controls.doScale(factor);
        }
    }

    public void doTranslate(float x, float y) {
        if (controls != null) {
            controls.doTranslate(x, y);
        }
    }

    public void openTouchListener() {
        if (playWindow != null) {
            // Each call installs a new TouchEvents, with fresh detectors, slip and zoom state.
            playWindow.setOnTouchListener(new TouchEvents());
        }
    }

    public PlayWindow getPlayWindow() {
        return playWindow;
    }

    public int getIndex() {
        return index;
    }

    public String getCustomContext() {
        return customContext;
    }

    public VideoParameter getVideoParameter() {
        return videoParameter;
    }

    /**
     * Synchronized so the check and reset of playTaskPending cannot interleave with another set.
     * Trace: play sets pending true, then setVideoParameter(null) resets pending and keeps the
     * parameter, and a second setVideoParameter(null) clears it. A non-null value is always
     * stored.
     */
    public synchronized void setVideoParameter(VideoParameter videoParameter) {
        if (videoParameter == null && playTaskPending) {
            playTaskPending = false;
            return;
        }
        this.videoParameter = videoParameter;
    }

    /** A lost stream (code 3 or 99) is fetched again while the video parameter is kept. */
    public boolean isReplayWithLorreno(String code) {
        // For example, code "3" with a parameter answers true, "3" after the parameter was cleared
        // answers false, and "4" answers false.
        return videoParameter != null && ("3".equals(code) || "99".equals(code));
    }

    /** An easy4ip stream is opened again over its P2P port, for any code but 4. */
    public boolean isReplayWithEasy4ip(String code) {
        // For example, code "99" with a parameter and the P2P-port flag set answers true, "4"
        // answers false, and any code answers false while the flag is unset.
        return videoParameter != null && hasGetP2PPortSuccess && !"4".equals(code);
    }

    public boolean hasGetP2pPortSuccess() {
        return hasGetP2PPortSuccess;
    }

    public void setHasGetP2PPortSuccess(boolean success) {
        hasGetP2PPortSuccess = success;
    }

    public LoginListener.ILoginObserver getLoginObserver() {
        return loginObserver;
    }

    public void setLoginObserver(LoginListener.ILoginObserver observer) {
        loginObserver = observer;
    }

    /** A failure found by the window's own tasks, told to the app as a player result. */
    public void onPlayerResult(String code, int resultSource) {
        // Goes straight to the app's listener, not through the LCOpenSDK_EventListenerProxy that
        // player events pass through.
        if (windowListener != null) {
            windowListener.onPlayerResult(index, code, resultSource);
        }
    }

    /** Touches on the window as the listener's gestures; a slip's direction is that of its larger move. */
    private class TouchEvents extends GestureDetector.SimpleOnGestureListener
            implements View.OnTouchListener, ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Created on the first touch, because they need a Context, which onTouch takes from the
         * view.
         */
        private GestureDetector gestures;
        private ScaleGestureDetector scales;
        /**
         * The direction fixed by a gesture's first scroll; null between gestures, so each drag
         * picks its own.
         */
        private LCOpenSDK_EventListener.Direction slip;
        /**
         * Product of the scale factors since the pinch began.
         */
        private float zoom = 1f;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (gestures == null) {
                gestures = new GestureDetector(view.getContext(), this);
                scales = new ScaleGestureDetector(view.getContext(), this);
            }
            // The scale detector sees the event first, so isInProgress is current when the gesture
            // detector calls onScroll for the same event.
            scales.onTouchEvent(event);
            gestures.onTouchEvent(event);
            // A slip ends only on UP or CANCEL and only if one began; it reports the last pointer
            // position and resets the direction for the next drag.
            if (slip != null && windowListener != null && (event.getActionMasked() == MotionEvent.ACTION_UP
                    || event.getActionMasked() == MotionEvent.ACTION_CANCEL)) {
                windowListener.onSlipEnd(index, slip, event.getX(), event.getY());
                slip = null;
            }
            // Returning true keeps the view receiving the rest of the gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector confirms a single tap only after the double-tap timeout, so a double
            // tap does not also report a click.
            if (windowListener != null) {
                windowListener.onControlClick(index, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (windowListener != null) {
                windowListener.onWindowDBClick(index, e.getX(), e.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent e, float distanceX, float distanceY) {
            // No slip is reported while a pinch is in progress.
            if (windowListener == null || scales.isInProgress() || down == null) {
                return false;
            }
            // Offsets are measured from the gesture's down point, not from the previous move.
            float dx = e.getX() - down.getX();
            float dy = e.getY() - down.getY();
            if (slip == null) {
                // Trace: dx 30 and dy -50 give |dx| < |dy| and dy < 0, so Up; when |dx| equals
                // |dy| the vertical branch wins.
                slip = Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? LCOpenSDK_EventListener.Direction.Right
                        : LCOpenSDK_EventListener.Direction.Left) : (dy > 0 ? LCOpenSDK_EventListener.Direction.Down
                        : LCOpenSDK_EventListener.Direction.Up);
                windowListener.onSlipBegin(index, slip, down.getX(), down.getY());
            }
            // GestureDetector gives distance as old minus new position, so the negation reports
            // the step as new minus old: a 5 px move right arrives as -5 and is reported as +5.
            windowListener.onSlipping(index, slip, e.getX(), e.getY(), -distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Returning false when there is no listener makes ScaleGestureDetector skip onScale
            // and onScaleEnd for this pinch, which is why those two call the listener unchecked.
            zoom = 1f;
            return windowListener != null;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Trace: factors 1.2 then 0.9 give zoom 1.08, which onScaleEnd reports as ZoomIn.
            zoom *= detector.getScaleFactor();
            windowListener.onZooming(index, detector.getScaleFactor());
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // A pinch that ends at exactly 1 counts as ZoomIn.
            windowListener.onZoomEnd(index, zoom >= 1f ? LCOpenSDK_EventListener.ZoomType.ZoomIn
                    : LCOpenSDK_EventListener.ZoomType.ZoomOut);
        }
    }

    /** Hands the player's events, context first, on as events of this window's index. */
    private class PlayerEvents implements IPlayListener {
        /**
         * The LCOpenSDK_EventListenerProxy built in setWindowListener.
         */
        private final IPlayerListener listener;

        PlayerEvents(IPlayerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onBadFile(String context) {
            // Each method here ignores the player's context argument and uses the outer window's
            // index.
            listener.onBadFile(index);
        }

        @Override
        public void onConnectInfoConfig(String context, String requestId, String ip, int localPort, int remotePort) {
            listener.onConnectInfoConfig(index, requestId, ip, localPort, remotePort);
        }

        @Override
        public void onFileTime(String context, long beginTime, long endTime) {
            listener.onFileTime(index, beginTime, endTime);
        }

        @Override
        public void onFrameLost(String context) {
            listener.onFrameLost(index);
        }

        @Override
        public void onIVSInfo(String context, String ivsInfo, long type, long len, long realLen) {
            listener.onIVSInfo(index, ivsInfo, type, len, realLen);
        }

        @Override
        public void onNetworkDisconnected(String context) {
            listener.onNetworkDisconnected(index);
        }

        @Override
        public void onPlayBegan(String context) {
            listener.onPlayBegan(index);
        }

        @Override
        public void onPlayFinished(String context) {
            listener.onPlayFinished(index);
        }

        @Override
        public void onPlayerResult(String context, String code, int resultSource) {
            listener.onPlayerResult(index, code, resultSource);
        }

        @Override
        public void onPlayerTime(String context, long time) {
            listener.onPlayerTime(index, time);
        }

        @Override
        public void onProgressStatus(String context, String logMessage) {
            listener.onProgressStatus(index, logMessage);
        }

        @Override
        public void onReceiveData(String context, int size) {
            listener.onReceiveData(index, size);
        }

        @Override
        public void onRecordStop(String context, int error) {
            listener.onRecordStop(index, error);
        }

        @Override
        public void onResolutionChanged(String context, int width, int height) {
            listener.onResolutionChanged(index, width, height);
        }

        @Override
        public void onStreamCallback(String context, byte[] bytes, int len) {
            listener.onStreamCallback(index, bytes, len);
        }

        @Override
        public void onStreamLogInfo(String context, String logMessage) {
            listener.onStreamLogInfo(index, logMessage);
        }
    }
}
