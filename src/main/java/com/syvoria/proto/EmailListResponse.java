/*
 * Converts a list of VideoSessionData entries, kept under an "emails" key, to and from JSON. One
 * shared Gson, created on first use, applies dash-separated naming to the wrapper and to each
 * element's fields.
 */
package com.syvoria.proto;

import com.syvoria.unica.VideoSessionData;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class EmailListResponse {

    public ArrayList<VideoSessionData> emails;

    private static Gson gson;

    public static EmailListResponse from(String jsonText) {
        initGson();
        return gson.fromJson(jsonText, EmailListResponse.class);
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
