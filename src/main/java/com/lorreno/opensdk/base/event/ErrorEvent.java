/*
 * Wraps one error string that is set only at construction.
 */
package com.lorreno.opensdk.base.event;

public class ErrorEvent {
    private String value;
    public ErrorEvent(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
