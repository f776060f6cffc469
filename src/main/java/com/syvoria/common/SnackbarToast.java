/*
 * Shows a message as a Material Snackbar while keeping the Toast type, so code that calls show()
 * on a Toast gets a snackbar over the activity's content instead. makeSnackbar and the constructor
 * only store the activity, the text and the duration. All view work happens in show().
 */
package com.syvoria.common;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.syvoria.unica.R;

public class SnackbarToast extends Toast {

    Activity activity;
    CharSequence message;
    int duration;

    public static SnackbarToast makeSnackbar(@NonNull Activity activity, @NonNull CharSequence message, int duration) {
        return new SnackbarToast(activity, message, duration);
    }

    public SnackbarToast(Activity activity, CharSequence message, int duration) {
        super(activity);

        this.activity = activity;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void show() {
        // Anchored to the activity's content root and shown with Snackbar.LENGTH_LONG.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        // From API 23 the text is centred with text alignment; on earlier versions gravity centres
        // it. Either way it may wrap to five lines.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        else
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setMaxLines(5);
        snackbar.show();
    }
}
