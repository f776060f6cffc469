/*
 * Carries the parameters for playing a recording stored on the device: the shared stream fields
 * plus file ID, start and end timestamps, offset time, definition mode, an isOpt flag and product
 * ID. Values are stored as given, with no check of their order or presence.
 */
package com.lorreno.opensdk.media;

/**
 * Keeps its own offsetTime and productId fields instead of sharing those of
 * LCOpenSDK_ParamCloudRecord, since the common parent LCOpenSDK_ParamRecord adds no fields.
 */
public final class LCOpenSDK_ParamDeviceRecord extends LCOpenSDK_ParamRecord {

    /**
     * 文件ID
     */
    private String fileId;
    /**
     * 开始时间戳
     */
    private long startTime;
    /**
     * 结束时间戳
     */
    private long endTime;
    /**
     * 偏移时间
     */
    private int offsetTime;
    /**
     * 清晰度
     */
    private int definitionMode;
    /**
     * 是否优化
     */
    private boolean isOpt;
    /**
     * 产品ID
     */
    private String productId;

    /**
     * startTime and endTime are adjacent longs, and offsetTime and definitionMode are adjacent
     * ints, so swapped arguments compile silently.
     */
    public LCOpenSDK_ParamDeviceRecord(String accessToken, String deviceID, int channelId, String psk, String playToken, String fileId, long startTime, long endTime, int offsetTime, int definitionMode, boolean isOpt, String productId, boolean tlsEnable) {
        super(accessToken, deviceID, channelId, psk, playToken, tlsEnable);
        this.fileId = fileId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.offsetTime = offsetTime;
        this.definitionMode = definitionMode;
        this.isOpt = isOpt;
        this.productId = productId;
    }

    public final int getDefinitionMode() {
        return this.definitionMode;
    }

    public final long getEndTime() {
        return this.endTime;
    }

    public final String getFileId() {
        return this.fileId;
    }

    public final int getOffsetTime() {
        return this.offsetTime;
    }

    public final String getProductId() {
        return this.productId;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    /**
     * The getter is isOpt and the setter is setOpt, the bean naming for a boolean property.
     */
    public final boolean isOpt() {
        return this.isOpt;
    }

    public final void setDefinitionMode(int definitionMode) {
        this.definitionMode = definitionMode;
    }

    public final void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public final void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public final void setOffsetTime(int offsetTime) {
        this.offsetTime = offsetTime;
    }

    public final void setOpt(boolean isOpt) {
        this.isOpt = isOpt;
    }

    public final void setProductId(String productId) {
        this.productId = productId;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public String toString() {
        // Prints the six device-record fields but not productId or any inherited field.
        return "LCOpenSDK_ParamDeviceRecord{" +
                "fileId='" + this.fileId + '\'' +
                ", startTime=" + this.startTime +
                ", endTime=" + this.endTime +
                ", offsetTime=" + this.offsetTime +
                ", definitionMode=" + this.definitionMode +
                ", isOpt=" + this.isOpt +
                '}';
    }
}
