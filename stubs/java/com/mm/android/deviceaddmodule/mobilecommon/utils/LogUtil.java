package com.mm.android.deviceaddmodule.mobilecommon.utils;

import android.util.Log;

/** Stand-in (device-add module, not in the tree): the module's log, written to the Android log. */
public class LogUtil {

    public static void debugLog(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void errorLog(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
