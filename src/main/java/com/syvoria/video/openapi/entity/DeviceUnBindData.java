package com.syvoria.video.openapi.entity;

/** Removes a device from the account. */
public class DeviceUnBindData {
    /**
     * Created empty; the caller sets only deviceId before sending.
     */
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }
}
