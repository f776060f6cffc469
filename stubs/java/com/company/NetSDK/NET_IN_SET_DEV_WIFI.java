/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class NET_IN_SET_DEV_WIFI {
    public byte[] szDevIP = new byte[64], szSSID = new byte[36], szWPAKeys = new byte[128];
    public byte[][] szKeys = new byte[4][32];
    public int nPort, nEncryption, nConnectedFlag;
}
