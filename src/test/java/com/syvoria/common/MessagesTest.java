/*
 * Robolectric checks of two message helpers: the snackbar SnackbarToast builds on a freshly set-up
 * Activity, and TimeoutProgressDialog's timeout. The timeout runs its callback, hides the dialog
 * and toasts the command-timeout string, unless dismissAndClearTimeout comes first. The main
 * looper is moved forward by hand with idleFor, so a delayed step runs only when the test advances
 * the clock. The timeouts counter is shared by both halves of the dialog test, which is why the
 * second half still expects 1.
 */
package com.syvoria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import com.syvoria.unica.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    /**
     * Counts timeout callbacks; JUnit makes a new instance for each test, so it starts at zero in
     * each one.
     */
    private int timeouts;

    /**
     * The theme is set on the not-yet-created activity so it is in place when setup runs onCreate;
     * Material snackbars need a MaterialComponents theme.
     */
    private Activity activity() {
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class);
        c.get().setTheme(R.style.Theme_MaterialComponents_Light);
        return c.setup().get();
    }

    @Test
    public void snackbarShowsTheMessageCentredOnFiveLines() {
        Activity activity = activity();
        SnackbarToast.makeSnackbar(activity, "Panel disconnected", 0).show();
        // one snackbar at a time in a process: one an earlier test left is dismissed first, with its animation
        for (int i = 0; i < 100 && activity.findViewById(R.id.snackbar_text) == null; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The loop above gives up after 100 steps of 100 ms, so 10 s of looper time; if the
        // snackbar has still not appeared, text is null and the next line fails.
        TextView text = activity.findViewById(R.id.snackbar_text);
        assertEquals("Panel disconnected", text.getText().toString());
        assertEquals(5, text.getMaxLines());
    }

    @Test
    public void progressDialogTimesOutUnlessClearedFirst() {
        TimeoutProgressDialog dialog = new TimeoutProgressDialog(activity());
        dialog.showWithOptions("Sending", ProgressDialog.STYLE_SPINNER, false, null, "");
        // The callback raises the shared counter; 5000 is the delay in milliseconds.
        dialog.startTimeout(() -> timeouts++, 5000);
        // Advancing exactly 5000 ms is enough to fire a 5000 ms delay, so the timeout runs once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, timeouts);
        assertFalse(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.command_timeout), ShadowToast.getTextOfLatestToast());

        // Clears recorded toasts so the assertNull below sees only toasts from the second round.
        ShadowToast.reset();
        dialog.showWithOptions("Sending", ProgressDialog.STYLE_SPINNER, false, null, "");
        dialog.startTimeout(() -> timeouts++, 5000);
        // Dismissing before the clock moves drops the pending timeout, so the next 5000 ms leaves
        // the counter at 1 and shows no toast.
        dialog.dismissAndClearTimeout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, timeouts);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
