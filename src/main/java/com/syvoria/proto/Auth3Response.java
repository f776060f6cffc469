/*
 * Reads a UTF-8 JSON response from a stream into a result string, an auth3 object and a sensale
 * list. The shared Gson maps camelCase names to dash-separated keys, so sensaleList reads
 * "sensale-list" and newSid reads "new-sid". Keys absent from the JSON leave their fields null.
 */
package com.syvoria.proto;

import java.nio.charset.StandardCharsets;
import java.io.InputStream;
import java.io.InputStreamReader;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class Auth3Response {

    public String result;
    public Auth3Result auth3;
    public SensaleEntry[] sensaleList;

    private static Gson gson;

    public static class Auth3Result {
        public String uid;
        public String newSid;
    }

    public static class SensaleEntry {
        public String id;
        public String codper;
        public String descr;
    }

    public static Auth3Response from(InputStream inStream) {
        initGson();
        return gson.fromJson(new InputStreamReader(inStream, StandardCharsets.UTF_8), Auth3Response.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }
}
