/*
 * Asks by deviceId alone; the reply gives used and total size in bytes, so the free space is
 * totalBytes minus usedBytes.
 */
package com.syvoria.video.openapi.entity;

/** A camera's SD card use. */
public class DeviceStorageData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public long usedBytes;
        public long totalBytes;
    }
}
