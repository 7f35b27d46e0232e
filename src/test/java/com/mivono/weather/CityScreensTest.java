/*
 * Robolectric tests of the city search and city manager screens, driven through their views
 * against the city database that the app copies from its assets. Each location test passes its
 * city to LocationClient through the system property LocationClient.CITY_PROPERTY. The main
 * looper's clock is moved on by hand with idle, so delayed retries and toasts happen only when a
 * test lets time pass. seed and saved read and write the stored cities directly through CityStore,
 * so a test can set up rows before an activity starts and check the saved order after a gesture.
 */
package com.mivono.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.mivono.weather.data.City;
import com.mivono.weather.data.CityStore;
import com.mivono.weather.util.CityDataUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CityScreensTest {

    /**
     * The property lasts for the whole JVM, so it is cleared after each test; otherwise a later
     * test's lookup would find the city set here.
     */
    @After
    public void clearLocation() {
        System.clearProperty(LocationClient.CITY_PROPERTY);
    }

    @Test
    public void searchPicksCitiesIntoTheSavedOnesAndRefusesARepeat() {
        QueryCityActivity query = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        // The initials bj match one row only, 北京.
        ListView list = search(query, "bj");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("北京"), names(list));
        // The click passes no view, position 0 and id 0; it finishes the screen with the picked
        // city as the "city" extra.
        list.performItemClick(null, 0, 0);
        ShadowActivity shadow = shadowOf(query);
        assertTrue(query.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("101010100", ((City) shadow.getResultIntent().getParcelableExtra("city")).getPostId());

        // A second screen shows the first pick as already saved: hot cell 0 has its tick and cell
        // 1 has none.
        query = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        // idle(0) runs what is due now on the main looper, so the hot grid's cells exist before
        // their children are read.
        idle(0);
        GridView hot = query.findViewById(R.id.hotCityGrid);
        assertEquals(View.VISIBLE, hot.getChildAt(0).findViewById(R.id.grid_city_selected_iv).getVisibility());
        assertEquals(View.GONE, hot.getChildAt(1).findViewById(R.id.grid_city_selected_iv).getVisibility());
        // Tapping a city that is already saved only toasts and keeps the screen open, while a new
        // city (cell 1) finishes it and is saved after 北京.
        hot.performItemClick(null, 0, 0);
        assertEquals("您已经选择过该城市哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(query.isFinishing());
        hot.performItemClick(null, 1, 1);
        assertTrue(query.isFinishing());
        assertEquals(Arrays.asList("北京", "上海"), savedNames());
    }

    @Test
    public void searchMatchesEachFieldByPrefixAndClearingHidesTheList() {
        // Each case is the typed text followed by the expected names in list order; the last, 010,
        // matches three rows.
        QueryCityActivity query = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        // pinyin, initials, name, phone code, area code
        String[][] cases = { { "shang", "上海" }, { "hd", "海淀" }, { "广州", "广州" }, { "0755", "深圳" },
                { "3100", "杭州" }, { "010", "北京", "海淀", "朝阳" } };
        ListView list = null;
        for (String[] c : cases) {
            list = search(query, c[0]);
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), names(list));
        }
        // list still holds the results for 010, and row 1 is 海淀, whose city and province fields
        // both read 北京; a null convertView makes getView build a fresh row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("海淀", text(row, R.id.citylst_name));
        assertEquals("北京", text(row, R.id.citylst_city));
        assertEquals("北京", text(row, R.id.citylst_province));

        // The clear button shows while there is text; clicking it empties the field and hides both
        // the list and the button.
        View clear = query.findViewById(R.id.queryCityExit);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        idle(0);
        assertEquals("", text(query.getWindow().getDecorView(), R.id.queryCityText));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
    }

    @Test
    public void locationSavesTheFoundCityAndReportsMissesUnknownCitiesAndNoNetwork() {
        // The located name carries 市, while the toast and label show the stored name 北京.
        System.setProperty(LocationClient.CITY_PROPERTY, "北京市");
        QueryCityActivity query = Robolectric.buildActivity(QueryCityActivity.class).setup().get();
        TextView location = query.findViewById(R.id.location_text);
        // One second on the looper's clock is enough for the first location result here.
        idle(1);
        assertEquals("定位成功：北京", ShadowToast.getTextOfLatestToast());
        assertEquals("北京(点击重新定位)", location.getText().toString());
        List<City> saved = saved();
        // The found city becomes the only saved one, with its location flag set.
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).isLocation());
        // Two more seconds bring no second toast, so a success is reported once.
        idle(2);
        assertEquals(1, ShadowToast.shownToastCount());

        // five misses, one a second, before the failure
        System.clearProperty(LocationClient.CITY_PROPERTY);
        location.performClick();
        // Four seconds in, only the success toast has shown, so the failure is not reported early;
        // the fifth second brings it.
        idle(4);
        assertEquals(1, ShadowToast.shownToastCount());
        idle(1);
        assertEquals("获取位置信息失败！", ShadowToast.getTextOfLatestToast());

        // A city that the city table lacks is reported and not saved, so the saved list stays as
        // before.
        System.setProperty(LocationClient.CITY_PROPERTY, "拉萨市");
        location.performClick();
        idle(1);
        assertEquals("暂时没有该城市的数据！请手动选择！", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("北京"), savedNames());

        // With mobile data disconnected, the click toasts at once, before any time passes on the
        // looper.
        ConnectivityManager cm = (ConnectivityManager) query.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, false,
                NetworkInfo.State.DISCONNECTED));
        location.performClick();
        assertEquals("您的网络不给力哦！", ShadowToast.getTextOfLatestToast());
        // and so on a device with no mobile radio
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // With no mobile network info at all, a click still shows exactly one toast; its text is
        // not checked.
        int toasts = ShadowToast.shownToastCount();
        location.performClick();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void managerEditsByLongPressThenDragAndDeleteSaveTheOrder() {
        // The three seeded rows are the city table's first three, 北京 (the location city), 海淀 and
        // 朝阳.
        seed(3);
        ManagerCityActivity manager = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
        idle(0);
        GridView grid = manager.findViewById(R.id.my_city);
        // Three saved cities plus a trailing add cell whose item is null; only the location city's
        // name, in cell 0, carries a left drawable.
        assertEquals(4, grid.getCount());
        assertNull(grid.getAdapter().getItem(3));
        assertNotNull(((TextView) grid.getChildAt(0).findViewById(R.id.city_manager_name_tv)).getCompoundDrawables()[0]);
        assertNull(((TextView) grid.getChildAt(1).findViewById(R.id.city_manager_name_tv)).getCompoundDrawables()[0]);

        // the long press enters edit mode and picks 北京 up; it is dropped on the third cell
        touch(grid, MotionEvent.ACTION_DOWN, 0);
        // One second with the finger down lets the long press fire, which enters edit mode and
        // shows the confirm button.
        idle(1);
        assertEquals(View.VISIBLE, manager.findViewById(R.id.confirm_city).getVisibility());
        // Moving over cell 1 and then lifting over cell 2 drops 北京 last, and the drop writes the
        // new order.
        touch(grid, MotionEvent.ACTION_MOVE, 1);
        touch(grid, MotionEvent.ACTION_UP, 2);
        idle(0);
        assertEquals(Arrays.asList("海淀", "朝阳", "北京"), savedNames());
        // In edit mode the add cell is gone; 海淀 in cell 0 shows a delete button, and the location
        // city, now in cell 2, shows none.
        assertEquals(3, grid.getCount());
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.city_delete_btn).getVisibility());
        assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.city_delete_btn).getVisibility());

        // A delete is saved at once, without waiting for confirm.
        grid.getChildAt(0).findViewById(R.id.city_delete_btn).performClick();
        idle(0);
        assertEquals(Arrays.asList("朝阳", "北京"), savedNames());
        // Confirming leaves edit mode, and the add cell comes back as the null item after the two
        // cities.
        manager.findViewById(R.id.confirm_city).performClick();
        idle(0);
        assertEquals(3, grid.getCount());
        assertNull(grid.getAdapter().getItem(2));
    }

    @Test
    public void addingTheNinthCityThroughTheSearchDropsTheAddCell() throws Exception {
        // Eight saved cities leave room for one more, so the grid shows them plus the add cell.
        seed(8);
        StubServer server = StubHosts.start();
        try {
            ManagerCityActivity manager = Robolectric.buildActivity(ManagerCityActivity.class).setup().get();
            idle(0);
            GridView grid = manager.findViewById(R.id.my_city);
            assertEquals(9, grid.getCount());
            // Cell 8 is the add cell, and clicking it starts the search for a result with request
            // code 0.
            grid.getChildAt(8).performClick();
            ShadowActivity.IntentForResult started = shadowOf(manager).getNextStartedActivityForResult();
            assertEquals(0, started.requestCode);
            QueryCityActivity query = Robolectric.buildActivity(QueryCityActivity.class, started.intent).setup().get();
            ((GridView) query.findViewById(R.id.hotCityGrid)).performItemClick(null, 6, 6);
            // The search's result is handed back to the manager as the framework would deliver it.
            shadowOf(manager).receiveResult(started.intent, shadowOf(query).getResultCode(),
                    shadowOf(query).getResultIntent());
            // the weather request runs on its own thread and reloads the grid on the main one
            AppHost.await(5000, () -> ShadowToast.shownToastCount() > 0);
            // The ninth city fills the list: the toast says no more can be added, the add cell is
            // gone, and the last cell holds 杭州, hot cell 6.
            assertEquals("最多只能添加9个城市哦！", ShadowToast.getTextOfLatestToast());
            assertEquals(9, grid.getCount());
            assertEquals("杭州", ((City) grid.getAdapter().getItem(8)).getName());
        } finally {
            // The stub server is stopped even when an assertion fails.
            StubHosts.stop(server);
        }
    }

    /** Types the text and waits for the filter thread and the list. */
    private static ListView search(QueryCityActivity query, String text) {
        ((EditText) query.findViewById(R.id.queryCityText)).setText(text);
        // Idling every known looper first lets the filter's own thread finish before the main
        // looper delivers the results.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle(0);
        return query.findViewById(R.id.cityList);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((City) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Touches the middle of a cell. */
    private static void touch(GridView grid, int action, int cell) {
        View v = grid.getChildAt(cell);
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the point is the cell's centre in the grid's
        // coordinates; one event is sent per call.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, v.getLeft() + v.getWidth() / 2f,
                v.getTop() + v.getHeight() / 2f, 0));
    }

    /**
     * idleFor moves the main looper's clock on and runs whatever falls due; 0 runs only what is
     * due now.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Saves the first cities of the city table in their order, the first as the location city. */
    private static void seed(int count) {
        CityStore store = new CityStore(RuntimeEnvironment.getApplication());
        // The rows come in table order, and readCityInfos closes the cursor.
        List<City> cities = CityDataUtils.readCityInfos(store.query("city", null, null, null, null));
        for (int i = 0; i < count; i++) {
            ContentValues values = new ContentValues();
            values.put("name", cities.get(i).getName());
            values.put("postID", cities.get(i).getPostId());
            values.put("isLocation", i == 0 ? 1 : 0);
            // orderIndex fixes the saved order that saved() sorts by.
            values.put("orderIndex", i);
            store.insert(values);
        }
        store.close();
    }

    private static List<City> saved() {
        CityStore store = new CityStore(RuntimeEnvironment.getApplication());
        // Sorted by orderIndex ascending, the order the manager shows, so savedNames can check
        // moves and deletes.
        List<City> cities = CityDataUtils.readWeatherRecords(store.queryCities(null, null, null, "orderIndex ASC"));
        store.close();
        return cities;
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        for (City city : saved()) {
            names.add(city.getName());
        }
        return names;
    }
}
