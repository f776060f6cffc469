package com.syvoria.proto;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Field names are converted to lower case with underscores in JSON, e.g. sessionId becomes
 * session_id.
 */
public class SessionRequest {

    public String sessionId;
    public String deviceId;
    public String systemId;
    public String language;
    public String qrcode;

    private static e_2 gson;

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_UNDERSCORES).c().b();

    }

    public String toJsonText() {
        initGson();
        return gson.r(this);
    }
}
