/*
 * Drives the commands page of the home screen from a logged-in session. Each test calls openList,
 * which logs in, taps one entry of the commands page and returns its list. The test then acts on
 * the list's rows and checks both sides: the panel's JSON state, read through panel.state(), and
 * what the app shows. Every check that depends on an answer is wrapped in StandInDevice.await,
 * because the app and the panel reply asynchronously and a plain assert would race them. openList
 * sets the panel and main fields, which item, text and assertDone read, so those helpers only work
 * after it has run.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.fasterxml.jackson.databind.JsonNode;
import com.syvoria.common.TimeoutProgressDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unicaprot.StandInPanel;

/**
 * The commands page of the home screen against the stand-in panel: outputs, scenarios, event programs, motors
 * and smoke generators, each reached through the page's own entry.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelCommandsTest {
    private StandInPanel panel;
    private MainActivity main;

    /** The home screen of the stand-in panel, then the commands page's entry with the given id tapped: its list. */
    private ListView openList(int entry) throws Exception {
        // The same user and password go to the panel and to the stored device, so the login
        // succeeds.
        panel = StandInPanel.start(1234, "admin", "5678");
        main = StandInDevice.open(panel, "admin", "5678");
        // The commands page is built only after login, so clicking before this wait would call
        // performClick on the null that findViewById returns.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME && main.findViewById(entry) != null));
        main.findViewById(entry).performClick();
        // The tap is expected to leave a ListFragment in fragment_container; the cast throws
        // ClassCastException otherwise.
        ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Rows arrive after the panel answers, so the list is returned only once a child is laid
        // out; tap relies on getChildAt returning a row.
        assertTrue(StandInDevice.await(() -> list.getListView().getChildCount() > 0));
        return list.getListView();
    }

    /**
     * Clicks the laid-out child at position, which matches the adapter position only while the
     * list is scrolled to the top; the id argument is always 0.
     */
    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /**
     * Works only for the framework android.app.AlertDialog; the quick button on home opens an
     * androidx dialog, which this cast would reject.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Positions are zero-based, so item("outputs", 0) is the first output, unlike
     * PanelHomeTest.at, which takes one-based indexes.
     */
    private JsonNode item(String key, int position) {
        return panel.state().get(key).get(position);
    }

    /** The panel logged the action, and its answer ended the app's wait. */
    private void assertDone(String action) throws Exception {
        // Polls until the last history entry's event equals action, e.g. "motors 1 open"; an empty
        // history, or a different event logged last, keeps the wait going.
        assertTrue(StandInDevice.await(() -> {
            JsonNode history = panel.state().get("history");
            return history.size() > 0 && history.get(history.size() - 1).get("event").asText().equals(action);
        }));
        // The app waits behind a TimeoutProgressDialog, and the second wait requires that dialog
        // to be dismissed once the answer arrives.
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeoutProgressDialog);
        assertTrue(StandInDevice.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    private String text(int id) {
        View view = main.findViewById(id);
        // An absent view yields "" instead of failing, so await conditions can poll before the
        // view exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    /**
     * Reads the resource id that Robolectric records for the drawable in out_image_view; a row
     * that is not laid out gives 0, so the await keeps polling.
     */
    private static int lamp(ListView list, int position) {
        View row = list.getChildAt(position);
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.out_image_view)).getDrawable()).getCreatedFromResId();
    }

    @After
    public void close() throws Exception {
        // Runs after every test, whether it passed or failed, handing the panel to
        // StandInDevice.closeAll.
        StandInDevice.closeAll(panel);
    }

    /**
     * Each tap toggles output 0: first to status 1 and ic_lampa_accesa, then back to 0 and
     * ic_lampa_spenta. The panel is checked before the lamp, so the lamp must show the state the
     * panel holds.
     */
    @Test
    public void outputSwitchesOnAndOffAndTheListShowsIt() throws Exception {
        ListView list = openList(R.id.cmd_outputs);
        tap(list, 0);
        assertTrue(StandInDevice.await(() -> item("outputs", 0).get("status").asInt() == 1));
        assertTrue(StandInDevice.await(() -> lamp(list, 0) == R.drawable.ic_lampa_accesa));
        tap(list, 0);
        assertTrue(StandInDevice.await(() -> item("outputs", 0).get("status").asInt() == 0));
        assertTrue(StandInDevice.await(() -> lamp(list, 0) == R.drawable.ic_lampa_spenta));
    }

    /** The panel refuses a disabled output: the user reads the app's access-denied message, the output stays off. */
    @Test
    public void refusedOutputShowsAccessDenied() throws Exception {
        ListView list = openList(R.id.cmd_outputs);
        tap(list, 1);
        String denied = main.getString(R.string.comAccessDenied);
        assertTrue(StandInDevice.await(() -> StandInDevice.snackbar(main, denied)));
        // Checked without waiting, once the refusal has been shown: the panel still holds status 0
        // and the lamp is still off.
        assertEquals(0, item("outputs", 1).get("status").asInt());
        assertEquals(R.drawable.ic_lampa_spenta, lamp(list, 1));
    }

    /** With the link to the panel lost, a tap on a row tells the user so and sends nothing. */
    @Test
    public void tapWithoutConnectionSaysSo() throws Exception {
        ListView list = openList(R.id.cmd_outputs);
        // The app must notice the loss before the tap, which is why the next line waits for a
        // status other than isConnected.
        panel.close();
        assertTrue(StandInDevice.await(() -> main.connectionManager.getConnectionStatus() != ConnectionState.isConnected));
        // Clears earlier toasts, so getTextOfLatestToast can only return the toast raised by the
        // tap.
        ShadowToast.reset();
        tap(list, 0);
        assertEquals(main.getString(R.string.comConnAbsent), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Scenario 0 goes to status 1 on the first tap. While it runs, the count must match 0:[23] and
     * a digit, e.g. 0:27; 0:45 would fail. A second tap asks for confirmation, after which the
     * panel reports status 3 and the name "Night" is shown again.
     */
    @Test
    public void scenarioStartsAndIsAbortedAfterConfirming() throws Exception {
        ListView list = openList(R.id.cmd_scenarios);
        tap(list, 0);
        assertTrue(StandInDevice.await(() -> item("scenarios", 0).get("status").asInt() == 1));
        String running = main.getString(R.string.msgRunningScenario);
        assertTrue(StandInDevice.await(() -> running.equals(text(R.id.sce_text_view))));
        assertTrue(StandInDevice.await(() -> text(R.id.sce_count_text_view).matches("0:[23]\\d")));
        tap(list, 0);
        confirm();
        assertTrue(StandInDevice.await(() -> item("scenarios", 0).get("status").asInt() == 3));
        String cancelled = main.getString(R.string.msgCancelledScenario);
        assertTrue(StandInDevice.await(() -> cancelled.equals(text(R.id.sce_result_view))));
        assertEquals("Night", text(R.id.sce_text_view));
    }

    /** A scenario bookmarked with its alert flag on its list gets a button on home that starts it once confirmed. */
    @Test
    public void bookmarkedScenarioStartsFromHome() throws Exception {
        ListView list = openList(R.id.cmd_scenarios);
        // Both buttons on the first row are pressed, the bookmark then the alert flag, before
        // going back to home.
        list.getChildAt(0).findViewById(R.id.btn_sce_prefer).performClick();
        list.getChildAt(0).findViewById(R.id.btn_sce_alert_prefer).performClick();
        main.onBackPressed();
        // Exactly one child is required, so a missing or duplicated quick button fails the wait.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME && main.findViewById(R.id.scenarios_bar) != null
                && ((ViewGroup) main.findViewById(R.id.scenarios_bar)).getChildCount() == 1));
        TextView quick = (TextView) ((ViewGroup) main.findViewById(R.id.scenarios_bar)).getChildAt(0);
        assertEquals("Night", quick.getText().toString());
        // The quick button opens an androidx AlertDialog, not the framework one that confirm()
        // casts to, so its positive button is pressed here directly.
        quick.performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(StandInDevice.await(() -> item("scenarios", 0).get("status").asInt() == 1));
    }

    @Test
    public void eventProgramStarts() throws Exception {
        // The first event program starts without a confirmation and is logged by the panel as
        // "prog_events 1 start".
        tap(openList(R.id.cmd_eve_prog), 0);
        assertDone("prog_events 1 start");
    }

    @Test
    public void motorRowOpensItsButtonsAndMovesTheMotor() throws Exception {
        ListView list = openList(R.id.cmd_motors);
        // A tap on the row only reveals motor_buttons_ll; the command is sent by the open button
        // inside it.
        tap(list, 0);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.motor_buttons_ll).getVisibility());
        row.findViewById(R.id.mot_butt_open).performClick();
        assertDone("motors 1 open");
    }

    @Test
    public void smokeGeneratorStartsAfterConfirming() throws Exception {
        // The smoke generator sends nothing until the confirmation dialog is accepted.
        tap(openList(R.id.cmd_smoke), 0);
        confirm();
        assertDone("smoke_dev 1 start");
    }
}
