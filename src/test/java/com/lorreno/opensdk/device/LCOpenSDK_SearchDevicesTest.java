/*
 * Checks that a device search filtered by serial reports the matching device's details. Two
 * devices go into ShadowINetSDK's table, and the search runs for CAM2 with a callback. The test
 * waits up to five seconds for the first report, stops the search, then checks serial, IP, MAC,
 * port and status.
 */
package com.lorreno.opensdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.company.NetSDK.ShadowINetSDK;
import com.lorreno.opensdk.media.DeviceInitInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_SearchDevicesTest {

    @Test
    public void searchReportsTheDeviceWithTheSerialAskedFor() throws Exception {
        ShadowINetSDK.Device camera = new ShadowINetSDK.Device("CAM2", "192.168.1.21", "pw");
        camera.mac = "aa:bb:cc:00:00:02";
        camera.initStatus = 0b0110;
        // CAM1 comes first, so a search that also reported it could leave the wrong device in
        // seen.
        ShadowINetSDK.setDevices(new ShadowINetSDK.Device("CAM1", "192.168.1.20", "pw"), camera);
        DeviceInitInfo[] seen = new DeviceInitInfo[1];
        CountDownLatch found = new CountDownLatch(1);

        LCOpenSDK_SearchDevices search = LCOpenSDK_SearchDevices.getInstance();
        search.startSearchDevices(RuntimeEnvironment.getApplication(), "CAM2", 10000, (sn, info) -> {
            seen[0] = info;
            found.countDown();
        });
        assertTrue(found.await(5, TimeUnit.SECONDS));
        search.stopSearchDevices();

        assertEquals("CAM2", seen[0].mSerialNo);
        assertEquals("192.168.1.21", seen[0].mIp);
        assertEquals("aa:bb:cc:00:00:02", seen[0].mMac);
        // No port is set on either device, yet the report is expected to carry 37777.
        assertEquals(37777, seen[0].mPort);
        // mStatus 2 is expected from the device's initStatus of 0b0110.
        assertEquals(2, seen[0].mStatus);
    }
}
