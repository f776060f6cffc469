package com.lorreno.opensdk.searchwifi;

/**
 * Turns the security a device reports for a network (authentication mode and cipher) into the one
 * encryption number its Wi-Fi settings take: 0 open, 1 WEP, 4 to 12 the WPA family (WPA, WPA2,
 * WPA/WPA2, each with TKIP, AES or both), so 12 is the widest, WPA/WPA2 with TKIP and AES.
 * Auth modes: 0 open, 1 WEP, 2 WPA, 3 WPA2, 4 WPA/WPA2; ciphers: 1 TKIP, 2 AES, 3 both.
 */
public class WifiSecurityMapper {

    /** The flags of the list a device gives without a login. */
    public static int encryptionFromFlags(int authMode, int encrAlgr) {
        if (authMode <= 0) {
            return 0;
        }
        if (authMode == 1) {
            return 1;
        }
        int cipher = encrAlgr >= 1 && encrAlgr <= 3 ? encrAlgr : 3;
        return 4 + 3 * (Math.min(authMode, 4) - 2) + cipher - 1;
    }

    /** The flags of the list read from the device's config after a login. */
    public static int encryptionFromFlagsV2(int authMode, int encrAlgr) {
        return encryptionFromFlags(authMode, encrAlgr);
    }

    /** The flags of the access-point query. */
    public static int encryptionFromAccessPoint(int authMode, int encrAlgr) {
        return encryptionFromFlags(authMode, encrAlgr);
    }
}
