/*
 * Preference row offering two methods, QR and classic, each a clickable area with an icon.
 * onBindView finds the icons and areas in the bound view. A click swaps both icons so only the
 * chosen one shows its selected drawable, then calls the listener. The listener must be set before
 * either area is clicked, because both handlers call it with no null check.
 */
package com.syvoria.unica;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class AddingSelectPreference extends Preference {

    /**
     * Callback for the user's choice; exactly one method runs per click on the matching area.
     */
    public interface MethodSelectionListener {
        void onQrSelected();
        void onClassicSelected();
    }

    /**
     * Receives the choice; it is set through setListener or directly, since the field is public.
     */
    public MethodSelectionListener listener;

    private ImageView classicIcon;
    private ImageView qrIcon;

    /**
     * Puts both icons back to their unselected drawables; the null checks make it do nothing until
     * onBindView has stored the icons.
     */
    void refreshIcons() {
        if (qrIcon != null) {
            qrIcon.setImageResource(R.drawable.ic_qr_scan);
        }
        if (classicIcon != null) {
            classicIcon.setImageResource(R.drawable.ic_tap);
        }
    }

    public void setListener(MethodSelectionListener l) {
        listener = l;
    }

    public AddingSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        LinearLayout llQrMethod = (LinearLayout) view.findViewById(R.id.llMethodQR);
        // Icon references are kept in fields so refreshIcons can reset them later; each rebind
        // replaces them with the views of the new row.
        classicIcon = (ImageView) view.findViewById(R.id.icClassic);
        qrIcon = (ImageView) view.findViewById(R.id.icQR);

        llQrMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classicIcon.setImageResource(R.drawable.ic_tap);
                qrIcon.setImageResource(R.drawable.ic_qr_scan_sel);
                listener.onQrSelected();
            }
        });

        LinearLayout llClassicMethod = (LinearLayout) view.findViewById(R.id.llMethodClassic);
        llClassicMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrIcon.setImageResource(R.drawable.ic_qr_scan);
                classicIcon.setImageResource(R.drawable.ic_tap_sel);
                listener.onClassicSelected();
            }
        });

    }

}
