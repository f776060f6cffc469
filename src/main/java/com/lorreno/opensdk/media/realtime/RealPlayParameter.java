/*
 * Holds the settings for one live or replay request as a mutable bean: token, device, channel,
 * stream and definition options, record region and type, timeout, audio and TLS flags, play token,
 * image size and product id. Most setters return this so calls can be chained. toString lists the
 * fields but masks decryptKey and leaves out token, playToken and tlsEnable.
 */
package com.lorreno.opensdk.media.realtime;

public class RealPlayParameter {

    private String token;
    private String deviceID;
    private String decryptKey;
    private int channelID;
    private int bateMode;
    private int streamType;
    private int platForm;
    private boolean isOpt;
    private int definitionMode;
    private String recordRegionId;
    private int recordType;
    private int timeout;//超时时间
    /**
     * Starts false; the other fields keep Java defaults (null, 0 or false) until set.
     */
    private boolean isReplay = false;
    private int index;
    private boolean isOpenAudio;
    private boolean tlsEnable;
    private String playToken;
    /**
     * Public as well as having accessors, so code can write it directly without setImageSize.
     */
    public int imageSize;
    private String productId; //商品号

    public String getToken() {
        return token;
    }

    public RealPlayParameter setToken(String token) {
        this.token = token;
        return this;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public RealPlayParameter setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public RealPlayParameter setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
        return this;
    }

    public int getChannelID() {
        return channelID;
    }

    public RealPlayParameter setChannelID(int channelID) {
        this.channelID = channelID;
        return this;
    }

    public int getBateMode() {
        return bateMode;
    }

    public RealPlayParameter setBateMode(int bateMode) {
        this.bateMode = bateMode;
        return this;
    }

    public int getStreamType() {
        return streamType;
    }

    /**
     * Returns void, unlike the other setters, so it cannot sit inside a setter chain.
     */
    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getPlatForm() {
        return platForm;
    }

    public RealPlayParameter setPlatForm(int platForm) {
        this.platForm = platForm;
        return this;
    }

    public boolean getIsOpt() {
        return isOpt;
    }

    public RealPlayParameter setIsOpt(boolean isOpt) {
        this.isOpt = isOpt;
        return this;
    }

    public int getDefinitionMode() {
        return definitionMode;
    }

    public RealPlayParameter setDefinitionMode(int definitionMode) {
        this.definitionMode = definitionMode;
        return this;
    }

    public String getRecordRegionId() {
        return recordRegionId;
    }

    /**
     * The parameter is named recordTableId, but the value it sets is recordRegionId.
     */
    public RealPlayParameter setRecordRegionId(String recordTableId) {
        this.recordRegionId = recordTableId;
        return this;
    }

    public int getRecordType() {
        return recordType;
    }

    public RealPlayParameter setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public RealPlayParameter setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public boolean isReplay() {
        return isReplay;
    }

    /**
     * Sets the same flag that isReplay reads; it starts false.
     */
    public RealPlayParameter setReplay(boolean replay) {
        isReplay = replay;
        return this;
    }

    public int getIndex() {
        return index;
    }

    public RealPlayParameter setIndex(int index) {
        this.index = index;
        return this;
    }


    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public RealPlayParameter setOpenAudio(boolean openAudio) {
        isOpenAudio = openAudio;
        return this;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public RealPlayParameter setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
        return this;
    }

    public String getPlayToken() {
        return playToken;
    }

    public RealPlayParameter setPlayToken(String playToken) {
        this.playToken = playToken;
        return this;
    }

    public int getImageSize() {
        return imageSize;
    }

    public RealPlayParameter setImageSize(int imageSize) {
        this.imageSize = imageSize;
        return this;
    }

    public String getProductId() {
        return productId;
    }


    public RealPlayParameter setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    @Override
    public String toString() {
        // decryptKey prints as *** when set and as 'null' when unset, because string concatenation
        // turns null into "null". Other unset strings print the same way, for example
        // deviceID='null'. token, playToken and tlsEnable are not printed.
        return "RealPlayParameter{" +
                "deviceID='" + deviceID + '\'' +
                ", decryptKey='" + (decryptKey == null ? null : "***") + '\'' +
                ", channelID=" + channelID +
                ", bateMode=" + bateMode +
                ", streamType=" + streamType +
                ", platForm=" + platForm +
                ", isOpt=" + isOpt +
                ", definitionMode=" + definitionMode +
                ", recordRegionId='" + recordRegionId + '\'' +
                ", recordType=" + recordType +
                ", timeout=" + timeout +
                ", isReplay=" + isReplay +
                ", index=" + index +
                ", isOpenAudio=" + isOpenAudio +
                ", imageSize=" + imageSize +
                ", productId=" + productId +
                '}';
    }
}
