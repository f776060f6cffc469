package com.lorreno.opensdk.base.event;

/**
 * A recording has stopped, with the player's error code (0 when it ended normally).
 */
public class RecordStopEvent {
    private final String context;
    private final int error;

    /**
     * The error follows onRecordStop's argument; keep 0 meaning a normal end.
     */
    public RecordStopEvent(String context, int error) {
        this.context = context;
        this.error = error;
    }

    public String getContext() {
        return context;
    }

    public int getError() {
        return error;
    }
}
