/*
 * Holds one report as given; only info can be read from outside, while context, type, len and
 * realLen are kept but have no getter.
 */
package com.lorreno.opensdk.base.event;

/**
 * Intelligent-video information the stream carries (e.g. "PtzLimitStatus[1,-1]").
 */
public class IvsInfoEvent {
    private final String context;
    private final String info;
    private final long type;
    private final long len;
    private final long realLen;

    public IvsInfoEvent(String context, String info, long type, long len, long realLen) {
        this.context = context;
        this.info = info;
        this.type = type;
        this.len = len;
        this.realLen = realLen;
    }

    public String getInfo() {
        return info;
    }
}
