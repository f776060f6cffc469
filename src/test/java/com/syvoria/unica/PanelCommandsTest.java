package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unicaprot.StandInPanel;

/** The commands page of the home screen (issue 9): outputs, scenarios, event programs, motors, smoke generators. */
@RunWith(RobolectricTestRunner.class)
public class PanelCommandsTest {
    private StandInPanel panel;
    private MainActivity main;

    /** The home screen of the stand-in panel, then the commands page's entry with the given id tapped. */
    private ListView openList(int entry) throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        main = StandInDevice.open(panel, "admin", "5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME && main.findViewById(entry) != null));
        main.findViewById(entry).performClick();
        ListFragment list = (ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(StandInDevice.await(() -> list.getListView().getChildCount() > 0));
        return list.getListView();
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    @After
    public void close() throws Exception {
        StandInDevice.closeAll();
        if (TaskFragment.connection != null) TaskFragment.connection.stopThread();
        if (panel != null) panel.close();
    }

    @Test
    public void outputSwitchesOnAndOffAndTheListShowsIt() throws Exception {
        ListView list = openList(R.id.cmd_outputs);
        tap(list, 0);
        assertTrue(StandInDevice.await(() -> panel.state().get("outputs").get(0).get("status").asInt() == 1));
        assertTrue(StandInDevice.await(() -> lamp(list, 0) == R.drawable.ic_lampa_accesa));
        tap(list, 0);
        assertTrue(StandInDevice.await(() -> panel.state().get("outputs").get(0).get("status").asInt() == 0));
        assertTrue(StandInDevice.await(() -> lamp(list, 0) == R.drawable.ic_lampa_spenta));
    }

    private static int lamp(ListView list, int position) {
        View row = list.getChildAt(position);
        return row == null ? 0 : shadowOf(((ImageView) row.findViewById(R.id.out_image_view)).getDrawable()).getCreatedFromResId();
    }
}
