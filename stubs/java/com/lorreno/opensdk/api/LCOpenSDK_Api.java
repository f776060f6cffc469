package com.lorreno.opensdk.api;

import android.text.TextUtils;

import com.lorreno.opensdk.media.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video cloud's Open API, a server that can't be had here. It keeps the devices
 * put into it (device id and the status the cloud holds for it) and answers a device-status request
 * from them: 401 without a token, 404 for a device it does not hold, else 200 with business code
 * "0" and the device's status.
 */
public class LCOpenSDK_Api {
    private static final Map<String, DeviceInfo.ResponseData> devices = new HashMap<>();

    public static synchronized void putDevice(String deviceId, DeviceInfo.ResponseData status) {
        devices.put(deviceId, status);
    }

    public static synchronized Object request(DeviceInfo request, int timeoutMillis) {
        if (TextUtils.isEmpty(request.data.token)) {
            return new DeviceInfo.Response(401, "no token", null, null, null);
        }
        DeviceInfo.ResponseData status = devices.get(request.data.deviceId);
        if (status == null) {
            return new DeviceInfo.Response(404, "device not found", null, null, null);
        }
        return new DeviceInfo.Response(200, "OK", "0", "", status);
    }
}
