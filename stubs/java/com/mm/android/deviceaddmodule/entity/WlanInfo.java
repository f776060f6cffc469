package com.mm.android.deviceaddmodule.entity;

/**
 * Stand-in for the device-add module's Wi-Fi network entry (the module can't be had): one
 * scanned network, with the members the app calls.
 */
public class WlanInfo {
    private String wlanSSID;
    private int wlanQuality;
    private int wlanEncry;
    private int wlanAuthMode;

    public String getWlanSSID() { return wlanSSID; }
    public void setWlanSSID(String ssid) { wlanSSID = ssid; }
    public int getWlanQuality() { return wlanQuality; }
    public void setWlanQuality(int quality) { wlanQuality = quality; }
    public int getWlanEncry() { return wlanEncry; }
    public void setWlanEncry(int encry) { wlanEncry = encry; }
    public void setWlanAuthMode(int authMode) { wlanAuthMode = authMode; }
}
