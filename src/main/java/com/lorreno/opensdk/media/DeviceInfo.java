/*
 * Pairs the device-status request with its answer. The request is a RequestData holding token and
 * device id, reached through a final field. The answer is an immutable Response with HTTP status,
 * description, the cloud's business code and message, and a ResponseData. ResponseData carries
 * ability, encryption mode, platform, login pair and ports. Its nested StreamInfo is the stream
 * description a Device keeps.
 */
package com.lorreno.opensdk.media;

/**
 * The cloud's device-status request (token and device id) and its answer.
 */
public class DeviceInfo {
    /**
     * Final and created with the object, so callers fill its token and deviceId rather than
     * replace it.
     */
    public final RequestData data = new RequestData();

    public static class RequestData {
        public String token;
        public String deviceId;
    }

    public static class Response {
        /**
         * All status fields are final and set only by the constructor, so a Response does not
         * change after it is built.
         */
        private final int code;
        private final String desc;
        private final String apiRetCode;
        private final String apiRetMsg;
        public final ResponseData data;

        public Response(int code, String desc, String apiRetCode, String apiRetMsg, ResponseData data) {
            this.code = code;
            this.desc = desc;
            this.apiRetCode = apiRetCode;
            this.apiRetMsg = apiRetMsg;
            this.data = data;
        }

        /** The HTTP status. */
        public int getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        /** The cloud's business code, "0" for success. */
        public String getApiRetCode() {
            return apiRetCode;
        }

        public String getApiRetMsg() {
            return apiRetMsg;
        }
    }

    public static class ResponseData {
        /**
         * Defaults to "", matching Device, which keeps its ability non-null.
         */
        public String ability = "";
        public int encryptMode;
        public int platForm;
        public String devLoginName;
        public String devLoginPassword;
        public int rtspPort;
        public int p2pPort;
        public int httpPort;
        public int port;

        /** The stream a device offers, as a play token describes it. */
        public static class StreamInfo {
            /**
             * All fields but videoLimit and timeLimit are strings, including flag-like and
             * time-like ones such as encrypt, skipAuth and duration.
             */
            public String assistStream;
            public int videoLimit;
            public String deviceType;
            public String skipAuth;
            public String rtspToken;
            public boolean timeLimit;
            /**
             * getRtspUrl builds the path from requestType, channelId and streamId, and takes
             * rtspToken as the token. For example "real", "0", "1" give
             * host:port/real/0/1?deviceId=..&token=<rtspToken>.
             */
            public String requestType;
            public String encrypt;
            public String type;
            public String startTime;
            public String endTime;
            public String owner;
            public String duration;
            public String windowNum;
            public String recordId;
            public String ownerType;
            public String channelId;
            public String streamId;
            public String streamAddr;
            public String project;
        }
    }
}
