package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): whether a camera channel's picture is turned, "normal" or "reverse". */
public class FrameReverseStatusData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String direction;
    }
}
