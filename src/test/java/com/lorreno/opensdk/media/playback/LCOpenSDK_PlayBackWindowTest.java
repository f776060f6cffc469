package com.lorreno.opensdk.media.playback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.media.DeviceInfo;
import com.lorreno.opensdk.media.LCOpenSDK_ParamDeviceRecord;
import com.lorreno.opensdk.media.cloud.listener.LCOpenSDK_PlayBackListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Playback of a device's SD-card record: PlayDevProxy's play task fetches the record's address and
 * starts the player, and the player's start comes back as the app listener's onPlayBegin.
 */
@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_PlayBackWindowTest {

    @Test
    public void deviceRecordPlaysAndReportsPlayBegin() {
        System.setProperty("lorreno.host", "localhost:9100");
        DeviceInfo.ResponseData camera = new DeviceInfo.ResponseData();
        camera.platForm = 3;
        LCOpenSDK_Api.putDevice("CAM3", camera);
        List<String> calls = new ArrayList<>();
        LCOpenSDK_PlayBackWindow window = new LCOpenSDK_PlayBackWindow();
        window.initPlayWindow(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()), 1, false);
        window.setPlayBackListener(new LCOpenSDK_PlayBackListener() {
            @Override
            public void onPlayBegin(int idx, String mediaID) {
                calls.add("begin " + idx);
            }

            @Override
            public void onPlayFail(int idx, String mediaID, int reason) {
                calls.add("fail " + idx + " " + mediaID + " " + reason);
            }
        });
        window.playRecordStream(new LCOpenSDK_ParamDeviceRecord("token", "CAM3", 0, "CAM3", "", "rec-7",
                1700000000000L, 1700000600000L, 0, 0, true, "", false));
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[begin 1]", calls.toString());
    }
}
