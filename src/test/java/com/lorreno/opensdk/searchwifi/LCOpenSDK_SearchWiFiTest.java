/*
 * Runs the soft-AP Wi-Fi list query against devices in ShadowINetSDK's table and checks the
 * message posted back: its what code and, on success, the SSIDs in its obj list. Each test fills
 * the table first. query then makes the call with a main-looper handler and pumps that looper
 * until a reply arrives.
 */
package com.lorreno.opensdk.searchwifi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.company.NetSDK.ShadowINetSDK;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_SearchWiFiTest {

    private static final String IP = "192.168.1.108";

    /** Runs a Wi-Fi list query of the device at IP and returns the message it sends back. */
    private static Message query(String password) throws InterruptedException {
        List<Message> replies = new ArrayList<>();
        // Copies each message with Message.obtain, because the looper recycles the original after
        // dispatch.
        Handler handler = new Handler(Looper.getMainLooper(), m -> replies.add(Message.obtain(m)));
        LCOpenSDK_SearchWiFi.getSoftApWifiList(IP, password, handler);
        // Runs up to 500 rounds of 10 ms, about five seconds, idling the paused main looper each
        // round so the posted reply is handled. If no reply comes, get(0) throws and the test
        // fails.
        for (int i = 0; i < 500 && replies.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(0);
    }

    private static List<String> ssids(Message reply) {
        List<String> ssids = new ArrayList<>();
        // obj must be a list of WlanInfo; any other element type makes the cast throw.
        for (Object wlan : (List<?>) reply.obj) {
            ssids.add(((WlanInfo) wlan).getWlanSSID());
        }
        return ssids;
    }

    @Test
    public void listsTheNetworksTheDeviceSees() throws Exception {
        // The middle network has an empty SSID. The expected list leaves it out and keeps home
        // before office.
        ShadowINetSDK.setDevices(new ShadowINetSDK.Device("CAM1", IP, "secret",
                new ShadowINetSDK.Wifi("home", 5, 3, -40), new ShadowINetSDK.Wifi("", 0, 0, -90),
                new ShadowINetSDK.Wifi("office", 5, 3, -70)));
        Message reply = query("secret");
        assertEquals(LCOpenSDK_SearchWiFi.HMC_SUCCESS, reply.what);
        assertEquals(List.of("home", "office"), ssids(reply));
    }

    @Test
    public void listsTheAccessPointsOfADeviceThatScansForThem() throws Exception {
        ShadowINetSDK.Device camera = new ShadowINetSDK.Device("CAM1", IP, "secret",
                new ShadowINetSDK.Wifi("home", 5, 3, -40), new ShadowINetSDK.Wifi("office", 5, 3, -70));
        // Same networks, with wlanScanAndConfig set to 2; both must still be listed.
        camera.wlanScanAndConfig = 2;
        ShadowINetSDK.setDevices(camera);
        Message reply = query("secret");
        assertEquals(LCOpenSDK_SearchWiFi.HMC_SUCCESS, reply.what);
        assertEquals(List.of("home", "office"), ssids(reply));
    }

    @Test
    public void wrongPasswordIsReportedAsLoginFailure() throws Exception {
        ShadowINetSDK.setDevices(new ShadowINetSDK.Device("CAM1", IP, "secret", new ShadowINetSDK.Wifi("home", 5, 3, -40)));
        // A wrong password yields HMC_BATCH_MIDDLE_RESULT as the what code, not HMC_SUCCESS.
        assertEquals(LCOpenSDK_SearchWiFi.HMC_BATCH_MIDDLE_RESULT, query("wrong").what);
    }
}
