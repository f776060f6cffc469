/*
 * Carries the parameters for a talk session: the shared stream fields plus an isOpt flag, a
 * talkType string stored as given, and a product ID.
 */
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamTalk extends LCOpenSDK_Param {

    private boolean isOpt;

    private String talkType;
    /**
     * 产品ID
     */
    private String productId;

    /**
     * tlsEnable goes only to the base field. There is no toString override, so printing this
     * object shows the base fields alone.
     */
    public LCOpenSDK_ParamTalk(String accessToken, String deviceID, int channelId, String psk, String playToken
            , boolean isOpt, String talkType, String productId, boolean tlsEnable) {
        super(accessToken,deviceID,channelId,psk,playToken,tlsEnable);
        this.isOpt = isOpt;
        this.talkType = talkType;
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public String getTalkType() {
        return talkType;
    }

    public boolean isOpt() {
        return isOpt;
    }

    public void setOpt(boolean opt) {
        isOpt = opt;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setTalkType(String talkType) {
        this.talkType = talkType;
    }
}
