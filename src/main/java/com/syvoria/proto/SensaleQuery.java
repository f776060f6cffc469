package com.syvoria.proto;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Keys use lower case with dashes, e.g. sensaleConnectTo becomes sensale-connect-to. auth3 stays
 * auth3.
 */
public class SensaleQuery {

    /**
     * These are values for sensaleQuery.
     */
    public final static String LIST_QUERY = "list";
    public final static String MSG_HELLO_JSON = "hello.json";

    private static e_2 gson;

    public String sensaleQuery;
    public String sensaleConnectTo;
    public SensaleAuth auth3;

    public static class SensaleAuth {
        public String uid;
        public String hwname;
        public String sid;
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_DASHES).c().b();

    }

    public String toJsonText() {
        initGson();
        return gson.r(this);
    }
}
