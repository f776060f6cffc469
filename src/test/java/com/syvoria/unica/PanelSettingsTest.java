/*
 * Drives the panel settings screens against a StandInPanel while logged in as its administrator,
 * and checks each change in the JSON state the panel returns from state(). home logs in and waits
 * for the home screen; open jumps straight to a screen; edit types into a field's dialog; tick
 * presses a check box; back answers the save question. Most checks await either the panel's state
 * or TaskFragment.currentScreen, because commands reach the panel asynchronously. After each test,
 * close shuts the panel together with the devices.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvoria.proto.PanelConfig;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import unicaprot.StandInPanel;

/** The panel settings screens against the stand-in panel, logged in as its administrator. */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingsTest {
    private StandInPanel panel;
    private MainActivity main;

    /** Logged in to the stand-in panel as its administrator, on the home screen. */
    private void home() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        main = StandInDevice.open(panel, "admin", "5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
    }

    @After
    public void close() throws Exception {
        StandInDevice.closeAll(panel);
    }

    private void open(Screen screen) throws InterruptedException {
        // No arguments are passed, so any screen that needs a bundle is opened with changeFragment
        // directly instead.
        main.changeFragment(screen, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == screen));
    }

    private AlertDialog edit(int field, String text) {
        return StandInDevice.edit(main, field, text);
    }

    /** Taps the check box of the row as a finger does (the screens send only on a pressed box). */
    private void tick(int row) {
        CompoundButton box = main.findViewById(row).findViewById(R.id.cbox);
        // performClick alone does not set the pressed state, so the box is pressed by hand first.
        box.setPressed(true);
        box.performClick();
    }

    @Test
    public void user2IsRenamedMadeArmerAndDisabledInThePanelAndATooLongNameIsRefused() throws Exception {
        home();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)); // the configuration is downloaded first
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.SYSTEM));
        main.findViewById(R.id.sys_panel).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.CONTROL_PANEL));
        main.findViewById(R.id.panelUsers).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_USERS));
        ListView users = main.panelUsersFragment.getListView();
        // List position 1 is the second user: index 2 in deviceData and entry 1 in the panel's
        // zero-based users array.
        users.performItemClick(null, 1, 1);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_USER_DETAIL));
        // seventeen-letters is 17 characters, one over the 16 allowed, so the dialog stays open.
        assertTrue(edit(R.id.llUtilSetUser, "seventeen-letters").isShowing()); // over the name's 16
        assertEquals(main.getString(R.string.max_len) + " 16", ShadowToast.getTextOfLatestToast());
        edit(R.id.llUtilSetUser, "visitor");
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("desc").asText().equals("visitor")));
        // The app's own copy is updated as well, looked up by the 1-based index 2.
        assertTrue(StandInDevice.await(() -> "visitor".equals(TaskFragment.deviceData.getUserFromIndex(2).desc)));
        // armer must become 1; the next box then sets enabled to 0.
        tick(R.id.llUserArmer);
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("armer").asInt() == 1));
        tick(R.id.llUserAbil);
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("enabled").asInt() == 0));
    }

    @Test
    public void thePanelsDateIsShownAndThePhonesDateAndAChosenTimeZoneAreSetInThePanel() throws Exception {
        home();
        open(Screen.ALARM_TIME_SETTINGS);
        // The panel's own clock is shown as dd/MM/yyyy followed by the time.
        assertTrue(((TextView) main.findViewById(R.id.subDateTime)).getText().toString().startsWith("01/01/2025 ")); // its clock
        main.findViewById(R.id.rlSendDateTime).performClick();
        // The phone's date, in the same dd/MM/yyyy form, is what the panel must hold after the
        // send.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("date_time").get("date").asText().equals(today)));
        main.findViewById(R.id.cellTimeZone).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.TIME_ZONE_LIST));
        ListView zones = main.timezoneListFragment.getListView();
        // The row at position 5 holds string tza5; picking it must store 600 as time_zone.
        assertEquals(main.getString(R.string.tza5), zones.getAdapter().getItem(5));
        zones.performItemClick(null, 5, 5);
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("date_time").get("time_zone").asInt() == 600));
    }

    /** Back from an edited screen asks whether to save; the answer's button is pressed. */
    private void back(int answer) {
        // The message is checked so that the button is pressed on the save question and not on
        // some other dialog.
        main.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.save_changes_ask), shadowOf(ask).getMessage().toString());
        ask.getButton(answer).performClick();
    }

    @Test
    public void lanSettingsOpenedFromTheCommunicatorMenuAreSavedOnBackWhenAsked() throws Exception {
        home();
        open(Screen.PANEL_COMMUNICATOR);
        main.findViewById(R.id.commLAN).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.COMM_LAN));
        edit(R.id.rlLanHost, "office");
        // The positive answer saves the host as office and returns to the communicator menu.
        back(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("lan").get("host").asText().equals("office")));
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_COMMUNICATOR));
    }

    @Test
    public void aWifiNetworkPickedFromThePhonesListAndAPassPhraseAreSavedOnBackAnEmptyOneRefused() throws Exception {
        WifiManager phone = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // The phone's scan list holds one network, Home-5G, which the selection screen must list
        // alone.
        shadowOf(phone).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Home-5G", "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 5180)));
        home();
        open(Screen.PANEL_COMMUNICATOR);
        main.findViewById(R.id.commWIFI).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.COMM_WIFI));
        main.findViewById(R.id.rlWifiSsid).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.COMM_WIFI_SELECT));
        ListView networks = main.findViewById(R.id.wifi_list);
        assertTrue(StandInDevice.await(() -> networks.getCount() == 1));
        networks.performItemClick(null, 0, 0);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.COMM_WIFI));
        // An empty pass phrase keeps the dialog open and shows the empty-field toast.
        assertTrue(edit(R.id.rlWifiPhrase, "").isShowing());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.empty_field)));
        edit(R.id.rlWifiPhrase, "a long pass phrase");
        back(DialogInterface.BUTTON_POSITIVE);
        // path returns a missing node (empty asText, asInt 0) instead of null, so the await keeps
        // polling until ssid and phrase_set are present; only the flag phrase_set is checked, not
        // the phrase itself.
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("wifi").path("ssid").asText().equals("Home-5G")
                && panel.state().get("system").get("wifi").path("phrase_set").asInt() == 1));
    }

    @Test
    public void backFromAnEditedGsmApnCanDiscardIt() throws Exception {
        home();
        open(Screen.COMM_GSM);
        edit(R.id.rlSimApn, "web.example");
        // The negative answer drops the edit and leaves the screen, landing on HOME.
        back(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        // assertFalse on the await means the APN must stay internet for the whole wait, so the
        // await runs until it gives up.
        assertFalse(StandInDevice.await(() -> !panel.state().get("system").get("gsm").get("apn").asText().equals("internet")));
    }

    @Test
    public void backFromEditedSurveillanceCanStayThenSave() throws Exception {
        home();
        open(Screen.COMM_SURVEILLANCE);
        edit(R.id.rlPrimaryIP, "10.0.9.9");
        // The neutral answer keeps the screen with the edit pending, so the second back asks
        // again.
        back(DialogInterface.BUTTON_NEUTRAL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Screen.COMM_SURVEILLANCE, TaskFragment.currentScreen);
        back(DialogInterface.BUTTON_POSITIVE);
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("surv").get("primary_addr").asText().equals("10.0.9.9")));
        // The other surveillance fields keep their values after the save.
        assertEquals(5000, panel.state().get("system").get("surv").get("tcp_port").asInt());
    }

    @Test
    public void theHistoryScreenShowsThePanelsHistory() throws Exception {
        home();
        // Arming all adds exactly one entry to the panel's history, which the history screen then
        // lists.
        main.findViewById(R.id.homeArmAll).performClick();
        assertTrue(StandInDevice.await(() -> panel.state().get("history").size() == 1));
        // Page index 3 of the pager; idling builds the page's views before its button is looked
        // up.
        main.pagerFragment.getViewPager().setCurrentItem(3); // the history page
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.history_complete).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HIS_EVENT));
        // The list is reached through the fragment's tag, historyEventFrag.
        ListView list = ((HistoryListFragment) main.getSupportFragmentManager().findFragmentByTag("historyEventFrag")).getListView();
        assertTrue(StandInDevice.await(() -> list.getCount() > 0));
        View row = list.getAdapter().getView(0, null, list);
        // The first row's event text must equal the event of the first entry in the panel's
        // history.
        assertEquals(panel.state().get("history").get(0).get("event").asText(),
                ((TextView) row.findViewById(R.id.his_name_event_item)).getText().toString());
    }

    @Test
    public void aProgrammedEventIsListedWithItsCallsAndRenamedInThePanel() throws Exception {
        home();
        Bundle category = new Bundle();
        // EVENT_PROG limits the list to programmed events; the first row's subtitle is its
        // recipient.
        category.putSerializable("curr_event_category", PanelConfig.EventGroup.EVENT_PROG);
        main.changeFragment(Screen.PANEL_EVENTS, category);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_EVENTS));
        ListView events = main.eventsListFragment.getListView();
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("Program 1", ((TextView) row.findViewById(R.id.event_name_tv)).getText().toString());
        assertEquals("Anna", ((TextView) row.findViewById(R.id.event_name_subtv)).getText().toString()); // its recipient
        events.performItemClick(null, 0, 0);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_EVENT_DETAIL));
        edit(R.id.llEventName, "Garden");
        assertTrue(StandInDevice.await(() -> panel.state().get("events").get(0).get("desc").asText().equals("Garden")));
    }

    @Test
    public void panelGeneralSetsTheAlarmTimeInItsRangeMaintenanceTestsTheSirenAndReboots() throws Exception {
        home();
        open(Screen.PANEL_GENERAL);
        // 1000 is one above the range 1 - 999 and is refused with a toast that shows the range;
        // 180 lies inside it.
        assertTrue(edit(R.id.rlAlarmTime, "1000").isShowing());
        assertEquals(main.getString(R.string.out_of_range) + " 1 - 999", ShadowToast.getTextOfLatestToast());
        edit(R.id.rlAlarmTime, "180");
        tick(R.id.rlEnabledMaintenance);
        main.findViewById(R.id.rlTestSiren).performClick();
        // One await covers all three writes; the siren test is found in the history by its text.
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("alarm_time").asInt() == 180
                && panel.state().get("system").get("maintenance").asInt() == 1
                && panel.state().get("history").toString().contains("siren test")));
        // Reboot asks first; after the positive answer the history must log it and the app must be
        // back on the device list, disconnected.
        main.findViewById(R.id.rlPanelreboot).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the device is dropped 100 ms after the list is back
        assertTrue(StandInDevice.await(() -> panel.state().get("history").toString().contains("reboot")
                && TaskFragment.currentScreen == Screen.DEVICE_LIST
                && main.connectionManager.getConnectionStatus() == ConnectionState.isNotConnected));
    }

    @Test
    public void aRecipientsNumberIsEditedAndTheRecipientDeletedInThePanel() throws Exception {
        home();
        // The next line taps the first recipient in the screen's android.R.id.list.
        open(Screen.COMM_RECIPIENTS);
        ((ListView) main.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.COMM_RECIPIENT_DETAIL));
        edit(R.id.llRecNumber, "+390009");
        assertTrue(StandInDevice.await(() -> panel.state().get("phone").get(0).get("num").asText().equals("+390009")));
        // This delete question is an androidx AlertDialog, unlike the others, so it is found
        // through ShadowDialog.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A deleted recipient keeps its slot, with an empty number and a default name: the
        // recipient string plus its 1-based number, 1 for entry 0.
        String name = main.getString(R.string.recipient) + " 1";
        assertTrue(StandInDevice.await(() -> panel.state().get("phone").get(0).get("num").asText().isEmpty()
                && panel.state().get("phone").get(0).get("name").asText().equals(name)));
    }

    @Test
    public void aPictureTakenByAPanelCameraIsShown() throws Exception {
        home();
        open(Screen.PHOTO_LIST);
        ListView cameras = main.photoListFragment.getListView();
        cameras.performItemClick(cameras.getAdapter().getView(0, null, cameras), 0, 0);
        // Besides the PHOTO screen, the wait needs imageState at 0 and a non-empty historyList.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PHOTO && TaskFragment.connection.imageState == 0
                && !TaskFragment.historyList.isEmpty()));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = main.findViewById(R.id.idPhotoToDisplay);
        assertEquals(View.VISIBLE, photo.getVisibility());
        // The width of 8 is checked on both screens, so the same picture must reach the
        // full-screen one.
        assertEquals(8, photo.getDrawable().getIntrinsicWidth());

        // the picture tapped: shown full screen
        photo.performClick();
        // Robolectric only records the intent, so the activity is started from it by hand below.
        Intent full = shadowOf(main).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), full.getComponent().getClassName());
        ImageView shown = StandInDevice.start(FullScreenViewActivity.class, full).findViewById(R.id.idPhotoToDisplayFull);
        assertEquals(8, shown.getDrawable().getIntrinsicWidth());
    }

    @Test
    public void aSurveillanceLineTestShowsTheStationsAnswer() throws Exception {
        home();
        open(Screen.COMM_SURV_STATUS);
        main.findViewById(R.id.tvTestPrimaryLan).performClick();
        // The primary LAN square must turn green once the station answers.
        int green = main.getColor(R.color.rgb_green);
        assertTrue(StandInDevice.await(() -> ((ColorDrawable) main.findViewById(R.id.vSquareLanPrimary).getBackground()).getColor() == green));
    }

    /** Home, then the detail screen of the user with this index. */
    private void userDetail(int index) throws Exception {
        home();
        // curr_user is 1-based: 2 opens the second user, whose data is users entry 1 in the panel.
        Bundle user = new Bundle();
        user.putInt("curr_user", index);
        main.changeFragment(Screen.PANEL_USER_DETAIL, user);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_USER_DETAIL));
    }

    @Test
    public void aTagIsRegisteredForUser2AndRemovedAndARadioCommanderRegistered() throws Exception {
        userDetail(2);
        main.findViewById(R.id.llTagRegister).performClick();
        // The status text is status1, a space, then registered.
        String registered = main.getString(R.string.status1) + " " + main.getString(R.string.registered);
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("tag_status").asInt() == 1
                && registered.equals(((TextView) main.findViewById(R.id.tvTagStatus)).getText().toString())));
        // Removing the tag asks first; the next line answers yes.
        main.findViewById(R.id.llTagRemove).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("tag_status").asInt() == 0
                && main.findViewById(R.id.llTagRegister).getVisibility() == View.VISIBLE));
        main.findViewById(R.id.llRadioComAdd).performClick();
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("rc_status").asInt() == 1
                && registered.equals(((TextView) main.findViewById(R.id.tvRcStatus)).getText().toString())));
    }

    /** Taps the row, then the Cancel of the wait box it opens. */
    private void cancelWait(int row) {
        // After the Cancel, the screen is expected to show the row that follows, which the test
        // awaits.
        main.findViewById(row).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Taps the row and answers yes to its question. */
    private void confirm(int row) {
        main.findViewById(row).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Entry 1 of users is the user with index 2; asText turns a number into a string, so a 0 reads
     * as "0".
     */
    private String guest(String field) {
        return panel.state().get("users").get(1).get(field).asText();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void user2sWaitsForATagAndACommanderAreCancelledItsCommanderDisabledItsPadCodeResetAndDeletedAndItsPasswordDeleted()
            throws Exception {
        userDetail(2);
        cancelWait(R.id.llTagRegister);
        assertTrue(StandInDevice.await(() -> main.findViewById(R.id.llTagRemove).isShown()));
        cancelWait(R.id.llRadioComAdd);
        assertTrue(StandInDevice.await(() -> main.findViewById(R.id.llRcAbil).isShown()));
        tick(R.id.llRcAbil);
        // Resetting the pad code, deleting it and deleting the password each ask first; confirm
        // answers yes.
        confirm(R.id.llKeyCodeDeafult);
        assertTrue(StandInDevice.await(() -> guest("rc_enabled").equals("0") && guest("padcode").equals("default")));
        confirm(R.id.llKeyCodeDelete);
        confirm(R.id.llRemAccDelete);
        String none = main.getString(R.string.status1) + " " + main.getString(R.string.pwNoConfig);
        assertTrue(StandInDevice.await(() -> guest("padcode").equals("none") && guest("password").equals("none")
                && none.equals(text(R.id.tvPadCodeStatus)) && none.equals(text(R.id.tvKeyStatus))));
        // The snackbar may not exist: a null view passes, and so does any text that does not start
        // with the command-refused one.
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text); // no command refused
        assertTrue(message == null || !message.getText().toString().startsWith(main.getString(R.string.util_command_wrong)));
    }

    @Test
    public void theAdministratorsPadCodeIsSetWithItsLengthAndItsPasswordResetAnEmptyOneRefused() throws Exception {
        userDetail(1);
        main.findViewById(R.id.llUtilSetPw).performClick();
        AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // OK on an empty password keeps the dialog open; it is cancelled before the pad code edit
        // opens a new dialog.
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // left empty
        assertTrue(ShadowToast.showedToast(main.getString(R.string.empty_field)));
        assertTrue(password.isShowing());
        password.cancel();
        // Three digits are refused with the must_len toast for 6.
        assertTrue(edit(R.id.llUtilSetPadCode, "123").isShowing()); // a pad code has 6 digits
        assertTrue(ShadowToast.showedToast(main.getString(R.string.must_len) + " 6"));
        edit(R.id.llUtilSetPadCode, "123456");
        // The panel does not keep the code itself in its state: padcode just reads valid.
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(0).get("padcode").asText().equals("valid")));
        main.findViewById(R.id.llRemAccDefault).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Users entry 0 is the administrator, opened here as curr_user 1.
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(0).get("password").asText().equals("default")));
    }
}
