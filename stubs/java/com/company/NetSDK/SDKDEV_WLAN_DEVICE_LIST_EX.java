/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class SDKDEV_WLAN_DEVICE_LIST_EX {
    public byte bWlanDevCount;
    public SDKDEV_WLAN_DEVICE_EX[] lstWlanDev;
}
