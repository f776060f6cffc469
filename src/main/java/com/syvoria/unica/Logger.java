package com.syvoria.unica;

import android.util.Log;

/**
 * The app's debug log: its callers write one line at a time to Android's log under the tag "Unica".
 */
public class Logger {

    /**
     * Written at debug priority under one fixed tag, whatever the caller.
     */
    public static void log(String message) {
        Log.d("Unica", message);
    }
}
