package com.lorreno.opensdk.utils;

import java.util.HashMap;

/**
 * The messages of the BLE set-up: two command bytes (cmdH, cmdL), then fields, each a type byte, a
 * length byte and its value. parse gives the command as "cmdH_cmdL" (four hex digits, e.g. "0010")
 * and each field under its type (two hex digits) with its value in hex.
 */
public class BleProtocol {
    public static final String CMD_GET_EC_ENCRYPTION_PUBLICKEY = "0000";
    public static final String CMD_GET_DEVICE_INFO = "0010";
    public static final String CMD_SET_WIFI_CONFIG = "0011";
    /** "01" is a refusal. */
    public static final String KEY_RESULT = "01";
    public static final String KEY_PUBLIC_KEY = "02";
    public static final String KEY_PID = "03";
    public static final String KEY_DEVICE_SN = "04";
    public static final String KEY_TOKEN = "05";
    static final String KEY_SSID = "06";
    static final String KEY_PASSWORD = "07";

    public static HashMap<String, Object> parse(byte[] message) {
        HashMap<String, Object> fields = new HashMap<>();
        if (message == null || message.length < 2) {
            return fields;
        }
        fields.put("cmdH_cmdL", ConvertUtils.toHex(message, 0, 2));
        int i = 2;
        while (i + 2 <= message.length) {
            int length = Math.min(message[i + 1] & 0xff, message.length - i - 2);
            fields.put(ConvertUtils.toHex(message, i, 1), ConvertUtils.toHex(message, i + 2, length));
            i += 2 + length;
        }
        return fields;
    }
}
