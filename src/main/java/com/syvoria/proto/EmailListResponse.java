package com.syvoria.proto;

import com.syvoria.unica.VideoSessionData;

import java.util.ArrayList;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Reading and writing share one naming policy, so the text produced by toJsonText can be parsed
 * back with from.
 */
public class EmailListResponse {

    public ArrayList<VideoSessionData> emails;

    private static e_2 gson;

    public static EmailListResponse from(String jsonText) {
        initGson();
        return gson.j(jsonText, EmailListResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_DASHES).d("yyyy-MM-dd HH:mm").b();

    }

    public String toJsonText() {
        initGson();
        return gson.r(this);
    }
}
