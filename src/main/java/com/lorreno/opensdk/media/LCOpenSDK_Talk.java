package com.lorreno.opensdk.media;

import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;

/**
 * Two-way audio with a device, one talk at a time. playTalk asks the cloud for the device and its
 * talk address on the talk's own task queue; a failure reaches the listener as
 * onTalkResult(code, 99). The audio itself needs the native talk library, which the SDK does not
 * have here: with an address the talk ends in onTalkResult("-1", 0).
 */
public class LCOpenSDK_Talk {
    private static final String QUEUE = "Talk";
    private static LCOpenSDK_TalkerListener listener;

    public static void setListener(LCOpenSDK_TalkerListener talkerListener) {
        listener = talkerListener;
    }

    public static void playTalk(final LCOpenSDK_ParamTalk param) {
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long taskId) {
                Device device = getDeviceStatus(param.getAccessToken(), param.getDeviceID(), "");
                if (getBreakPoint(taskId)) {
                    return;
                }
                String address = "0".equals(mErrorCode) ? getPlayAddress(device, "/talk/" + param.getChannelId(),
                        param.getAccessToken(), param.getDeviceID(), false, "first", -1, param.getProductId()) : null;
                if (getBreakPoint(taskId)) {
                    return;
                }
                LCOpenSDK_TalkerListener l = listener;
                if (l != null) {
                    l.onTalkResult(address == null ? mErrorCode : "-1", address == null ? 99 : 0);
                }
            }
        }, QUEUE, 1, 0);
    }

    public static void stopTalk() {
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long taskId) {
            }
        }, QUEUE, 2, 0);
    }
}
