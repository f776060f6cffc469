package com.lorreno.common.login;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the native P2P login library, which can't be had here. It keeps the devices it is
 * given, but opens no P2P tunnel: getP2PPort gives 0 and a known device's error number is 0, an
 * unknown one's -1.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private final Map<String, JSONObject> devices = new HashMap<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void configCPacket() {
    }

    public synchronized boolean addDevices(String json) {
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject device = array.getJSONObject(i);
                devices.put(device.getString("Sn"), device);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public synchronized int getErrNo(String deviceId) {
        return devices.containsKey(deviceId) ? 0 : -1;
    }

    public long getP2PPort(String json, int timeout) {
        return 0;
    }
}
