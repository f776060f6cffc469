package com.syvoria.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Objects;
import java.util.UUID;

/**
 * Network state, this phone's identity (one id kept for the install) and helpers for the stored
 * "host[:port]" addresses and model/communication names.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isNetworkOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /** Called on the UI thread, so it checks the network state only and does no I/O. */
    public static boolean isServerActive(Context context) {
        return isNetworkAvailable(context);
    }

    /** True on a connected Wi-Fi or Ethernet network, where the panel's LAN address can be reached. */
    public static boolean isOnLocalNetwork(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected()
                && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    /** Null-safe equality of two names, such as a stored model or communication and a literal. */
    public static boolean safeEquals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean stringEquals(String a, String b) {
        return safeEquals(a, b);
    }

    public static boolean sameText(String a, String b) {
        return safeEquals(a, b);
    }

    public static boolean matchesType(String a, String b) {
        return safeEquals(a, b);
    }

    public static boolean matchesCommunication(String a, String b) {
        return safeEquals(a, b);
    }

    /**
     * This phone's id: made once and kept in the app's preferences, so the registration and the
     * later messages and topics all name the same phone.
     */
    public static String getPseudoUuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("network_utils", Context.MODE_PRIVATE);
        String id = prefs.getString("pseudo_uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("pseudo_uuid", id).apply();
        }
        return id;
    }

    public static String getOwnTopic(Context context) {
        return getPseudoUuid(context);
    }

    public static String deviceIdentifier(Context context) {
        return getPseudoUuid(context);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String deviceDescription() {
        return getDeviceName();
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }

    /** The value of the static int field called name in holder, or 0 when there is none. */
    public static int getResId(String name, Class<?> holder) {
        try {
            return holder.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /** The host part of "host[:port]", trimmed. */
    public static String cleanAddress(String address) {
        String a = address.trim();
        int colon = a.lastIndexOf(':');
        return colon >= 0 ? a.substring(0, colon) : a;
    }

    public static String getHost(String address) {
        return cleanAddress(address);
    }

    /** The port of "host[:port]", or dflt when it has none or it is not a number. */
    public static int parsePort(String address, int dflt) {
        String a = address.trim();
        int colon = a.lastIndexOf(':');
        try {
            return colon >= 0 ? Integer.parseInt(a.substring(colon + 1)) : dflt;
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public static int getPort(String address, int dflt) {
        return parsePort(address, dflt);
    }
}
