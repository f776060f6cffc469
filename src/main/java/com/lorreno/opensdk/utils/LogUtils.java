/*
 * Switches verbosity for the common Logger and HttpProxyRequest together, level 5 on open and 1 on
 * close, while setLogLevel changes only HttpProxyRequest.
 */
package com.lorreno.opensdk.utils;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.api.client.HttpProxyRequest;

public class LogUtils {
    public static void setLogLevel(int level) {
        HttpProxyRequest.setLogLevel(level);
    }

    public static void OpenLog() {
        Logger.setLogLevel(5, "");
        HttpProxyRequest.setLogLevel(5);
    }

    public static void CloseLog() {
        Logger.setLogLevel(1, "");
        HttpProxyRequest.setLogLevel(1);
    }
}
