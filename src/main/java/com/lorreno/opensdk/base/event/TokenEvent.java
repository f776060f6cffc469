/*
 * Wraps one token string that is set only at construction.
 */
package com.lorreno.opensdk.base.event;

public class TokenEvent {
    private String value;

    public TokenEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
