/*
 * Sends only the deviceId; the reply's status string is passed on as the camera gave it, with no
 * meaning fixed here.
 */
package com.syvoria.video.openapi.entity;

/** A camera's status for the SdStatus call. */
public class SdStatusData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public String status;
    }
}
