package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unicaprot.StandInPanel;

/** The panel session through the MVSNet tunnel: a "Tunnel" device as the MVSNet device list leaves it. */
@RunWith(RobolectricTestRunner.class)
public class TunnelSessionTest {
    private StandInPanel panel;

    @After
    public void close() throws Exception {
        // Runs after every test, so the panel a test started is closed even when an assertion
        // fails first.
        StandInDevice.closeAll(panel);
    }

    /** The device list of the given MVSNet account, its tunnel device's row tapped. */
    private MainActivity open(String uid) throws Exception {
        // The first argument is the tunnel's account; open("user-1") matches it, so only
        // anAccountTheTunnelDoesNotKnowIsRefused is turned away.
        panel = StandInPanel.startTunnel("user-1", "sensale-1", "Stand-in panel", 1234, "admin", "5678");
        Context c = RuntimeEnvironment.getApplication();
        // the device editor's user and password (token), on the MVSNet account's device (model Unknown, code "X-Y")
        StandInDevice.write(c, panel, "admin", "5678");
        // Slot 0 holds the tunnel device as the device list leaves it. Its code is "0-" plus the
        // panel code, so 1234 gives "0-1234".
        c.getSharedPreferences("device_data_0", Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.keyModel), "Unknown").putString(c.getString(R.string.keyCommunication), "Tunnel")
                .putString(c.getString(R.string.keyCode), "0-" + panel.code).putString("device_id", panel.deviceId).commit();
        MainActivity main = deviceList(uid);
        // Row 0 is the only row, since deviceList has already waited for a count of exactly 1.
        main.homeFragment.getListView().performItemClick(null, 0, 0);
        return main;
    }

    /** MainActivity with the given MVSNet account, once the account's list query has ended and the list shows one device. */
    private MainActivity deviceList(String uid) throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // The account itself lives in "device_data_" with no slot number, and ipco points at the
        // panel's host and port.
        c.getSharedPreferences("device_data_", Context.MODE_PRIVATE).edit().putString("ipco", panel.host() + ":" + panel.port())
                .putString("uid", uid).putString("mvsNetSid", "").commit();
        MainActivity main = StandInDevice.start(MainActivity.class, null);
        assertTrue(StandInDevice.await(() -> main.homeFragment != null && main.homeFragment.getView() != null
                && main.homeFragment.getListView().getCount() == 1));
        return main;
    }

    @Test
    public void tunnelConnectBringsThePanelStateHome() throws Exception {
        open("user-1"); // the stand-in tunnel's account (StandInPanel.uid)
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        assertEquals(ConnectionMode.DEVICE_MVSNET, TaskFragment.connection.connMode);
        assertEquals(2, TaskFragment.deviceData.partitions.size());
        assertEquals("Garage", TaskFragment.deviceData.partitions.get(1).desc);
    }

    @Test
    public void anAccountTheTunnelDoesNotKnowIsRefused() throws Exception {
        MainActivity main = open("someone-else");
        StandInDevice.assertAccessDenied(main);
    }

    @Test
    public void theAccountsPanelNotYetStoredIsAddedAndKept() throws Exception {
        panel = StandInPanel.startTunnel("user-2", "sensale-7", "Holiday home", 4321, "admin", "5678");
        // No slot is written here, so the first run's row can only come from the query's answer.
        // The second run shows the app kept it.
        for (int run = 0; run < 2; run++) { // the query's answer, then again after a restart
            ListView list = deviceList("user-2").homeFragment.getListView();
            String row = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.secondLine)).getText().toString();
            assertTrue(row, row.contains("Holiday home") && row.contains("0-4321"));
            // Only the activity is closed between runs, and the same panel serves both; close()
            // passes the panel afterwards.
            StandInDevice.closeAll();
        }
    }
}
