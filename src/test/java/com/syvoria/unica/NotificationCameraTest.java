package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.firebase.messaging.RemoteMessage;
import com.syvoria.common.NetworkUtils;
import com.syvoria.proto.CloudRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.CloudService;
import standin.LoopbackTls;
import standin.VideoCloudServer;
import unicaprot.StandInPanel;

/**
 * An alarm notification's zone opens live view of the camera the panel's video configuration maps it to;
 * a zone with no camera opens the panel, through the cloud's tunnel.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationCameraTest {
    private AccountServer accounts;
    private VideoCloudServer cloud;
    private CloudService alarmCloud;
    private StandInPanel panel;
    private CloudService.Panel known;

    @After
    public void close() throws Exception {
        // The panel is handed to closeAll; a server is stopped only if the test got as far as
        // creating it.
        StandInDevice.closeAll(panel);
        if (cloud != null) cloud.stop();
        if (accounts != null) accounts.stop();
        if (alarmCloud != null) alarmCloud.stop();
    }

    @Test
    public void tappedAlarmOfAMappedZoneOpensLiveViewOfItsCameraPlaying() throws Exception {
        // Zone 3 is the zone the configuration maps to CAMB.
        MainActivity main = tappedAlarm(3, null);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_LIVE));
        // play began on the selected window: the screen lets its sound on
        assertTrue(StandInDevice.await(() -> {
            main.findViewById(R.id.live_sound_portrait).performClick();
            return main.getString(R.string.video_monitor_sound_open).equals(ShadowToast.getTextOfLatestToast());
        }));
    }

    @Test
    public void tappedAlarmOfAZoneWithoutCameraOpensThePanel() throws Exception {
        // Zone 1 has no camera in the mapping, and a push from an unknown panel is tapped first.
        MainActivity main = tappedAlarm(1, "ALM-7777");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
        // The panel is reached through the cloud tunnel, not directly.
        assertEquals(ConnectionMode.DEVICE_CLOUD, TaskFragment.connection.connMode);
        assertEquals("Garage", TaskFragment.deviceData.partitions.get(1).desc);

        // the Images page's video settings: zone 2 ticked for CAMA; leaving the camera list sends the configuration
        assertTrue(StandInDevice.await(() -> TaskFragment.cloudRequester.hasOkAccount()));
        ((ViewPager) main.findViewById(R.id.viewpager2)).setCurrentItem(2);
        main.findViewById(R.id.imageConfig).performClick();
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.ZONE_DEVICE_VIDEO_LIST));
        ListView cameras = main.playbackFragment.getListView();
        // Row 0 of the camera list is CAMA, whose zone list opens in a dialog.
        cameras.performItemClick(null, 0, 0);
        ListView zones = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Row 1 of the zone list is zone 2.
        zones.getAdapter().getView(1, null, zones).findViewById(R.id.chkbox).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's choice take effect before Back leaves the list.
        shadowOf(Looper.getMainLooper()).idle();
        main.onBackPressed();
        // The mapping grows from one entry (zone 3 to CAMB) to two, the new one at index 1.
        assertTrue(StandInDevice.await(() -> known.config.zone_video_mapping_array.size() == 2));
        assertEquals("owner@example.com", known.config.master_video_account);
        assertEquals("CAMA", known.config.zone_video_mapping_array.get(1).video_device_sn);
        assertEquals(2, (int) known.config.zone_video_mapping_array.get(1).zone_id);
    }

    /**
     * A cloud panel whose video configuration maps zone 3 to a camera of the video account: its alarm on the given zone
     * arrives as a push (PushNotificationService, the manifest's messaging service), and the user taps the notification;
     * given an unknown source, a tapped push of that panel, which the phone doesn't hold, and Back, come first.
     */
    private MainActivity tappedAlarm(int zoneIndex, String unknownSource) throws Exception {
        LoopbackTls.trustInThisProcess();
        accounts = new AccountServer();
        cloud = new VideoCloudServer(accounts);
        // two cameras of the account; only the mapped one is online, so only it can play
        cloud.addCamera("owner@example.com", "CAMA", "IPC-C22E", 1).online = false;
        cloud.addCamera("owner@example.com", "CAMB", "IPC-C22E", 1);
        AccountServer.Account account = accounts.addAccount("owner@example.com");
        Application c = RuntimeEnvironment.getApplication();
        alarmCloud = StandInDevice.cloud(c);
        // The cloud panel's video configuration: zone 3 -> CAMB of the account.
        CloudRequest.VideoConfig.ZoneVideoMapping zone = new CloudRequest.VideoConfig.ZoneVideoMapping();
        // This id matches the zone index 3 the first test pushes.
        zone.zone_id = 3;
        zone.zone_type = "zone";
        zone.video_device_sn = "CAMB";
        zone.video_channel_id = 0;
        panel = StandInPanel.startCloudTunnel(1234, "admin", "5678");
        known = StandInDevice.writeCloud(c, alarmCloud, panel, "admin", "5678");
        known.config = new CloudRequest.VideoConfig();
        known.config.master_video_account = "owner@example.com";
        known.config.zone_video_mapping_array = new ArrayList<>();
        known.config.zone_video_mapping_array.add(zone);
        SharedPreferences device = c.getSharedPreferences("device_data_0", Context.MODE_PRIVATE);
        // An earlier session with the panel: opening it asks the cloud for a tunnel, and with it for the
        // panel's video configuration, which the app keeps.
        StandInDevice.start(MainActivity.class, null).homeFragment.getListView().performItemClick(null, 0, 0);
        // Waits until the cached configuration names CAMB, so it was fetched and saved before the
        // session ends.
        assertTrue(StandInDevice.await(() -> device.getString("remote_config_cache", "").contains("CAMB")));
        // Stops the connection thread so it does not keep running into the pushes below.
        if (TaskFragment.connection != null) TaskFragment.connection.stopThread();
        StandInDevice.closeAll();
        // the video account, added since
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putString("keymaster_url", accounts.baseUrl())
                .putString("video_cloud_url", cloud.baseUrl())
                .putString("device_video_accounts_new", "{\"emails\":[{\"email\":\"owner@example.com\",\"accid\":\"" + account.accid + "\"}]}")
                .commit();

        if (unknownSource != null) {
            // the cloud still pushes for a panel the phone was once registered with: the tap tells the cloud to forget
            // the phone, the device list shows the video account's cameras; then Back
            String phone = NetworkUtils.getPseudoUuid(c);
            // The unknown panel lists this phone among its registered phones, so the cloud can be
            // seen to drop it.
            alarmCloud.addPanel(unknownSource, "admin", "0000").registeredPhones.put(phone, phone);
            tappedPush(c, unknownSource, zoneIndex);
            assertTrue(StandInDevice.await(() -> !alarmCloud.isRegistered(unknownSource, phone) && !TaskFragment.cloudRequester.getAllDevices().isEmpty()));
            StandInDevice.closeAll();
        }
        return tappedPush(c, "sys-1", zoneIndex);
    }

    /** The alarm of the panel of the given cloud id on the given zone, pushed, and its notification tapped, on a network. */
    private static MainActivity tappedPush(Application c, String source, int zoneIndex) {
        Map<String, String> data = new HashMap<>();
        data.put("source", source);
        data.put("notification_id", "n-1");
        data.put("intro", "Alarm");
        data.put("body", "Zone " + zoneIndex + " alarm");
        data.put("event_time", "12/12/2026 22:00");
        // The zone index travels as JSON; zoneIndex 3 gives
        // {"zone_info":{"index":3,"type":"zone"}}.
        data.put("custom_data", "{\"zone_info\":{\"index\":" + zoneIndex + ",\"type\":\"zone\"}}");
        // Built and created through Robolectric so onMessageReceived runs on a live service, as
        // for a delivered push.
        Robolectric.buildService(PushNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage("cloud", data, "mysicep_channel_app_alarm"));
        NotificationManager notifications = c.getSystemService(NotificationManager.class);
        // The intent saved in the notification's content intent is what a tap would start.
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        MainActivity main = StandInDevice.start(MainActivity.class, tapped);
        // The activity is started before the network is reported, so its callbacks are registered
        // when onAvailable is called.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(c.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        return main;
    }
}
