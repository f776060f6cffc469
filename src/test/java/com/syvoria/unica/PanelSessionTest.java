/*
 * Covers a panel session from the device list to disconnection. It tests login with the right and
 * the wrong password, and arming from home with the result read back into TaskFragment.deviceData.
 * It also tests PrefetchInputStream's read-ahead limit and the alarm that closes the connection
 * once the app sits in the background. Every test except the stream one logs in through open,
 * which sets the panel field that close shuts down after each test.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.SequenceInputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystem;

import unicaprot.StandInPanel;

/** The panel session from the device list, against the stand-in panel. */
@RunWith(RobolectricTestRunner.class)
public class PanelSessionTest {
    private StandInPanel panel;

    /** The device list's row of a stand-in panel (user admin, password 5678) stored with the given password, tapped. */
    private MainActivity open(String password) throws Exception {
        // The panel always expects admin and 5678; only the password stored for the device varies,
        // so open("0000") is refused.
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
        // deviceData is read straight after login; partitions is zero-based, so get(1) is the
        // second partition, Garage.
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
        // homeArmAll must set the first partition to "tot" on the panel, on screen and in
        // deviceData.
        assertTrue(StandInDevice.await(() -> panel.state().get("partitions").get(0).get("armed").asText().equals("tot")));
        String armed = main.getString(R.string.homeArmedTot);
        assertTrue(StandInDevice.await(() -> armed.equals(((TextView) main.findViewById(R.id.homeArmed)).getText().toString())));
        assertEquals("tot", TaskFragment.deviceData.partitions.get(0).armed);
    }

    /** A burst from the panel longer than the read-ahead queue (80000 bytes) waits for the reader, which gets it whole. */
    @Test
    public void aBurstLongerThanTheReadAheadQueueReachesTheReaderWhole() throws Exception {
        // Nothing is ever written to link, and it is not closed before in, so the stream never
        // ends and the prefetcher blocks on it after the 100000 zero bytes.
        PipedOutputStream link = new PipedOutputStream(); // the link stays open after the burst
        PrefetchInputStream in = new PrefetchInputStream(new SequenceInputStream(new ByteArrayInputStream(new byte[100000]), new PipedInputStream(link)));
        assertTrue(StandInDevice.await(() -> in.buffer.size() == 80000)); // full before the reader starts
        byte[] chunk = new byte[4096];
        int got = 0;
        // Reads 4096-byte chunks until all 100000 bytes arrive or 10 s pass; Math.max turns a -1
        // from read into 0 so the count stays right. 100000 bytes take at least 25 reads.
        for (long end = System.currentTimeMillis() + 10000; got < 100000 && System.currentTimeMillis() < end; ) {
            got += Math.max(0, in.read(chunk, 0, chunk.length));
        }
        assertEquals(100000, got);
        in.close();
    }

    @Test
    public void leftInTheBackgroundTheAppClosesThePanelConnection() throws Exception {
        // Android creates the manifest's providers with the process; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.syvoria.unica.androidx-startup");
        MainActivity main = open("5678");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        ActivityController<?> activity = StandInDevice.controller(main);
        ShadowAlarmManager alarms = shadowOf(main.getSystemService(AlarmManager.class));
        activity.pause().stop(); // the home button
        assertTrue(StandInDevice.await(() -> alarms.peekNextScheduledAlarm() != null));
        // Measured against Robolectric's clock, the alarm must be due more than 15 and at most 20
        // seconds ahead.
        long ahead = alarms.peekNextScheduledAlarm().getTriggerAtMs() - ShadowSystem.currentTimeMillis();
        assertTrue(ahead > 15000 && ahead <= 20000);
        activity.restart().resume(); // back before the alarm
        // Coming back cancels the pending alarm, so stopping again must schedule a new one.
        assertTrue(StandInDevice.await(() -> alarms.peekNextScheduledAlarm() == null));
        activity.pause().stop();
        assertTrue(StandInDevice.await(() -> alarms.peekNextScheduledAlarm() != null));
        // The alarm is fired by hand rather than by letting time pass; the activity must then
        // finish and the connection drop to isNotConnected.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        assertTrue(StandInDevice.await(main::isFinishing));
        assertTrue(StandInDevice.await(() -> main.connectionManager.getConnectionStatus() == ConnectionState.isNotConnected));
    }
}
