package com.lorreno.opensdk.media;

/**
 * What an LCOpenSDK_PlayWindow is playing, kept so that a failed stream can be fetched again:
 * stream id 0 is the main stream, 1 the sub stream; fileId is a record file id; start and end
 * time are in ms; type is 1 live, 2 record file, 3 records by time.
 */
public class VideoParameter {
    private final String token;
    private final String deviceId;
    private final int channelId;
    private final int streamId;
    private final String fileId;
    private final long startTime;
    private final long endTime;
    private final int type;

    public VideoParameter(String token, String deviceId, int channelId, int streamId, String fileId,
                          long startTime, long endTime, int type) {
        this.token = token;
        this.deviceId = deviceId;
        this.channelId = channelId;
        this.streamId = streamId;
        this.fileId = fileId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannelId() {
        return channelId;
    }

    public int getStreamId() {
        return streamId;
    }

    public String getFileId() {
        return fileId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }
}
