package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivono.weather.R;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.DateActionListener;
import com.mivono.weather.util.MonthPagerAdapter;
import com.mivono.weather.util.OnDateClickListener;

import org.joda.time.LocalDate;

/**
 * The month pager: one MonthView a month (MonthPagerAdapter), opening on this month. Taps on its
 * days go to the DateActionListener as onDateClick, a new page as onDateChange with the month's
 * 1st, months 0-based. The selected day is marked on the pages that show it.
 */
public class MonthCalendarView extends ViewPager implements OnDateClickListener {
    private MonthPagerAdapter adapter;
    private DateActionListener listener;
    private LocalDate selected;

    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The adapter keeps the array for the pages it builds later, so it is not recycled.
        adapter = new MonthPagerAdapter(context,
                context.obtainStyledAttributes(attrs, R.styleable.ScheduleCalendar), this);
        setAdapter(adapter);
        setCurrentItem(adapter.getCurrentIndex());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (listener != null) {
                    LocalDate month = getMonth();
                    listener.onDateChange(month.getYear(), month.getMonthOfYear() - 1, 1);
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
     * The 1st of the month on show.
     */
    public LocalDate getMonth() {
        return new LocalDate().withDayOfMonth(1).plusMonths(getCurrentItem() - adapter.getCurrentIndex());
    }

    /**
     * Turns to the month of date.
     */
    public void show(LocalDate date) {
        LocalDate today = new LocalDate();
        setCurrentItem(adapter.getCurrentIndex() + DataCleaner.monthsBetween(today.getYear(),
                today.getMonthOfYear(), date.getYear(), date.getMonthOfYear()), false);
    }

    /**
     * Marks date as the selected day and turns to its month.
     */
    public void select(LocalDate date) {
        selected = date;
        show(date);
        for (int i = 0; i < getChildCount(); i++) {
            ((MonthView) getChildAt(i)).select(date);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        ((MonthView) child).select(selected);
    }
}
