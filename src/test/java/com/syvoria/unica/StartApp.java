package com.syvoria.unica;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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

import unicaprot.StandInPanel;

/**
 * The start (README: mvn test -Pstart): the manifest's Application, then its launcher activity, in Robolectric.
 * Starts the stand-in panel first and points device slot 0 at it; opens it from the device list as a user does.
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
        ShadowLog.stream = new PrintStream(new FileOutputStream(new File(out, "app.log")), true);

        Application app = RuntimeEnvironment.getApplication();
        say("Application started: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        StandInPanel panel = StandInPanel.start(1234, "admin", "5678");
        StandInDevice.write(app, panel, "admin", "5678");
        say("Stand-in panel on " + panel.host() + ":" + panel.port() + " (code 1234, user admin, password 5678) in device slot 0");
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        say("Launcher activity shown: " + activity.getClass().getName());
        draw(activity, new File(out, "screen.png"));

        ListView devices = ((MainActivity) activity).homeFragment.getListView();
        devices.performItemClick(devices.getChildAt(0), 0, 0);
        say(StandInDevice.await(() -> TaskFragment.currentScreen == Screen.HOME)
                ? "Stand-in panel opened: its partitions are shown" : "The stand-in panel's home screen did not open");
        draw(activity, new File(out, "panel.png"));
        TaskFragment.connection.stopThread();
        panel.close();
    }

    private static void draw(Activity activity, File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        int width = screen.getWidth() > 0 ? screen.getWidth() : 1080, height = screen.getHeight() > 0 ? screen.getHeight() : 1920;
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream png = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("Screen written to " + file.getPath());
    }

    private static void say(String line) {
        System.out.println("[start] " + line);
        ShadowLog.stream.println("[start] " + line);
    }
}
