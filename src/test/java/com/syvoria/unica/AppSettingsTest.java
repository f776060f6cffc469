/*
 * Drives MainActivity through StandInDevice across three flows. The first changes the PIN from the
 * settings list. The second adds a button on an SMS panel's home screen and checks the SMS intents
 * that it and the GSM tab start. The third adds a web panel in the device editor: it is refused
 * until its code is set, then stored, and reached on the next start. Screens change
 * asynchronously, so each step waits on the static TaskFragment.currentScreen through
 * StandInDevice.await. Each device lives in a preferences file named device_data_ plus its index,
 * while the file with no index holds the token checked here.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Set;

import com.syvoria.common.BaseFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import unicaprot.ShadowConnect;
import unicaprot.StandInPanel;

/** The app's own settings: the PIN, auto login and auto connect, an SMS panel's buttons, adding a panel to the device list. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {
    /**
     * Only the last test starts a panel; in the others it stays null and is passed to closeAll as
     * is.
     */
    private StandInPanel panel;
    private MainActivity main;

    @After
    public void close() throws Exception {
        // Runs after every test, failed ones included, so a panel started by one test does not
        // outlive it.
        StandInDevice.closeAll(panel);
    }

    @Test
    public void thePinIsChangedOnlyByTwoMatchingEntries() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        main = StandInDevice.start(MainActivity.class, null);
        main.changeFragment(Screen.SETTINGS, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.SETTINGS));
        ListView settings = main.findViewById(android.R.id.list);
        settings.performItemClick(null, 2, 2); // auto login off (on since the first install)
        // Position 1 is the PIN entry; with auto login off it opens the PIN dialog that enterPin
        // fills.
        settings.performItemClick(null, 1, 1);
        PinEditTextPreference pin = (PinEditTextPreference) ((SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("setupFrag")).findPreference(main.getString(R.string.keyPin));
        // An empty entry is refused with the empty-field toast and closes the dialog, so
        // showPinDialog has to reopen it.
        enterPin(pin, "");
        assertEquals(main.getString(R.string.empty_field), ShadowToast.getTextOfLatestToast());
        assertNull(pin.getDialog());
        pin.showPinDialog();
        // The PIN is typed twice in one flow; here the second entry differs, so the mismatch toast
        // shows and no token is written.
        enterPin(pin, "2468");
        enterPin(pin, "1357");
        assertEquals(main.getString(R.string.util_not_match_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getSharedPreferences("device_data_", Context.MODE_PRIVATE).contains("token"));
        pin.showPinDialog();
        enterPin(pin, "2468");
        enterPin(pin, "2468");

        // the next start asks for the new PIN
        MainActivity again = StandInDevice.start(MainActivity.class, null);
        // Skips intents started for other components until the one aimed at LoginActivity.
        Intent login;
        do login = shadowOf(again).getNextStartedActivity();
        while (login.getComponent() == null || !login.getComponent().getClassName().equals(LoginActivity.class.getName()));
        // The new PIN reaches the login screen as the loginpin extra.
        assertEquals("2468", login.getStringExtra("loginpin"));
    }

    /**
     * Types the value and presses the dialog's positive button, then drains the main looper so
     * toasts and the dialog's closing happen before the caller asserts.
     */
    private static void enterPin(PinEditTextPreference pin, String value) {
        pin.getEditText().setText(value);
        ((AlertDialog) pin.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewHomeButtonSendsItsCommandBySms() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Seeds slot 0 as an SMS panel with a phone number; the text hexed into the token ends in
        // 1234 and 5678, which come back below as the start of the SMS body.
        app.getSharedPreferences("device_data_0", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.keyDeviceName), "SMS panel").putString(app.getString(R.string.keyModel), "Unica")
                .putString(app.getString(R.string.keyCommunication), "SMS").putString(app.getString(R.string.keyPhoneNumber), "+390001")
                .putInt("userlen", 4).putString("token", ShadowConnect.hex(v3.a_2.b(app).a().substring(0, 12) + "1234" + "5678")).commit();
        main = StandInDevice.start(MainActivity.class, null);
        // Row 0 is the seeded device; because its communication is SMS, tapping it leads to the
        // SMS home screen.
        main.homeFragment.getListView().performItemClick(null, 0, 0);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME_SMS));
        // While the panel has no buttons, the list's empty view is what opens the add-button
        // screen.
        main.findViewById(android.R.id.empty).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.ADD_HOME_SMS_BUTTON));
        BaseFragment add = (BaseFragment) main.getSupportFragmentManager().findFragmentByTag("addHomeSmsButtonFragment");
        ((EditTextPreference) add.findPreference(main.getString(R.string.keyHomeSmsButtonName))).setText("Night");
        ((ListPreference) add.findPreference(main.getString(R.string.keyHomeSmsButtonType))).setValue("arm_perim");
        ((MultiSelectListPreference) add.findPreference(main.getString(R.string.keyHomeSmsButtonAreas))).setValues(Set.of("1", "3"));
        // Saving goes through the activity's options handler with a RoboMenuItem carrying the save
        // id, as a toolbar tap would.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME_SMS));

        ListView buttons = main.findViewById(R.id.listViewHomeSms);
        // The saved button is row 0; tapping it starts an sms: intent to the stored number.
        buttons.performItemClick(null, 0, 0);
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("sms:+390001", sms.getDataString());
        // The body is user and code joined by a colon, then the type's text and the chosen areas:
        // arm_perim with areas 1 and 3 gives "1234:5678 per 1 3".
        assertEquals("1234:5678 per 1 3", sms.getStringExtra("sms_body"));

        // the GSM tab tapped: its SIM query is sent
        ArrayList<View> found = new ArrayList<>();
        // The tab has no id to find it by, so it is found by its label text.
        main.findViewById(R.id.sliding_tabs_sms).findViewsWithText(found, main.getString(R.string.barGsm), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // Draining the looper lets the pager show the GSM page before its query view is searched
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        found.clear();
        main.findViewById(R.id.viewpager_sms).findViewsWithText(found, main.getString(R.string.smsGsmQuery), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals("INFO SIM", shadowOf(main).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void aPanelAddedFromTheDeviceListIsStoredAndConnects() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        main = StandInDevice.start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE));
        DeviceConfigHolder device = main.deviceConfigHolder;
        // Picking the classic method shows the manual fields that are filled below.
        StandInDevice.addingMethod(main, R.id.llMethodClassic).performClick();
        ((EditTextPreference) device.findPreference(main.getString(R.string.keyDeviceName))).setText("Office");
        ((ListPreference) device.findPreference(main.getString(R.string.keyModel))).setValue("Unica");
        ((ListPreference) device.findPreference(main.getString(R.string.keyCommunication))).setValue("Web");
        ((EditTextPreference) device.findPreference(main.getString(R.string.keyIP))).setText(panel.host() + ":" + panel.port());
        ((EditTextPreference) device.findPreference(main.getString(R.string.keyUser))).setText("admin");
        ((EditTextPreference) device.findPreference(main.getString(R.string.keyPassword))).setText("5678");

        // without its code the panel is refused with the code's hint
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // The refusal shows as a snackbar carrying the code field's summary text, and the editor
        // stays open.
        String hint = main.getString(R.string.sumCode);
        assertTrue(StandInDevice.await(() -> StandInDevice.snackbar(main, hint)));
        assertEquals(Screen.NEW_EDIT_DEVICE, TaskFragment.currentScreen);

        ((EditTextPreference) device.findPreference(main.getString(R.string.keyCode))).setText("1234");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        // With the code set, saving succeeds and the app returns to the device list.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.DEVICE_LIST));
        SharedPreferences stored = main.getSharedPreferences("device_data_0", Context.MODE_PRIVATE);
        assertEquals("Office", stored.getString(main.getString(R.string.keyDeviceName), ""));
        assertEquals("", stored.getString(main.getString(R.string.keyPassword), "")); // kept only in the token

        // auto connect turned on: the next start connects device 0
        main.changeFragment(Screen.SETTINGS, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.SETTINGS));
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 3, 3);
        // Settings row 3, tapped above, turns auto connect on, so this fresh start goes straight
        // to the panel's HOME screen instead of the device list.
        StandInDevice.start(MainActivity.class, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
    }
}
