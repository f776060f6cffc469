package com.syvoria.unica;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a CloudDeviceService reply on the main thread (MainActivity.onResult posts it). A
 * scanned panel's "register_device_qrcode" reply carries the role, language and one-time code
 * with which the cloud registration goes on; an error ends the progress with its message (for a
 * cloud error code the app's message for it, as over MQTT).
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
        // A missing body or any non-empty error ends the progress. A null error shows an empty
        // message.
        if (json == null || (error != null && error.length() > 0)) {
            activity.closeProgressAndToast(error == null ? "" : error);
            return;
        }
        // Replies to other operations only end the progress; their body is not read.
        if (!"register_device_qrcode".equals(operation)) {
            activity.hideProgress();
            return;
        }
        try {
            JSONObject reply = new JSONObject(json);
            // A reply without "error_code" counts as 200.
            int code = reply.optInt("error_code", 200);
            if (code != 200) {
                // Codes missing from the map show errGeneric.
                activity.closeProgressAndToast(activity.getString(TaskFragment.errorMessageMap.get(code, R.string.errGeneric)));
                return;
            }
            // "role" and "otp" are required; without them a JSONException ends the progress.
            // "language" may be absent and becomes "".
            activity.prepareCloudRegistration(reply.getString("role"), reply.optString("language"), reply.getString("otp"));
        } catch (JSONException e) {
            activity.closeProgressAndToast(e.getMessage());
        }
    }
}
