/*
 * Parses JSON carrying a zone_info object with an index and a type. The shared Gson uses
 * dash-separated naming, which leaves these lowercase names unchanged, so the keys are zone_info,
 * index and type. Missing keys leave their fields null.
 */
package com.syvoria.proto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ZoneInfoResponse {

    public static final String CLOUD_CUSTOM_DATA = "custom_data";

    private static Gson gson;

    public ZoneInfo zone_info;

    public static class ZoneInfo {
        public Integer index;
        public String type;
    }

    public static ZoneInfoResponse from(String jsonText) {
        initGson();
        return gson.fromJson(jsonText, ZoneInfoResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }
}
