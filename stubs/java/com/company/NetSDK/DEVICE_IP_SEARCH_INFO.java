/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class DEVICE_IP_SEARCH_INFO {
    public int nIpNum;
    public byte[][] szIP = new byte[16][64];
}
