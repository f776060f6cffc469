package com.syvoria.video.openapi.entity;

import java.util.List;

/** A camera channel's recording plan: one rule per period (weekday) with its begin and end times. */
public class LocalRecordPlanData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
    }

    /**
     * One window of the plan. A plan may hold several, one per period, in the rules list.
     */
    public static class RulesItem {
        public String period;
        public String beginTime;
        /**
         * endTime closes the window opened at beginTime.
         */
        public String endTime;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String channelId;
        public List<RulesItem> rules;
    }
}
