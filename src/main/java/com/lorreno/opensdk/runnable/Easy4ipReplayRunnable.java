/*
 * Checks the window's video parameter and its P2P port flag, queries device status, and then opens
 * a connection handle through getNetsdk and passes it to the window's player. Each failure reports
 * a code through the window and ends the run: "4" for missing parameters, a failed P2P port or a
 * failed play, "3" for a zero handle, and the status code itself when it is not "0". After
 * playback starts, a login observer is kept on the window and registered under the device id, so a
 * later disconnect reports "4" through the same window.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.LoginListener;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

/**
 * Starts replay on a window through getNetsdk, for getType() values 1 and 3 only. The window is held
 * weakly, so a collected window ends the task silently.
 */
public class Easy4ipReplayRunnable extends RunnableRest {
    private static final String TAG = "RePlayEasy4ipRunnable";
    /**
     * Both run and the disconnect observer read this reference again, so neither one keeps the
     * window alive.
     */
    private WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public Easy4ipReplayRunnable(LCOpenSDK_PlayWindow lCOpenSDK_PlayWindow) {
        windowRef = new WeakReference<>(lCOpenSDK_PlayWindow);
    }


    /**
     * startTime goes to getBreakPoint after the remote status call, and a true result ends the run
     * without reporting anything.
     */
    @Override
    public void run(long startTime) {

        final LCOpenSDK_PlayWindow lCOpenSDK_PlayWindow = windowRef.get();

        if (null == lCOpenSDK_PlayWindow) {
            return;
        }
        if (lCOpenSDK_PlayWindow.getVideoParameter() == null) {
            Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[The videoParameter is null]");
            lCOpenSDK_PlayWindow.onPlayerResult("4", 99);
            return;
        }
        if (!lCOpenSDK_PlayWindow.hasGetP2pPortSuccess()) {
            Logger.e(TAG, " RePlayEasy4ipRunnable, Replay failed:[Get p2p Port failed]");
            lCOpenSDK_PlayWindow.onPlayerResult("4", 99);
            return;
        }

        // The returned value is not used here. Only the inherited mErrorCode is read afterwards,
        // and any value but "0" goes to the window listener together with the window index.
        getDeviceStatus(lCOpenSDK_PlayWindow.getVideoParameter().getToken(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(), "");
        if (RunnableRest.getBreakPoint(startTime)) {
            return;
        }
        if (!mErrorCode.equals("0")) {
            lCOpenSDK_PlayWindow.getWindowListener().onPlayerResult(lCOpenSDK_PlayWindow.getIndex(), mErrorCode, 99);
            return;
        }

        // Type 1 builds the player parameter from the channel id, the stream id and the handle.
        if (lCOpenSDK_PlayWindow.getVideoParameter().getType() == 1) {
            /**
             * Get P2P Port,IP
             * */
            long netsdk = getNetsdk(lCOpenSDK_PlayWindow.getVideoParameter().getToken(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(), 0);
            // The flag is cleared whether or not getNetsdk returned a handle. Until it is set true
            // again, a later run stops at the hasGetP2pPortSuccess check.
            lCOpenSDK_PlayWindow.setHasGetP2PPortSuccess(false);
            /**
             * Start Play
             * */
            if (netsdk != 0) {
                PlayerParam playerParam = new PlayerParam(lCOpenSDK_PlayWindow.getVideoParameter().getChannelId(),
                        lCOpenSDK_PlayWindow.getVideoParameter().getStreamId(), netsdk);

                playerParam.setContext(lCOpenSDK_PlayWindow.getCustomContext());

                int result = lCOpenSDK_PlayWindow.getPlayWindow().play(playerParam.toJsonString());
                // A nonzero play result is logged and reported as "4", but the observer below is
                // still created and registered.
                if (result != 0) {
                    Logger.e(TAG, "RePlayEasy4ipRunnable, real rePlay failed");
                    lCOpenSDK_PlayWindow.onPlayerResult("4", 99);
                }
                // onLoginResult does nothing. onNetSDKDisconnect reads the weak reference again
                // and reports "4" only if the window still exists.
                LoginListener.ILoginObserver observer = new LoginListener.ILoginObserver() {
                    @Override
                    public void onLoginResult(int errorCode, String respJson, int reqFlag) {

                    }

                    @Override
                    public void onNetSDKDisconnect(String deviceId) {
                        LCOpenSDK_PlayWindow window = windowRef.get();
                        if (null == window) {
                            return;
                        }
                        window.onPlayerResult("4", 99);
                    }
                };
                // The observer is stored on the window first, because the next line registers it
                // by reading it back through getLoginObserver.
                lCOpenSDK_PlayWindow.setLoginObserver(observer);
                LoginListener.getInstance().addObserver(lCOpenSDK_PlayWindow.getLoginObserver(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId());

            } else {
                // A zero handle means no connection was opened, so "3" is reported and no observer
                // is registered.
                lCOpenSDK_PlayWindow.onPlayerResult("3", 99);
            }

        }
        else if (lCOpenSDK_PlayWindow.getVideoParameter().getType() == 3)
        {
            /**
             * Get P2P Port,IP
             * */
            long netsdk = getNetsdk(lCOpenSDK_PlayWindow.getVideoParameter().getToken(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(), 0);
            // The playback branch follows the same order as type 1: clear the flag, build the
            // parameter, play, then register the observer.
            lCOpenSDK_PlayWindow.setHasGetP2PPortSuccess(false);
            /**
             * Start Play
             * */
            if (netsdk != 0) {
                // getStartTime() and getEndTime() are divided by 1000 with integer division. For example,
                // 1700000000999 becomes 1700000000.
                PlayerParam playerParam = new PlayerParam(lCOpenSDK_PlayWindow.getVideoParameter().getChannelId(),1, netsdk,lCOpenSDK_PlayWindow.getVideoParameter().getStartTime()/1000,lCOpenSDK_PlayWindow.getVideoParameter().getEndTime()/1000, 0);

                playerParam.setContext(lCOpenSDK_PlayWindow.getCustomContext());

                int result = lCOpenSDK_PlayWindow.getPlayWindow().play(playerParam.toJsonString());
                if (result != 0) {
                    Logger.e(TAG, "RePlayEasy4ipRunnable, real rePlay failed");
                    lCOpenSDK_PlayWindow.onPlayerResult("4", 99);
                }

                // This observer is the same as the one for type 1 and replaces whatever observer
                // the window held before.
                LoginListener.ILoginObserver observer = new LoginListener.ILoginObserver() {
                    @Override
                    public void onLoginResult(int errorCode, String respJson, int reqFlag) {

                    }

                    @Override
                    public void onNetSDKDisconnect(String deviceId) {
                        LCOpenSDK_PlayWindow window = windowRef.get();
                        if (null == window) {
                            return;
                        }
                        window.onPlayerResult("4", 99);
                    }
                };
                lCOpenSDK_PlayWindow.setLoginObserver(observer);
                LoginListener.getInstance().addObserver(lCOpenSDK_PlayWindow.getLoginObserver(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId());

            } else {
                lCOpenSDK_PlayWindow.onPlayerResult("3", 99);
            }

        }
        else {
            // Any other getType() value ends the task without reporting a result.
            return;
        }


    }
}
