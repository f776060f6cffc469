package com.lorreno.opensdk.api;

import com.mm.android.deviceaddmodule.LCDeviceEngine;

import java.net.URI;

/**
 * Stand-in for the video cloud client's settings: the cloud's address, as the app gave it to the
 * device engine (its "video_cloud_url" setting), and its host ("host:port"), which serves the streams
 * too (empty while no address was given).
 */
public class LCOpenSDK_Api_Impl {
    public static String getUrl() {
        return LCDeviceEngine.newInstance().getEasy4IpUrl();
    }

    public static String getHost() {
        String url = getUrl();
        return url == null ? "" : URI.create(url).getAuthority();
    }
}
