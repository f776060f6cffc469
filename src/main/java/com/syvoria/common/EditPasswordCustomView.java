/*
 * Shows a titled row whose value is a password entered through a dialog and displayed as
 * asterisks. The constructor reads the title, type, field index and masked attributes. A click on
 * the row builds a field spec from the type and index and asks the TextViewToEditPw child to show
 * the password dialog. When the child reports a value, the registered listener is told, the clear
 * value is kept for getPassword, and the child's text is replaced by one asterisk per character.
 */
package com.syvoria.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.proto.PanelConfig;
import com.syvoria.unica.R;
import com.syvoria.unica.Styleables;

public class EditPasswordCustomView extends LinearLayout {
    private TextChangedListener textChangedListener;

    private TextViewToEditPw subtitleView;
    private String title = null;

    private String type = null;
    private String index = null;

    private String password = null;

    private boolean masked = false;

    public interface TextChangedListener {
        void onTextChanged(String value);
    }

    public EditPasswordCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.edit_password_view, this, true);
        setOrientation(VERTICAL);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);
        try {
            title = a.getString(R.styleable.CustomView_titleText);
            type = a.getString(R.styleable.CustomView_type);
            index = a.getString(R.styleable.CustomView_fieldIndex);
            masked =  a.getBoolean(R.styleable.CustomView_masked, false);
        } finally {
            a.recycle();
        }
        // Both type and title are required, and a missing one makes inflation fail with a
        // RuntimeException.
        if (type == null) {
            throw new RuntimeException("No type provided");
        }
        if (title == null) {
            throw new RuntimeException("No title provided");
        }
        TextView titleView = (TextView) findViewById(R.id.customview_textview_title);
        titleView.setText(title);

        subtitleView = (TextViewToEditPw) findViewById(R.id.customview_textview_subtitle);

        subtitleView.setOnTextChangedListener(new TextViewToEditPw.OnPasswordSetListener(){

            @Override
            public void onPasswordSet(String value) {
                // The listener from setOnTextChangedListener is called unconditionally, so it has
                // to be registered before a password is entered.
                textChangedListener.onTextChanged(value);
                password = value;
                // An array of n default chars, each the null character, becomes n asterisks, so
                // for "abc" the row shows "***".
                String hiddenPassword = new String(new char[value.length()]).replace('\0', '*');

                subtitleView.setText(hiddenPassword);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a field index the row does nothing on click. The index must be a decimal
                // integer string, otherwise Integer.parseInt throws NumberFormatException.
                if (type != null && index != null) {
                    int indexValue = Integer.parseInt(index);
                    PanelConfig.CmdFieldSpec fs = new PanelConfig.CmdFieldSpec(type, indexValue);
                    subtitleView.showPasswordDialog(title, fs, masked);
                }
            }
        });
    }

    /**
     * Null until the dialog has reported a password.
     */
    public String getPassword() {
        return password;
    }

    public void setOnTextChangedListener(TextChangedListener listener) {
        textChangedListener = listener;
    }

    public void setSubTitle(String text) {
        subtitleView.setText(text);
    }

    /**
     * Shows one asterisk per character of text, so only the length is visible: "abcd" is shown as
     * "****".
     */
    public void setSubTitleObfuscated(String text) {
        StringBuilder hiddenPassword = new StringBuilder();
        for (int i = 0; i < text.length() ; i++){
            hiddenPassword.append("*");
        }
        subtitleView.setText(hiddenPassword.toString());
    }
}
