package com.syvoria.video.openapi.entity;

/** Renames a device (empty channelId) or one of its channels. */
public class DeviceModifyNameData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        /**
         * Leave empty to rename the device itself rather than a channel.
         */
        public String channelId;
        public String name;
    }
}
