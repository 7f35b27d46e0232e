package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.mivono.weather.R;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.MonthPagerAdapter;

import org.joda.time.LocalDate;

/**
 * The month pager: one MonthView a month (MonthPagerAdapter), opening on this month; a new page
 * reports the month's 1st.
 */
public class MonthCalendarView extends CalendarPagerView {
    private MonthPagerAdapter adapter;

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter keeps the array for the pages it builds later, so it is not recycled.
        adapter = new MonthPagerAdapter(context,
                context.obtainStyledAttributes(attrs, R.styleable.ScheduleCalendar), this);
        setAdapter(adapter);
        // Opens on this month's page.
        setCurrentItem(adapter.getCurrentIndex());
    }

    @Override
    LocalDate getPageStart() {
        return getMonth();
    }

    /**
     * The 1st of the month on show.
     */
    public LocalDate getMonth() {
        // Pages count from the current index. An item two past it gives today's month's 1st plus
        // two months.
        return new LocalDate().withDayOfMonth(1).plusMonths(getCurrentItem() - adapter.getCurrentIndex());
    }

    /**
     * Turns to the month of date.
     */
    @Override
    public void show(LocalDate date) {
        LocalDate today = new LocalDate();
        // Moves from this month's page by DataCleaner.monthsBetween, given 1-based months from
        // today's to date's. It moves without animation and reports the new page as onDateChange.
        setCurrentItem(adapter.getCurrentIndex() + DataCleaner.monthsBetween(today.getYear(),
                today.getMonthOfYear(), date.getYear(), date.getMonthOfYear()), false);
    }
}
