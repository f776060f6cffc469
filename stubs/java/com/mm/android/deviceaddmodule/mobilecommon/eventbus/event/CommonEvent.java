package com.mm.android.deviceaddmodule.mobilecommon.eventbus.event;

import android.os.Bundle;

/**
 * Stand-in (device-add module, not in the tree): the module's events with their bundle: a camera was added, a
 * panel's serial number was read ("sn_alarm"), and the question and answer for a model's name
 * ("device_model_name_param").
 */
public class CommonEvent extends BaseEvent {
    public static final String DEVICE_ADD_SUCCESS_ACTION = "device_add_success_action";
    public static final String DEVICE_SN_ALARM = "device_sn_alarm";
    public static final String DEVICE_GET_MODEL = "device_get_model";
    public static final String DEVICE_GET_MODEL_RES = "device_get_model_res";

    private Bundle bundle = new Bundle();

    public CommonEvent(String code) {
        super(code);
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
