package com.lorreno.opensdk.media;

/**
 * What the P2P login needs to open a port to a device: serial, device port, login and product id.
 */
public class LCOpenSDK_P2PPortInfo {
    /**
     * The field names match the JSON keys that getP2PAddress sends to the login library.
     */
    public String Sn;
    public int Port;
    public String User;
    public String Pwd;
    public String Pid;
}
