package com.mivono.weather;

import android.app.Application;
import android.os.Environment;

import com.mivono.weather.ad.AdConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

/**
 * The host's part for tests that start an activity: what a new process of the app on a device
 * has. Robolectric keeps static fields from test to test, so AdConfig is bound again to this
 * test's application; the image loader is set up as SplashActivity, the launcher, does; the
 * external storage is mounted (Robolectric starts it as removed).
 */
public final class AppHost {
    private AppHost() {
    }

    public static Application newProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field prefs = AdConfig.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        AdConfig.init(app);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return app;
    }
}
