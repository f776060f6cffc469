/*
 * Drives live view and playback from start to finish. Each test starts an AccountServer and a
 * VideoCloudServer and adds cameras to one account. openLive stores the servers' URLs and that
 * account in the default preferences, starts MainActivity, reports a network and taps the device
 * row. It waits until TaskFragment's cloud requester has listed devices, then for the live screen;
 * playback is reached from live view through the menu. Results are read from the UI (toasts,
 * icons, texts, visibility) and from what the camera records of the commands it got. After each
 * test, close shuts the devices, then both servers.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mediafile.MediaFileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.LoopbackTls;
import standin.VideoCloudServer;

/** Live view and playback of a camera of the video-cloud stand-in, opened from the device list. */
@RunWith(RobolectricTestRunner.class)
public class LiveMediaTest {
    private AccountServer accounts;
    private VideoCloudServer cloud;

    @Before
    public void startServers() throws Exception {
        LoopbackTls.trustInThisProcess();
        accounts = new AccountServer();
        cloud = new VideoCloudServer(accounts);
    }

    @After
    public void close() {
        // The cloud server is stopped before the account server it was built on.
        StandInDevice.closeAll();
        cloud.stop();
        accounts.stop();
    }

    /** A camera of the account, online or not. */
    private VideoCloudServer.Camera camera(String sn, boolean online) {
        // The owner is the same account email that openLive writes into the preferences.
        VideoCloudServer.Camera camera = cloud.addCamera("owner@example.com", sn, "IPC-C22E", 1);
        camera.online = online;
        return camera;
    }

    /** The app with the stored account walked over the network (verify, token, camera list), the row with this text tapped. */
    private MainActivity openLive(String rowText) throws Exception {
        // The account must exist on the AccountServer first, because its accid goes into the
        // stored account list.
        AccountServer.Account account = accounts.addAccount("owner@example.com");
        Context c = RuntimeEnvironment.getApplication();
        // commit, unlike apply, writes synchronously, so the values are in place before
        // MainActivity starts.
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putString("keymaster_url", accounts.baseUrl())
                .putString("video_cloud_url", cloud.baseUrl())
                .putString("device_video_accounts_new", "{\"emails\":[{\"email\":\"owner@example.com\",\"accid\":\"" + account.accid + "\"}]}")
                .commit();
        MainActivity main = StandInDevice.start(MainActivity.class, null);
        // Robolectric raises no network events of its own, so each callback the app registered is
        // told by hand that a network is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(c.getSystemService(ConnectivityManager.class)).getNetworkCallbacks()) {
            callback.onAvailable(null);
        }
        // Ready when the requester lists at least one device and its pendingState reads -1.
        assertTrue(StandInDevice.await(() -> !TaskFragment.cloudRequester.getAllDevices().isEmpty() && TaskFragment.cloudRequester.pendingState == -1));
        ListAdapter rows = main.homeFragment.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, main.homeFragment.getListView());
            // texts puts a bar after every TextView's text, so rowText plus a bar matches a text
            // that ends with rowText: a row with the texts CAM1 and online gives CAM1|online|,
            // which contains CAM1|. If no row matches, nothing is clicked and the await below
            // fails.
            if (texts(row).contains(rowText + "|")) {
                main.homeFragment.getListView().performItemClick(row, i, i);
                break;
            }
        }
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_LIVE));
        return main;
    }

    /**
     * Depth-first: a TextView gives its text and a bar, a ViewGroup joins what its children give,
     * and any other view gives an empty string.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Play began when the sound can be turned on: the screen refuses it until then. */
    private static boolean playing(MainActivity main) {
        // Each call taps the button, and the toast tells whether sound opened; inside an await,
        // the polling stops at the first tap that opens it, so the sound stays on.
        main.findViewById(R.id.live_sound_portrait).performClick();
        return main.getString(R.string.video_monitor_sound_open).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveViewPlaysTheCameraAndItsPtzPadMovesIt() throws Exception {
        VideoCloudServer.Camera camera = camera("CAM1", true);
        MainActivity main = openLive("CAM1");
        assertTrue(StandInDevice.await(() -> playing(main)));
        main.findViewById(R.id.live_main_ptz).performClick();
        View pad = main.findViewById(R.id.live_main_ptz_pad);
        assertTrue(StandInDevice.await(pad::isShown));
        long down = SystemClock.uptimeMillis();
        // Down at the pad's centre, then a move to its left edge at the same height 500 ms later:
        // a drag to the left, held until the release at 900 ms.
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, pad.getHeight() / 2f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, 0, pad.getHeight() / 2f, 0));
        assertTrue(StandInDevice.await(() -> "2/30000".equals(camera.lastPtz))); // left, held
        pad.dispatchTouchEvent(MotionEvent.obtain(down, down + 900, MotionEvent.ACTION_UP, 0, pad.getHeight() / 2f, 0));
        assertTrue(StandInDevice.await(() -> "10/200".equals(camera.lastPtz))); // stop
    }

    /** The camera's records (its channel 0) from today 00:10 and 01:00, ten minutes each. */
    private static void recordsOfToday(VideoCloudServer.Camera camera) {
        // Today's date in the default time zone, so the records fall on the day that playback
        // opens with; each entry is an id, a start and an end.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        camera.records.get(0).add(new String[]{"rec-1", today + " 00:10:00", today + " 00:20:00"});
        camera.records.get(0).add(new String[]{"rec-2", today + " 01:00:00", today + " 01:10:00"});
    }

    /** From live view to playback through the menu; it asks for the records of today from midnight. */
    private static MainActivity openPlayback(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_video_playback);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_PLAYBACK));
        return main;
    }

    @Test
    public void playbackPlaysTheDaysRecordAtTheChosenTimeAPlusMinuteLaterAndTheMenuReturnsToLive() throws Exception {
        recordsOfToday(camera("CAM1", true));
        MainActivity main = openPlayback(openLive("CAM1"));
        ImageView playPause = main.findViewById(R.id.record_play_pause_port);
        // Play has started when the progress spinner is hidden and the play button shows the pause
        // icon.
        assertTrue(StandInDevice.await(() -> !main.findViewById(R.id.record_play_progress).isShown()
                && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_live_pause_n));
        TextView start = main.findViewById(R.id.record_startTime_port);
        // The start-time label shows where the first record begins, 00:10:00.
        assertEquals("00:10:00", start.getText().toString());
        assertFalse(main.findViewById(R.id.record_play_msg).isShown());
        // a time inside the second record, chosen with the picker: that record plays from there
        main.findViewById(R.id.llSelectDateTime).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker time = picker.findViewById(R.id.time_picker);
        // Hour 1 and minute 5 give 01:05, five minutes into the record that runs from 01:00 to
        // 01:10; seconds stay at 00.
        time.setHour(1);
        time.setMinute(5);
        picker.findViewById(R.id.date_time_set).performClick();
        assertTrue(StandInDevice.await(() -> "01:05:00".equals(start.getText().toString())
                && !main.findViewById(R.id.record_play_progress).isShown()
                && shadowOf(playPause.getDrawable()).getCreatedFromResId() == R.drawable.ic_live_pause_n));
        // the play time moves on as it plays, and +1 min plays on a minute later
        assertTrue(StandInDevice.await(() -> start.getText().toString().compareTo("01:05:00") > 0));
        // From a play time just past 01:05:00, +1 min gives 01:06:xx; only the prefix is checked
        // because the seconds keep moving.
        main.findViewById(R.id.record_play_1plus_port).performClick();
        assertTrue(StandInDevice.await(() -> start.getText().toString().startsWith("01:06")));
        // the menu's live item goes back to the camera's live view, playing
        shadowOf(main).clickMenuItem(R.id.action_video_live);
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.VIDEO_LIVE && playing(main)));
    }

    @Test
    public void offlineCameraShowsThePlayError() throws Exception {
        // The camera is listed but offline, and it still has records, so the record list is not
        // what fails.
        recordsOfToday(camera("CAMOFF", false));
        MainActivity live = openLive("CAMOFF");
        // live view's own error first (its window's spinner hidden), so that it does not reach the screen left
        assertTrue(StandInDevice.await(() -> StandInDevice.first(live.findViewById(R.id.fragment_container), ProgressBar.class).getVisibility() == View.INVISIBLE));
        MainActivity main = openPlayback(live);
        TextView message = main.findViewById(R.id.record_play_msg);
        assertTrue(StandInDevice.await(message::isShown));
        assertEquals(main.getString(R.string.video_monitor_play_error), message.getText().toString());
    }

    @Test
    public void cameraWithoutPanTiltOrRecordsGetsTheAppsNotices() throws Exception {
        VideoCloudServer.Camera camera = camera("CAMFIX", true);
        // The ability holds only AudioTalk and no records are added, so both the PTZ button and
        // playback have nothing to offer.
        camera.ability = "AudioTalk";
        MainActivity main = openLive("CAMFIX");
        assertTrue(StandInDevice.await(() -> playing(main)));
        main.findViewById(R.id.live_main_ptz).performClick();
        // The PTZ tap is answered with a toast, and the pad stays hidden.
        assertEquals(main.getString(R.string.video_no_ptz), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.live_main_ptz_pad).isShown());
        openPlayback(main);
        String none = main.getString(R.string.toast_playback_no_records);
        assertTrue(StandInDevice.await(() -> none.equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(main.findViewById(R.id.record_play_progress).isShown());
    }

    @Test
    public void accountRowShowsItsCamerasInFourWindowsEachPlaying() throws Exception {
        camera("CAMA", true);
        camera("CAMB", true);
        // The account's own row, whose text starts with Video account followed by the email, opens
        // a grid of windows for the account's cameras.
        MainActivity main = openLive("Video account owner@example.com");
        ViewGroup grid = main.findViewById(R.id.GridLayout);
        // Four windows for two cameras, so the grid size does not follow the camera count.
        assertEquals(4, grid.getChildCount());
        assertTrue(StandInDevice.await(() -> playing(main)));
        // a tap on the second window selects its camera (the frame moves there), which plays too: its sound turns on
        ViewGroup second = (ViewGroup) grid.getChildAt(1);
        long down = SystemClock.uptimeMillis();
        // A tap, down then up 50 ms later at 10,10, on the window's first child; its second child
        // is the selection frame that then becomes visible.
        second.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        second.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(StandInDevice.await(() -> second.getChildAt(1).getVisibility() == View.VISIBLE));
        // Checked once, with no wait: the selected camera is expected to be playing already.
        assertTrue(playing(main));
    }

    @Test
    public void snapshotIsSavedAndRecordingAndTalkStartAndStop() throws Exception {
        camera("CAM1", true);
        MainActivity main = openLive("CAM1");
        assertTrue(StandInDevice.await(() -> playing(main)));
        // The added dir gives getExternalMediaDirs a first entry, and init runs again so that
        // MediaFileUtil sends gallery snapshots there rather than to the files folder it falls
        // back to.
        ShadowEnvironment.addExternalDir("shared"); // a device with shared storage, as the app starts on it
        MediaFileUtil.init(main.getApplication());
        main.findViewById(R.id.live_main_snapshot).performClick();
        assertEquals(main.getString(R.string.video_monitor_image_capture_success), ShadowToast.getTextOfLatestToast());
        // DHImage files go to the image folder under galleryRoot, which after the new init is this
        // first media dir; exactly one non-empty file must be there.
        File[] pictures = new File(main.getExternalMediaDirs()[0], "image").listFiles(); // where the gallery reads
        assertEquals(1, pictures.length);
        assertTrue(pictures[0].length() > 0);
        // Two taps, one to start and one to stop; only the second one's toast is checked.
        main.findViewById(R.id.live_main_record).performClick();
        main.findViewById(R.id.live_main_record).performClick();
        assertEquals(main.getString(R.string.video_monitor_video_record_success), ShadowToast.getTextOfLatestToast());
        // talk opens (its icon lit) and closes, which lets the sound on again
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ImageView talk = main.findViewById(R.id.live_main_talk);
        talk.performClick();
        assertTrue(StandInDevice.await(() -> shadowOf(talk.getDrawable()).getCreatedFromResId() == R.drawable.ic_live_talk_active));
        talk.performClick();
        assertEquals(main.getString(R.string.video_monitor_media_talk_close), ShadowToast.getTextOfLatestToast());
        // After talk closes, the sound tap succeeds again.
        assertTrue(playing(main));
    }

    @Test
    public void swipeOnARecorderShowsItsNextPageOfChannelsPlaying() throws Exception {
        // With four windows a page, 18 channels take 5 pages: four full pages of 4 channels, then
        // one page of 2.
        cloud.addCamera("owner@example.com", "NVR1", "DHI-NVR4104-4KS2", 18); // more than 16 channels
        MainActivity main = openLive("NVR1");
        assertTrue(StandInDevice.await(() -> playing(main)));
        View video = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.GridLayout)).getChildAt(0)).getChildAt(0);
        TextView page = main.findViewById(R.id.live_quad_num);
        for (int next = 2; next <= 5; next++) {
            long down = SystemClock.uptimeMillis();
            // Down at x 150, moves at x 120, 90, 60, 30 and 0 at 80, 110, 140, 170 and 200 ms, up
            // at x 0 at 250 ms: a 150 px swipe to the left, which must move the page on by one.
            video.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 150, 50, 0));
            for (int x = 120; x >= 0; x -= 30) {
                video.dispatchTouchEvent(MotionEvent.obtain(down, down + 200 - x, MotionEvent.ACTION_MOVE, x, 50, 0));
            }
            video.dispatchTouchEvent(MotionEvent.obtain(down, down + 250, MotionEvent.ACTION_UP, 0, 50, 0));
            String shown = next + "/5";
            // The page label reads n/5; it is trimmed before being compared.
            assertTrue(StandInDevice.await(() -> shown.equals(page.getText().toString().trim())));
        }
        // the first channel of the last page, channel 17, is selected and plays
        assertTrue(StandInDevice.await(() -> playing(main)));
    }
}
