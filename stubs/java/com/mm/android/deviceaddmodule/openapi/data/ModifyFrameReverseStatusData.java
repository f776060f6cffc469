package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): turns a camera channel's picture ("normal" or "reverse"). */
public class ModifyFrameReverseStatusData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String direction;
    }
}
