/*
 * Converts an authentication response between JSON text and fields. One lazily built Gson serves
 * both directions. It maps sessionId to session_id, errorCode to error_code and errorMessage to
 * error_message. Fields missing from parsed JSON stay null, and null fields are omitted when
 * writing.
 */
package com.syvoria.proto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AuthResponse {

    public String sessionId;
    public String language;
    public String otp;
    public String errorCode;
    public String errorMessage;

    private static Gson gson;

    public static AuthResponse from(String jsonText) {
        initGson();
        return gson.fromJson(jsonText, AuthResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }
}
