package com.syvoria.proto;

import java.io.InputStream;
import java.io.InputStreamReader;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Parsed from a stream. Key names such as sensaleList are converted to sensale-list. auth3 maps to
 * itself.
 */
public class Auth3Response {

    public String result;
    public Auth3Result auth3;
    public SensaleEntry[] sensaleList;

    private static e_2 gson;

    public static class Auth3Result {
        public String uid;
        public String newSid;
    }

    public static class SensaleEntry {
        public String id;
        public String codper;
        public String descr;
    }

    /**
     * The stream is read with the fixed charset constant, and this method does not close it.
     */
    public static Auth3Response from(InputStream inStream) {
        initGson();
        return gson.h(new InputStreamReader(inStream, u7.a_2.b), Auth3Response.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_DASHES).d("yyyy-MM-dd HH:mm").b();

    }
}
