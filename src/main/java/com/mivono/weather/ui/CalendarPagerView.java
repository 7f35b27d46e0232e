package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.mivono.weather.util.DateActionListener;
import com.mivono.weather.util.OnDateClickListener;

import org.joda.time.LocalDate;

/**
 * A pager of MonthViews (a WeekView is a MonthView of one row). Taps on its days go to the
 * DateActionListener as onDateClick, a new page as onDateChange with the page's first day, months
 * 0-based. The selected day is marked on the pages that show it.
 */
abstract class CalendarPagerView extends ViewPager implements OnDateClickListener {
    private DateActionListener listener;
    /**
     * Null until select is called. Pages added before that get null and mark no day.
     */
    private LocalDate selected;

    CalendarPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // ViewPager also calls this when setCurrentItem changes the page, so show() is
                // reported as onDateChange too.
                if (listener != null) {
                    LocalDate start = getPageStart();
                    // Joda months are 1-based and the listener's are 0-based: March, 3, is
                    // reported as 2.
                    listener.onDateChange(start.getYear(), start.getMonthOfYear() - 1, start.getDayOfMonth());
                }
            }
        });
    }

    /** The first day of the page on show. */
    abstract LocalDate getPageStart();

    /** Turns to the page that holds date. */
    public abstract void show(LocalDate date);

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
     * Marks date as the selected day and turns to its page.
     */
    public void select(LocalDate date) {
        selected = date;
        show(date);
        // Marks only the pages that exist now; pages built later get the mark in onViewAdded.
        for (int i = 0; i < getChildCount(); i++) {
            ((MonthView) getChildAt(i)).select(date);
        }
    }

    @Override
    public void onViewAdded(View child) {
        // Every child must be a MonthView, or this cast throws.
        super.onViewAdded(child);
        ((MonthView) child).select(selected);
    }
}
