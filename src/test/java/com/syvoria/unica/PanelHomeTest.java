/*
 * Drives the home screen and the settings detail pages against a panel that each test starts
 * itself. Before open logs in, a test often sets the panel's state: mains power, open zones,
 * signal level or scenario duration. It then clicks through home or the settings menu and checks
 * the panel's JSON state alongside what the screen shows. The list helpers build rows through the
 * adapter's getView, so they see every row whether or not it is laid out. at takes one-based
 * indexes to match the panel's numbering. Navigation follows the panel's answers, so screen
 * changes are checked through TaskFragment.currentScreen inside StandInDevice.await.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import unicaprot.StandInPanel;

/**
 * The home screen's jobs against the stand-in panel: status, partial arming and disarming, the partition
 * chosen, forced arming, bypassing a zone, the alarm memory and its cancel, alarmed-zone infos, anomalies; refusals.
 * The stand-in panel: partition 1 House (zone 1 Front door, closed, not bypassable), partition 2 Garage (zone 2 Garage
 * window, open, bypassable).
 */
@RunWith(RobolectricTestRunner.class)
public class PanelHomeTest {
    private StandInPanel panel;
    private MainActivity main;

    /**
     * Tests must assign panel before calling this, since StandInDevice.open receives the field.
     */
    private void open() throws Exception {
        main = StandInDevice.open(panel, "admin", "5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
    }

    @After
    public void close() throws Exception {
        // Runs after every test, passed or failed, handing the panel to StandInDevice.closeAll.
        StandInDevice.closeAll(panel);
    }

    private JsonNode at(String list, int index) {
        // index is one-based: at("zones", 2) reads element 1 of the zones array.
        return panel.state().get(list).get(index - 1);
    }

    /**
     * False while the view is absent rather than throwing, so it can be polled; otherwise the text
     * must equal the string resource exactly.
     */
    private boolean shows(int id, int text) {
        TextView view = main.findViewById(id);
        return view != null && main.getString(text).equals(view.getText().toString());
    }

    private void click(int id) {
        main.findViewById(id).performClick();
    }

    private int icon(int id) {
        // Unlike shows, this throws if the view is missing; it is called only once home is up.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ListView list() {
        return ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getListView();
    }

    /** The texts of the rows the current list screen shows. */
    private List<String> rows() {
        // getView with a null convertView builds a fresh row for each position, so every row the
        // adapter holds is read, even if it is off screen.
        ListView list = list();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(text(list.getAdapter().getView(i, null, list)));
        return rows;
    }

    /**
     * Depth-first concatenation of every TextView's text under view, in child order and with no
     * separator: texts "A" then "B" give "AB". Non-text leaves such as images add nothing.
     */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        // instanceof is tested on each pass, so a view that is not a group runs no iterations and
        // contributes "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private void tapRow(int position) {
        ListView list = list();
        // The freshly built row and position, passed as both position and id, go through the
        // list's item click handling even though that row is not attached.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The detail of a zone (or radio device: R.id.sys_rf_devices, Screen.RF_DEVICES) from the settings menu's list. */
    private void detail(int item, Screen screen, int index) throws Exception {
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings)); // the configuration is downloaded first
        // The SYSTEM screen's items exist only once that screen is current, hence the wait before
        // clicking.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.SYSTEM));
        main.findViewById(item).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == screen));
        // index is one-based like at, so row index - 1 is tapped; zones and radio devices both
        // open ZONE_DETAIL.
        tapRow(index - 1);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.ZONE_DETAIL));
    }

    /** The detail's "enabled" box (it reacts only while pressed). */
    private View enabledBox(int item, Screen screen, int index) throws Exception {
        detail(item, screen, index);
        // The search starts from rlEnabledZone so that the cbox returned is the one inside that
        // row.
        return main.findViewById(R.id.rlEnabledZone).findViewById(R.id.cbox);
    }

    private static void touch(View box) {
        // The box is pressed around the click so its listener sees a press, as the enabledBox note
        // requires; a bare performClick would change nothing.
        box.setPressed(true);
        box.performClick();
        box.setPressed(false);
    }

    /** A finger drawn across the home's pages: right to left for the next page, left to right for the one before. */
    private static void swipe(View pager, boolean next) {
        // next runs from 90% to 10% of the width, previous the reverse, at three quarters of the
        // height: on a 1000-px pager, next drags from 900 to 100.
        float from = pager.getWidth() * (next ? 0.9f : 0.1f), to = pager.getWidth() * (next ? 0.1f : 0.9f), y = pager.getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 50 ms apart step evenly, the last landing on to at t + 500, the same time as
        // ACTION_UP, so the pager sees a drag rather than a tap.
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, to, y, 0));
    }

    @Test
    public void homeShowsThePanelStatusItsAnomaliesAndAlarmedZones() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        // Mains power is off before login, so home must show ic_power_off and a single anomaly,
        // "Mains power failure"; the Garage window, open from the start, is the one alarmed zone.
        panel.power(false);
        open();
        ViewPager pager = main.findViewById(R.id.viewpager2);
        int last = pager.getAdapter().getCount() - 1;
        // Swipes one page at a time to the end and back to page 0, checking getCurrentItem after
        // each, so a swipe that skips or misses a page fails.
        for (int page = 1; page <= last; page++) {
            swipe(pager, true);
            assertEquals(page, pager.getCurrentItem());
        }
        for (int page = last - 1; page >= 0; page--) {
            swipe(pager, false);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(R.drawable.ic_power_off, icon(R.id.homeStatusPower));
        assertEquals(R.drawable.ic_batt_l1, icon(R.id.homeStatusBattery));
        assertEquals(R.drawable.ic_gsm_l3, icon(R.id.homeStatusGsm));
        // Partition names are shown padded with one space on each side.
        assertEquals(" House ", ((TextView) main.findViewById(R.id.idArea1)).getText().toString());
        assertEquals(" Garage ", ((TextView) main.findViewById(R.id.idArea2)).getText().toString());
        assertTrue(main.findViewById(R.id.homeException).isEnabled());
        click(R.id.homeException);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.ANOMALIES));
        assertEquals(Arrays.asList("Mains power failure"), rows());
        main.onBackPressed();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        click(R.id.homeAlarmList);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.INFO_ALARMED_ZONE));
        assertEquals(Arrays.asList("Garage window open"), rows());
    }

    @Test
    public void partialArmingAlarmMemoryAndItsCancel() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        open();
        // homeArmPerim arms partition 1 with the panel's "per" state; the zone opened next leaves
        // an alarm memory behind.
        click(R.id.homeArmPerim);
        assertTrue(StandInDevice.await(() -> at("partitions", 1).get("armed").asText().equals("per")
                && shows(R.id.homeArmed, R.string.homeArmedPer)));
        panel.openZone(1, true); // an intrusion in the armed House
        assertTrue(StandInDevice.await(() -> main.findViewById(R.id.homeAreeMemAl).isEnabled()
                && main.findViewById(R.id.homeStatusMemAll).getVisibility() == View.VISIBLE
                && shows(R.id.homeZoneOk, R.string.homeZoneNok)));
        // Disarming to "dis" must leave the memory in place; the memory list is opened only
        // afterwards.
        click(R.id.homeDisarm);
        assertTrue(StandInDevice.await(() -> at("partitions", 1).get("armed").asText().equals("dis")
                && shows(R.id.homeArmed, R.string.homeDisarmed)));
        click(R.id.homeAreeMemAl);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.MEM_ALARM));
        assertEquals(Arrays.asList("House"), rows());
        tapRow(0);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.MEM_ALARM_AREA));
        assertEquals(Arrays.asList("Front door alarm"), rows());
        // The subtitle joins the memory title and the partition name with " - ".
        assertEquals(main.getString(R.string.memAlarmTitle) + " - House", main.getSupportActionBar().getSubtitle().toString());
        click(R.id.cancMemAl);
        // The panel's mem_alarm_list and the screen's rows must both be empty in the same poll,
        // and the system's mem_alarm must then read 0.
        assertTrue(StandInDevice.await(() -> at("partitions", 1).get("mem_alarm_list").isEmpty() && rows().isEmpty()));
        assertEquals(0, panel.state().get("system").get("mem_alarm").asInt());
    }

    @Test
    public void partitionTwoChosenIsArmedAfterForcingItsOpenZone() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        panel.openZone(1, true); // open in House, which is not armed: not listed
        open();
        // Tapping the second area label selects it; selectedArea is a static field of
        // TaskFragment, read directly in the wait.
        click(R.id.idArea2);
        assertTrue(StandInDevice.await(() -> TaskFragment.selectedArea == 2));
        click(R.id.homeArmPerim);
        // Arming the chosen Garage with its window open leads to FORCE_INS, which lists only that
        // zone; forceInsButt arms partition 2 anyway and returns home.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.FORCE_INS));
        assertEquals(Arrays.asList("Garage window"), rows());
        click(R.id.forceInsButt);
        assertTrue(StandInDevice.await(() -> at("partitions", 2).get("armed").asText().equals("per")
                && TaskFragment.currentScreen == Screen.HOME));
        // Partition 1 must be untouched by arming the chosen partition.
        assertEquals("dis", at("partitions", 1).get("armed").asText());
        assertTrue(StandInDevice.await(() -> shows(R.id.homeArmed, R.string.homeArmedPer)));
    }

    @Test
    public void aZoneIsBypassedAndEnabledAgainAndSoIsARadioDevice() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        open();
        View box = enabledBox(R.id.sys_zones, Screen.ZONES, 2);
        // Zone 2 is bypassable, so a touch sets its enabled flag on the panel to 0.
        touch(box);
        assertTrue(StandInDevice.await(() -> at("zones", 2).get("enabled").asInt() == 0));
        // the page takes the state the panel sent back, and the next touch enables the zone
        assertTrue(StandInDevice.await(() -> main.selectedDevice.enabled == 0));
        touch(main.findViewById(R.id.rlEnabledZone).findViewById(R.id.cbox));
        assertTrue(StandInDevice.await(() -> at("zones", 2).get("enabled").asInt() == 1));
        // Radio device 1 takes the same path through sys_rf_devices; here the panel and the page's
        // selectedDevice are awaited together.
        touch(enabledBox(R.id.sys_rf_devices, Screen.RF_DEVICES, 1));
        assertTrue(StandInDevice.await(() -> at("rf_dev", 1).get("enabled").asInt() == 0 && main.selectedDevice.enabled == 0));
        touch(main.findViewById(R.id.rlEnabledZone).findViewById(R.id.cbox));
        assertTrue(StandInDevice.await(() -> at("rf_dev", 1).get("enabled").asInt() == 1));
    }

    @Test
    public void anOpenZoneThatCannotBeBypassedIsRefused() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        // Zone 1 is not bypassable: arming with it open fails with commandFail and leaves House at
        // "dis".
        panel.openZone(1, true);
        open();
        click(R.id.homeArmPerim);
        assertTrue(StandInDevice.await(() -> StandInDevice.snackbar(main, main.getString(R.string.commandFail))));
        assertEquals("dis", at("partitions", 1).get("armed").asText());
        // Disabling that zone is refused too, with util_command_fail followed by " (zones)", and
        // enabled stays 1.
        touch(enabledBox(R.id.sys_zones, Screen.ZONES, 1));
        assertTrue(StandInDevice.await(() -> StandInDevice.snackbar(main, main.getString(R.string.util_command_fail) + " (zones)")));
        assertEquals(1, at("zones", 1).get("enabled").asInt());
    }

    @Test
    public void aZoneRenamedOnItsDetailIsRenamedInThePanelAndTheList() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        open();
        detail(R.id.sys_zones, Screen.ZONES, 2);
        // StandInDevice.edit writes the new name into the rlZoneName row; the panel's desc must
        // change to it.
        StandInDevice.edit(main, R.id.rlZoneName, "Back window");
        assertTrue(StandInDevice.await(() -> at("zones", 2).get("desc").asText().equals("Back window")));
        main.onBackPressed();
        // Back on ZONES, row 1, the second zone, must contain the new name.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.ZONES && rows().get(1).contains("Back window")));
    }

    @Test
    public void aRadioDevicesSignalTestShowsItsLevel() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        // The signal level of radio device 1 is set to 50 before login; the test expects it to
        // show as signal_test3.
        panel.signal(1, 50);
        open();
        detail(R.id.sys_rf_devices, Screen.RF_DEVICES, 1);
        click(R.id.rlSignalTest);
        assertTrue(StandInDevice.await(() -> shows(R.id.subtvSignalTest, R.string.signal_test3)));
    }

    @Test
    public void aScenarioRunToItsEndIsShownExecutedAndCanBeStartedAgain() throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        // Scenario 1's duration is set to 2. Its status is then expected to go from running (1) to
        // executed (2) and back to idle (0). The result view must be hidden once it is idle.
        panel.duration(1, 2);
        open();
        // cmd_scenarios may not exist yet when HOME is reached, hence the wait before clicking it.
        assertTrue(StandInDevice.await(() -> main.findViewById(R.id.cmd_scenarios) != null));
        click(R.id.cmd_scenarios);
        assertTrue(StandInDevice.await(() -> list().getChildCount() > 0));
        tapRow(0);
        assertTrue(StandInDevice.await(() -> at("scenarios", 1).get("status").asInt() == 2
                && shows(R.id.sce_result_view, R.string.msgExecutedScenario)));
        assertTrue(StandInDevice.await(() -> at("scenarios", 1).get("status").asInt() == 0
                && main.findViewById(R.id.sce_result_view).getVisibility() == View.GONE));
        // A scenario that ran to its end can be started again, setting status 1 once more.
        tapRow(0);
        assertTrue(StandInDevice.await(() -> at("scenarios", 1).get("status").asInt() == 1));
    }
}
