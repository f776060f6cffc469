package com.lorreno.opensdk.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lorreno.opensdk.api.client.ClientEnvironment;

/**
 * The phone's network state as the SDK's reports name it: network type, Android version, connected.
 */
public class InternetUtil {
    private static final InternetUtil instance = new InternetUtil();

    public static InternetUtil getInstance() {
        return instance;
    }

    /**
     * Read anew on each call, so a network change shows at once.
     */
    private NetworkInfo activeNetwork() {
        Context context = ClientEnvironment.getContext();
        // Before a host sets the context, the network reads as absent: "NONE" and not connected.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "WIFI", "MOBILE" and so on, or "NONE" without a network. */
    public String getNetworkType() {
        NetworkInfo info = activeNetwork();
        return info == null ? "NONE" : info.getTypeName();
    }

    public String getMobileVersion() {
        // For example "Android 13": the release name, not the API level.
        return "Android " + Build.VERSION.RELEASE;
    }
}
