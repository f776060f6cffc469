/*
 * Shows a titled row whose value is edited through a dialog, with an optional hint line below it.
 * The constructor reads the title, subtitle, type, up to two field indices and the hint from
 * layout attributes, then calls setEnabled(true). setEnabled sets the value colour and installs or
 * removes the click listener. That listener builds a field spec and asks the TextViewToEdit child
 * to show its edit dialog. Values reported back by the child are passed to the listener registered
 * with setOnTextChangedListener.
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

public class EditTextCustomView extends LinearLayout {
    private TextChangedListener textChangedListener;

    private TextViewToEdit subtitleView;
    private String title = null;

    private String type = null;
    private String index = null;
    private String secondIndex = null;

    private String hint = null;

    public interface TextChangedListener {
        void onTextChanged(String value);
    }

    public EditTextCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.edit_text_view, this, true);
        setOrientation(VERTICAL);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);
        String subTtile;
        try {
            title = a.getString(R.styleable.CustomView_titleText);
            subTtile = a.getString(R.styleable.CustomView_subtitleText);
            type = a.getString(R.styleable.CustomView_type);
            index = a.getString(R.styleable.CustomView_fieldIndex);
            secondIndex = a.getString(R.styleable.CustomView_fieldIndex2);
            hint = a.getString(R.styleable.CustomView_hint);
        } finally {
            a.recycle();
        }
        if (title == null) {
            throw new RuntimeException("No title provided");
        }
        subtitleView = (TextViewToEdit) findViewById(R.id.customview_textview_subtitle);

        // The subtitle attribute is only an initial value; without it the child keeps its own
        // text.
        if (subTtile != null)
        subtitleView.setText(subTtile);


        // Type is checked after the title, so a view missing both reports the missing title.
        if (type == null) {
            throw new RuntimeException("No type provided");
        }

        TextView searchHint = (TextView) findViewById(R.id.munity);


        if (hint != null) {
            searchHint.setVisibility(VISIBLE);
            searchHint.setText(hint);
        } else {
            searchHint.setVisibility(GONE);
        }

        TextView titleView = (TextView) findViewById(R.id.customview_textview_title);
        titleView.setText(title);
        setEnabled(true);
        subtitleView.setOnTextChangedListener(new TextViewToEdit.OnTextChangedListener(){
            @Override
            public void onValueSet(String value) {
                // Called unconditionally, so a listener has to be registered before the dialog
                // reports a value.
                textChangedListener.onTextChanged(value);
            }
        });
    }

    public String getText() {
        return subtitleView.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling greys the value and clears the click listener, so the dialog can no longer be
        // opened; enabling restores both.
        subtitleView.setTextColor(getResources().getColor(enabled ?
                R.color.config_subtitle_editable : R.color.text_light_grey));
        OnClickListener onClickListener = enabled ? new OnClickListener() {
            @Override
            public void onClick(View view) {
                PanelConfig.CmdFieldSpec fs;
                // With both indices the spec gets the second index before the first: fieldIndex
                // "3" and fieldIndex2 "7" give CmdFieldSpec(type, 7, 3). With only fieldIndex "3"
                // it is CmdFieldSpec(type, 3). With no fieldIndex, even if fieldIndex2 is set, the
                // spec carries only the type. Non-numeric index strings make Integer.parseInt
                // throw.
                if (secondIndex != null && index != null && type != null) {
                    int first = Integer.parseInt(index);
                    int second = Integer.parseInt(secondIndex);
                    fs = new PanelConfig.CmdFieldSpec(type, second, first);
                } else if (index != null) {
                    int indexValue = Integer.parseInt(index);
                    fs = new PanelConfig.CmdFieldSpec(type, indexValue);
                } else {
                    fs = new PanelConfig.CmdFieldSpec(type);
                }
                subtitleView.showEditDialog(title, fs);
            }
        } : null;
        setOnClickListener(onClickListener);
    }

    public void setOnTextChangedListener(TextChangedListener listener) {
        textChangedListener = listener;
    }

    public void setSubTitle(String changedValue){
        subtitleView.setText(changedValue);

    }

}
