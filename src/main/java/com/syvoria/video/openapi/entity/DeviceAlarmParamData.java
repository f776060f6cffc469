/*
 * The request names the device and the channel to read. The reply carries both motion values as
 * ints under data.
 */
package com.syvoria.video.openapi.entity;

/** A camera channel's motion detection sensitivity and threshold. */
public class DeviceAlarmParamData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public int sensitive;
        public int threshold;
    }
}
