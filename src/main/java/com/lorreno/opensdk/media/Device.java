/*
 * Holds one device's description as plain state: the setters store values as given, and only the
 * ability string is kept non-null. The ability string feeds a substring test, and the platform
 * number decides the easy4ip check. The task code reads the platform, P2P port, login pair and
 * product id here to ask the login library for a P2P port. It reads the stream info to build a
 * stream-server address.
 */
package com.lorreno.opensdk.media;

import com.lorreno.opensdk.media.DeviceInfo.ResponseData.StreamInfo;

/**
 * A device as the cloud (or a decoded play token) describes it: platform, login, abilities,
 * encryption, ports and the stream it offers.
 */
public class Device {
    /**
     * Public and also settable through setPlatForm; isEasy4ipDevice reads it, and getP2PAddress
     * turns it into Type 0 for easy4ip or 1 otherwise.
     */
    public int platForm;
    /**
     * Read directly as the "Port" value of the P2P port request; this class has a setter but no
     * getter for it.
     */
    public int p2pPort;
    /**
     * Null here makes getRtspUrl return null with mErrorCode "-1000".
     */
    public StreamInfo streamInfo;
    /**
     * Starts as "" and the setter turns null into "", so hasOneOfAbilitys can call contains with
     * no null check.
     */
    private String ability = "";
    private boolean encrypt;
    private int encryptMode;
    private String devLoginName;
    private String devLoginPassword;
    private String deviceCatalog;
    private String productId;
    private boolean tlsEnable;
    private int streamPort;
    private int rtspPort;
    private int httpPort;
    private int port;

    public String getAbility() {
        return ability;
    }

    public void setAbility(String ability) {
        // Null is stored as "" so that a cleared ability list matches nothing instead of throwing.
        this.ability = ability == null ? "" : ability;
    }

    /** True when the ability list holds any of the names, e.g. hasOneOfAbilitys("TSV1", "TSV2"). */
    public boolean hasOneOfAbilitys(String... names) {
        for (String name : names) {
            // A plain substring test, not a match on whole names: an ability string "TSV10" also
            // answers true for "TSV1".
            if (ability.contains(name)) {
                return true;
            }
        }
        // Also reached when no names are passed, so an empty call answers false.
        return false;
    }

    /** Platforms 0 and 1 are the easy4ip cloud, reached through P2P only. */
    public boolean isEasy4ipDevice() {
        // Any other value, for example 2, counts as not easy4ip.
        return platForm == 0 || platForm == 1;
    }

    public boolean isEncrypt() {
        return encrypt;
    }

    public void setEncrypt(boolean encrypt) {
        this.encrypt = encrypt;
    }

    public int getEncryptMode() {
        return encryptMode;
    }

    public void setEncryptMode(int encryptMode) {
        this.encryptMode = encryptMode;
    }

    public void setPlatForm(int platForm) {
        this.platForm = platForm;
    }

    public String getDevLoginName() {
        return devLoginName;
    }

    public void setDevLoginName(String devLoginName) {
        this.devLoginName = devLoginName;
    }

    public String getDevLoginPassword() {
        return devLoginPassword;
    }

    public void setDevLoginPassword(String devLoginPassword) {
        this.devLoginPassword = devLoginPassword;
    }

    public String getDeviceCatalog() {
        return deviceCatalog;
    }

    public void setDeviceCatalog(String deviceCatalog) {
        this.deviceCatalog = deviceCatalog;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isTlsEnable() {
        return tlsEnable;
    }

    public void setTlsEnable(boolean tlsEnable) {
        this.tlsEnable = tlsEnable;
    }

    public StreamInfo getStreamInfo() {
        return streamInfo;
    }

    public void setStreamInfo(StreamInfo streamInfo) {
        this.streamInfo = streamInfo;
    }

    public void setStreamPort(int streamPort) {
        this.streamPort = streamPort;
    }

    public void setP2pPort(int p2pPort) {
        this.p2pPort = p2pPort;
    }

    public void setRtspPort(int rtspPort) {
        this.rtspPort = rtspPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
