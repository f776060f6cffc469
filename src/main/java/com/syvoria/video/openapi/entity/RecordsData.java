package com.syvoria.video.openapi.entity;

/** One record of the playback list. */
public class RecordsData {
    public int recordType;
    public String recordId;
    public String channelID;
    /**
     * Same "yyyy-MM-dd HH:mm:ss" form that TimeUtil.parseTime reads.
     */
    public String beginTime;
    public String endTime;
    public long fileLength;
    public String type;
}
