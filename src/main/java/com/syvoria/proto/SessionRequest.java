/*
 * Serialises a session request to JSON with underscore keys: sessionId as session_id, deviceId as
 * device_id and systemId as system_id, while language and qrcode stay unchanged. Null fields are
 * omitted, and a single Gson built on first use is shared.
 */
package com.syvoria.proto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SessionRequest {

    public String sessionId;
    public String deviceId;
    public String systemId;
    public String language;
    public String qrcode;

    private static Gson gson;

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();

    }

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }
}
