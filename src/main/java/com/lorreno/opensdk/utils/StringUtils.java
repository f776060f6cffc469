package com.lorreno.opensdk.utils;

/**
 * String helpers of the SDK.
 */
public class StringUtils {
    /** The last four characters, or the whole string when it is shorter. */
    public static String getLastFourStr(String s) {
        return s.length() <= 4 ? s : s.substring(s.length() - 4);
    }
}
