package com.mivono.weather;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.mivono.weather.ui.MyFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The app's start on this machine, as the README runs it: starts the stub server, launches the
 * manifest's launcher activity in Robolectric, taps through the first launch as a user does
 * (both texts accepted, storage allowed), follows the splash to the main screen and saves a PNG
 * of each of its three tabs. It plays the host's part only: no assertions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class}, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Lets the given time pass, on the main looper's clock and for the app's own threads. */
    private static void idle(long millis) throws InterruptedException {
        // Time moves in 50 ms steps, both on the looper's clock and in real time. Delayed posts
        // and background threads therefore keep pace with each other.
        for (long passed = 0; passed < millis; passed += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static void tap(int id) throws InterruptedException {
        // Each tap closes the dialog it is on, and the next one becomes the latest.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle(200);
    }

    @Test
    public void start() throws Exception {
        StubServer server = StubHosts.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is taken from the manifest, not named, so the test follows whichever
        // activity starts the app.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        idle(200);
        // Every first-launch dialog uses this id for its button.
        tap(R.id.tv_cancle); // 同意: user agreement
        tap(R.id.tv_cancle); // 同意: privacy policy
        tap(R.id.tv_cancle); // 去授权: the system asks, the user allows
        // Robolectric shows no system permission dialog, so the grant and its result are handed to
        // the splash directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        splash.onRequestPermissionsResult(1024, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        idle(3000); // the splash ad shows and closes

        // Robolectric records the splash's start of the main screen but does not launch it, so it
        // is built here from that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(2000);
        MyFragmentTabHost tabHost = main.findViewById(R.id.mytabhost);
        File dir = new File("target/screenshots");
        dir.mkdirs();
        String[] names = {"weather", "calendar", "almanac"};
        for (int i = 0; i < names.length; i++) {
            tabHost.getTabWidget().getChildTabViewAt(i).performClick();
            idle(2000);
            View screen = main.getWindow().getDecorView();
            // The decor view has been laid out at w360dp-h720dp at xhdpi, twice the dp, so each
            // PNG is 720 by 1440 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Files are numbered in tab order: 1-weather.png, 2-calendar.png, 3-almanac.png.
            File png = new File(dir, (i + 1) + "-" + names[i] + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen of the " + names[i] + " tab: " + png.getAbsolutePath());
        }
        StubHosts.stop(server);
    }
}
