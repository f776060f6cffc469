package com.lorreno.opensdk.base.event;

/**
 * The player received a block of stream data of the given length.
 */
public class ReceiveDataEvent {
    private final String data;
    private final int length;

    /**
     * No context is kept, so the event does not name its play attempt.
     */
    public ReceiveDataEvent(String data, int length) {
        this.data = data;
        this.length = length;
    }

    public String getData() {
        return data;
    }

    public int getLength() {
        return length;
    }
}
