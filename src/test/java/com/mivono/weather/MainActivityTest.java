/*
 * Starts MainActivity under Robolectric with TabHost running as on a device, then checks the tab
 * host. It expects three tabs, each with its fixed title, and expects the middle tab's second
 * label to hold today's day of the month. The preference flag is written before the activity is
 * built, so it is already stored when the activity starts.
 */
package com.mivono.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import com.mivono.weather.ui.MyFragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainActivityTest {

    @Test
    public void startsWithThreeTabsAndTodayOnTheCalendarTab() {
        Context app = RuntimeEnvironment.getApplication();
        // Fails at once if the test application is not the app's own CalendarApp, so the rest runs
        // with the app's own setup.
        assertTrue(app instanceof CalendarApp);
        // commit() writes synchronously, so the flag is on disk before buildActivity below starts
        // the activity.
        app.getSharedPreferences("agreed", Context.MODE_PRIVATE).edit().putBoolean("ok", true).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains work posted to the main looper during setup, so anything posted while the tabs
        // are filled has run before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        MyFragmentTabHost tabHost = activity.findViewById(R.id.mytabhost);
        TabWidget tabs = tabHost.getTabWidget();
        assertEquals(3, tabs.getTabCount());
        String[] names = {"天气", "日历", "黄历"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)).getText().toString());
        }
        // The day has no padding, so the 5th gives "5", and the tab text must match that exactly.
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        assertEquals(today, ((TextView) tabs.getChildTabViewAt(1).findViewById(R.id.tab_mes)).getText().toString());
    }
}
