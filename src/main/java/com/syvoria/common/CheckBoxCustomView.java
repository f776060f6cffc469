/*
 * Shows a checkbox row with a required title and an optional subtitle, both read from layout
 * attributes. The constructor inflates the row, reads the attributes and wires an internal
 * checkbox listener. After that, the setters change the texts or the checked state. User taps are
 * forwarded to the listener registered with setOnCheckedChangeListener; changes made through
 * setChecked are not.
 */
package com.syvoria.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.unica.R;
import com.syvoria.unica.Styleables;

public class CheckBoxCustomView extends LinearLayout {

    private TextView subtitleView;
    private TextView titleView;
    private CheckBox checkBox;
    private String title = null;
    private String subtitle = null;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    /**
     * Sets only the subtitle text and leaves its visibility as the constructor chose it, so a row
     * inflated without a subtitle attribute keeps the subtitle hidden.
     */
    public void setText(int resId) {
        subtitleView.setText(getContext().getString(resId));
    }

    public void setText(String resId) {
        subtitleView.setText(resId);
    }


    public CheckBoxCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.checkbox_view, this, true);
        setOrientation(VERTICAL);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);
        try {
            title = a.getString(R.styleable.CustomView_titleText);
            subtitle = a.getString(R.styleable.CustomView_subtitleText);
        } finally {
            a.recycle();
        }
        // A title is required, so inflating this view from XML without the title attribute fails
        // with a RuntimeException.
        if (title == null) {
            throw new RuntimeException("No title provided");
        }
        titleView = (TextView) findViewById(R.id.customview_textview_title);
        titleView.setText(title);
        subtitleView = (TextView) findViewById(R.id.customview_textview_subtitle);
        if (subtitle != null) {
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(VISIBLE);
        } else {
            subtitleView.setVisibility(GONE);
        }
        checkBox = findViewById(R.id.cbox);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Forwards a change only when the button is pressed. A change made through
                // setChecked, where the button is not pressed, reaches no listener, and with no
                // listener set every change is dropped.
                if(checkedChangeListener != null && compoundButton.isPressed()) {
                    checkedChangeListener.onCheckedChanged(compoundButton, b);
                }
            }
        });
    }

    public String getText() {
        return subtitleView.getText().toString();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    public void setTitleText(String titleText){
        titleView.setText(titleText);
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
         checkedChangeListener = listener;
    }
}
