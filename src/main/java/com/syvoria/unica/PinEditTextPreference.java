package com.syvoria.unica;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * The app PIN entry of the settings screen: a hidden numeric text dialog whose title can change
 * (new PIN, then confirm) and which the screen can reopen for the second entry. The entered PIN
 * reaches the change listener as newValue.
 */
public class PinEditTextPreference extends EditTextPreference {

    public PinEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Numeric keyboard, with the typed digits hidden as in a password field.
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    public void setTitleText(String title) {
        setDialogTitle(title);
    }

    public void showPinDialog() {
        // Passes no saved state, so the dialog always opens fresh.
        showDialog(null);
    }
}
