package com.syvoria.proto;

import v5.c_2;
import v5.e_2;
import v5.f_2;

/**
 * Keys use lower case with underscores, e.g. vigEmail becomes vig_email and cliEmail becomes
 * cli_email.
 */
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

    private static e_2 gson;

    public String toJsonText() {
        initGson();
        return gson.r(this);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new f_2().e(c_2.LOWER_CASE_WITH_UNDERSCORES).c().b();

    }
}
