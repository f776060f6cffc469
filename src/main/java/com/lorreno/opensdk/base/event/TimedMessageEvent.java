/*
 * Pairs a message string with a long timestamp; both are set only at construction and have no
 * setters.
 */
package com.lorreno.opensdk.base.event;

public class TimedMessageEvent {
	
    private String value;
	private long timestamp;
	
    public TimedMessageEvent(String value, long timestamp) {
        this.value = value;
	    this.timestamp = timestamp;
    }
	
    public String getValue() {
        return value;
    }
	
	public long getTimestamp(){
		return timestamp;
	}
}
