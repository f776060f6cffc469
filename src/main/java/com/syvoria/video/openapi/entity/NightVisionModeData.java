package com.syvoria.video.openapi.entity;

import java.util.List;

/** A camera channel's night vision mode and the modes it offers. */
public class NightVisionModeData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        /**
         * mode is the current setting; modes lists the choices a screen can offer.
         */
        public String mode;
        public List<String> modes;
    }
}
