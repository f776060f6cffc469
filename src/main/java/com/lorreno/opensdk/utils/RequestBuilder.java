package com.lorreno.opensdk.utils;

import java.nio.charset.StandardCharsets;

/**
 * The requests of the BLE set-up, as hex text of a BleProtocol message (the text is then encrypted).
 */
public class RequestBuilder {
    public static String buildDeviceInfoRequest() {
        return BleProtocol.CMD_GET_DEVICE_INFO;
    }

    public static String buildWifiConfigRequest(String ssid, String password) {
        return BleProtocol.CMD_SET_WIFI_CONFIG + field(BleProtocol.KEY_SSID, ssid) + field(BleProtocol.KEY_PASSWORD, password);
    }

    private static String field(String type, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        return type + String.format("%02x", bytes.length) + ConvertUtils.toHex(bytes, 0, bytes.length);
    }
}
