/*
 * Shows a titled row whose value is picked from a list of options in a TextViewToCombo dialog. The
 * options and the starting index are supplied through setOptions or setIntOptions. A click passes
 * the title, that index and the options to the combo's showDialog. The chosen index comes back
 * from the combo and goes to the listener from setOnSelectionListener.
 */
package com.syvoria.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvoria.unica.R;
import com.syvoria.unica.Styleables;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectCustomView extends LinearLayout {
    /**
     * Options and selectedIndex are read on every click, so both must be set before the row is
     * tapped; a choice made in the dialog does not change selectedIndex.
     */
    String[] options;
    int selectedIndex;
    private SelectionListener listener;
    private TextViewToCombo comboView;
    private TextView titleView;
    private String title = null;

    public interface SelectionListener {
        void onSelected(int value);
    }

    /**
     * Turns each int into its decimal text so the dialog can show it. The listener still receives
     * the picked position, not the number: for values {5, 10, 20}, picking "10" reports 1.
     */
    public void setIntOptions(int selectedIdx, int[] values) {
        List<String> arr = new ArrayList<>();

        for (int s : values) {
            arr.add(String.valueOf(s));
        }
        this.selectedIndex = selectedIdx;

        options = arr.toArray(new String[arr.size()]);

    }

    public void setOptions(int selectedIdx, String[] values) {
       this.selectedIndex = selectedIdx;
        this.options = values;
    }

    public void setText(int resId) {
        comboView.setText(getContext().getString(resId));
    }

    public void setText(String resId) {
        comboView.setText(resId);
    }

    public SingleSelectCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.single_select_view, this, true);
        setOrientation(VERTICAL);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);
        try {
            title = a.getString(R.styleable.CustomView_titleText);
        } finally {
            a.recycle();
        }
        if (title == null) {
            throw new RuntimeException("No title provided");
        }
        titleView = (TextView) findViewById(R.id.customview_textview_title);
        titleView.setText(title);

        comboView = (TextViewToCombo) findViewById(R.id.customview_textview_subtitle);

        comboView.setOnTextChangedListener(new TextViewToCombo.SelectionListener() {
            @Override
            public void onSelected(int value) {
                // Called unconditionally, so a listener has to be registered before a choice is
                // confirmed.
                listener.onSelected(value);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                comboView.showDialog(title, selectedIndex, options);
            }
        });
    }

    public String getText() {
        return comboView.getText().toString();
    }

    public void setOnSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }

}
