/*
 * Carries the parameters for pulling a cloud recording: the shared stream fields plus region ID,
 * record type, offset time, timeout and product ID. Each is set from the constructor and can be
 * changed through plain setters.
 */
package com.lorreno.opensdk.media;

/**
 * Final, so no further record type can extend it.
 */
public final class LCOpenSDK_ParamCloudRecord extends LCOpenSDK_ParamRecord {

    /**
     * 拉取云录像的地域ID
     */
    private String recordRegionId;
    /**
     * 拉取云录像的类型
     */
    private int recordType;
    /**
     * 偏移时间
     */
    private int offsetTime;
    /**
     * 取流超时
     */
    private int timeout;

    /**
     * Arguments are positional, and recordType, offsetTime and timeout are adjacent ints, so
     * swapping any two compiles without error. productId comes after timeout and before tlsEnable.
     */
    public LCOpenSDK_ParamCloudRecord(String accessToken, String deviceID, int channelId, String psk, String playToken, String recordRegionId, int recordType, int offsetTime, int timeout, String productId, boolean tlsEnable) {
        super(accessToken, deviceID, channelId, psk, playToken, tlsEnable);
        this.recordRegionId = recordRegionId;
        this.recordType = recordType;
        this.offsetTime = offsetTime;
        this.timeout = timeout;
        this.productId = productId;
    }

    /**
     * 产品ID
     */
    private String productId;

    public final int getOffsetTime() {
        return this.offsetTime;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final String getRecordRegionId() {
        return this.recordRegionId;
    }

    public final int getRecordType() {
        return this.recordType;
    }

    public final int getTimeout() {
        return this.timeout;
    }

    public final void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setRecordRegionId(String recordRegionId) {
        this.recordRegionId = recordRegionId;
    }

    public final void setRecordType(int recordType) {
        this.recordType = recordType;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        // Lists only the four cloud-specific fields; productId and the inherited fields, tokens
        // included, are not printed.
        return "LCOpenSDK_ParamCloudRecord{" +
                "recordRegionId='" + this.recordRegionId + '\'' +
                ", recordType=" + this.recordType +
                ", offsetTime=" + this.offsetTime +
                ", timeout=" + this.timeout +
                '}';
    }
}
