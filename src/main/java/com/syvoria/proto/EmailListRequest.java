package com.syvoria.proto;

import com.syvoria.unica.VideoAccount;

import java.util.ArrayList;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Holds a list of emails. The same naming is used for both parsing and writing, so JSON from
 * toJsonText parses back with from.
 */
public class EmailListRequest {

    public ArrayList<VideoAccount> emails;

    private static e_2 gson;

    public static EmailListRequest from(String jsonText) {
        initGson();
        return gson.j(jsonText, EmailListRequest.class);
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
