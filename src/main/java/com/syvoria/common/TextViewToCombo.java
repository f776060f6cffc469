/*
 * Displays a value as text and, on request, opens a dialog with a NumberPicker over a list of
 * strings. showDialog builds a new picker and dialog each time. A press on the positive button
 * reports the picked position to the listener from setOnTextChangedListener.
 */
package com.syvoria.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvoria.unica.R;

public class TextViewToCombo extends AppCompatTextView {
    private SelectionListener listener;

    public interface SelectionListener {
        void onSelected(int value);
    }

    public TextViewToCombo(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public TextViewToCombo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void showDialog(String title, int selectedValue, String[] list) {
        final NumberPicker picker = new NumberPicker(getContext());

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    // The positive case falls through to the negative one, so the dialog is
                    // dismissed after the position is reported.
                    case DialogInterface.BUTTON_POSITIVE:
                        listener.onSelected(picker.getValue());
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        // Positions run from 0 to list.length - 1, with one displayed string for each, and the
        // wheel does not wrap.
        picker.setMaxValue(list.length - 1);
        picker.setMinValue(0);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(list);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so
        // values are chosen by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        // A negative starting index, such as -1, opens the picker at position 0.
        if (selectedValue >= 0) {
            picker.setValue(selectedValue);
        } else {
            picker.setValue(0);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title).setView(picker)
                .setPositiveButton(R.string.dialog_positive, dialogClickListener)
                .setNegativeButton(R.string.dialog_nagative, dialogClickListener)
                .show();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes no touches, so they pass to the parent view.
        return false;
    }

    public void setOnTextChangedListener(SelectionListener listener) {
        this.listener = listener;
    }
}
