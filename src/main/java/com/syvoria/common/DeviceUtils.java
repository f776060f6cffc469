package com.syvoria.common;

import android.content.Context;
import android.os.Build;

/**
 * This phone's ids for the panel connection: a hex id when no MAC address can be read, and the
 * hardware name sent in the hello.
 */
public class DeviceUtils {
    public static String getUniqueId(Context context) {
        return NetworkUtils.getPseudoUuid(context).replace("-", "");
    }

    public static String getHardwareName() {
        return Build.MODEL;
    }
}
