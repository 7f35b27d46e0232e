/*
 * Opens MainActivity on its third tab and finds CalendarFragment2 among the fragments. The test
 * then checks the almanac fields shown for one chosen day, wrapping at both ends of the 1901 to
 * 2100 range, and the today button. The root field is set from the fragment's view before the text
 * helper reads any view from it. The RealTabHost shadows are set in the class's @Config.
 */
package com.mivono.weather.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.mivono.weather.MainActivity;
import com.mivono.weather.R;
import com.mivono.weather.RealTabHost;
import com.mivono.weather.ui.MyFragmentTabHost;
import com.mivono.weather.util.AlmanacTables;
import com.mivono.weather.util.AlmanacUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CalendarFragment2Test {

    // Set in the test once the fragment is found; text() reads from it.
    private View root;

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAlmanacOfTheChosenDayWrapsAtTheRangeEndsAndReturnsToToday() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((MyFragmentTabHost) activity.findViewById(R.id.mytabhost)).setCurrentTab(2);
        // Idling lets the tab switch attach the fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        CalendarFragment2 fragment = null;
        // If several fragments match, the last match is kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalendarFragment2) {
                fragment = (CalendarFragment2) f;
            }
        }
        root = fragment.getView();

        // 2024-02-10: lunar new year, 丙寅 month, 甲辰 day (满, 金匮)
        fragment.setDate(2024, 1, 10);
        assertEquals("2024年2月10日", text(R.id.tvTitleDate));
        assertEquals("正月初一", text(R.id.tv_date));
        assertEquals("甲辰龙年", text(R.id.tv_year));
        // Only the week day and the "第" prefix are fixed; the rest depends on the day-of-year
        // text.
        assertTrue(text(R.id.tv_year_date).startsWith("周六 第"));
        assertEquals("祈福 祭祀 结亲 开市 交易 纳财", text(R.id.tx_yi));
        assertEquals("天巫 福德 金匮", text(R.id.tx_jishen));
        assertEquals("厌对", text(R.id.tx_xiongshen));
        assertEquals("覆灯火", text(R.id.tx_wuxing));
        assertEquals("冲狗 煞南", text(R.id.tx_chongsha));
        assertEquals("金匮", text(R.id.tx_zhishen));
        assertEquals("满日", text(R.id.tx_shieshen));
        assertEquals("甲不开仓财物耗散 辰不哭泣必主重丧", text(R.id.tx_pengzu));
        // There are twelve cells, one per two-hour period, and layout0 holds 子时.
        int[] cells = {R.id.layout0, R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5,
                R.id.layout6, R.id.layout7, R.id.layout8, R.id.layout9, R.id.layout10, R.id.layout11};
        StringBuilder hours = new StringBuilder();
        for (int cell : cells) {
            hours.append(((TextView) root.findViewById(cell).findViewById(R.id.tv_bottom)).getText());
        }
        // Each cell's bottom label is 吉 or 凶; they are joined in order from 子时 on.
        assertEquals("凶凶吉凶吉吉凶凶吉吉凶吉", hours.toString());
        assertEquals("子时", ((TextView) root.findViewById(R.id.layout0).findViewById(R.id.tv_top)).getText().toString());

        // Month 11 is December, so this sets the last day of the range; the next button wraps to 1
        // January 1901, and the previous button returns.
        fragment.setDate(2100, 11, 31);
        root.findViewById(R.id.img_next_date).performClick();
        assertEquals("1901年1月1日", text(R.id.tvTitleDate));
        assertEquals("冬月十一", text(R.id.tv_date));
        assertEquals("庚子鼠年", text(R.id.tv_year));
        root.findViewById(R.id.img_pre_date).performClick();
        assertEquals("2100年12月31日", text(R.id.tvTitleDate));
        assertEquals("腊月初一", text(R.id.tv_date));

        root.findViewById(R.id.btTitleToday).performClick();
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月"
                + today.get(Calendar.DATE) + "日", text(R.id.tvTitleDate));
        // The lunar line shows getLunarText without its first two characters.
        assertEquals(new AlmanacTables(today).getLunarText().substring(2), text(R.id.tv_date));
        // getHourIndex picks the cell for the current hour, and that cell's top label is red.
        View now = root.findViewById(cells[AlmanacUtil.getHourIndex()]);
        assertEquals(Color.RED, ((TextView) now.findViewById(R.id.tv_top)).getCurrentTextColor());
    }
}
