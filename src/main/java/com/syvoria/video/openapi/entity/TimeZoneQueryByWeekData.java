package com.syvoria.video.openapi.entity;

/** Asks a camera for its time zone and its daylight saving window (by week of the month). */
public class TimeZoneQueryByWeekData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    /**
     * Unlike the config request, the reply carries no timeZone field.
     */
    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String beginSunTime;
        public String endSunTime;
        public String areaIndex;
    }
}
