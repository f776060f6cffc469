package com.lorreno.opensdk.media;

/**
 * What an LCOpenSDK_PlayWindow is playing, kept so that a failed stream can be fetched again:
 * n() token, o() device id, q() channel, r() stream (0 main, 1 sub), s() record file id, t() and u()
 * start and end in ms, w() type (1 live, 2 record file, 3 records by time).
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

    public String n() {
        return token;
    }

    public String o() {
        return deviceId;
    }

    public int q() {
        return channelId;
    }

    public int r() {
        return streamId;
    }

    public String s() {
        return fileId;
    }

    public long t() {
        return startTime;
    }

    public long u() {
        return endTime;
    }

    public int w() {
        return type;
    }
}
