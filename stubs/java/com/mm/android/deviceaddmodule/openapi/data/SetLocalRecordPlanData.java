package com.mm.android.deviceaddmodule.openapi.data;

/** Stand-in (device-add module, not in the tree): sets a camera channel's recording plan: the periods (weekdays) and their times. */
public class SetLocalRecordPlanData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String period;
        public String beginTime;
        public String endTime;
    }
}
