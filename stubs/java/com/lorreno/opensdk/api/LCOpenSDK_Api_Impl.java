package com.lorreno.opensdk.api;

/**
 * Stand-in for the video cloud client's settings: the host ("host:port") of the cloud's stream
 * servers, read from the system property lorreno.host (empty when unset).
 */
public class LCOpenSDK_Api_Impl {
    public static String getHost() {
        return System.getProperty("lorreno.host", "");
    }
}
