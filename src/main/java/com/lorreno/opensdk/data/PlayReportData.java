/*
 * A plain mutable holder that the live, device-record and cloud-record reports extend. Each setter
 * stores its value unchanged and each getter returns it, with no checks or conversions.
 */
package com.lorreno.opensdk.data;

/**
 * What a play attempt reports: when it began and ended, its result code and time taken, the stream
 * it used and the phone's network.
 */
public class PlayReportData {
    /**
     * The times, code and consume are kept as strings exactly as set; nothing here parses or
     * orders them, so beginTime is not checked to lie before endTime.
     */
    private String beginTime;
    private String endTime;
    private String code;
    private String consume;
    private String streamType;
    private String streamAddr;
    private String did;
    /**
     * clientNetworkType and mobileVersion are filled in by whoever builds the report; this class
     * does not read the phone's state itself.
     */
    private String clientNetworkType;
    private String mobileVersion;
    /**
     * optimize and isPrivate can only be written: they have setters but no getters, and they stay
     * false until set.
     */
    private boolean optimize;
    private boolean isPrivate;

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getConsume() {
        return consume;
    }

    public void setConsume(String consume) {
        this.consume = consume;
    }

    public String getStreamType() {
        return streamType;
    }

    public void setStreamType(String streamType) {
        this.streamType = streamType;
    }

    public String getStreamAddr() {
        return streamAddr;
    }

    public void setStreamAddr(String streamAddr) {
        this.streamAddr = streamAddr;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getClientNetworkType() {
        return clientNetworkType;
    }

    public void setClientNetworkType(String clientNetworkType) {
        this.clientNetworkType = clientNetworkType;
    }

    public String getMobileVersion() {
        return mobileVersion;
    }

    public void setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
    }

    public void setOptimize(boolean optimize) {
        this.optimize = optimize;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
