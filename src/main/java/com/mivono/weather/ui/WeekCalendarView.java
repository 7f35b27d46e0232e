package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.mivono.weather.R;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.WeekPagerAdapter;

import org.joda.time.LocalDate;

/**
 * The week strip: one WeekView a week (WeekPagerAdapter), opening on this week; a new page
 * reports the week's Sunday.
 */
public class WeekCalendarView extends CalendarPagerView {
    private WeekPagerAdapter adapter;

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter keeps the array for the pages it builds later, so it is not recycled.
        adapter = new WeekPagerAdapter(context,
                context.obtainStyledAttributes(attrs, R.styleable.ScheduleCalendar), this);
        setAdapter(adapter);
        // Opens on this week's page.
        setCurrentItem(adapter.getCurrentIndex());
    }

    @Override
    LocalDate getPageStart() {
        return getWeekStart();
    }

    /**
     * The Sunday of the week on show.
     */
    public LocalDate getWeekStart() {
        // Pages count from the current index. An item three past it gives this week's Sunday plus
        // three weeks.
        return DataCleaner.weekStart(new LocalDate()).plusWeeks(getCurrentItem() - adapter.getCurrentIndex());
    }

    /**
     * Turns to the week of date.
     */
    @Override
    public void show(LocalDate date) {
        LocalDate today = new LocalDate();
        // Moves from this week's page by DataCleaner.weeksBetween from today to date, both given
        // with 1-based months. It moves without animation and reports the new page as
        // onDateChange.
        setCurrentItem(adapter.getCurrentIndex() + DataCleaner.weeksBetween(today.getYear(),
                today.getMonthOfYear(), today.getDayOfMonth(), date.getYear(), date.getMonthOfYear(),
                date.getDayOfMonth()), false);
    }
}
