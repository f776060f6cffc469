/*
 * Carries the parameters for a live stream: the shared stream fields plus bateMode, isOpt,
 * isOpenAudio, imageSize and product ID. The three constructors differ in how much they set. The
 * first leaves productId null, and the first two pass false as the base TLS flag. Only the third
 * takes a TLS value, and it stores that value both in the base field and in this class's own
 * tlsEnable.
 */
package com.lorreno.opensdk.media;

public class LCOpenSDK_ParamReal extends LCOpenSDK_Param {

    private int bateMode;
    private boolean isOpt;
    private boolean isOpenAudio;
    private int imageSize;

    /**
     * Separate from the base tlsEnable: isTlsEnable reads this one and getTlsEnable reads the base
     * one. Only the last constructor and setTlsEnable set both.
     */
    private boolean tlsEnable;
    /**
     * 产品ID
     */
    private String productId;

    /**
     * The play token parameter is named usalToken here but ends up in the base playToken field.
     */
    public LCOpenSDK_ParamReal(String accessToken, String deviceID, int channelId, String psk, String usalToken
    , int bateMode, boolean isOpt, boolean isOpenAudio, int imageSize) {
        // Both TLS flags start false here, so isTlsEnable and getTlsEnable agree until a setter is
        // called.
        super(accessToken,deviceID,channelId,psk,usalToken,false);
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
        this.imageSize = imageSize;
    }

    public LCOpenSDK_ParamReal(String accessToken, String deviceID, int channelId, String psk, String usalToken
            , int bateMode, boolean isOpt, boolean isOpenAudio, int imageSize, String productId) {
        super(accessToken,deviceID,channelId,psk,usalToken,false);
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
        this.imageSize = imageSize;
        this.productId = productId;
    }

    public LCOpenSDK_ParamReal(String accessToken, String deviceID, int channelId, String psk, String usalToken
            , int bateMode, boolean isOpt, boolean isOpenAudio, int imageSize, String productId, boolean tlsEnable ) {
        super(accessToken,deviceID,channelId,psk,usalToken,tlsEnable);
        this.bateMode = bateMode;
        this.isOpt = isOpt;
        this.isOpenAudio = isOpenAudio;
        this.imageSize = imageSize;
        this.tlsEnable = tlsEnable;
        this.productId = productId;
    }

    public int getBateMode() {
        return bateMode;
    }

    public int getImageSize() {
        return imageSize;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * isOpenAudio has no setter, so it keeps its constructor value.
     */
    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public boolean isOpt() {
        return isOpt;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public void setBateMode(int bateMode) {
        this.bateMode = bateMode;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setOpt(boolean opt) {
        isOpt = opt;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Overrides the base setter so both TLS flags change together; without it, setting TLS would
     * leave isTlsEnable and getTlsEnable disagreeing.
     */
    @Override
    public void setTlsEnable(boolean tlsEnable) {
        super.setTlsEnable(tlsEnable);
        this.tlsEnable = tlsEnable;
    }

    @Override
    public String toString() {
        // Prints only the four live-stream options, not productId, either TLS flag or the
        // inherited fields.
        return "LCOpenSDK_ParamReal{" +
                "bateMode=" + bateMode +
                ", isOpt=" + isOpt +
                ", isOpenAudio=" + isOpenAudio +
                ", imageSize=" + imageSize +
                '}';
    }

    private enum DEFINITION_MODE {
        /** 高清 */
        DEFINITION_MODE_HG,
        /** 标清 */
        DEFINITION_MODE_SD
    }

}
