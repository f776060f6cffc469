package com.lorreno.common.softap;

/**
 * Stand-in for the video SDK's native SoftAP configuration library, which can't be had here: it
 * configures no device and returns -1 (failed).
 */
public class SoftAPConfig {
    public static int startSoftAPConfig(String wifiName, String wifiPwd, String deviceId, String devicePwd,
                                        boolean isSC, int timeout) {
        return -1;
    }
}
