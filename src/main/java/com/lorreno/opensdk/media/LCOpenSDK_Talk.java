package com.lorreno.opensdk.media;

import com.lorreno.common.talk.Talker;
import com.lorreno.opensdk.listener.LCOpenSDK_TalkerListener;

/**
 * Two-way audio with a device, one talk at a time. playTalk asks the cloud for the device and its
 * talk address on the talk's own task queue; a failure reaches the listener as
 * onTalkResult(code, 99). With an address the native talker starts, and its results reach the
 * listener ("4" from source 0: the talk is open); stopTalk stops it.
 */
public class LCOpenSDK_Talk {
    /**
     * All talk tasks share this queue key. A new playTalk (1) or stopTalk (2) makes earlier talk
     * tasks stale.
     */
    private static final String QUEUE = "Talk";
    private static LCOpenSDK_TalkerListener listener;
    private static Talker talker;

    public static void setListener(LCOpenSDK_TalkerListener talkerListener) {
        listener = talkerListener;
    }

    public static void playTalk(final LCOpenSDK_ParamTalk param) {
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long taskId) {
                Device device = getDeviceStatus(param.getAccessToken(), param.getDeviceID(), "");
                // Checked after each lookup, so a later playTalk or stopTalk ends this task before
                // it starts a talker.
                if (getBreakPoint(taskId)) {
                    return;
                }
                String address = "0".equals(mErrorCode) ? getPlayAddress(device, "/talk/" + param.getChannelId(),
                        param.getAccessToken(), param.getDeviceID(), false, "first", -1, param.getProductId()) : null;
                if (getBreakPoint(taskId)) {
                    return;
                }
                if (address != null) {
                    // The previous talker is stopped before it is replaced, so two talks never run
                    // at once.
                    if (talker != null) {
                        talker.stopTalk();
                    }
                    talker = new Talker(LCOpenSDK_Talk::report);
                    talker.startTalk(address);
                } else {
                    // The code is the device lookup's, or "-1000" from getPlayAddress when no host
                    // is known.
                    report(mErrorCode, 99);
                }
            }
        }, QUEUE, 1, 0);
    }

    private static void report(String code, int resultSource) {
        // Read once into a local, so a setListener(null) between the check and the call cannot
        // cause a null dereference.
        LCOpenSDK_TalkerListener l = listener;
        if (l != null) {
            l.onTalkResult(code, resultSource);
        }
    }

    public static void stopTalk() {
        RunnableRest.addTask(new RunnableRest() {
            @Override
            public void run(long taskId) {
                // talker is touched only by tasks on the single "Talk" thread.
                if (talker != null) {
                    talker.stopTalk();
                    talker = null;
                }
            }
        }, QUEUE, 2, 0);
    }
}
