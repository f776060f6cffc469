/*
 * Serialises an account record to JSON. A single Gson, built on first use, is shared by every
 * instance. camelCase fields become lowercase underscore keys (vigEmail as vig_email, cliEmail as
 * cli_email). Null fields are left out, and HTML characters are written unescaped.
 */
package com.syvoria.proto;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AccountRecord {

    public String accid;
    public String clientid;
    public String vigEmail;
    public String cliEmail;
    public String devicesn;
    public String descr;
    public String role;
    public String otp;
    public String email;
    public Boolean authorized;

    private static Gson gson;

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();

    }
}
