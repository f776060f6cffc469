/*
 * Tests MainActivity's cloud flows against a CloudService that is created before each test and
 * stopped after it. The flows are registering the phone with a panel by a one-time code, adding a
 * panel by its QR code, and keeping an existing device when the QR path first asks for the camera
 * permission. The last test opens a cloud device through the cloud's tunnel. TaskFragment's static
 * fields, currentScreen, registeringDeviceId and connection, carry state between screens, and the
 * tests set or read them directly. shows and otpShown read the view tree and the latest dialog, so
 * the tests can wait for results the activity only displays.
 */
package com.syvoria.unica;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvoria.common.NetworkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CloudService;
import unicaprot.StandInPanel;

/**
 * Cloud registration over MQTT through MainActivity, by a panel's QR code from the device editor, and a cloud
 * device's session through the cloud's tunnel: the broker, the cloud's responder,
 * its device service and the panel are stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudRegistrationTest {
    /**
     * One application for all the tests here; it supplies the preferences and the pseudo UUID that
     * the cloud registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private CloudService cloud;

    @Before
    public void cloud() throws Exception {
        // A new service for each test, so panels and registrations added by one test don't carry
        // into the next.
        cloud = StandInDevice.cloud(app);
    }

    @After
    public void close() {
        // Called without a panel: the test that starts one closes it itself.
        StandInDevice.closeAll();
        cloud.stop();
    }

    @Test
    public void aPanelIsRegisteredByOneTimeCodeAndAWrongCodeIsRefused() throws Exception {
        cloud.addPanel("sys-1", "anna", "1234");
        // Seeds slot 0 as a Cloud device whose cloud id matches the panel added above.
        app.getSharedPreferences("device_data_0", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.keyDeviceName), "Home")
                .putString(app.getString(R.string.keyModel), "Unica")
                .putString(app.getString(R.string.keyCommunication), "Cloud")
                .putString(app.getString(R.string.keyCloudIdDevice), "sys-1") // a panel registered with the cloud
                .putInt("userlen", 4).putString("token", unicaprot.ShadowConnect.hex(v3.a_2.b(app).a().substring(0, 12) + "anna1234")).commit();
        // Started with the launcher's intent, as a tap on the app icon would start it.
        MainActivity main = StandInDevice.start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        main.onOtpRequested(0); // the device list's "one-time code" action
        assertTrue(StandInDevice.await(() -> otpShown(main) != null));
        // The dialog message begins with the OTP title; stripping every non-digit must leave
        // exactly the six-digit code.
        String otp = otpShown(main).replaceAll("\\D", "");
        assertEquals(6, otp.length());

        TaskFragment.registeringDeviceId = 1; // the new device slot, as the device editor sets it
        // "000000" is not the code shown, so the invalid-OTP message appears and the phone is not
        // registered.
        main.registerCloud("000000", "anna", "1234");
        View screen = main.getWindow().getDecorView();
        assertTrue(StandInDevice.await(() -> shows(screen, main.getString(R.string.err_cloud_invalid_otp))));
        assertFalse(cloud.isRegistered("sys-1", NetworkUtils.getPseudoUuid(app)));
        // The code shown registers this phone, under its pseudo UUID, with the panel.
        main.registerCloud(otp, "anna", "1234");
        assertTrue(StandInDevice.await(() -> cloud.isRegistered("sys-1", NetworkUtils.getPseudoUuid(app))));
    }

    @Test
    public void aPanelIsAddedByItsQrCodeAndAnUnknownCodeIsRefused() throws Exception {
        cloud.addPanel("sys-2", "installer", "installer"); // a new panel: the installer's default credentials
        // Points the app's device service at this cloud, through the cloud_device_url setting in
        // the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cloud_device_url", cloud.deviceServiceUrl()).commit();
        // Granted up front, so picking the QR method scans at once; the next test covers the
        // request instead.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        StandInDevice.backCamera();
        MainActivity main = StandInDevice.start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE));
        ((EditTextPreference) main.deviceConfigHolder.findPreference(main.getString(R.string.keyDeviceName))).setText("Villa");
        View screen = main.getWindow().getDecorView();

        StandInDevice.addingMethod(main, R.id.llMethodQR).performClick();
        // An id the cloud does not know: the error is shown and the editor stays open.
        StandInDevice.showQrCode(main, "sys-9");
        assertTrue(StandInDevice.await(() -> shows(screen, main.getString(R.string.err_cloud_unknown_panel))));
        assertEquals(Screen.NEW_EDIT_DEVICE, TaskFragment.currentScreen);

        StandInDevice.addingMethod(main, R.id.llMethodQR).performClick();
        StandInDevice.showQrCode(main, "sys-2");
        // Success returns to the device list, which shows the name typed before scanning.
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.DEVICE_LIST && shows(screen, "Villa")));
        SharedPreferences stored = app.getSharedPreferences("device_data_0", Context.MODE_PRIVATE);
        // Besides the cloud id, the QR path stores a code of 100 and a token built from the
        // installer's default user and password, though neither was typed.
        assertEquals("Cloud", stored.getString(app.getString(R.string.keyCommunication), ""));
        assertEquals("sys-2", stored.getString(app.getString(R.string.keyCloudIdDevice), ""));
        assertEquals("100", stored.getString(app.getString(R.string.keyCode), ""));
        assertEquals(unicaprot.ShadowConnect.hex(v3.a_2.b(app).a().substring(0, 12) + "installer" + "installer"), stored.getString("token", ""));
        assertTrue(cloud.isRegistered("sys-2", NetworkUtils.getPseudoUuid(app)));
    }

    /** With the camera permission asked for first, the scanned panel is stored as the new device, and the earlier one stays. */
    @Test
    public void aPanelAddedByQrCodeAfterThePermissionIsAskedKeepsTheEarlierDevice() throws Exception {
        cloud.addPanel("sys-2", "installer", "installer");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cloud_device_url", cloud.deviceServiceUrl()).commit();
        app.getSharedPreferences("device_data_0", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.keyDeviceName), "Home").putString(app.getString(R.string.keyModel), "Unica").commit();
        StandInDevice.backCamera();
        TaskFragment.registeringDeviceId = 0; // as at the app's start
        MainActivity main = StandInDevice.start(MainActivity.class, null);
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_new));
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.NEW_EDIT_DEVICE));
        ((EditTextPreference) main.deviceConfigHolder.findPreference(main.getString(R.string.keyDeviceName))).setText("Villa");
        StandInDevice.addingMethod(main, R.id.llMethodQR).performClick();
        // Without the permission, picking the QR method asks for CAMERA before any scan.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA); // the user allows it
        // Robolectric does not answer the request by itself, so the grant is handed to the
        // editor's onRequestPermissionsResult directly.
        main.deviceConfigHolder.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        StandInDevice.showQrCode(main, "sys-2");
        assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.DEVICE_LIST));
        // Although registeringDeviceId was 0, the scanned panel goes to slot 1, and slot 0 keeps
        // its name with no cloud id.
        assertEquals("sys-2", app.getSharedPreferences("device_data_1", Context.MODE_PRIVATE).getString(app.getString(R.string.keyCloudIdDevice), ""));
        SharedPreferences home = app.getSharedPreferences("device_data_0", Context.MODE_PRIVATE);
        assertEquals("Home", home.getString(app.getString(R.string.keyDeviceName), ""));
        assertEquals("", home.getString(app.getString(R.string.keyCloudIdDevice), ""));
    }

    @Test
    public void aCloudDevicesRowOpensThePanelThroughTheCloudTunnel() throws Exception {
        // The panel is reached only through the cloud tunnel; finally closes it even when an
        // assertion fails.
        StandInPanel panel = StandInPanel.startCloudTunnel(1234, "admin", "5678");
        try {
            // Stores a cloud device in slot 0 that points at this cloud and this panel, with the
            // given user and password.
            StandInDevice.writeCloud(app, cloud, panel, "admin", "5678");
            StandInDevice.start(MainActivity.class, null).homeFragment.getListView().performItemClick(null, 0, 0);
            // the cloud's tunnel_params lead to the panel: TLS with the app's certificates, then the panel session
            assertTrue(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME));
            assertEquals(ConnectionMode.DEVICE_CLOUD, TaskFragment.connection.connMode);
            // Partition 1's description is read from the session's panel data, so the tunnel
            // session got past login.
            assertEquals("Garage", TaskFragment.deviceData.partitions.get(1).desc);
        } finally {
            StandInDevice.closeAll(panel);
        }
    }

    /**
     * Depth-first search of the view tree for a TextView whose text equals the given string;
     * ViewGroups are entered, and other views match only themselves. Visibility is not checked, so
     * hidden views count too.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Returns the latest alert dialog's message only when it starts with the OTP title, else null;
     * with no dialog yet it also gives null, so await keeps polling.
     */
    private static String otpShown(MainActivity main) {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence text = dialog == null ? null : shadowOf(dialog).getMessage();
        return text != null && text.toString().startsWith(main.getString(R.string.titOTP)) ? text.toString() : null;
    }
}
