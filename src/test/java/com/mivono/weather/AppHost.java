package com.mivono.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.mivono.weather.ad.AdConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The host's part for tests that start an activity: what a new process of the app on a device
 * has. Robolectric keeps static fields from test to test, so AdConfig is bound again to this
 * test's application; the image loader is set up as SplashActivity, the launcher, does; the
 * external storage is mounted (Robolectric starts it as removed). await lets the app's threads
 * and the main looper run until a condition holds.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The field name must match AdConfig's. Clearing it first lets init bind AdConfig to this
        // test's application instead of keeping an earlier test's.
        Field prefs = AdConfig.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AdConfig.init(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        // Robolectric starts with external storage removed. The holiday file and its download need
        // it mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }

    /**
     * Runs the main looper, with the app's own threads working meanwhile, until the condition
     * holds or the time is up; says whether it holds.
     */
    public static boolean await(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The sleep gives the app's own threads time to work. Idling then runs whatever they
        // posted to the main looper.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition met right at the deadline still counts.
        return condition.getAsBoolean();
    }
}
