package com.lorreno.opensdk.media;

/**
 * A device to log in to over P2P: its id and play token.
 */
public class LCOpenSDK_P2PDeviceInfo {
    /**
     * Both fields are public and start null; the caller fills them in.
     */
    public String did;
    public String playToken;
}
