package com.syvoria.unica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.AccountServer;
import standin.CloudService;
import standin.LoopbackTls;
import standin.VideoCloudServer;
import unicaprot.StandInPanel;

/**
 * The start (README: mvn test -Pstart): the manifest's Application, then its launcher activity, in Robolectric.
 * Starts the stand-ins first and points the app's settings at them: the stand-in panel (device slot 0), a panel behind
 * the MVSNet tunnel (slot 1), the MQTT cloud and its device service, the video cloud and the account server (a video account with a camera);
 * opens the panel from the device list as a user does.
 * Writes target/start/screen.png (the device list), target/start/panel.png (the panel's partitions) and
 * target/start/app.log (the app's log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File out = new File("target/start");
        out.mkdirs();
        // Autoflush keeps the log complete even if the run fails part way.
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(out, "app.log")), true);

        Application app = RuntimeEnvironment.getApplication();
        say("Application started: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // Started first because write reads the panel's host and port.
        StandInPanel panel = StandInPanel.start(1234, "admin", "5678");
        StandInDevice.write(app, panel, "admin", "5678");
        say("Stand-in panel on " + panel.host() + ":" + panel.port() + " (code 1234, user admin, password 5678) in device slot 0");

        // The MVSNet tunnel: a second panel behind it, in device slot 1 as the MVSNet device list leaves it.
        StandInPanel tunnel = StandInPanel.startTunnel("user-1", "sensale-1", "Stand-in tunnel panel", 4321, "admin", "5678");
        StandInDevice.write(app, 1, tunnel, "admin", "5678");
        // Runs after write for slot 1 and overwrites its name, model, communication and code.
        app.getSharedPreferences("device_data_1", Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.keyDeviceName), "Stand-in tunnel panel")
                .putString(app.getString(R.string.keyModel), "Unknown").putString(app.getString(R.string.keyCommunication), "Tunnel")
                .putString(app.getString(R.string.keyCode), "0-" + tunnel.code).putString("device_id", tunnel.deviceId).commit();
        // The MQTT cloud.
        CloudService cloud = StandInDevice.cloud(app);
        app.getSharedPreferences("device_data_", Context.MODE_PRIVATE).edit()
                .putString("ipco", tunnel.host() + ":" + tunnel.port()).putString("uid", tunnel.uid).putString("mvsNetSid", "").commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("cloud_device_url", cloud.deviceServiceUrl()).commit();
        say("MVSNet tunnel on " + tunnel.host() + ":" + tunnel.port() + " (account " + tunnel.uid + ") in device slot 1; MQTT cloud on "
                + cloud.brokerUri() + ", its device service (panels added by QR code) on " + cloud.deviceServiceUrl());

        // The video cloud and the account server, with an account and its camera.
        LoopbackTls.trustInThisProcess();
        AccountServer accounts = new AccountServer();
        VideoCloudServer videoCloud = new VideoCloudServer(accounts);
        AccountServer.Account account = accounts.addAccount("owner@example.com");
        videoCloud.addCamera(account.email, "CAM1", "IPC-C22E", 1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("keymaster_url", accounts.baseUrl())
                .putString("video_keymaster_url", accounts.baseUrl()).putString("video_cloud_url", videoCloud.baseUrl())
                .putString("device_video_accounts_new", "{\"emails\":[{\"email\":\"" + account.email + "\",\"accid\":\"" + account.accid + "\"}]}")
                .commit();
        say("Video cloud on " + videoCloud.baseUrl() + ", account server on " + accounts.baseUrl() + " (account " + account.email + ", camera CAM1)");

        // Android creates the manifest's providers with the process (ProcessLifecycleOwner's); Robolectric leaves that to its host.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class, "com.syvoria.unica.androidx-startup");
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Only callbacks registered during setup are called, so this must follow setup; they are
        // told the active network is available.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(network).getNetworkCallbacks()) callback.onAvailable(network.getActiveNetwork());
        MainActivity main = (MainActivity) activity;
        // with an MVSNet account the device list is shown once the account's list query has ended
        say(StandInDevice.await(() -> main.homeFragment != null && main.homeFragment.getView() != null
                && main.homeFragment.getListView().getCount() > 2 && !TaskFragment.cloudRequester.getAllDevices().isEmpty())
                ? "Device list shown: the panels and the video account's camera" : "The device list is not complete");
        say("Launcher activity shown: " + activity.getClass().getName());
        draw(activity, new File(out, "screen.png"));

        ListView devices = main.homeFragment.getListView();
        // Row 0 is device slot 0, the panel opened here; the child view may be null if the list
        // was never laid out.
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        say(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME)
                ? "Stand-in panel opened: its partitions are shown" : "The stand-in panel's home screen did not open");
        draw(activity, new File(out, "panel.png"));
        // The session thread is stopped before the panels and servers it talks to are closed.
        TaskFragment.connection.stopThread();
        panel.close();
        tunnel.close();
        cloud.stop();
        videoCloud.stop();
        accounts.stop();
    }

    private static void draw(Activity activity, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // A decor view that was never laid out has zero size; 1080×1920 is used then.
        int width = screen.getWidth() > 0 ? screen.getWidth() : 1080, height = screen.getHeight() > 0 ? screen.getHeight() : 1920;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout must follow measure before draw, or the views draw at zero size.
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("Screen written to " + file.getPath());
    }

    private static void say(String line) {
        // Printed to the console and to app.log, so the steps sit among the app's own log lines.
        System.out.println("[start] " + line);
        ShadowLog.stream.println("[start] " + line);
    }
}
