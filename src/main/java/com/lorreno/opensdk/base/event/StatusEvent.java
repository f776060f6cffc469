/*
 * Wraps one status string that is set only at construction.
 */
package com.lorreno.opensdk.base.event;

public class StatusEvent {
    private String value;
    public StatusEvent(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
