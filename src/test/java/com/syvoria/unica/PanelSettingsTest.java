package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unicaprot.StandInPanel;

/** The panel settings screens (issue 10) against the stand-in panel, logged in as its administrator. */
@RunWith(RobolectricTestRunner.class)
public class PanelSettingsTest {
    private StandInPanel panel;
    private MainActivity main;

    @Before
    public void home() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        main = StandInDevice.open(panel, "admin", "5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
    }

    @After
    public void close() throws Exception {
        StandInDevice.closeAll();
        if (TaskFragment.connection != null) TaskFragment.connection.stopThread();
        panel.close();
    }

    private void open(Screen screen) throws InterruptedException {
        main.changeFragment(screen, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == screen));
    }

    /** Taps the editable field, types the text into its dialog and confirms; the dialog, still open if refused. */
    private AlertDialog edit(int field, String text) {
        main.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void renamingUser2RenamesItInThePanel() throws Exception {
        open(Screen.PANEL_USERS);
        ListView users = main.panelUsersFragment.getListView();
        users.performItemClick(null, 1, 1);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.PANEL_USER_DETAIL));
        edit(R.id.llUtilSetUser, "visitor");
        assertTrue(StandInDevice.await(() -> panel.state().get("users").get(1).get("desc").asText().equals("visitor")));
        assertTrue(StandInDevice.await(() -> "visitor".equals(TaskFragment.deviceData.getUserFromIndex(2).desc)));
    }

    @Test
    public void choosingATimeZoneSetsItInThePanel() throws Exception {
        open(Screen.ALARM_TIME_SETTINGS);
        main.findViewById(R.id.cellTimeZone).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.TIME_ZONE_LIST));
        ListView zones = main.timezoneListFragment.getListView();
        assertEquals(main.getString(R.string.tza5), zones.getAdapter().getItem(5));
        zones.performItemClick(null, 5, 5);
        assertTrue(StandInDevice.await(() -> panel.state().get("system").get("date_time").get("time_zone").asInt() == 600));
    }
}
