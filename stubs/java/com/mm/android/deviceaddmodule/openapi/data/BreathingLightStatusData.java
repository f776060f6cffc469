package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): a camera's LED (breathing light) status, "on" or "off". */
public class BreathingLightStatusData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String status;
    }
}
