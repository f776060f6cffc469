/** Stand-in for the device SDK's type of this name (its jar can't be had): only the members the app uses. */
package com.company.NetSDK;

public class NET_IN_LOGIN_WITH_HIGHLEVEL_SECURITY {
    public byte[] szIP = new byte[64], szUserName = new byte[64], szPassword = new byte[64];
    public int nPort, emSpecCap;
}
