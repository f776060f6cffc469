package com.lorreno.opensdk.searchwifi;

/**
 * A Wi-Fi network that a device sees: its SSID, signal quality and security.
 */
public class WlanInfo {
    private String wlanSSID;
    private int wlanQuality;
    private int wlanEncry;
    private int wlanAuthMode;
    private int wlanEncrAlgr;

    public String getWlanSSID() {
        return wlanSSID;
    }

    public void setWlanSSID(String wlanSSID) {
        this.wlanSSID = wlanSSID;
    }

    public void setWlanQuality(int wlanQuality) {
        this.wlanQuality = wlanQuality;
    }

    /** The encryption number the device's Wi-Fi settings take (WifiSecurityMapper). */
    public int getWlanEncry() {
        return wlanEncry;
    }

    public void setWlanEncry(int wlanEncry) {
        this.wlanEncry = wlanEncry;
    }

    public void setWlanAuthMode(int wlanAuthMode) {
        this.wlanAuthMode = wlanAuthMode;
    }

    public void setWlanEncrAlgr(int wlanEncrAlgr) {
        this.wlanEncrAlgr = wlanEncrAlgr;
    }
}
