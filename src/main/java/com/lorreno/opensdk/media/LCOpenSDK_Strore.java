package com.lorreno.opensdk.media;

/**
 * Holds the key that decrypts play tokens; empty until the host sets one.
 */
public class LCOpenSDK_Strore {
    private static final LCOpenSDK_Strore instance = new LCOpenSDK_Strore();
    /**
     * While this stays empty, checkPlayTokenKey returns false.
     */
    private String key = "";

    public static LCOpenSDK_Strore getInstance() {
        return instance;
    }

    public String getKey() {
        return key;
    }
}
