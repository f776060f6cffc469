package com.syvoria.proto;

import java.util.ArrayList;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * The key is liveInfoArrayList converted to lower case with dashes: live-info-array-list.
 */
public class LiveInfoResponse {

    public ArrayList<LiveInfo> liveInfoArrayList;

    private static e_2 gson;

    public static class LiveInfo {
        public Integer bateMode;
        /**
         * These default to false, but an explicit null in the JSON still overwrites them.
         * isPlaying has no default and stays null when absent.
         */
        public Boolean isOpenSound = false;
        public Boolean isPlaying;
        public Boolean isRecord = false;
    }

    public static LiveInfoResponse from(String jsonText) {
        initGson();
        return gson.j(jsonText, LiveInfoResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_DASHES).d("yyyy-MM-dd HH:mm").b();

    }
}
