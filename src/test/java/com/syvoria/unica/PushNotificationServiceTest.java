/*
 * Drives the push service the way the messaging library would. A data message goes in, and the
 * test checks four things: the notification the service posts, the intent that notification opens,
 * the local broadcast that tells the open screen, and the flag a new token leaves in the
 * preferences. The receiver is registered before the message arrives so it can catch the
 * broadcast. The main looper is run before the broadcasts are counted.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationServiceTest {

    @Test
    public void aPushMessagePostsTheNotificationThatOpensMainActivityAndTellsTheScreen() {
        Context app = RuntimeEnvironment.getApplication();
        List<Intent> broadcasts = new ArrayList<>();
        // Collects every local broadcast of the new-notification action. The list stays empty
        // until the main looper runs.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.syvoria.unica.intent.action.NEW_NOTIFICATION_BROADCAST"));

        Map<String, String> data = new HashMap<>();
        data.put("source", "panel-7");
        data.put("notification_id", "n-42");
        data.put("intro", "Alarm");
        data.put("body", "Zone 3 open");
        data.put("event_time", "2026-12-12 22:00");
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        // The third argument is the channel id that the posted notification is expected to carry.
        service.onMessageReceived(new RemoteMessage("cloud", data, "mysicep_channel_app_alarm"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric keys posted notifications by tag and id, so this reads the one posted under
        // id 0 with no tag.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("mysicep_channel_app_alarm", posted.getChannelId());
        assertEquals("Alarm", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Zone 3 open", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("panel-7", opens.getStringExtra("source"));
        assertEquals("n-42", opens.getStringExtra("notification_id"));
        // The default here is 0, so a missing extra fails the check just as a wrong value would.
        assertEquals(1, opens.getIntExtra("new_arrive", 0));

        // LocalBroadcastManager hands broadcasts to receivers from a main-thread handler, so none
        // is delivered until the looper is idled.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.size());
        assertEquals("n-42", broadcasts.get(0).getStringExtra("notification_id"));

        service.onNewToken("token-1");
        // Mode 0 is MODE_PRIVATE. The flag defaults to false, so the assertion needs onNewToken to
        // have written it.
        assertTrue(app.getSharedPreferences("device_data_", 0).getBoolean("new_app_fcm_token", false));
    }
}
