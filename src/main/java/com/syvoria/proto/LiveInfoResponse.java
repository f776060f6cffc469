/*
 * Parses JSON into a list of live-info entries. The shared Gson expects dash-separated keys, so
 * liveInfoArrayList reads "live-info-array-list" and isOpenSound reads "is-open-sound".
 */
package com.syvoria.proto;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class LiveInfoResponse {

    public ArrayList<LiveInfo> liveInfoArrayList;

    private static Gson gson;

    public static class LiveInfo {
        public Integer bateMode;
        /**
         * Gson runs these initialisers, so isOpenSound and isRecord stay false when their keys are
         * missing, while bateMode and isPlaying stay null.
         */
        public Boolean isOpenSound = false;
        public Boolean isPlaying;
        public Boolean isRecord = false;
    }

    public static LiveInfoResponse from(String jsonText) {
        initGson();
        return gson.fromJson(jsonText, LiveInfoResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }
}
