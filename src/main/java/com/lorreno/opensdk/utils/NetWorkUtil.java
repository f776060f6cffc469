/*
 * Android network helpers built on ConnectivityManager and WifiManager. getNetworkType classifies
 * the active network as Wi-Fi, a mobile generation, unknown or none. getNetWorkType and
 * isConnected return the raw type or plain availability of the same active network. The remaining
 * helpers wrap the platform hostname verifier, format the Wi-Fi DHCP gateway as dotted text, and
 * test an error code against a fixed list.
 */
package com.lorreno.opensdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetWorkUtil {
    /**
     * Codes that isAuthFailed treats as authentication failures.
     */
    private static int[] errorCodesInt = {10001, 10003, 10005, 10015};

    public enum NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }

    @SuppressLint({"MissingPermission"})
    public static NetworkType getNetworkType(Context context) {
        // Starts as NETWORK_NO, which is returned when there is no ConnectivityManager or no
        // available active network.
        NetworkType netType = NetworkType.NETWORK_NO;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
        if (manager == null) {
            return netType;
        }
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isAvailable()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.NETWORK_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Each mobile subtype maps to a generation, and every branch returns directly.
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        netType = NetworkType.NETWORK_2G;
                        return netType;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        netType = NetworkType.NETWORK_3G;
                        return netType;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = NetworkType.NETWORK_4G;
                        return netType;
                    default:
                        // Subtypes not listed above are matched by name without regard to case, so
                        // a device reporting "wcdma" counts as 3G; any other name gives
                        // NETWORK_UNKNOWN.
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA") || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = NetworkType.NETWORK_3G;
                        } else {
                            netType = NetworkType.NETWORK_UNKNOWN;
                        }
                        return netType;
                }
            } else {
                // Active networks that are neither Wi-Fi nor mobile, such as Ethernet, are
                // reported as unknown.
                netType = NetworkType.NETWORK_UNKNOWN;
            }
        }
        return netType;
    }

    @SuppressLint({"MissingPermission"})
    public static int getNetWorkType(Context mContext) {
        ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService("connectivity");
        if (conn == null) {
            return -1;
        }
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info == null || !info.isAvailable()) {
            return -1;
        }
        return info.getType();
    }

    @SuppressLint({"MissingPermission"})
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo mNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    /**
     * Delegates to the platform default verifier and turns any exception it throws into a
     * rejection.
     */
    public static HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                try {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        };
    }

    public static String getGatewayIp(Context ctx) {
        // Reads the gateway from the Wi-Fi DHCP info and returns an empty string when that info is
        // null.
        DhcpInfo d = ((WifiManager) ctx.getSystemService("wifi")).getDhcpInfo();
        if (d != null) {
            return long2ip(d.gateway);
        }
        return "";
    }

    protected static String long2ip(long ip) {
        // Reads the address lowest byte first, and each 8-bit group becomes one decimal octet, so
        // 0x04030201 gives the octets 1, 2, 3 and 4 in that order.
        return new StringBuffer().append(String.valueOf((int) (255 & ip))).append('.').append(String.valueOf((int) ((ip >> 8) & 255))).append('.').append(String.valueOf((int) ((ip >> 16) & 255))).append('.').append(String.valueOf((int) ((ip >> 24) & 255))).toString();
    }

    /**
     * Searches errorCodesInt in order, so 10003 gives true and 10002 gives false.
     */
    public static boolean isAuthFailed(int internalErrorCode) {
        int[] codes = errorCodesInt;
        for (int i : codes) {
            if (internalErrorCode == i) {
                return true;
            }
        }
        return false;
    }
}
