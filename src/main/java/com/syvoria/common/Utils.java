package com.syvoria.common;

import android.content.Context;

/**
 * Helpers of the MQTT client: its client id (this phone's id) and the network check.
 */
public class Utils {
    public static String getClientId(Context context) {
        return NetworkUtils.getPseudoUuid(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }
}
