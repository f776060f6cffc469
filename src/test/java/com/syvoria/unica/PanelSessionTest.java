package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unicaprot.StandInPanel;

/** The panel session from the device list, against the stand-in panel (issues 8 and 9). */
@RunWith(RobolectricTestRunner.class)
public class PanelSessionTest {
    private StandInPanel panel;

    /** The device list's row of a stand-in panel (user admin, password 5678) stored with the given password, tapped. */
    private MainActivity open(String password) throws Exception {
        panel = StandInPanel.start(1234, "admin", "5678");
        return StandInDevice.open(panel, "admin", password);
    }

    @After
    public void close() throws Exception {
        StandInDevice.closeAll(panel);
    }

    @Test
    public void rightCredentialsBringThePanelStateHome() throws Exception {
        MainActivity main = open("5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        assertEquals(ConnectionState.isConnected, main.connectionManager.getConnectionStatus());
        assertEquals("UN15167", TaskFragment.deviceData.model);
        assertEquals(2, TaskFragment.deviceData.partitions.size());
        assertEquals("Garage", TaskFragment.deviceData.partitions.get(1).desc);
    }

    @Test
    public void wrongPasswordIsRefusedAsAccessDenied() throws Exception {
        MainActivity main = open("0000");
        StandInDevice.assertAccessDenied(main);
    }

    @Test
    public void armingFromHomeArmsThePanelAndShowsIt() throws Exception {
        MainActivity main = open("5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        main.findViewById(R.id.homeArmAll).performClick();
        assertTrue(StandInDevice.await(() -> panel.state().get("partitions").get(0).get("armed").asText().equals("tot")));
        String armed = main.getString(R.string.homeArmedTot);
        assertTrue(StandInDevice.await(() -> armed.equals(((TextView) main.findViewById(R.id.homeArmed)).getText().toString())));
        assertEquals("tot", TaskFragment.deviceData.partitions.get(0).armed);
    }
}
