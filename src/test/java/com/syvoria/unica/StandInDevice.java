package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mm.android.dhqrscanner.CameraScanView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import org.eclipse.paho.android.service.MqttService;

import standin.CloudService;
import unicaprot.ShadowConnect;
import unicaprot.StandInPanel;

/** Helper of the start and the tests: the app's device settings for a stand-in panel, the alarm cloud, and bounded waits. */
final class StandInDevice {

    /**
     * Device slot 0 as the device editor leaves it: a Unica panel reached over the Web (direct IP) at the stand-in
     * panel's address, with the user and password in the token the protocol library's stand-in reads (Gm8Decrypt:
     * this installation's id, which a new install's Connect takes as its MAC, the user, the password).
     */
    static void write(Context c, StandInPanel panel, String user, String password) {
        // Same as writing slot 0; each slot is its own preferences file, "device_data_" followed
        // by the slot number.
        write(c, 0, panel, user, password);
    }

    static void write(Context c, int slot, StandInPanel panel, String user, String password) {
        // Only the first 12 characters are used, and substring throws if the value is shorter. The
        // token is those 12, then the user, then the password; userlen is what lets the reader
        // split the user from the password.
        String mac = v3.a_2.b(c).a().substring(0, 12);
        // commit rather than apply, so the values are written before the activity started next
        // reads them.
        c.getSharedPreferences("device_data_" + slot, Context.MODE_PRIVATE).edit()
                .putString(c.getString(R.string.keyDeviceName), "Stand-in panel")
                .putString(c.getString(R.string.keyModel), "Unica")
                .putString(c.getString(R.string.keyCommunication), "Web")
                .putString(c.getString(R.string.keyIP), panel.host() + ":" + panel.port())
                .putString(c.getString(R.string.keyCode), String.valueOf(panel.code))
                .putInt("userlen", user.length())
                .putString("token", ShadowConnect.hex(mac + user + password)).commit();
    }

    /** The alarm cloud's stand-in, the app's MQTT setting pointed at it; the host binds paho's client to its service, as Android does. */
    static CloudService cloud(Application app) throws Exception {
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        Intent bind = new Intent().setClassName(app, MqttService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MqttService.class), service.onBind(bind));
        CloudService cloud = new CloudService();
        // The file without a slot number holds the app-wide settings, apart from the device slots.
        app.getSharedPreferences("device_data_", Context.MODE_PRIVATE).edit().putString("mqtt_server_uri", cloud.brokerUri()).commit();
        return cloud;
    }

    /** Device slot 0 as a panel registered with the alarm cloud (cloud id sys-1), which the cloud's tunnel leads to. */
    static CloudService.Panel writeCloud(Context c, CloudService cloud, StandInPanel panel, String user, String password) {
        write(c, panel, user, password);
        // Must run after write, which sets the communication to Web; this overwrites it with Cloud
        // for the same slot.
        c.getSharedPreferences("device_data_0", Context.MODE_PRIVATE).edit().putString(c.getString(R.string.keyCommunication), "Cloud")
                .putString(c.getString(R.string.keyCloudIdDevice), "sys-1").commit();
        CloudService.Panel known = cloud.addPanel("sys-1", user, password);
        known.tunnelHost = panel.host();
        known.tunnelPort = panel.port();
        return known;
    }

    /** MainActivity started on the device list, with the row of the stand-in panel stored with the given password tapped. */
    static MainActivity open(StandInPanel panel, String user, String password) {
        write(RuntimeEnvironment.getApplication(), panel, user, password);
        MainActivity main = start(MainActivity.class, null);
        // Position 0 is the row of slot 0; no row view is needed for the click.
        main.homeFragment.getListView().performItemClick(null, 0, 0);
        return main;
    }

    /**
     * Runs the main looper, its clock keeping pace with the real one (the socket threads post to it, some with a
     * delay), until done holds, for at most ten seconds.
     */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        // The sleep keeps the looper clock in step with the wall clock, so delayed posts from
        // socket threads fall due. About 500 rounds of 20 ms fit in the ten seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked only after each idle, so even a condition that already holds costs one 20 ms
            // round.
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** Taps the editable field, types the text into its dialog and confirms; the dialog, still open if refused. */
    static AlertDialog edit(Activity main, int field, String text) {
        main.findViewById(field).performClick();
        // Holds the dialog the click opened; a field that opens none leaves an earlier dialog or
        // null here.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /** The connection refused: the access-denied message shown, not connected, still on the device list. */
    static void assertAccessDenied(MainActivity main) throws InterruptedException {
        String denied = main.getString(R.string.comAccessDenied);
        // The refusal arrives from the socket threads, so the snackbar appears only after the
        // looper has run.
        assertTrue(await(() -> snackbar(main, denied)));
        assertEquals(ConnectionState.isNotConnected, main.connectionManager.getConnectionStatus());
        assertEquals(Screen.DEVICE_LIST, TaskFragment.currentScreen);
    }

    /** The snackbar the activity shows holds the text (one shows at a time in a process: await it). */
    static boolean snackbar(Activity main, String text) {
        TextView message = main.findViewById(com.google.android.material.R.id.snackbar_text);
        // Null when no snackbar is shown.
        return message != null && text.equals(message.getText().toString());
    }

    /** A method of the device editor's method choice (classic or QR code), as its row shows it. */
    static View addingMethod(MainActivity main, int id) {
        ListView list = main.findViewById(android.R.id.list);
        Preference choice = main.deviceConfigHolder.findPreference(main.getString(R.string.keyMethodChoice));
        // Matches the preference by identity and builds a fresh row view, so rows that are off
        // screen are found too. Null if the choice is not in the list.
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == choice) return list.getAdapter().getView(i, null, list).findViewById(id);
        return null;
    }

    /** The phone's back camera, which the QR scanner opens (given before it opens). */
    static void backCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 must be registered before the scanner opens the camera, or opening it finds
        // none.
        ShadowCamera.addCameraInfo(0, back);
    }

    /** The QR scanner shown (its "scanFragment"), a frame of the phone's camera with the QR code of text given to it. */
    static void showQrCode(MainActivity main, String text) throws Exception {
        // Reads the library's private field by name; renaming that field breaks this helper.
        Field opened = CameraScanView.class.getDeclaredField("camera");
        opened.setAccessible(true);
        assertTrue(await(() -> scanner(main) != null));
        assertTrue(scanner(main).findViewById(R.id.dh_scannerstyle_view).isShown()); // the scan frame over the preview
        Camera camera = (Camera) opened.get(scanner(main));
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 has a full-size luminance plane followed by a half-size chroma plane: 640×480 gives
        // 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2]; // NV21: the code's luminance on white
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        // Draws the code at the top left of the luminance plane, 200 pixels square, so the preview
        // must be at least 200 pixels wide and high.
        for (int y = 0; y < 200; y++) for (int x = 0; x < 200; x++) if (code.get(x, y)) frame[y * size.width + x] = 0;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the scanner asks for a frame
        shadowOf(camera).invokePreviewCallback(frame);
    }

    private static CameraScanView scanner(MainActivity main) {
        androidx.fragment.app.Fragment scan = main.getSupportFragmentManager().findFragmentByTag("scanFragment");
        // The fragment's root view must be a CameraScanView, or the cast throws.
        return scan == null ? null : (CameraScanView) scan.getView();
    }

    /**
     * Static, so it outlives a single test; closeAll empties it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts an activity as the system would; closeAll ends it (its receivers stay registered with the process otherwise). */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** The first view of that type in the tree, depth first, or null. */
    static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        // A view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The controller of an activity that start began, to move it through its lifecycle as the system does. */
    static ActivityController<?> controller(Activity activity) {
        for (ActivityController<?> controller : started) if (controller.get() == activity) return controller;
        return null;
    }

    static void closeAll() {
        // Pause, stop, then destroy, in the order the system uses.
        for (ActivityController<?> controller : started) controller.pause().stop().destroy();
        started.clear();
    }

    /** closeAll, then the panel session's thread ended and the stand-in panel closed. */
    static void closeAll(StandInPanel panel) throws java.io.IOException {
        closeAll();
        // The session is static on TaskFragment and is not ended by destroying the activities.
        if (TaskFragment.connection != null) TaskFragment.connection.stopThread();
        if (panel != null) panel.close();
    }
}
