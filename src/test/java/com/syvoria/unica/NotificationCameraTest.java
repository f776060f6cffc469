package com.syvoria.unica;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;
import com.syvoria.proto.CloudRequest;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.CloudService;
import standin.LoopbackTls;
import standin.VideoCloudServer;
import unicaprot.ShadowConnect;

/** An alarm notification's zone opens live view of the camera the panel's video configuration maps it to (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class NotificationCameraTest {
    private AccountServer accounts;
    private VideoCloudServer cloud;
    private CloudService alarmCloud;

    @After
    public void close() {
        StandInDevice.closeAll();
        if (cloud != null) cloud.stop();
        if (accounts != null) accounts.stop();
        if (alarmCloud != null) alarmCloud.stop();
    }

    @Test
    public void tappedAlarmOfAMappedZoneOpensLiveViewOfItsCameraPlaying() throws Exception {
        LoopbackTls.trustInThisProcess();
        accounts = new AccountServer();
        cloud = new VideoCloudServer(accounts);
        // two cameras of the account; only the mapped one is online, so only it can play
        cloud.addCamera("owner@example.com", "CAMA", "IPC-C22E", 1).online = false;
        cloud.addCamera("owner@example.com", "CAMB", "IPC-C22E", 1);
        AccountServer.Account account = accounts.addAccount("owner@example.com");
        Application c = RuntimeEnvironment.getApplication();
        // The host binds paho's client to its service, as Android does; the alarm cloud is its stand-in.
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(c, MqttService.class.getName());
        shadowOf(c).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(c, MqttService.class), service.onBind(bind));
        alarmCloud = new CloudService();
        c.getSharedPreferences("device_data_", Context.MODE_PRIVATE).edit().putString("mqtt_server_uri", alarmCloud.brokerUri()).commit();
        // The cloud panel's video configuration: zone 3 -> CAMB of the account.
        CloudRequest.VideoConfig.ZoneVideoMapping zone = new CloudRequest.VideoConfig.ZoneVideoMapping();
        zone.zone_id = 3;
        zone.zone_type = "zone";
        zone.video_device_sn = "CAMB";
        zone.video_channel_id = 0;
        CloudService.Panel panel = alarmCloud.addPanel("sys-1", "anna", "1234");
        panel.config = new CloudRequest.VideoConfig();
        panel.config.master_video_account = "owner@example.com";
        panel.config.zone_video_mapping_array = new ArrayList<>();
        panel.config.zone_video_mapping_array.add(zone);
        try (ServerSocket closed = new ServerSocket(0)) {
            panel.tunnelHost = "127.0.0.1"; // its tunnel is down
            panel.tunnelPort = closed.getLocalPort();
        }
        SharedPreferences device = c.getSharedPreferences("device_data_0", Context.MODE_PRIVATE);
        device.edit()
                .putString(c.getString(R.string.keyDeviceName), "Home")
                .putString(c.getString(R.string.keyModel), "Unica")
                .putString(c.getString(R.string.keyCommunication), "Cloud")
                .putString(c.getString(R.string.keyCloudIdDevice), "sys-1")
                .putString(c.getString(R.string.keyCode), "1234")
                .putInt("userlen", 4).putString("token", ShadowConnect.hex(v3.a_2.b(c).a().substring(0, 12) + "anna1234")).commit();
        // An earlier session with the panel: opening it asks the cloud for a tunnel, and with it for the
        // panel's video configuration, which the app keeps.
        StandInDevice.start(MainActivity.class, null).homeFragment.getListView().performItemClick(null, 0, 0);
        assertTrue(StandInDevice.await(() -> device.getString("remote_config_cache", "").contains("CAMB")));
        if (TaskFragment.connection != null) TaskFragment.connection.stopThread();
        StandInDevice.closeAll();
        // the video account, added since
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putString("keymaster_url", accounts.baseUrl())
                .putString("video_cloud_url", cloud.baseUrl())
                .putString("device_video_accounts_new", "{\"emails\":[{\"email\":\"owner@example.com\",\"accid\":\"" + account.accid + "\"}]}")
                .commit();

        // the panel's alarm on zone 3 arrives as a push; the user taps its notification
        Map<String, String> data = new HashMap<>();
        data.put("source", "sys-1");
        data.put("notification_id", "n-1");
        data.put("intro", "Alarm");
        data.put("body", "Zone 3 alarm");
        data.put("event_time", "12/12/2026 22:00");
        data.put("custom_data", "{\"zone_info\":{\"index\":3,\"type\":\"zone\"}}");
        Robolectric.buildService(PushNotificationService.class).create().get()
                .onMessageReceived(new RemoteMessage("cloud", data, "mysicep_channel_app_alarm"));
        NotificationManager notifications = c.getSystemService(NotificationManager.class);
        Intent tapped = shadowOf(shadowOf(notifications).getNotification(0).contentIntent).getSavedIntent();
        MainActivity main = StandInDevice.start(MainActivity.class, tapped);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(c.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_LIVE));
        // play began on the selected window: the screen lets its sound on
        assertTrue(StandInDevice.await(() -> {
            main.findViewById(R.id.live_sound_portrait).performClick();
            return main.getString(R.string.video_monitor_sound_open).equals(ShadowToast.getTextOfLatestToast());
        }));
    }
}
