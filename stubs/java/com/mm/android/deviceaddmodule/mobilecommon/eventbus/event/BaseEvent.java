package com.mm.android.deviceaddmodule.mobilecommon.eventbus.event;

/** Stand-in (device-add module, not in the tree): an event on the EventBus, named by its code. */
public class BaseEvent {
    private final String code;

    public BaseEvent(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
