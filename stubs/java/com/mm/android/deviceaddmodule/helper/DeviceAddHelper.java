package com.mm.android.deviceaddmodule.helper;

/** Stand-in (device-add module, not in the tree): the check of a device or channel name as it is typed. */
public class DeviceAddHelper {

    /** Drops the characters a device name may not hold (anything but letters, digits, space, - _ . @ and #). */
    public static String strDeviceNameFilter(String name) {
        return name.replaceAll("[^\\p{L}\\p{N} _\\-.@#]", "");
    }
}
