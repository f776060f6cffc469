/*
 * Checks that the Application Robolectric creates is an AppController, and that it is the instance
 * getInstance returns. It also checks that two notification channels exist by id: the alarm
 * channel is named from resources, and its sound URI ends in the raw resource's number.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControllerTest {

    @Test
    public void theApplicationStartsWithItsNotificationChannels() {
        AppController app = (AppController) RuntimeEnvironment.getApplication();
        // By the time the test runs, the singleton holds the very object the runtime built.
        assertSame(app, AppController.getInstance());

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel("mysicep_channel_app"));
        NotificationChannel alarm = notifications.getNotificationChannel("mysicep_channel_app_alarm");
        assertEquals(app.getString(R.string.notif_alarm_channel), alarm.getName().toString());
        // The alarm channel rings the app's own siren, the raw resource the code names by its number.
        Uri sound = alarm.getSound();
        // Integer.parseInt throws if the last segment is a resource name rather than a number, so
        // this also checks the URI's form.
        assertEquals(R.raw.sirena, Integer.parseInt(sound.getLastPathSegment()));
    }
}
