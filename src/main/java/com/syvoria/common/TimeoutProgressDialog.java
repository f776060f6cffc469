/*
 * Progress dialog that can dismiss itself after a delay. startTimeout posts timeoutRunnable to a
 * Handler. When the runnable fires, it notifies the TimeoutListener, dismisses the dialog and
 * shows a timeout toast. dismissAndClearTimeout, which the Cancel button also calls, dismisses the
 * dialog and removes that pending runnable. Callers that finish normally use it to stop a later
 * timeout from firing.
 */
package com.syvoria.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.Toast;

import com.syvoria.unica.R;

public class TimeoutProgressDialog extends ProgressDialog {

    private TimeoutListener timeoutListener;
    private CancelListener cancelListener;
    private Handler handler;
    /**
     * The steps run in order: listener first, then dismiss, then a toast built from the dialog's
     * context.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if(timeoutListener != null)
                timeoutListener.onTimeout();

            dismiss();
            Toast.makeText(getContext(), getContext().getString(R.string.command_timeout), Toast.LENGTH_SHORT).show();
        }
    };

    public TimeoutProgressDialog(Context ctx) {
        super(ctx);
        // Handler() binds to the Looper of the constructing thread, so the dialog must be created
        // on a thread that has one, and timeouts run on that thread.
        handler = new Handler();
    }

    public TimeoutProgressDialog(Context ctx, int theme) {
        super(ctx, theme);
        handler = new Handler();
    }

    public void dismissAndClearTimeout() {
        try {
            if (isShowing())
                dismiss();
        } catch (Exception ignored) {
        }
        // Runs even when dismissing threw, so the pending timeout is still removed;
        // removeCallbacks drops every queued copy of the runnable.
        handler.removeCallbacks(timeoutRunnable);
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    public void startTimeout(TimeoutListener listener, long delay) {
        timeoutListener = listener;
        // Each call queues another run; calling twice before the first fires gives two runs unless
        // dismissAndClearTimeout is called in between.
        handler.postDelayed(timeoutRunnable, delay);
    }

    /**
     * msg and title must be non-null, because title.isEmpty() and msg.length() are called on them.
     * A non-empty message gives a standard dialog with a Cancel button; an empty one uses the
     * progressdialog layout instead.
     */
    public void showWithOptions(String msg, int style, boolean cancellable, BitmapDrawable drawable, String title) {

        try {
            if (isShowing())
                dismiss();
        } catch (Exception ignored) {
        }

        if(drawable != null)
            setIcon(drawable);
        if(title.isEmpty() == false)
            setTitle(title);
        if (msg.length() > 0) {
            setMessage(msg);
            setProgressStyle(style);
            setButton(BUTTON_NEGATIVE, getContext().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (cancelListener != null)
                        cancelListener.onCancel();

                    dismissAndClearTimeout();
                }
            });
        }
        else {
            setContentView(R.layout.progressdialog);
        }

        setCancelable(cancellable);
        // Touches outside the dialog never close it, whatever cancellable says.
        setCanceledOnTouchOutside(false);
        show();
    }

    public interface CancelListener {
        void onCancel();
    }

    public interface TimeoutListener {
        void onTimeout();
    }

}
