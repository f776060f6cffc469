package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): sets a camera channel's night vision mode. */
public class SetNightVisionModeData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String mode;
    }
}
