/*
 * Holds the settings for playing a device stream or recording as a mutable bean whose setters
 * return this, so callers can build one in a single chained expression. Apart from replay, which
 * is set to false explicitly, fields start at Java defaults: 0, 0.0, false or null. toString gives
 * a loggable summary that hides the decrypt key and leaves out the token fields.
 */
package com.lorreno.opensdk.media.dev;

public class DevicePlayParameter {
    /**
     * Starts at 0.0 until setSpeed is called.
     */
    private float speed;
    private String vendorId;
    private String productId;
    private String deviceId;
    private String decryptKey;
    private String recordRegionId;
    private boolean cacheEnabled;
    private String sessionToken;
    //false代表没有打开音频，true代表打开了音频
    private boolean openAudio;
    /**
     * Both times stay 0 unless set, and nothing here checks that startTime comes before endTime.
     */
    private long startTime;
    private long endTime;
    private int recordType;
    private String playToken;
    private int channelId;
    private int streamType;
    /**
     * Public, unlike the other fields, so callers can also write it directly and bypass
     * setTlsEnable.
     */
    public boolean tlsEnable;
    private int quality;
    /**
     * The only field given an explicit initial value; false matches the Java default anyway.
     */
    private boolean replay = false;
    /**
     * Stays 0 unless set; this class attaches no unit to it.
     */
    private int timeout;

    public float getSpeed() {
        return speed;
    }

    /**
     * Like every setter here, it stores the value unchecked and returns this, so new
     * DevicePlayParameter().setDeviceId(id).setChannelId(0).setSpeed(1f) builds and fills one
     * object.
     */
    public DevicePlayParameter setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public int getTimeout() {
        return timeout;
    }

    public DevicePlayParameter setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public int getRecordType() {
        return recordType;
    }

    public DevicePlayParameter setRecordType(int recordType) {
        this.recordType = recordType;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DevicePlayParameter setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public String getPlayToken() {
        return playToken;
    }

    public DevicePlayParameter setPlayToken(String playToken) {
        this.playToken = playToken;
        return this;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public DevicePlayParameter setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
        return this;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public DevicePlayParameter setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
        return this;
    }

    public int getChannelId() {
        return channelId;
    }

    public DevicePlayParameter setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public boolean isReplay() {
        return replay;
    }

    public DevicePlayParameter setReplay(boolean replay) {
        this.replay = replay;
        return this;
    }

    public long getStartTime() {
        return startTime;
    }

    public DevicePlayParameter setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public long getEndTime() {
        return endTime;
    }

    public DevicePlayParameter setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public String getRecordRegionId() {
        return recordRegionId;
    }

    public DevicePlayParameter setRecordRegionId(String recordRegionId) {
        this.recordRegionId = recordRegionId;
        return this;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public DevicePlayParameter setOpenAudio(boolean openAudio) {
        this.openAudio = openAudio;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public DevicePlayParameter setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public DevicePlayParameter setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        return this;
    }

    public int getQuality() {
        return quality;
    }

    public DevicePlayParameter setQuality(int quality) {
        this.quality = quality;
        return this;
    }

    public String getVendorId() {
        return vendorId;
    }

    public DevicePlayParameter setVendorId(String vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public DevicePlayParameter setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
        return this;
    }

    public int getStreamType() {
        return streamType;
    }

    public DevicePlayParameter setStreamType(int streamType) {
        this.streamType = streamType;
        return this;
    }

    @Override
    public String toString() {
        // Labels the output VideoPlayParameter, so logs show that name rather than the class name.
        // decryptKey prints as *** when set and as null when unset; for example, key abc gives
        // decryptKey='***'. playToken, sessionToken, vendorId, cacheEnabled, quality, streamType,
        // endTime and tlsEnable are not printed.
        return "VideoPlayParameter{" +
                "deviceID='" + deviceId + '\'' +
                ", decryptKey='" + (decryptKey == null ? null : "***") + '\'' +
                ", channelID=" + channelId +
                ", startTime=" + startTime +
                ", recordRegionId='" + recordRegionId + '\'' +
                ", recordType=" + recordType +
                ", timeout=" + timeout +
                ", isReplay=" + replay +
                ", speed=" + speed +
                ", isOpenAudio=" + openAudio +
                ", productId=" + productId +
                '}';
    }
}
