package com.syvoria.proto;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Parsed with lower case, dashed naming. zone_info has no capitals, so it maps to itself.
 */
public class ZoneInfoResponse {

    public static final String CLOUD_CUSTOM_DATA = "custom_data";

    private static e_2 gson;

    public ZoneInfo zone_info;

    public static class ZoneInfo {
        public Integer index;
        public String type;
    }

    public static ZoneInfoResponse from(String jsonText) {
        initGson();
        return gson.j(jsonText, ZoneInfoResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_DASHES).d("yyyy-MM-dd HH:mm").b();

    }
}
