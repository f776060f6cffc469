/*
 * Parses the JSON client-list response into clients, account and device details, token data,
 * permission flags and work entries. The shared Gson maps camelCase names to dash-separated keys.
 * Names without capitals, such as token_expire or clientlist, are used unchanged. Boxed fields
 * stay null when their key is absent, while the primitive addcam and adduser default to false.
 */
package com.syvoria.proto;

import java.nio.charset.StandardCharsets;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ClientListResponse {

    public String result;
    public ArrayList<ClientEntry> clientlist;

    public String accid;
    public String devicesn;
    public String token;
    public Integer token_expire;
    public String lic;
    public boolean addcam;
    public boolean adduser;
    public Integer listrev;
    public WorkEntry onsite;
    public ArrayList<WorkEntry> worklist;

    private static Gson gson;

    public static class ClientEntry {
        public String id;
        public String descr;
        public String status;
    }

    public static class WorkEntry {
        public String vig;
        public String nomevig;
        public String cli;
        public String nomecli;
    }

    public static ClientListResponse from(String jsonText) {
        initGson();
        // The text is encoded to UTF-8 bytes and read back through a UTF-8 reader, so the parser
        // sees the same characters as the original string.
        return gson.fromJson(new InputStreamReader(new ByteArrayInputStream(jsonText.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8), ClientListResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }
}
