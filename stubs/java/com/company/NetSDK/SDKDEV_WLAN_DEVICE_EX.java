/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class SDKDEV_WLAN_DEVICE_EX {
    public byte[] szSSID;
    public int nRSSIQuality;
    public byte byAuthMode, byEncrAlgr;
}
