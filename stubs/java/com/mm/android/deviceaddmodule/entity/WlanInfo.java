package com.mm.android.deviceaddmodule.entity;

/** Stand-in (device-add module, not in the tree): a Wi-Fi network found by a scan. */
public class WlanInfo {
    private String wlanSSID;
    private int wlanQuality;
    private int wlanEncry;
    private int wlanAuthMode;

    public String getWlanSSID() {
        return wlanSSID;
    }

    public void setWlanSSID(String ssid) {
        wlanSSID = ssid;
    }

    public void setWlanQuality(int quality) {
        wlanQuality = quality;
    }

    public void setWlanEncry(int encry) {
        wlanEncry = encry;
    }

    public void setWlanAuthMode(int authMode) {
        wlanAuthMode = authMode;
    }
}
