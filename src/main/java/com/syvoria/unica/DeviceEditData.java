package com.syvoria.unica;

/**
 * The device being added or edited (TaskFragment.sessionManager): DeviceConfigHolder keeps the
 * values entered so far, and the device list restores them when the edit screen is rebuilt.
 */
public class DeviceEditData {
    public String deviceName;
    public String location;
    public String model;
    public String communication;
    public String phoneNumber;
    public String ip;
    public String locIp;
    public String code;
    public String user;
    public String password;
}
