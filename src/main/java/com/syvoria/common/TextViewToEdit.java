/*
 * Turns a read-only text view into a field that is edited through a popup dialog, with the
 * keyboard and input filtering chosen by the field spec's type. showEditDialog fills an EditText
 * with the current text. Its OK button runs the static validateInput and, when that passes, hands
 * the value to the registered listener. showEditDialog never changes the view's own text. The
 * password view also uses validateInput, which shows a toast explaining any rejection.
 */
package com.syvoria.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvoria.proto.PanelConfig;
import com.syvoria.unica.R;

public class TextViewToEdit extends AppCompatTextView {

    public interface OnTextChangedListener {
        void onValueSet(String value);
    }
    /**
     * Set through setOnTextChangedListener. showEditDialog calls it without a null check, so it
     * must be set before a valid value is confirmed.
     */
    private OnTextChangedListener listener;

    public TextViewToEdit(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public TextViewToEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // the view does not handle touch events itself
    @Override
    public boolean onTouchEvent(MotionEvent event) { return false; }

    public void setOnTextChangedListener(OnTextChangedListener myListener){
        this.listener = myListener;
    }
    @Override
    public void setText(CharSequence text, TextView.BufferType type){
        // Resetting the hint on every setText keeps "-" on screen whenever the text is empty,
        // whether the text came from XML or from code.
        super.setHint("-");
        super.setText(text, type);
    }

    /**
     * title is the dialog title. spec.type picks the input type, and spec.maxLen, min and max
     * drive validation on OK. Types other than the four listed keep the EditText's default input
     * type.
     */
    public void showEditDialog(String title, final PanelConfig.CmdFieldSpec spec) {
        final AlertDialog.Builder editDialog = new AlertDialog.Builder(getContext());
        editDialog.setTitle(title);

        final EditText input = new EditText(getContext());
        if (spec.type.equals("ip")) {
            input.setInputType(InputType.TYPE_CLASS_PHONE);
            // accept only a partial or complete dotted IPv4 address
            input.setFilters(new InputFilter[]{new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    // An empty source range is a pure deletion, which is accepted without checks,
                    // so removing characters is never blocked.
                    if (end <= start) {
                        return null;
                    }
                    String destString = dest.toString();
                    // Builds the text as it would read after the edit, e.g. dest "19" with "2"
                    // typed at the end gives "192".
                    String result = destString.substring(0, dstart) + source.subSequence(start, end) + destString.substring(dend);
                    // Allows one to four groups of one to three digits, and the last group may be
                    // empty. So "10." and "10.0.1" pass, while "10..1" or a fifth group is
                    // refused; returning "" discards the typed characters.
                    if (!result.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?")) {
                        return "";
                    }
                    // split drops a trailing empty group, so "10." yields just "10" and every
                    // parsed group holds digits.
                    String[] splits = result.split("\\.");
                    for (int i = 0; i < splits.length; i++) {
                        int input = Integer.valueOf(splits[i]);
                        // Each group must fit an octet: typing "6" after "25" gives 256 and is
                        // refused, while "255" stays.
                        if (input > 255) {
                            return "";
                        }
                    }
                    return null;
                }
            }});
        } else if (spec.type.equals("int")) {
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if (spec.type.equals("phone"))
            input.setInputType(InputType.TYPE_CLASS_PHONE);
        else if (spec.type.equals("text")) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        }

        // A "-" placeholder text is blanked; the hint set in setText also shows "-" while the text
        // is empty.
        input.setText("-".contentEquals(getText()) ? "" : getText());
        // Puts the cursor after the seeded text.
        input.setSelection(input.getText().length());

        FrameLayout container = new FrameLayout(getContext());
        container.setPaddingRelative(60, 15, 60, 0);
        container.addView(input);
        editDialog.setView(container);
        // Passing null here and replacing the button's click listener after show keeps the dialog
        // open when validation fails, because only the builder-installed handler dismisses it.
        editDialog.setPositiveButton(R.string.new_config_ok_ok, null);
        editDialog.setNegativeButton(R.string.cancel, null);

        final AlertDialog dialog = editDialog.show();
        // getButton returns the button only once the dialog has been shown, so this has to follow
        // show.
        final Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateInput(getContext(), spec, input.getText().toString())) {
                    listener.onValueSet(input.getText().toString());
                    dialog.cancel();
                }
            }
        });
        // Forces the soft keyboard open as the dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns true when value suits spec.type. Otherwise it shows a long toast with the reason and
     * returns false. Types not listed in the switch are accepted.
     */
    public static boolean validateInput(Context context, PanelConfig.CmdFieldSpec spec, String value) {

        switch(spec.type) {
            case "text":
                // With a non-negative maxLen an empty string already passes here, e.g. maxLen 16
                // accepts lengths 0 to 16.
                if (value.length() <= spec.maxLen)
                    return true;
                if (value.length() == 0) {
                    Toast.makeText(context, R.string.empty_field, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.max_len) + " " + spec.maxLen, Toast.LENGTH_LONG).show();
                    return false;
                }
                // an empty value goes on with the password checks
            case "pwd":
                if (value.length() > 0 && value.length() <= spec.maxLen)
                    return true;
                if (value.length() == 0) {
                    Toast.makeText(context, R.string.empty_field, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.max_len) + " " + spec.maxLen, Toast.LENGTH_LONG).show();
                    return false;
                }
                // an empty value goes on with the fixed length check
            case "num_pwd":
                // The numeric password must have exactly maxLen characters, e.g. maxLen 4 accepts
                // "1234" but not "123".
                if (value.length() == spec.maxLen)
                    return true;

                Toast.makeText(context, context.getResources().getString(R.string.must_len) + " " + spec.maxLen, Toast.LENGTH_LONG).show();
                return false;

            case "int":
                new StringBuilder().append("max int=").append(Integer.parseInt("2147483647"));
                // Staying under ten characters keeps parseInt within int range, so any
                // ten-character value such as "1000000000" is refused whatever max is. After
                // parsing, min and max are both inclusive.
                if (value.length() < 10) {
                    try {
                        int n = Integer.parseInt(value);
                        if (n >= spec.min && n <= spec.max) {
                            return true;
                        }
                    } catch (NumberFormatException e) {
                        // an empty or non-numeric value is reported as out of range
                    }
                }
                Toast.makeText(context, context.getResources().getString(R.string.out_of_range) + " " + spec.min + " - " + spec.max, Toast.LENGTH_LONG).show();
                return false;
        }
        return true;
    }
}
