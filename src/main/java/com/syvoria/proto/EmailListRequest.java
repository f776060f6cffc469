/*
 * Wraps a list of VideoAccount objects under an "emails" key and converts it to and from JSON. The
 * lazily built Gson applies dash-separated naming to every field it visits, including those inside
 * each VideoAccount.
 */
package com.syvoria.proto;

import com.syvoria.unica.VideoAccount;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class EmailListRequest {

    public ArrayList<VideoAccount> emails;

    private static Gson gson;

    public static EmailListRequest from(String jsonText) {
        initGson();
        return gson.fromJson(jsonText, EmailListRequest.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }
}
