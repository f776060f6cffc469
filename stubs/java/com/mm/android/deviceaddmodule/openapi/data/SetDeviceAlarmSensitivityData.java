package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): sets a camera channel's motion detection sensitivity. */
public class SetDeviceAlarmSensitivityData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public int sensitive;
        public int threshold;
    }
}
