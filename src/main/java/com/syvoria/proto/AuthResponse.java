package com.syvoria.proto;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Keys use lower case with underscores, e.g. session_id maps to sessionId and error_code maps to
 * errorCode.
 */
public class AuthResponse {

    public String sessionId;
    public String language;
    public String otp;
    public String errorCode;
    public String errorMessage;

    private static e_2 gson;

    /**
     * Fields absent from the JSON stay null, so check errorCode before using sessionId.
     */
    public static AuthResponse from(String jsonText) {
        initGson();
        return gson.j(jsonText, AuthResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_UNDERSCORES).d("yyyy-MM-dd HH:mm").b();

    }

    public String toJsonText() {
        initGson();
        return gson.r(this);
    }
}
