package com.syvoria.unica;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a CloudDeviceService reply on the main thread (MainActivity.onResult posts it). A
 * scanned panel's "register_device_qrcode" reply carries the role, language and one-time code
 * with which the cloud registration goes on; an error ends the progress with its message.
 */
class CloudResponseTask implements Runnable {

    private final MainActivity activity;
    private final String error;
    private final String json;
    private final String operation;

    CloudResponseTask(MainActivity activity, String error, String json, String operation) {
        this.activity = activity;
        this.error = error;
        this.json = json;
        this.operation = operation;
    }

    @Override
    public void run() {
        if (json == null || (error != null && error.length() > 0)) {
            activity.closeProgressAndToast(error == null ? "" : error);
            return;
        }
        if (!"register_device_qrcode".equals(operation)) {
            activity.hideProgress();
            return;
        }
        try {
            JSONObject reply = new JSONObject(json);
            activity.prepareCloudRegistration(reply.getString("role"), reply.optString("language"), reply.getString("otp"));
        } catch (JSONException e) {
            activity.closeProgressAndToast(e.getMessage());
        }
    }
}
