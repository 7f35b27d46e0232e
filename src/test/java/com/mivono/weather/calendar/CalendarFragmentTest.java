/*
 * Tests the month/week calendar tab and the paging arithmetic behind it. Taps on the month grid
 * must update the title date and its lunar text, and turn the pager when the tapped day belongs to
 * the next month. Folding the schedule must show the week of the month's 1st. DataCleaner's month
 * and week counts must match the adapter page counts. The remaining tests check WeekBarView's
 * size, the first and last pages at the 1901 to 2100 range ends, and holiday marks that are read
 * from a file only when clean runs.
 */
package com.mivono.weather.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivono.weather.MainActivity;
import com.mivono.weather.R;
import com.mivono.weather.RealTabHost;
import com.mivono.weather.ui.MonthCalendarView;
import com.mivono.weather.ui.MyFragmentTabHost;
import com.mivono.weather.ui.ScheduleLayout;
import com.mivono.weather.ui.WeekBarView;
import com.mivono.weather.ui.WeekCalendarView;
import com.mivono.weather.util.AlmanacTables;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.MonthPagerAdapter;
import com.mivono.weather.util.WeekPagerAdapter;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class CalendarFragmentTest {

    @Test
    public void tappedDayShowsInTitleWithItsLunarText() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("agreed", Context.MODE_PRIVATE).edit().putBoolean("ok", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyFragmentTabHost tabHost = activity.findViewById(R.id.mytabhost);
        // Tab index 1 holds the month and week calendar.
        tabHost.setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        View tab = activity.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()).getView();
        MonthCalendarView months = tab.findViewById(R.id.mcvCalendar);
        // This page is this month's; every tap below looks up its view by this index.
        int page = months.getCurrentItem();

        // the 15th of this month (the 16th when today, already shown, is the 15th)
        LocalDate first = new LocalDate().withDayOfMonth(1);
        // Joda numbers weekdays 1 (Monday) to 7 (Sunday), so the remainder by 7 gives Sunday 0:
        // the count of leading cells before the 1st in a Sunday-first grid. For a month starting
        // on Wednesday, lead is 3 and the 15th is cell 3+15-1=17.
        int lead = first.getDayOfWeek() % 7;
        int day = new LocalDate().getDayOfMonth() == 15 ? 16 : 15;
        tap(activity, months, page, lead + day - 1);
        assertTitle(tab, first.withDayOfMonth(day));

        // the last cell always holds a day of the next month, which the pager turns to
        tap(activity, months, page, 41);
        assertTitle(tab, first.plusDays(41 - lead));
        assertEquals(page + 1, months.getCurrentItem());

        // back on this month, which does not hold the selected day, folding keeps the 1st's week
        months.setCurrentItem(page, false);
        ((ScheduleLayout) tab.findViewById(R.id.slSchedule)).scrollBy(10000);
        WeekCalendarView weeks = tab.findViewById(R.id.wcvCalendar);
        assertEquals(View.VISIBLE, weeks.getVisibility());
        assertEquals(View.INVISIBLE, months.getVisibility());
        // weekStart gives the Sunday that begins the 1st's week.
        assertEquals(DataCleaner.weekStart(first), weeks.getWeekStart());
    }

    // Finds a cell's centre in a 7-column, 6-row grid from the month view's window position. For
    // cell 17 this is column 3 and row 2, so x = left + 3.5 × width/7.
    private static void tap(MainActivity activity, MonthCalendarView months, int page, int cell) {
        View month = ((MonthPagerAdapter) months.getAdapter()).getMonthViews().get(page);
        int[] at = new int[2];
        month.getLocationInWindow(at);
        float x = at[0] + (cell % 7 + 0.5f) * month.getWidth() / 7;
        float y = at[1] + (cell / 7 + 0.5f) * month.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at one point 50 ms apart make a tap, sent through the activity so
        // normal touch routing applies.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertTitle(View tab, LocalDate date) {
        int y = date.getYear(), m = date.getMonthOfYear(), d = date.getDayOfMonth();
        // The title is "year.month.day" with no zero padding, and the month here counts from 1.
        assertEquals(y + "." + m + "." + d, ((TextView) tab.findViewById(R.id.tvTitleDate)).getText().toString());
        assertEquals(new AlmanacTables(y, m, d).getLunarText(),
                ((TextView) tab.findViewById(R.id.tvTitleDateN)).getText().toString());
    }

    @Test
    public void pagesAreMonthsAndSundayToSaturdayWeeks() {
        // Months are counted by index difference: (2024×12+2) − (2023×12+11) = 3.
        assertEquals(3, DataCleaner.monthsBetween(2023, 11, 2024, 2));
        // Two hundred years of 12 months, 1901 to 2100; the null arguments suffice for counting.
        assertEquals(200 * 12, new MonthPagerAdapter(null, null, null).getCount());
        // Saturday 30 December 2023 and Sunday 31 December lie in two weeks, that Sunday and
        // Saturday 6 January 2024 in one
        assertEquals(1, DataCleaner.weeksBetween(2023, 12, 30, 2023, 12, 31));
        assertEquals(0, DataCleaner.weeksBetween(2023, 12, 31, 2024, 1, 6));
        // the weeks from Sunday 30 December 1900 to Sunday 26 December 2100
        assertEquals(10436, new WeekPagerAdapter(null, null, null).getCount());
    }

    @Test
    public void theWeekBarTakesThirtyDpAndNoMoreWidthThanItIsGiven() {
        Context app = RuntimeEnvironment.getApplication();
        WeekBarView bar = new WeekBarView(app, null);
        // With AT_MOST 200 the bar takes all 200 pixels of width, while the height stays at 30dp,
        // well under the 1000 allowed.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(200, bar.getMeasuredWidth());
        // The height is 30dp converted by truncation; at density 1.5 that is 45 pixels.
        assertEquals((int) (app.getResources().getDisplayMetrics().density * 30), bar.getMeasuredHeight());
    }

    @Test
    public void theFirstAndLastPagesAreMadeWithTheirGreyDaysBeyond1901To2100() {
        Context app = RuntimeEnvironment.getApplication();
        // The adapters take the ScheduleCalendar attributes, so they can be built here without a
        // layout.
        TypedArray array = app.obtainStyledAttributes(R.styleable.ScheduleCalendar);
        MonthPagerAdapter months = new MonthPagerAdapter(app, array, null);
        WeekPagerAdapter weeks = new WeekPagerAdapter(app, array, null);
        FrameLayout pages = new FrameLayout(app);
        // January 1901 and December 2100, and the weeks from 30 December 1900 and to 1 January 2101
        months.instantiateItem(pages, 0);
        months.instantiateItem(pages, months.getCount() - 1);
        weeks.instantiateItem(pages, 0);
        weeks.instantiateItem(pages, weeks.getCount() - 1);
        // Each instantiateItem adds one page to the container, so four children show that all four
        // range-end pages were made.
        assertEquals(4, pages.getChildCount());
    }

    @Test
    public void holidayMarksAreKeptUntilClean() throws IOException {
        // The holiday file is read from Calendar/holiday.json under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "Calendar/holiday.json");
        file.getParentFile().mkdirs();
        write(file, "{\"20240101\":\"休\"}");
        // clean with true loads the file, and after it getHolidays has the mark.
        DataCleaner.clean(RuntimeEnvironment.getApplication(), true);
        assertEquals("休", DataCleaner.getHolidays().optString("20240101"));
        write(file, "{\"20240101\":\"班\"}");
        // A changed file has no effect until clean runs again.
        assertEquals("休", DataCleaner.getHolidays().optString("20240101"));
        DataCleaner.clean(RuntimeEnvironment.getApplication(), true);
        assertEquals("班", DataCleaner.getHolidays().optString("20240101"));
    }

    private static void write(File file, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
