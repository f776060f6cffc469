/*
 * Runs the soft-AP configuration call under Robolectric against devices registered with
 * ShadowINetSDK, and checks the result in two places: the reply posted to the caller's Handler and
 * the state the shadow device keeps. Each test registers its device first, then starts the
 * configuration, then pumps the paused main looper until the first reply arrives.
 */
package com.lorreno.opensdk.softap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.CFG_NETAPP_WLAN;
import com.company.NetSDK.ShadowINetSDK;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_SoftAPConfigTest {

    @Test
    public void softApConfigPutsTheDeviceOnTheNetworkGiven() throws Exception {
        ShadowINetSDK.Device camera = new ShadowINetSDK.Device("CAM1", "192.168.1.108", "secret",
                new ShadowINetSDK.Wifi("home", 5, 3, -40));
        ShadowINetSDK.setDevices(camera);
        List<Message> replies = new ArrayList<>();
        // Message.obtain(m) copies each reply because the looper recycles a message once its
        // dispatch returns; add returns true, so the handler treats every message as handled.
        Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));

        LCOpenSDK_SoftAPConfig.startSoftAPConfig("home", "wifi-key", 12, "192.168.1.108", "", true, handler, 5000);
        // Polls for at most 500 rounds of 10 ms, about five seconds, idling the main looper each
        // round so that posted replies reach the callback; if none came, replies.get(0) below
        // throws.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(LCOpenSDK_SoftAPConfig.MSG_WHAT, replies.get(0).what);
        assertEquals("home", camera.joinedSsid);
    }

    @Test
    public void aWpaKeyLongerThan32BytesReachesTheWlanConfigOfADeviceWithoutSc() throws Exception {
        ShadowINetSDK.Device camera = new ShadowINetSDK.Device("CAM1", "192.168.1.108", "secret");
        // The test later parses this entry with Gson as CFG_NETAPP_WLAN, so it is given four empty
        // key slots and two DNS entries to fill.
        camera.configs.put("WLan", "{\"stuWlanInfo\":[{\"szKeys\":[[],[],[],[]],\"stuNetwork\":{\"szDnsServers\":[[],[]]}}]}");
        ShadowINetSDK.setDevices(camera);
        List<Message> replies = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));
        String key = "a-wpa-passphrase-of-forty-bytes-in-all!!";

        LCOpenSDK_SoftAPConfig.startSoftAPConfig("home", key, 3, "192.168.1.108", "secret", false, handler, 5000);
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, replies.get(0).arg1);
        byte[] keys = new Gson().fromJson(camera.configs.get("WLan"), CFG_NETAPP_WLAN.class).stuWlanInfo[0].szKeys[0];
        // Only the first key.length() bytes are compared; this key is 40 ASCII characters, so that
        // is 40 bytes, more than 32.
        assertArrayEquals(key.getBytes(), Arrays.copyOf(keys, key.length()));
    }
}
