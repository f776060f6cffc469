package com.lorreno.opensdk.media;

/**
 * A device found by the LAN search: serial, addresses and its initialisation state.
 */
public class DeviceInitInfo {
    public String mSerialNo;
    public String mMac;
    public String mIp;
    public int mPort;
    /** The low two bits of mInitStatus. */
    public int mStatus;
    /**
     * The full status. For example, 6 gives mStatus 2 (6 & 3).
     */
    public int mInitStatus;
    public int mPwdResetWay;
    public int mSpecialAbility;
    public int mIPVersion;
}
