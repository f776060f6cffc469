/*
 * Shared parent of the cloud and device record parameters; it adds nothing to the base fields.
 */
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamRecord extends LCOpenSDK_Param {

    public LCOpenSDK_ParamRecord(String accessToken, String deviceID, int channelId, String psk, String playToken, boolean tlsEnable) {
        super(accessToken, deviceID, channelId, psk, playToken, tlsEnable);
    }
}
