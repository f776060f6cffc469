package com.lorreno.opensdk.media.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.lorreno.opensdk.api.LCOpenSDK_Api;
import com.lorreno.opensdk.media.DeviceInfo;
import com.lorreno.opensdk.media.LCOpenSDK_ParamReal;
import com.lorreno.opensdk.media.realtime.listener.LCOpenSDK_PlayRealListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Live play through the app-facing window: the play task on the window's queue asks the cloud
 * (stand-in) for the device and a stream address and starts the player; the player's events come
 * back through PlayRealProxy as the app listener's calls, on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_PlayRealWindowTest {
    private final List<String> calls = new ArrayList<>();
    private LCOpenSDK_PlayRealWindow window;

    @Before
    public void setUp() {
        System.setProperty("lorreno.host", "localhost:9100");
        DeviceInfo.ResponseData camera = new DeviceInfo.ResponseData();
        camera.platForm = 3;
        camera.ability = "HSEncrypt";
        LCOpenSDK_Api.putDevice("CAM1", camera);
        window = new LCOpenSDK_PlayRealWindow();
        window.initPlayWindow(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()), 3, false);
        window.setPlayRealListener(new LCOpenSDK_PlayRealListener() {
            @Override
            public void onPlayBegin(int id, String info) {
                calls.add("begin " + id);
            }

            @Override
            public void onPlayFail(int id, String info, int errCode) {
                calls.add("fail " + id + " " + info + " " + errCode);
            }

            @Override
            public void onRecordStop(int id, String info, int errorCode) {
                calls.add("recordStop " + id + " " + errorCode);
            }
        });
    }

    private void play(String deviceId) {
        window.playRtspReal(new LCOpenSDK_ParamReal("token", deviceId, 0, deviceId, "", 1, false, false, -1, ""));
        long end = System.currentTimeMillis() + 5000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playTaskStartsTheStreamAndReportsPlayBegin() {
        play("CAM1");
        assertEquals("[begin 3]", calls.toString());
        assertEquals("PLAYING", window.getPlayState());
    }

    @Test
    public void unknownDeviceReportsTheCloudCodeAsPlayFail() {
        play("NOPE");
        assertEquals("[fail 3 404 99]", calls.toString());
        assertEquals("STOPPED", window.getPlayState());
    }

    @Test
    public void recordStopOfThePlayerReachesTheListener() {
        play("CAM1");
        assertTrue(window.startRecord("/tmp/rec", 1, 1000));
        assertTrue(window.stopRecord());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[begin 3, recordStop 3 0]", calls.toString());
    }
}
