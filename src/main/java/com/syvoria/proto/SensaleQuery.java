/*
 * Serialises a query object, with optional auth3 credentials, to JSON. Gson maps sensaleQuery to
 * "sensale-query" and sensaleConnectTo to "sensale-connect-to"; auth3 has no capitals and stays as
 * it is. Null fields are omitted, so unset parts produce no keys, and HTML escaping is off.
 */
package com.syvoria.proto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SensaleQuery {

    public final static String LIST_QUERY = "list";
    public final static String MSG_HELLO_JSON = "hello.json";

    private static Gson gson;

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
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).disableHtmlEscaping().create();

    }

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }
}
