package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivono.weather.R;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.DateActionListener;
import com.mivono.weather.util.OnDateClickListener;
import com.mivono.weather.util.WeekPagerAdapter;

import org.joda.time.LocalDate;

/**
 * The week strip: one WeekView a week (WeekPagerAdapter), opening on this week. Taps on its days
 * go to the DateActionListener as onDateClick, a new page as onDateChange with the week's Sunday,
 * months 0-based. The selected day is marked on the page that shows it.
 */
public class WeekCalendarView extends ViewPager implements OnDateClickListener {
    private WeekPagerAdapter adapter;
    private DateActionListener listener;
    private LocalDate selected;

    public WeekCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter keeps the array for the pages it builds later, so it is not recycled.
        adapter = new WeekPagerAdapter(context,
                context.obtainStyledAttributes(attrs, R.styleable.ScheduleCalendar), this);
        setAdapter(adapter);
        setCurrentItem(adapter.getCurrentIndex());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    LocalDate start = getWeekStart();
                    listener.onDateChange(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
                }
            }
        });
    }

    public void setOnDateActionListener(DateActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDateClicked(int year, int month, int day) {
        if (listener != null) {
            listener.onDateClick(year, month, day);
        }
    }

    /**
     * The Sunday of the week on show.
     */
    public LocalDate getWeekStart() {
        return DataCleaner.weekStart(new LocalDate()).plusWeeks(getCurrentItem() - adapter.getCurrentIndex());
    }

    /**
     * Turns to the week of date.
     */
    public void show(LocalDate date) {
        LocalDate today = new LocalDate();
        setCurrentItem(adapter.getCurrentIndex() + DataCleaner.daysBetween(today.getYear(),
                today.getMonthOfYear(), today.getDayOfMonth(), date.getYear(), date.getMonthOfYear(),
                date.getDayOfMonth()), false);
    }

    /**
     * Marks date as the selected day and turns to its week.
     */
    public void select(LocalDate date) {
        selected = date;
        show(date);
        for (int i = 0; i < getChildCount(); i++) {
            ((WeekView) getChildAt(i)).select(date);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ((WeekView) child).select(selected);
    }
}
