package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): turns a camera's LED "on" or "off". */
public class ModifyBreathingLightStatusData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String status;
    }
}
