/*
 * Holds one shared, chainable record of a network-configuration attempt. Callers take the single
 * instance, clear it with resetConfigData and fill it through setters that each return the same
 * object.
 */
package com.lorreno.opensdk.data;

/**
 * What a device network-configuration attempt reports (the one running, reset at its start): when
 * it began and ended, its result code and time taken, the mode, the device and the phone's network.
 */
public class ConfigData {
    /**
     * Created when the class loads, and every caller of getInstance gets this object. Values from
     * one attempt stay until they are reset or overwritten.
     */
    private static final ConfigData instance = new ConfigData();
    private String beginTime;
    private String endTime;
    private String code;
    private String consume;
    private String configMode;
    private String did;
    private String clientNetwork;
    private String mobileVersion;

    public static ConfigData getInstance() {
        return instance;
    }

    public ConfigData resetConfigData() {
        // Sets all eight fields back to null in one chained assignment. For example,
        // getInstance().resetConfigData().setBeginTime(t) starts a fresh record.
        beginTime = endTime = code = consume = configMode = did = clientNetwork = mobileVersion = null;
        return this;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public ConfigData setBeginTime(String beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    public String getEndTime() {
        return endTime;
    }

    public ConfigData setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

    /**
     * code and the fields set after it have no getter in this class; their values are only stored.
     */
    public ConfigData setCode(String code) {
        this.code = code;
        return this;
    }

    public ConfigData setConsume(String consume) {
        this.consume = consume;
        return this;
    }

    public ConfigData setConfigMode(String configMode) {
        this.configMode = configMode;
        return this;
    }

    public ConfigData setDid(String did) {
        this.did = did;
        return this;
    }

    public ConfigData setClientNetwork(String clientNetwork) {
        this.clientNetwork = clientNetwork;
        return this;
    }

    public ConfigData setMobileVersion(String mobileVersion) {
        this.mobileVersion = mobileVersion;
        return this;
    }
}
