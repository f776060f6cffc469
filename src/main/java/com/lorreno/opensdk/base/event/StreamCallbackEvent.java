/*
 * An immutable holder of one stream block; the byte array is kept as passed, so getData returns
 * that same array and any change to it is seen by every reader.
 */
package com.lorreno.opensdk.base.event;

/**
 * Raw stream bytes handed out by the player (see PlayWindow.setStreamCallback).
 */
public class StreamCallbackEvent {
    private final String type;
    private final byte[] data;
    private final int size;

    public StreamCallbackEvent(String type, byte[] data, int size) {
        this.type = type;
        this.data = data;
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public int getSize() {
        return size;
    }
}
