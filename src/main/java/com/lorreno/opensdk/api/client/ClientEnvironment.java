package com.lorreno.opensdk.api.client;

import android.content.Context;

/**
 * The application context the SDK works in (its log file, the network state); null until a host sets it.
 */
public class ClientEnvironment {
    private static Context context;

    public static Context getContext() {
        // Callers must handle null; InternetUtil then reports no network.
        return context;
    }
}
