package com.lorreno.opensdk.base.event;

/**
 * The begin and end time of the file being played.
 */
public class FileTimeEvent {
    private final String context;
    private final long beginTime;
    private final long endTime;

    /**
     * Begin comes before end, as in onFileTime; swapping them would reverse the span.
     */
    public FileTimeEvent(String context, long beginTime, long endTime) {
        this.context = context;
        this.beginTime = beginTime;
        this.endTime = endTime;
    }
}
