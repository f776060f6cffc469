package com.mm.android.deviceaddmodule;

import android.app.Application;

/**
 * Stand-in (device-add module, not in the tree): what the device engine is set up with, the account server
 * (keymaster) and video cloud (easy4ip) addresses, the app and the account's token.
 */
public class CommonParam {
    String keymaster;
    String easy4Ip;
    Application context;
    String token;

    public void setEnvirmentKeymaster(String url) {
        keymaster = url;
    }

    public void setEnvirmentEasy4Ip(String url) {
        easy4Ip = url;
    }

    public void setContext(Application context) {
        this.context = context;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
