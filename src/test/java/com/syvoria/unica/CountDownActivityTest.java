/*
 * Opens CountDownActivity twice against an OnDemandServer that holds two events. Each opening uses
 * an intent naming the event, the server's local port, a code, the source cloud id and the alarm
 * text. The test checks that the counter starts from the event's 60 seconds. It checks that the
 * panic button sends go, recorded as decided by the first name in TaskFragment.eventList, and that
 * cancel marks the other event cancelled. Each action is first confirmed by the label below the
 * counter.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.OnDemandServer;

@RunWith(RobolectricTestRunner.class)
public class CountDownActivityTest {

    @Test
    public void goAndCancelReachTheOnDemandServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The panel the alarm comes from, as MainActivity loads it: its cloud id in slot 0, its user in the list.
        app.getSharedPreferences("device_data_0", 0).edit().putString(app.getString(R.string.keyCloudIdDevice), "panel-7").commit();
        // eventList is static, so the name the server records as the decider is set before any
        // activity opens.
        TaskFragment.eventList = new ArrayList<>(Collections.singletonList("anna"));
        OnDemandServer server = new OnDemandServer();
        try {
            // Each event starts in the opposite state to the one the test then sends, so a changed
            // stateOf shows the request reached the server.
            server.addEvent("ev1", 60, "cancel");
            server.addEvent("ev2", 60, "go");

            CountDownActivity alarm = open(server, "ev1");
            TextView counter = alarm.findViewById(R.id.labelCounter);
            assertTrue(StandInDevice.await(() -> counter.getText().length() > 0));
            // 60 seconds shows as 1:00, or as 59 to 50 once time has passed; the counter text is
            // the failure message.
            assertTrue(counter.getText().toString(), counter.getText().toString().matches("1:00|5\\d"));
            alarm.findViewById(R.id.btnPanico).performClick();
            assertTrue(StandInDevice.await(() -> app.getString(R.string.patrol_sent).equals(label(alarm))));
            assertEquals("go", server.stateOf("ev1"));
            assertEquals("anna", server.decidedBy("ev1"));

            CountDownActivity other = open(server, "ev2");
            other.findViewById(R.id.btnCancel).performClick();
            assertTrue(StandInDevice.await(() -> app.getString(R.string.alarm_ignored).equals(label(other))));
            assertEquals("cancelled", server.stateOf("ev2"));
        } finally {
            StandInDevice.closeAll();
            server.stop();
        }
    }

    /**
     * The port goes in as a string extra, next to the local address, the code and the source id
     * seeded in slot 0.
     */
    private static CountDownActivity open(OnDemandServer server, String eventId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CountDownActivity.class)
                .putExtra("eventId", eventId).putExtra("ip", "127.0.0.1").putExtra("port", Integer.toString(server.port()))
                .putExtra("perCode", "1234").putExtra("source", "panel-7").putExtra("body", "Alarm in zone 3");
        return StandInDevice.start(CountDownActivity.class, intent);
    }

    /**
     * The label under the counter is where the activity reports the server's answer.
     */
    private static String label(CountDownActivity activity) {
        return ((TextView) activity.findViewById(R.id.labelBelowCounter)).getText().toString();
    }
}
