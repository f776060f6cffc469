/*
 * The request fixes device, channel, time window, record type and query range. The reply lists
 * each record with its id, channel, start and end, file length and type.
 */
package com.syvoria.video.openapi.entity;

import java.util.List;

/** Asks for the records on a camera's SD card between two times. */
public class LocalRecordsData {
    public RequestData data = new RequestData();

    public static class RequestData {
        public String deviceId;
        public String channelId;
        public String beginTime;
        public String endTime;
        public String type;
        public String queryRange;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public List<RecordsBean> records;

        public static class RecordsBean {
            public String recordId;
            /**
             * Spelled channelID here, against channelId in the request; RecordsData keeps the same
             * channelID spelling.
             */
            public String channelID;
            public String beginTime;
            public String endTime;
            public long fileLength;
            public String type;
        }
    }
}
