package com.mm.android.deviceaddmodule.mobilecommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** Stand-in (device-add module, not in the tree): the module's text field (one line). */
public class ClearEditText extends EditText {

    public ClearEditText(Context context) {
        super(context);
        setSingleLine();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }
}
