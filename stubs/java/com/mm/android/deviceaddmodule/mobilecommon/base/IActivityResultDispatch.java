package com.mm.android.deviceaddmodule.mobilecommon.base;

import android.content.Intent;

/** Stand-in (device-add module, not in the tree): an activity that hands its activity results on to listeners. */
public interface IActivityResultDispatch {

    interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    void addOnActivityResultListener(OnActivityResultListener listener);

    void removeOnActivityResultListener(OnActivityResultListener listener);
}
