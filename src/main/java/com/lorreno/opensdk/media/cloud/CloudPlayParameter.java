/*
 * A mutable holder for one playback request's values: device and channel, decryption key, start
 * time, record region and type, timeout, replay and audio flags, speed, product id and two tokens.
 * Every setter returns this, so a caller can build the object in one chain, e.g. new
 * CloudPlayParameter().setDeviceID(id).setChannelID(0).setSpeed(1f).
 */
package com.lorreno.opensdk.media.cloud;

public class CloudPlayParameter {
    private String deviceID;
    private String decryptKey;
    private int channelID;
    private long startTime;
    private String recordRegionId;
    private int recordType;
    private int timeout;
    /**
     * Only isReplay gets an explicit start value. The other fields take Java defaults, so an unset
     * speed reads 0.0, timeout reads 0 and the strings read null.
     */
    private boolean isReplay = false;
    private float speed;
    private boolean isOpenAudio;
    private String productId;
    /**
     * playToken and token are stored separately, and toString prints neither.
     */
    private String playToken;
    private String token;

    public int getChannelID() {
        return channelID;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getPlayToken() {
        return playToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getRecordRegionId() {
        return recordRegionId;
    }

    public int getRecordType() {
        return recordType;
    }

    public float getSpeed() {
        return speed;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getToken() {
        return token;
    }


    public boolean isOpenAudio() {
        return isOpenAudio;
    }

    public boolean isReplay() {
        return isReplay;
    }

    public CloudPlayParameter setChannelID(int channelID) {
        this.channelID = channelID;
        return this;
    }

    public CloudPlayParameter setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
        return this;
    }

    public CloudPlayParameter setDeviceID(String deviceID) {
        this.deviceID = deviceID;
        return this;
    }

    public CloudPlayParameter setOpenAudio(boolean openAudio) {
        isOpenAudio = openAudio;
        return this;
    }

    public CloudPlayParameter setPlayToken(String playToken) {
        this.playToken = playToken;
        return this;
    }

    public CloudPlayParameter setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public CloudPlayParameter setRecordRegionId(String recordRegionId) {
        this.recordRegionId = recordRegionId;
        return this;
    }

    public CloudPlayParameter setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }

    public CloudPlayParameter setReplay(boolean replay) {
        isReplay = replay;
        return this;
    }

    public CloudPlayParameter setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public CloudPlayParameter setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public CloudPlayParameter setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public CloudPlayParameter setToken(String token) {
        this.token = token;
        return this;
    }


    @Override
    public String toString() {
        // A set decryptKey prints as "***". A null key concatenates to the text null, giving
        // decryptKey='null'. The label printed is VideoPlayParameter.
        return "VideoPlayParameter{" + "deviceID='" + deviceID + '\'' + ", decryptKey='" + (decryptKey == null ? null : "***")
            + '\'' + ", channelID=" + channelID + ", startTime=" + startTime + ", recordRegionId='"
            + recordRegionId + '\'' + ", recordType=" + recordType + ", timeout=" + timeout + ", isReplay="
            + isReplay + ", speed=" + speed + ", isOpenAudio=" + isOpenAudio + ", productId=" + productId + '}';
    }
}
