/*
 * Holds the fields every stream request shares: access token, device ID, channel, psk, play token
 * and a TLS flag, all set through the constructor. The live, record and talk parameter classes
 * extend it.
 */
package com.lorreno.opensdk.media;

public class LCOpenSDK_Param {
    /**
     * The empty-string and zero defaults are always replaced by the constructor, so a field is
     * null whenever null is passed in.
     */
    private String accessToken = "";
    private String deviceID = "";
    private int channelId = 0;//channel对应设备通道
    private String psk = "";
    private String playToken = "";
    private boolean tlsEnable;

    public LCOpenSDK_Param (String accessToken, String deviceID, int channelId, String psk, String playToken, boolean tlsEnable) {
        this.accessToken = accessToken;
        this.deviceID = deviceID;
        this.channelId = channelId;
        this.psk = psk;
        this.playToken = playToken;
        this.tlsEnable = tlsEnable;
    }

    /**
     * The accessors are final except getTlsEnable and setTlsEnable, and LCOpenSDK_ParamReal
     * overrides that setter.
     */
    public final String getAccessToken() {
        return accessToken;
    }

    public final int getChannelId() {
        return channelId;
    }

    public final String getDeviceID() {
        return deviceID;
    }

    public final String getPlayToken() {
        return playToken;
    }

    public final String getPsk() {
        return psk;
    }

    public boolean getTlsEnable() {
        return tlsEnable;
    }

    public final void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public final void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public final void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public final void setPlayToken(String playToken) {
        this.playToken = playToken;
    }

    public final void setPsk(String psk) {
        this.psk = psk;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    @Override
    public String toString() {
        // Prints the flag through getTlsEnable, so it reflects any subclass override, and writes
        // the tokens and psk unmasked.
        return "LCOpenSDK_Param{" +
                "accessToken='" + accessToken + '\'' +
                ", deviceID='" + deviceID + '\'' +
                ", channel=" + channelId +
                ", psk='" + psk + '\'' +
                ", playToken='" + playToken + '\'' +
                ", tlsEnable='" + getTlsEnable() + '\'' +
                '}';
    }

}
