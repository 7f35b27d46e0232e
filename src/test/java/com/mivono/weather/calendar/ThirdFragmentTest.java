/*
 * Tests the weather tab with cities saved in CityStore, whose requests are answered by a local
 * stub server from StubHosts. The first test saves three cities and waits until requests have
 * ended. It then checks each page's weather and the background colour that follows the page swipe.
 * It also checks that a failed request keeps the saved weather and shows a toast, and that the
 * pager is rebuilt after a tab switch and after the activity is recreated. The second test starts
 * with no city and checks the refused location permission, the opening of the city search, and the
 * city shown on return.
 */
package com.mivono.weather.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivono.weather.AppHost;
import com.mivono.weather.MainActivity;
import com.mivono.weather.QueryCityActivity;
import com.mivono.weather.R;
import com.mivono.weather.RealTabHost;
import com.mivono.weather.StubHosts;
import com.mivono.weather.data.City;
import com.mivono.weather.data.CityStore;
import com.mivono.weather.data.WeatherInfo;
import com.mivono.weather.ui.MyFragmentTabHost;
import com.mivono.weather.util.CityDataUtils;
import com.mivono.weather.util.ColorUtil;
import com.mivono.weather.util.WeatherRequester;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ThirdFragmentTest {

    // save and saved open their own CityStore on this context.
    private final Context app = RuntimeEnvironment.getApplication();
    // Rises by one with each save, so cities keep the order in which they were saved; JUnit makes
    // a new instance per test, so it starts at 0.
    private int order;

    @Test
    public void eachPageShowsItsCitysWeatherAndTheBackgroundFollowsTheSwipe() throws Exception {
        // AppHost.newProcess runs before any city is saved.
        AppHost.newProcess();
        StubServer server = StubHosts.start();
        try {
            // the server knows 上海 but not 朝阳, whose weather of an earlier day is saved
            String old = WeatherRequester.getInstance().fetchWeatherSync("上海");
            // A null weather for 北京 and 广州 means their pages show what the activity's own requests
            // bring.
            save("北京", "101010100", null);
            save("朝阳", "101010300", old);
            save("广州", "101280101", null);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            // The wait ends once a toast has been shown and 广州, third by orderIndex, has weather
            // stored.
            AppHost.await(6000, () -> ShadowToast.shownToastCount() > 0 && saved().get(2).getWeatherInfoStr() != null);
            MyFragmentTabHost tabs = main.findViewById(R.id.mytabhost);
            View tab = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView();
            ViewPager pager = tab.findViewById(R.id.main_viewpager);
            // The expected values are read back from what the app stored for the first city.
            WeatherInfo beijing = WeatherInfo.parse(saved().get(0).getWeatherInfoStr());
            assertEquals("北京", text(tab, R.id.tvTitleDate));
            assertEquals(beijing.getWendu() + "°", text(pager.getChildAt(0), R.id.wendu_tv));
            assertEquals(beijing.getType(), text(pager.getChildAt(0), R.id.type_tv));
            // the strip's last day is four days from today, its week day from the server's date
            String week = "星期" + "一二三四五六日".charAt(LocalDate.now().plusDays(4).getDayOfWeek().getValue() - 1);
            assertEquals(week, text(pager.getChildAt(0).findViewById(R.id.day5), R.id.forecast_week_tv));
            // The tab's background follows the weather type of the page shown first.
            assertEquals(background(beijing), ((ColorDrawable) tab.getBackground()).getColor());
            assertEquals(View.VISIBLE, tab.findViewById(R.id.indicator).getVisibility());

            // the failed request for 朝阳 leaves its saved weather, shown and kept, and says so
            assertEquals("天气数据获取失败", ShadowToast.getTextOfLatestToast());
            // 朝阳's row still holds the text saved before the activity started.
            assertEquals(old, saved().get(1).getWeatherInfoStr());
            WeatherInfo chaoyang = WeatherInfo.parse(old);
            assertEquals(chaoyang.getWendu() + "°", text(pager.getChildAt(1), R.id.wendu_tv));
            // Moving to page 1 changes both the title and the background to 朝阳.
            pager.setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("朝阳", text(tab, R.id.tvTitleDate));
            assertEquals(background(chaoyang), ((ColorDrawable) tab.getBackground()).getColor());

            // shown again after another tab, the tab has a new pager with pages of its own
            tabs.setCurrentTab(1);
            shadowOf(Looper.getMainLooper()).idle();
            tabs.setCurrentTab(0);
            shadowOf(Looper.getMainLooper()).idle();
            pager = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(R.id.main_viewpager);
            // Three pages, one per saved city, and none shows the "--" placeholder.
            assertEquals(3, pager.getChildCount());
            for (int i = 0; i < 3; i++) {
                assertNotEquals("--", text(pager.getChildAt(i), R.id.wendu_tv));
            }

            // and so after the activity is made again, as on a turn of the screen
            main = controller.recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            tabs = main.findViewById(R.id.mytabhost);
            pager = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView().findViewById(R.id.main_viewpager);
            assertEquals(3, pager.getChildCount());
        } finally {
            // The stub server is stopped even when an assertion fails.
            StubHosts.stop(server);
        }
    }

    @Test
    public void withNoCityARefusedLocationIsRememberedAndTheSearchOpens() throws Exception {
        AppHost.newProcess();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // With no saved city, the first launch asks for fine location.
        String[] location = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location[0]);
        // Denying the request opens the city search.
        main.onRequestPermissionsResult(0, location, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(QueryCityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // next time the search opens at once, with the reason
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity again = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The second activity asks for no permission and opens the search at once, with the toast
        // giving the reason.
        assertNull(shadowOf(again).getLastRequestedPermission());
        assertEquals(QueryCityActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals("自动定位当前所处位置需要此设备的位置信息权限！如不想授予权限请手动选择城市!", ShadowToast.getTextOfLatestToast());

        // the city picked there shows when the search closes
        save("北京", "101010100", null);
        // This sequence is the lifecycle of returning from the search, and the tab shows the new
        // city once the activity resumes.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        MyFragmentTabHost tabs = again.findViewById(R.id.mytabhost);
        assertEquals("北京", text(again.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag()).getView(), R.id.tvTitleDate));
    }

    private int background(WeatherInfo info) {
        // The expected colour is resolved through the same ColorUtil mapping the app uses.
        return app.getColor(ColorUtil.getBackgroundResource(info.getType()));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Inserts one row with the name, postID, weatherInfo and orderIndex columns, and closes its
    // store afterwards.
    private void save(String name, String postId, String weatherInfo) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("postID", postId);
        values.put("weatherInfo", weatherInfo);
        values.put("orderIndex", order++);
        CityStore store = new CityStore(app);
        store.insert(values);
        store.close();
    }

    private List<City> saved() {
        CityStore store = new CityStore(app);
        // Rows are sorted by orderIndex, so index 0 is the first city saved.
        List<City> cities = CityDataUtils.readWeatherRecords(store.queryCities(null, null, null, "orderIndex ASC"));
        store.close();
        return cities;
    }
}
