package com.lorreno.opensdk.base.event;

/**
 * A progress report of the player: what it is doing and its status text.
 */
public class PlayProgressEvent {
    private final String progress;
    private final String status;

    /**
     * Unlike most events here it has no context, so it does not name its play attempt.
     */
    public PlayProgressEvent(String progress, String status) {
        this.progress = progress;
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public String getStatus() {
        return status;
    }
}
