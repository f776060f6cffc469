/*
 * Shows a masked password-entry dialog for a read-only text view. When reset is true, a second
 * dialog asks for the same value again. The first dialog's OK runs TextViewToEdit.validateInput on
 * the entry and keeps the accepted text in the password field, so the confirming dialog can
 * compare against it. On success the view shows one asterisk per character and the plain value
 * goes to the registered listener.
 */
package com.syvoria.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.textfield.TextInputEditText;
import com.syvoria.proto.PanelConfig;
import com.syvoria.unica.R;

public class TextViewToEditPw extends AppCompatTextView {

    public interface OnPasswordSetListener {
        void onPasswordSet(String value);
    }
    /**
     * Called on every accepted password without a null check, so it has to be set before the
     * dialog is used.
     */
    private OnPasswordSetListener listener;

    public TextViewToEditPw(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }
    public TextViewToEditPw(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // the view does not handle touch events itself
    @Override
    public boolean onTouchEvent(MotionEvent event) { return false; }

    public void setOnTextChangedListener(OnPasswordSetListener myListener){
        this.listener = myListener;
    }


    /**
     * Holds the first entry while the confirm dialog is open. It stays set after the dialogs close
     * and is overwritten by the next reset.
     */
    private String password;
    /**
     * reset chooses between two paths: save after one valid entry, or ask for a matching second
     * entry first.
     */
    public void showPasswordDialog(final String title, final PanelConfig.CmdFieldSpec spec, final boolean reset) {
        AlertDialog.Builder editDialog = new AlertDialog.Builder(getContext());
        editDialog.setTitle(title);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.alert_label_editor, null);
        final TextInputEditText input = view.findViewById(R.id.etPassword);

        // Only "pwd" and "num_pwd" get a hidden-text input type. Other types keep whatever input
        // type the alert_label_editor layout gives the field.
        if (spec.type.equals("pwd"))
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        else if (spec.type.equals("num_pwd"))
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // Every dialog starts blank, so the current value is never shown or edited.
        input.setText("");

        FrameLayout container = new FrameLayout(getContext());
        container.setPaddingRelative(60, 15, 60, 0);
        container.addView(view);
        editDialog.setView(container);
        // Passing null here and setting the listener after show keeps the dialog open when
        // validation fails; the builder's own handler would dismiss it.
        editDialog.setPositiveButton(R.string.new_config_ok_ok, null);
        editDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = editDialog.show();
        // The button exists only after show.
        final Button positive = dialog.getButton(Dialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (TextViewToEdit.validateInput(getContext(), spec, input.getText().toString())) {

                    if (reset) {
                        // Stored before the confirm dialog is built so that its OK handler
                        // compares against this exact string.
                        password = input.getText().toString();
                        AlertDialog.Builder editDialog = new AlertDialog.Builder(getContext());
                        // e.g. title "PIN" gives the reset label string followed by " PIN".
                        editDialog.setTitle(getResources().getString(R.string.util_reset_pw) + " " + title);

                        LayoutInflater inflater = LayoutInflater.from(getContext());
                        View confirmView = inflater.inflate(R.layout.alert_label_editor, null);
                        final TextInputEditText confirmInput = confirmView.findViewById(R.id.etPassword);

                        if (spec.type.equals("pwd"))
                            confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        else if (spec.type.equals("num_pwd"))
                            confirmInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

                        confirmInput.setText("");
                        confirmInput.setSelection(confirmInput.getText().length());
                        confirmInput.requestFocus();

                        FrameLayout container = new FrameLayout(getContext());
                        container.setPaddingRelative(60, 15, 60, 0);
                        container.addView(confirmView);
                        editDialog.setView(container);
                        // This handler is set through the builder, so the confirm dialog closes
                        // after either branch. On a mismatch only the toast remains and nothing is
                        // saved.
                        editDialog.setPositiveButton(R.string.new_config_ok_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if (confirmInput.getText().toString().equals(password)) {
                                    StringBuilder stringBuilder = new StringBuilder();
                                    // The length comes from the first field, which equals the
                                    // confirmation's length because the two strings matched, so
                                    // "abcd" becomes "****".
                                    int length = input.getText().length();
                                    for (; length != 0 ;) {
                                        length--;
                                        stringBuilder.append("*");
                                    }
                                    setText(stringBuilder.toString());
                                    listener.onPasswordSet(input.getText().toString());
                                    dialog.cancel();
                                }
                                else
                                    Toast.makeText(getContext(), R.string.util_not_match_pw, Toast.LENGTH_LONG).show();
                            }
                        });
                        editDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        // show returns the dialog, so its window gets the same forced keyboard as
                        // the first dialog.
                        editDialog.show().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                    else {
                        // Without reset the value is saved at once, masked with one asterisk per
                        // character.
                        StringBuilder stringBuilder = new StringBuilder();
                        int length = input.getText().length();
                        for (; length != 0 ;) {
                            length--;
                            stringBuilder.append("*");
                        }
                        setText(stringBuilder.toString());
                        listener.onPasswordSet(input.getText().toString());
                    }
                    // Runs on both paths. With reset, the first dialog closes right after the
                    // confirm dialog opens, so cancelling the confirmation leaves nothing saved.
                    dialog.cancel();
                }
            }
        });
        // Forces the soft keyboard open as the first dialog appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }


}
