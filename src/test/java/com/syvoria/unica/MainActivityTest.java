/*
 * Checks MainActivity's start. A launcher start with one stored panel shows the device list, with
 * the decrypted user in TaskFragment.eventList and the device name in row 0. With auto login off,
 * MainActivity hands over to LoginActivity and finishes; there a wrong PIN keeps the login open,
 * and the right one starts a MainActivity that no longer redirects. started reads Robolectric's
 * queue of started intents to follow each hand-over.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unicaprot.StandInPanel;

/** The app's start: the launcher's device list, and the PIN screen when auto login is off. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void close() {
        // Closes whatever StandInDevice started, so one test's activities don't reach the next.
        StandInDevice.closeAll();
    }

    @Test
    public void launchShowsTheDeviceList() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // try-with-resources closes the panel when the test ends, pass or fail.
        try (StandInPanel panel = StandInPanel.start(1234, "admin", "5678")) {
            StandInDevice.write(app, panel, "admin", "5678");
            MainActivity main = StandInDevice.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Drains the main looper so the start-up work has run before the screen is checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Screen.DEVICE_LIST, TaskFragment.currentScreen);
            ListView list = main.homeFragment.getListView();
            assertTrue(list.isShown());
            assertEquals("admin", TaskFragment.eventList.get(0)); // the stored token, decrypted
            // The adapter builds row 0 directly, with no layout pass, so its first line can be
            // read.
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Stand-in panel", ((TextView) row.findViewById(R.id.firstLine)).getText().toString());
        }
    }

    @Test
    public void withoutAutoLoginOnlyTheRightPinOpensTheApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the install as not the first and turns auto login off, so the start asks for a
        // PIN.
        app.getSharedPreferences("device_data_", Context.MODE_PRIVATE).edit().putBoolean("first_install", false)
                .putBoolean(app.getString(R.string.key_autologin), false).commit();
        MainActivity main = StandInDevice.start(MainActivity.class, null);
        // MainActivity starts the login screen and finishes itself instead of showing the list.
        Intent toLogin = started(main, LoginActivity.class);
        assertTrue(main.isFinishing());

        LoginActivity login = StandInDevice.start(LoginActivity.class, toLogin);
        EditText pin = login.findViewById(R.id.pinText);
        pin.setText("00000");
        login.findViewById(R.id.loginButton).performClick();
        // A wrong PIN starts no MainActivity and leaves the login screen open.
        assertNull(started(login, MainActivity.class));
        assertFalse(login.isFinishing());

        pin.setText("12345"); // the PIN while none is stored
        login.findViewById(R.id.loginButton).performClick();
        // The intent LoginActivity started opens a MainActivity, which now neither redirects to
        // login nor finishes.
        MainActivity again = StandInDevice.start(MainActivity.class, started(login, MainActivity.class));
        assertNull(started(again, LoginActivity.class));
        assertFalse(again.isFinishing());
    }

    /** The started activity of that class, passing over the others (MainActivity's permission requests). */
    private static Intent started(Activity from, Class<?> target) {
        // Reads started intents in order and returns the first match; any it passes are consumed,
        // so a later call won't see them.
        for (Intent it; (it = shadowOf(from).getNextStartedActivity()) != null; )
            if (it.getComponent() != null && it.getComponent().getClassName().equals(target.getName())) return it;
        return null;
    }
}
