/*
 * Runs SplashActivity under Robolectric through its agreement, privacy and permission dialogs and
 * its handoff to MainActivity. Before each test, AppHost.newProcess runs, and the tests then
 * preset or read the "agreed" and "showalert" preferences. The tap helper answers the newest
 * dialog and drains the main looper, so the next dialog exists before the next tap.
 * assertLeavesForMain moves the paused main clock forward by three seconds, then checks that
 * MainActivity was started and the splash is finishing.
 */
package com.mivono.weather.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.mivono.weather.AppHost;
import com.mivono.weather.MainActivity;
import com.mivono.weather.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void freshSettings() throws Exception {
        AppHost.newProcess();
    }

    /**
     * The title is read before the click, because the click can replace the latest dialog;
     * returning it lets a test check which step it answered.
     */
    private static String tap(int buttonId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String title = ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString();
        dialog.findViewById(buttonId).performClick();
        // Idling runs the work posted by the click, such as showing the next dialog or writing a
        // preference.
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    private static void assertLeavesForMain(SplashActivity splash) {
        // Only work posted with a delay of at most three seconds runs here, so the splash must
        // schedule its move to MainActivity within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstLaunchAcceptsBothTextsRefusesStorageAndShowsTheSplashAd() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first dialog shown holds the agreement text.
        String agreement = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
        assertTrue(agreement.startsWith("用户协议"));
        // tv_cancle moves past each text in turn, agreement first and privacy second; after both,
        // "agreed" is true.
        assertEquals("(量子天气)用户协议", tap(R.id.tv_cancle));
        assertEquals("(量子天气)隐私政策", tap(R.id.tv_cancle));
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getSharedPreferences("agreed", Context.MODE_PRIVATE).getBoolean("ok", false));
        // tv_quit on the permission prompt refuses storage, and "showalert" records that the
        // prompt was answered.
        assertEquals("权限提示", tap(R.id.tv_quit));
        assertTrue(app.getSharedPreferences("showalert", Context.MODE_PRIVATE).getBoolean("ok", false));

        // The ad appears as a TextView, the first child of splash_container.
        TextView ad = (TextView) ((android.view.ViewGroup) splash.findViewById(R.id.splash_container)).getChildAt(0);
        assertEquals("广告", ad.getText().toString());
        assertLeavesForMain(splash);
    }

    @Test
    public void laterLaunchSkipsTheTextsAndThePrompt() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes at once, so the activity built next already sees both flags.
        app.getSharedPreferences("agreed", Context.MODE_PRIVATE).edit().putBoolean("ok", true).commit();
        app.getSharedPreferences("showalert", Context.MODE_PRIVATE).edit().putBoolean("ok", true).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        assertLeavesForMain(splash);
    }

    @Test
    public void withNoAdOrAnAdThatLoadsNothingHereTheSplashStillGoesOn() {
        Context app = RuntimeEnvironment.getApplication();
        // With storage already granted, no permission prompt appears, which is why only the two
        // text dialogs are tapped.
        shadowOf((android.app.Application) app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // AdConfig is initialised before its flags are set.
        AdConfig.init(app);
        AdConfig.setHasAd(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        tap(R.id.tv_cancle);
        tap(R.id.tv_cancle);
        assertLeavesForMain(splash);

        AdConfig.setHasAd(true);
        AdConfig.setUseSogouAD(true);
        // No taps are needed here, because "agreed" was saved by the first activity; this activity
        // has the ad and the Sogou flag on.
        assertLeavesForMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }
}
