package com.syvoria.common;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Text view counting down to zero once a second from an overall duration in seconds; in the last
 * warning seconds (0 = none) the text turns red.
 */
public class ReverseChronometer extends AppCompatTextView implements Runnable {
    private long overallDuration;
    private long warningDuration;
    private boolean extendedFormat;
    private long startTime = SystemClock.elapsedRealtime();

    public ReverseChronometer(Context context) {
        super(context);
    }

    public ReverseChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Stops the ticking. */
    public void reset() {
        removeCallbacks(this);
    }

    /** Sets the seconds to count down and starts the count from now. */
    public void setOverallDuration(long seconds) {
        overallDuration = seconds;
        startTime = SystemClock.elapsedRealtime();
    }

    public void setWarningDuration(long seconds) {
        warningDuration = seconds;
    }

    /** Extended shows h:mm:ss, otherwise m:ss. */
    public void setExtendedFormat(boolean extended) {
        extendedFormat = extended;
    }

    /** Shows the seconds left and, while some are left, ticks again a second later. */
    @Override
    public void run() {
        removeCallbacks(this);
        long left = Math.max(0L, overallDuration - (SystemClock.elapsedRealtime() - startTime) / 1000);
        setText(extendedFormat
                ? String.format(Locale.US, "%d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)
                : String.format(Locale.US, "%d:%02d", left / 60, left % 60));
        if (warningDuration > 0 && left <= warningDuration) {
            setTextColor(Color.RED);
        }
        if (left > 0) {
            postDelayed(this, 1000);
        }
    }
}
