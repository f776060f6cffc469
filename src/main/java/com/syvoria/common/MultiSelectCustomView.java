/*
 * Shows a titled row whose value is chosen from a list through a multiple-selection dialog. The
 * item list is supplied with setMultiSelectList. A click on the row passes that list and the title
 * to the TextViewToMultipleSelection child, which opens its dialog. Confirmed selections come back
 * from the child and are passed to the listener registered with setOnIntegerSelectionListener.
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

public class MultiSelectCustomView extends LinearLayout {
    /**
     * Holds the list reference from setMultiSelectList and is read on every click, so the dialog
     * uses the latest list set; it is null before the first call.
     */
    ArrayList items;
    private SelectionListener listener;
    private TextViewToMultipleSelection selectionView;
    private TextView titleView;
    private String title = null;

    public interface SelectionListener {
        void onSelected(ArrayList values);
    }

    public void setMultiSelectList(ArrayList<TextViewToMultipleSelection.SelectionItem> list) {
        items = list;
    }

    public MultiSelectCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.multi_select_view, this, true);
        setOrientation(VERTICAL);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleables.CustomView, 0, 0);
        try {
            title = a.getString(R.styleable.CustomView_titleText);
        } finally {
            a.recycle();
        }
        // A title attribute is required; without it inflation fails with a RuntimeException.
        if (title == null) {
            throw new RuntimeException("No title provided");
        }
        titleView = (TextView) findViewById(R.id.customview_textview_title);
        titleView.setText(title);

        selectionView = (TextViewToMultipleSelection) findViewById(R.id.customview_textview_subtitle);
        selectionView.setOnIntegerSelectionListener(new TextViewToMultipleSelection.OnSelectionListener() {
            @Override
            public void onSelectionConfirmed(ArrayList values) {
                // Called unconditionally, so a listener must be registered before a selection is
                // confirmed.
                listener.onSelected(values);
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectionView.showMultipleSelectionDialog(items, title);
            }
        });
    }

    public String getText() {
        return selectionView.getText().toString();
    }

    public void setOnIntegerSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the displayed selection text; the item list used by the dialog is unaffected.
     */
    public void setText(String selectionText) {
        selectionView.setText(selectionText);
    }

    public void setTitleText(String titleText) {
        titleView.setText(titleText);
    }
}
