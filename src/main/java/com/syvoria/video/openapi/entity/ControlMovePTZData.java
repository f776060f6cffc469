package com.syvoria.video.openapi.entity;

/** Moves a PTZ camera: operation "0" up, "1" down, "2" left, "3" right, "10" stop, for duration ms. */
public class ControlMovePTZData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        /**
         * A numeric code sent as text, for example "2" to move left.
         */
        public String operation;
        public long duration;
    }
}
