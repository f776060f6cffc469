package com.lorreno.common.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native player library's play parameters: the JSON document that PlayWindow.play
 * takes (a stream URL with its login and key, a netSDK handle with channel and times, or a file).
 */
public class PlayerParam {
    private static String streamSaveDirectory;
    private final JSONObject json = new JSONObject();

    public static void setStreamSaveDirectory(String directory) {
        streamSaveDirectory = directory;
    }

    private PlayerParam put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(name, e);
        }
        return this;
    }

    public PlayerParam(String filePath) {
        put("file", filePath);
    }

    public PlayerParam(boolean isPlayback, String url, int encrypt, String key, double speed) {
        put("playback", isPlayback).put("url", url).put("encrypt", encrypt).put("key", key).put("speed", speed);
    }

    public PlayerParam(boolean isPlayback, String url, String user, String password, int encrypt, String key,
                       double speed) {
        this(isPlayback, url, encrypt, key, speed);
        put("user", user).put("password", password);
    }

    public PlayerParam(boolean isPlayback, String url, String user, String password, int encrypt, String key,
                       double speed, String deviceId, String psk, int linkType, String stream, boolean tlsEnable) {
        this(isPlayback, url, user, password, encrypt, key, speed);
        put("deviceId", deviceId).put("psk", psk).put("linkType", linkType).put("stream", stream).put("tls", tlsEnable);
    }

    public PlayerParam(int channel, int streamType, long handle) {
        put("channel", channel).put("streamType", streamType).put("handle", handle);
    }

    public PlayerParam(int channel, int streamType, long handle, long startTime, long endTime, int recordType) {
        this(channel, streamType, handle);
        put("startTime", startTime).put("endTime", endTime).put("recordType", recordType);
    }

    public PlayerParam(String url, String downloadUrl, String key, int encrypt, int startTime, int timeout,
                       int recordType, String user, String password, String deviceId) {
        put("url", url).put("downloadUrl", downloadUrl).put("key", key).put("encrypt", encrypt)
                .put("startTime", startTime).put("timeout", timeout).put("recordType", recordType)
                .put("user", user).put("password", password).put("deviceId", deviceId);
    }

    public void setContext(String context) {
        put("context", context);
    }

    public String toJsonString() {
        return json.toString();
    }
}
