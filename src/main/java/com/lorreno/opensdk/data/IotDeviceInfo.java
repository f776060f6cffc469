package com.lorreno.opensdk.data;

import org.json.JSONException;
import org.json.JSONObject;

import v5.IotResponse;

/**
 * The device information a device's IoT hotspot service gives (its JSON document).
 */
public class IotDeviceInfo {
    public final JSONObject data;

    public IotDeviceInfo(JSONObject data) {
        this.data = data;
    }

    /** Leaves result null when the answer is not a JSON document. */
    public static class ResponseParser {
        public IotDeviceInfo result;

        public void parse(IotResponse response) {
            try {
                // Only a JSON object parses; an array or plain text also ends in null.
                result = new IotDeviceInfo(new JSONObject(response.body));
            } catch (JSONException e) {
                // Reset, so a failed parse never keeps an earlier result.
                result = null;
            }
        }
    }
}
