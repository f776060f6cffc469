package com.syvoria.video.openapi.entity;

/** Sets a camera's time zone and its daylight saving window ("MM-WW-DD hh:mm:ss", empty for none). */
public class TimeZoneConfigByWeekData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String beginSunTime;
        public String endSunTime;
        public String areaIndex;
        public String timeZone;
    }

    /**
     * Has no fields, so nothing from the reply body is kept.
     */
    public static class Response {
    }
}
