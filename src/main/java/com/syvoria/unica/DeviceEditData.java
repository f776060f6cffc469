package com.syvoria.unica;

/**
 * The device settings being edited on the add/edit device screen (DeviceConfigHolder), not yet saved; the home
 * list shows them for that device meanwhile.
 */
public class DeviceEditData {
    /**
     * Plain holder with no checks: any field may be null until the screen fills it.
     */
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
