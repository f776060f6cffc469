package com.lorreno.opensdk.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorreno.opensdk.media.DeviceInfo;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the video cloud's Open API client (its library can't be had here). A device-status
 * request is POSTed as JSON {token, deviceId} to /openapi/deviceInfo of the cloud the app gave the
 * device engine (LCOpenSDK_Api_Impl.getUrl), and the cloud's answer is handed back: its HTTP status
 * (401 without a valid token, 404 for a device the account does not hold), its code and message, and
 * the device's status.
 */
public class LCOpenSDK_Api {
    private static final Gson gson = new Gson();

    public static Object request(DeviceInfo request, int timeoutMillis) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(LCOpenSDK_Api_Impl.getUrl() + "/openapi/deviceInfo").openConnection();
        conn.setConnectTimeout(timeoutMillis);
        conn.setReadTimeout(timeoutMillis);
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(gson.toJson(request.data).getBytes(StandardCharsets.UTF_8));
        }
        if (conn.getResponseCode() != 200) {
            return new DeviceInfo.Response(conn.getResponseCode(), conn.getResponseMessage(), null, null, null);
        }
        try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject reply = JsonParser.parseReader(in).getAsJsonObject();
            return new DeviceInfo.Response(200, "OK", reply.get("code").getAsString(), reply.get("msg").getAsString(),
                    gson.fromJson(reply.get("data"), DeviceInfo.ResponseData.class));
        }
    }
}
