package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.syvoria.unica.StandInDevice.await;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.AccountServer;
import standin.LoopbackTls;
import standin.VideoCloudServer;
import unicaprot.StandInPanel;

/** Video accounts and their cameras, through MainActivity's screens against the account and video-cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VideoAccountTest {
    /**
     * The one address every test registers or saves. Some tests also look for it as shown text.
     */
    private static final String MAIL = "anna@example.com";
    private AccountServer accounts;
    private VideoCloudServer cloud;
    private MainActivity main;
    /**
     * Only the panel test sets this field, and closeAll skips a null panel.
     */
    private StandInPanel panel;
    private AccountServer.Account account;

    @Before
    public void servers() throws Exception {
        LoopbackTls.trustInThisProcess();
        accounts = new AccountServer();
        cloud = new VideoCloudServer(accounts);
        account = accounts.addAccount(MAIL);
        // Only the server URLs are saved here. Whether an account is saved is left to each test,
        // through save or register.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("keymaster_url", accounts.baseUrl())
                .putString("video_keymaster_url", accounts.baseUrl()).putString("video_cloud_url", cloud.baseUrl()).commit();
    }

    @After
    public void close() throws Exception {
        StandInDevice.closeAll(panel);
        accounts.stop();
        cloud.stop();
    }

    /** The account list's "new" action, role "new account", the e-mail typed: the account server mails a one-time code. */
    private void register() throws Exception {
        main = StandInDevice.start(MainActivity.class, null);
        main.changeFragment(Screen.VIDEO_ACCOUNT_LIST, null);
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.VIDEO_ACCOUNT_LIST));
        // The positive button of the new action's dialog picks a new account. The dialog that
        // follows takes the e-mail.
        shadowOf(main).clickMenuItem(R.id.action_new);
        press(DialogInterface.BUTTON_POSITIVE);
        answer(MAIL);
        assertTrue(await(() -> accounts.otpOf(MAIL) != null && dialogSays(main.getString(R.string.otpMail))));
    }

    /** Types the text into the latest dialog's field and presses OK. */
    private static void answer(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Types into the dialog's first text field, found depth first through its window.
        StandInDevice.first(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Presses a button of the latest dialog (its listener runs on the next turn of the main looper). */
    private static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the listener run, so the caller's next read of the latest dialog sees what
        // that listener opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean dialogSays(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // True only while the latest dialog is showing with exactly this message. A dismissed
        // dialog, or no dialog at all, gives false.
        return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    /** Registers with the code the mail brings: the account is verified and its camera, Garden, loaded. */
    private VideoAccount logIn() throws Exception {
        register();
        answer(accounts.otpOf(MAIL));
        // logIn expects exactly one camera on the account by this point, so its callers add one
        // beforehand.
        assertTrue(await(() -> TaskFragment.cloudRequester.accounts.get(0).mDeviceList.size() == 1));
        return TaskFragment.cloudRequester.accounts.get(0);
    }

    @Test
    public void logInByMailAndOneTimeCodeLoadsTheAccountsCameras() throws Exception {
        cloud.addCamera(MAIL, "5K0A1B2C", "IPC-C22E", 1);
        VideoAccount loggedIn = logIn();
        assertEquals("OK", loggedIn.status);
        assertEquals("5K0A1B2C", loggedIn.mDeviceList.get(0).deviceId);
        assertEquals(1, account.clients.size()); // this phone, registered with the account
        assertTrue(await(() -> says(MAIL))); // on the account list
    }

    /** MainActivity started with this account saved as the app saves it, once the phone's network is up. */
    private void startWith() {
        save();
        // save runs before start, so the account is already stored when the activity is created.
        networkUp(StandInDevice.start(MainActivity.class, null));
    }

    private void save() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("device_video_accounts_new",
                "{\"emails\":[{\"email\":\"" + account.email + "\",\"accid\":\"" + account.accid + "\",\"status\":\"OK\",\"isAddcam\":1,\"isAdduser\":1}]}").commit();
    }

    private void networkUp(MainActivity started) {
        main = started;
        ConnectivityManager network = main.getSystemService(ConnectivityManager.class);
        // Robolectric reports no network by itself, so each registered callback is told one is
        // available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) callback.onAvailable(network.getActiveNetwork());
    }

    @Test
    public void aSavedAccountsCamerasAreListedOnTheDeviceList() throws Exception {
        cloud.addCamera(MAIL, "5K0A1B2C", "IPC-C22E", 1).name = "Garden";
        startWith();
        assertTrue(await(() -> TaskFragment.cloudRequester.accounts.get(0).mDeviceList.size() == 1));
        assertTrue(await(() -> shows(main.homeFragment.getListView(), "Garden")));
    }

    @Test
    public void aWrongOneTimeCodeGetsOneMoreTryThenTheAccountIsDropped() throws Exception {
        register();
        String wrong = accounts.otpOf(MAIL).equals("000000") ? "111111" : "000000";
        answer(wrong);
        String again = main.getString(R.string.otp_verification_fail2);
        // After the first wrong code, the retry message shows and the code dialog is up again. The
        // account is still kept.
        assertTrue(await(() -> says(again) && dialogSays(main.getString(R.string.otpMail))));
        assertEquals(1, TaskFragment.cloudRequester.accounts.size());
        answer(wrong);
        String refused = main.getString(R.string.otp_verification_fail);
        assertTrue(await(() -> says(refused)));
        assertEquals(0, TaskFragment.cloudRequester.accounts.size());
        assertTrue(account.clients.isEmpty());
    }

    /** The saved account's walk done, the device list's "new" action, "video device": the camera-adding module opens. */
    private void addCamera() throws Exception {
        startWith();
        // Waits for the account check to end with the device list shown, before the new action is
        // used.
        assertTrue(await(() -> TaskFragment.cloudRequester.pendingState == -1 && TaskFragment.currentScreen == Screen.DEVICE_LIST));
        shadowOf(main).clickMenuItem(R.id.action_new);
        // The negative button is the video device choice.
        press(DialogInterface.BUTTON_NEGATIVE);
    }

    @Test
    public void aCameraAddedBySerialIsBoundToTheAccountAndListed() throws Exception {
        // This camera is bound to no account, so adding it has to bind it to the saved one.
        cloud.addCamera(null, "5K0A1B2C", "IPC-C22E", 1).name = "Porch";
        addCamera();
        answer("5K0A1B2C");
        assertTrue(await(() -> shows(main.homeFragment.getListView(), "Porch")));
        assertEquals(MAIL, cloud.camera("5K0A1B2C").account);
    }

    /** The saved account's walk done, the edit button of this camera's row on the device list: its settings screen. */
    private void edit(String camera) throws Exception {
        startWith();
        // A row exists only once the cameras are loaded and laid out, so it is awaited before its
        // edit button is pressed.
        assertTrue(await(() -> row(main.homeFragment.getListView(), camera) != null));
        row(main.homeFragment.getListView(), camera).findViewById(R.id.bEdit).performClick();
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.NEW_EDIT_VIDEO_DEVICE));
    }

    @Test
    public void aCameraAddedByItsQrCodeIsBoundToTheAccount() throws Exception {
        cloud.addCamera(null, "5K0A1B2C", "IPC-C22E", 1).name = "Porch";
        // The back camera is given before addCamera, ahead of the scanner opening.
        StandInDevice.backCamera();
        addCamera();
        // From the serial dialog, the neutral button leads to the QR scanner that showQrCode waits
        // for.
        press(DialogInterface.BUTTON_NEUTRAL);
        // The scanned text carries the serial after an SN: prefix. The same camera is expected on
        // the list as with a typed serial.
        StandInDevice.showQrCode(main, "SN:5K0A1B2C");
        assertTrue(await(() -> shows(main.homeFragment.getListView(), "Porch")));
        assertEquals(MAIL, cloud.camera("5K0A1B2C").account);
    }

    @Test
    public void aRecordersChannelIsRenamedFromItsChannelList() throws Exception {
        cloud.addCamera(MAIL, "7F3C0D11", "DHI-NVR4104-4KS2", 4).name = "Recorder";
        edit("Recorder");
        main.findViewById(R.id.channelListRL).performClick();
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.CHANNEL_LIST_NAME_VIDEO));
        EditText second = main.findViewById(1); // the rows' fields have their position as id
        second.requestFocus();
        second.setText("Driveway");
        second.clearFocus();
        assertTrue(await(() -> "Driveway".equals(cloud.camera("7F3C0D11").channelNames.get(1))));
        // Only the edited channel changes, and the first keeps its name.
        assertEquals("Channel 1", cloud.camera("7F3C0D11").channelNames.get(0));
    }

    @Test
    public void theLedIsSwitchedOffFromTheCameraSettings() throws Exception {
        cloud.addCamera(MAIL, "5K0A1B2C", "IPC-C22E", 1).name = "Garden";
        edit("Garden");
        CheckBox led = main.findViewById(R.id.cellLedStatus).findViewById(R.id.cbox);
        // The LED starts as on, so the click below turns it off.
        assertTrue(await(() -> led.isShown() && led.isChecked()));
        led.setPressed(true); // a tap, as the screen tells it from its own setChecked
        led.performClick();
        assertTrue(await(() -> "off".equals(cloud.camera("5K0A1B2C").led)));
    }

    @Test
    public void aSuspendedAccountsCamerasDoNotOpen() throws Exception {
        cloud.addCamera(MAIL, "5K0A1B2C", "IPC-C22E", 1).name = "Garden";
        logIn();
        account.result = "suspended";
        shadowOf(main).clickMenuItem(R.id.action_refresh); // the account list's refresh verifies the accounts again
        assertTrue(await(() -> "suspended".equals(TaskFragment.cloudRequester.accounts.get(0).status)));
        main.onBackPressed();
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.DEVICE_LIST));
        ListView list = main.homeFragment.getListView();
        assertTrue(await(() -> row(list, "Garden") != null));
        // The row is tapped at its own position. A suspended account's camera is refused with a
        // message, and the screen stays on the device list.
        list.performItemClick(row(list, "Garden"), list.getPositionForView(row(list, "Garden")), 0);
        // The expected text joins the video account title, a space, the address, a colon and
        // space, then the disabled message.
        String disabled = main.getString(R.string.tit_account_video) + " " + MAIL + ": " + main.getString(R.string.video_setup_disabled);
        assertTrue(await(() -> says(disabled)));
        assertEquals(Screen.DEVICE_LIST, TaskFragment.currentScreen);
    }

    @Test
    public void noCameraIsAddedBeyondForty() throws Exception {
        // Forty cameras fill the account. The extra camera, bound to no account, is the one that
        // would be added.
        for (int i = 0; i < 40; i++) cloud.addCamera(MAIL, "CAM" + i, "IPC-C22E", 1);
        cloud.addCamera(null, "5K0A1B2C", "IPC-C22E", 1);
        addCamera();
        // In place of the camera dialog, the app shows the limit toast.
        assertEquals(main.getString(R.string.maxDeviceNum), ShadowToast.getTextOfLatestToast());
        assertNull(StandInDevice.first(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), EditText.class)); // no camera asked for
    }

    @Test
    public void aCloudCameraIsAddedToThePanelAsAnIpCamera() throws Exception {
        // The account is saved before open starts the activity and taps the panel's row.
        save();
        cloud.addCamera(MAIL, "5K0A1B2C", "IPC-C22E", 1).name = "Garden";
        panel = StandInPanel.start(1234, "admin", "5678");
        networkUp(StandInDevice.open(panel, "admin", "5678"));
        // Both the panel's home screen and the end of the account check are awaited before the
        // menu is used.
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.HOME && TaskFragment.cloudRequester.pendingState == -1));
        shadowOf(main).clickMenuItem(R.id.action_settings); // the configuration is downloaded first
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.SYSTEM));
        main.findViewById(R.id.sys_IPC_devices).performClick();
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.IP_CAMERAS));
        shadowOf(main).clickMenuItem(R.id.action_new);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // the panel's video account
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.TIOC_VIDEO_LIST));
        ListView cameras = main.findViewById(android.R.id.list);
        cameras.performItemClick(row(cameras, "Garden"), 0, 0);
        assertTrue(await(() -> TaskFragment.currentScreen == Screen.TIOC_ADD));
        // The IP, user and password are each set by tapping a row, which opens a one-field dialog
        // that answer fills and confirms.
        main.findViewById(R.id.llUtilSetIp).performClick();
        answer("192.168.1.64");
        main.findViewById(R.id.llUtilSetUser).performClick();
        answer("admin");
        main.findViewById(R.id.llUtilSetPw).performClick();
        answer("cam-pass");
        main.findViewById(R.id.tvSend).performClick();
        // Waits until the panel's ipc list holds one entry after the send.
        assertTrue(await(() -> panel.state().get("ipc").size() == 1));
        // Only these five fields are compared, on a deep copy so the panel's state is left
        // unchanged. Any other fields of the entry are ignored.
        assertEquals(new ObjectMapper().readTree("{\"sn\":\"5K0A1B2C\",\"desc\":\"Garden\",\"ip\":\"192.168.1.64\",\"us\":\"admin\",\"pw\":\"cam-pass\"}"),
                panel.state().get("ipc").get(0).<ObjectNode>deepCopy().retain("sn", "desc", "ip", "us", "pw"));
    }

    private static View row(ListView list, String title) {
        // Looks only at the list's current child views, so a row that is not laid out is not
        // found. Callers that need it await it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.firstLine);
            if (text != null && title.equals(text.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private boolean says(String text) {
        // Searches only the activity's own window.
        return shows(main.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // Only a shown TextView with exactly this text counts, and the search goes depth first
        // through the view groups.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
