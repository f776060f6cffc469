/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class CFG_WLAN_INFO {
    public byte[] szWlanName, szSSID;
    public byte[][] szKeys;
    public int nEncryption, nKeyID;
    public boolean bEnable, bConnectEnable, bKeyFlag, bLinkEnable;
    public Network stuNetwork;

    /** Its network settings (the app names only its DNS servers). */
    public static class Network {
        public byte[][] szDnsServers;
    }
}
