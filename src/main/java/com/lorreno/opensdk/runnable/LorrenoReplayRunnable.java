/*
 * Queries device status, builds a stream path from the window's video parameter and the device's
 * encryption and ability strings, and resolves that path into a play address with getPlayAddress.
 * When an address comes back, it builds a player parameter and plays it; when none comes back, it
 * reports mErrorCode through the window listener. The window's video parameter is cleared once
 * either outcome is reached.
 */
package com.lorreno.opensdk.runnable;

import com.lorreno.common.log.Logger;
import com.lorreno.common.play.PlayerParam;
import com.lorreno.opensdk.media.Device;
import com.lorreno.opensdk.media.LCOpenSDK_PlayWindow;
import com.lorreno.opensdk.media.RunnableRest;

import java.lang.ref.WeakReference;

/**
 * Builds a path from getType() and the device abilities, resolves a play address for it, and starts play
 * on the window.
 */
public class LorrenoReplayRunnable extends RunnableRest {
    private static final String TAG = "RePlayLorrenoRunnable";
    private WeakReference<LCOpenSDK_PlayWindow> windowRef;

    public LorrenoReplayRunnable(LCOpenSDK_PlayWindow lCOpenSDK_PlayWindow) {
        windowRef = new WeakReference<>(lCOpenSDK_PlayWindow);
    }

    @Override
    public void run(long startTime) {

        final LCOpenSDK_PlayWindow lCOpenSDK_PlayWindow = windowRef.get();
        if (null == lCOpenSDK_PlayWindow) {
            return;
        }

        // The returned device provides isEncrypt, getAbility and getProductId for every later step
        // of the run.
        Device device = getDeviceStatus(lCOpenSDK_PlayWindow.getVideoParameter().getToken(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(), "");
        if (RunnableRest.getBreakPoint(startTime)) {
            return;
        }

        Logger.e(TAG, "RePlayEasy4ipRunnable mErrorCode:" + mErrorCode);

        // A status code other than "0" goes to the window listener with the window index, and the
        // run stops before any path is built.
        if (!mErrorCode.equals("0")) {
            lCOpenSDK_PlayWindow.getWindowListener().onPlayerResult(lCOpenSDK_PlayWindow.getIndex(), mErrorCode, 99);
            return;
        }

        String path = null;

        Logger.e(TAG, "RePlayEasy4ipRunnable getPlayType:" + lCOpenSDK_PlayWindow.getVideoParameter().getType());

        if (lCOpenSDK_PlayWindow.getVideoParameter().getType() == 1)
        {
            // For channel 0, stream 1, an encrypted device and abilities that include "RTSV2" and
            // "TCM", the path is "/real/0/1/encrypt/RTSV1/TCM". Either "RTSV1" or "RTSV2" adds the
            // same "/RTSV1" suffix.
            path = "/real/" + lCOpenSDK_PlayWindow.getVideoParameter().getChannelId() + "/" + lCOpenSDK_PlayWindow.getVideoParameter().getStreamId();

            if (device.isEncrypt()) {
                path += "/encrypt";
            }

            if (device.getAbility().contains("RTSV1") || device.getAbility().contains("RTSV2") ) {
                path += "/RTSV1";
            }

            if (device.getAbility().contains("TCM") ) {
                path += "/TCM";
            }

        }else if (lCOpenSDK_PlayWindow.getVideoParameter().getType() == 3)
        {
            // Integer division drops the remainder. With getStartTime()=1000999 and getEndTime()=2000000, time is
            // "1000-2000".
            String time = lCOpenSDK_PlayWindow.getVideoParameter().getStartTime()/1000 + "-" + lCOpenSDK_PlayWindow.getVideoParameter().getEndTime()/1000 ;
            // Both "PBSV1" and "PBSV2" add "/PBSV1". The suffixes are always appended in the order
            // encrypt, stream version, TCM.
            path = "/playback/" + lCOpenSDK_PlayWindow.getVideoParameter().getChannelId() + "/" + time;

            if (device.isEncrypt()) {
                path += "/encrypt";
            }

            if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2") ) {
                path += "/PBSV1";
            }

            if (device.getAbility().contains("TCM") ) {
                path += "/TCM";
            }

        }else {
            // Every getType() value other than 1 and 3 builds its path from getFileId().
            path = "/playback/" + lCOpenSDK_PlayWindow.getVideoParameter().getFileId();

            if (device.isEncrypt()) {
                path += "/encrypt";
            }

            if (device.getAbility().contains("PBSV1") || device.getAbility().contains("PBSV2") ) {
                path += "/PBSV1";
            }

            if (device.getAbility().contains("TCM") ) {
                path += "/TCM";
            }

        }

        // A null address means resolution failed and leads to the listener report below.
        String rtspAddress = getPlayAddress(device, path, lCOpenSDK_PlayWindow.getVideoParameter().getToken(), lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(), false, "first", -1, device.getProductId());
        if (RunnableRest.getBreakPoint(startTime)) {
            return;
        }

        Logger.e(TAG, "RePlayEasy4ipRunnable rtspAddress:" + rtspAddress);

        if (rtspAddress != null) {

            // isEncrypt is 0 or 1 from the device flag, and the "TCM" ability overrides it to 3
            // even on a device that is not encrypted.
            int isEncrypt = device.isEncrypt() ? 1 : 0;

            if (device.getAbility().contains("TCM")) {
                isEncrypt = 3;
            }

            PlayerParam playerParam = null;

            // The long constructor is used when any of the four stream abilities is present. Its
            // first argument is true for every getType() except 1.
            if (device.getAbility().contains("PBSV1") || device.getAbility().contains("RTSV1")  || device.getAbility().contains("PBSV2") || device.getAbility().contains("RTSV2") ) {
                playerParam = new PlayerParam(
                        (lCOpenSDK_PlayWindow.getVideoParameter().getType() != 1 ? true : false),
                        rtspAddress,
                        "",
                        "",
                        isEncrypt,
                        lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(),
                        0.0,
                        lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(),
                        "",
                        0,
                        "",
                        false
                        );

            }else
            {
                playerParam = new PlayerParam((lCOpenSDK_PlayWindow.getVideoParameter().getType() != 1 ? true : false), rtspAddress, isEncrypt, lCOpenSDK_PlayWindow.getVideoParameter().getDeviceId(), 0.0);

            }

            playerParam.setContext(lCOpenSDK_PlayWindow.getCustomContext());

            // The return value of play is not checked in this run.
            lCOpenSDK_PlayWindow.getPlayWindow().play(playerParam.toJsonString());

        } else {
            // The listener receives whatever mErrorCode holds after getPlayAddress.
            lCOpenSDK_PlayWindow.getWindowListener().onPlayerResult(lCOpenSDK_PlayWindow.getIndex(), mErrorCode, 99);
        }

        // This line is reached only after the address step. The early returns on a break point or
        // a nonzero status leave the video parameter set.
        lCOpenSDK_PlayWindow.setVideoParameter(null);

    }

}
