package com.lorreno.opensdk.base.event;

/**
 * A log line of the stream, with the context of the play attempt it belongs to.
 */
public class StreamLogEvent {
    private final String message;
    private final String context;

    /**
     * Message comes first and context second, the reverse of the other events here.
     */
    public StreamLogEvent(String message, String context) {
        this.message = message;
        this.context = context;
    }

    public String getMessage() {
        return message;
    }

    public String getContext() {
        return context;
    }
}
