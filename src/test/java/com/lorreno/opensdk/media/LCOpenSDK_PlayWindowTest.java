/*
 * Plays a window against local account and video cloud servers over loopback TLS. Through the
 * recorded listener calls, it checks which player results the proxy passes on and which make it
 * play again. The test first calls play, which builds both servers and leaves the window idle
 * after one play; the @After method stops them.
 */
package com.lorreno.opensdk.media;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.widget.FrameLayout;

import com.lorreno.opensdk.listener.LCOpenSDK_EventListener;
import com.lorreno.opensdk.listener.LCOpenSDK_EventListenerProxy;
import com.mm.android.deviceaddmodule.CommonParam;
import com.mm.android.deviceaddmodule.LCDeviceEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AccountServer;
import standin.LoopbackTls;
import standin.VideoCloudServer;

/**
 * The app's live-view window: play runs on the window's queue, and the player's events reach the
 * app's LCOpenSDK_EventListener with the window index through LCOpenSDK_EventListenerProxy.
 */
@RunWith(RobolectricTestRunner.class)
public class LCOpenSDK_PlayWindowTest {
    /**
     * Listener calls as text, in arrival order. The list is copy-on-write because calls may arrive
     * from the window's queue while the test thread polls.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private AccountServer accounts;
    private VideoCloudServer cloud;

    /**
     * Stops what play started; the cloud, built over the account server, goes first.
     */
    @After
    public void close() {
        cloud.stop();
        accounts.stop();
    }

    /** Plays the account's camera of the video cloud (its token "token"). */
    private LCOpenSDK_PlayWindow play(String deviceId) throws Exception {
        // Runs before the servers are made, so this process accepts their TLS certificates.
        LoopbackTls.trustInThisProcess();
        accounts = new AccountServer();
        cloud = new VideoCloudServer(accounts);
        AccountServer.Account account = accounts.addAccount("owner@example.com");
        account.token = "token";
        // In seconds, not milliseconds: now plus 3600 is one hour ahead, e.g. 1700000000 becomes
        // 1700003600.
        account.tokenExpire = System.currentTimeMillis() / 1000 + 3600;
        cloud.addCamera(account.email, deviceId, "IPC-C22E", 1);
        CommonParam engine = new CommonParam();
        // Points the device engine at this cloud's URL, so the window's requests reach the local
        // server.
        engine.setEnvirmentEasy4Ip(cloud.baseUrl());
        LCDeviceEngine.newInstance().init(engine);
        LCOpenSDK_PlayWindow window = new LCOpenSDK_PlayWindow();
        // Window index 2 is the index every event must carry, hence "began 2" below.
        window.initPlayWindow(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()), 2, false);
        window.setWindowListener(new LCOpenSDK_EventListener() {
            @Override
            public void onPlayBegan(int index) {
                calls.add("began " + index);
            }

            @Override
            public void onPlayerResult(int index, String code, int resultSource) {
                calls.add("result " + index + " " + code + " " + resultSource);
            }
        });
        window.playRtspReal(new LCOpenSDK_ParamReal("token", deviceId, 0, deviceId, "", 0, false, false, -1, ""));
        // Waits for the first "began 2". The loop below then waits up to five more seconds for the
        // play task to finish, so the test starts with the window idle.
        awaitCalls(1);
        long end = System.currentTimeMillis() + 5000;
        while (window.getVideoParameter() != null && System.currentTimeMillis() < end) {
            SystemClock.sleep(10); // the play task ends by clearing the video parameter
        }
        return window;
    }

    /**
     * Polls every 10 ms until count calls have arrived or five seconds pass. It never fails on
     * timeout and leaves that to the assertions.
     */
    private void awaitCalls(int count) {
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < count && System.currentTimeMillis() < end) {
            SystemClock.sleep(10);
        }
    }

    @Test
    public void lostStreamIsFetchedAgainWhileOtherResultsReachTheApp() throws Exception {
        // After play, calls holds just "began 2".
        LCOpenSDK_PlayWindow window = play("CAM2");
        // The proxy gets the window and the listener that play set, so any result it passes on
        // lands in the same calls list.
        LCOpenSDK_EventListenerProxy proxy = new LCOpenSDK_EventListenerProxy(window, window.getWindowListener());
        // Gives the proxy a video parameter to play again with, since the play task cleared the
        // window's own.
        window.setVideoParameter(new VideoParameter("token", "CAM2", 0, 0, "", 0, 0, 1));
        // Code 99 is expected to start a fresh fetch and play instead of reaching the listener: a
        // second "began 2" appears and no result with 99.
        proxy.onPlayerResult(2, "99", 0);
        awaitCalls(2);
        // Code 5 is passed on. No wait follows, so it must reach the listener on this thread
        // before the assertion.
        proxy.onPlayerResult(2, "5", 0);
        // The exact order matters: two starts, then only the code 5 result.
        assertEquals("[began 2, began 2, result 2 5 0]", calls.toString());
    }
}
