package com.lorreno.common.log;

import android.util.Log;

/**
 * The SDK's log, written to Android's log. The level runs from 1 (errors only) to 5 (everything);
 * a line is written when its level is at or below the one set. setLogFile records the file the
 * native log writer would use; here the lines stay in Android's log.
 */
public class Logger {
    private static int logLevel = 5;
    private static String logFile;

    public static void setLogLevel(int level, String tag) {
        logLevel = level;
    }

    public static void setLogFile(String path, int maxSize, int count) {
        logFile = path;
    }

    public static void e(String tag, String msg) {
        // A level of 0 or below silences even errors.
        if (logLevel >= 1) Log.e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (logLevel >= 2) Log.w(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (logLevel >= 3) Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        // Debug lines need level 4 or more; at the default of 5 every line is written.
        if (logLevel >= 4) Log.d(tag, msg);
    }
}
