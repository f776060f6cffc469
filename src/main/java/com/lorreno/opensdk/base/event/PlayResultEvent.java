package com.lorreno.opensdk.base.event;

/**
 * The player's result for one play attempt: its context, the result code and where the code came from.
 */
public class PlayResultEvent {
    private final String context;
    /**
     * Text, as onPlayerResult passes it; compare it as a string, not a number.
     */
    private final String code;
    private final int resultSource;

    /**
     * The arguments after context keep the order of onPlayerResult.
     */
    public PlayResultEvent(String context, String code, int resultSource) {
        this.context = context;
        this.code = code;
        this.resultSource = resultSource;
    }

    public String getContext() {
        return context;
    }

    public String getCode() {
        return code;
    }

    public int getResultSource() {
        return resultSource;
    }
}
