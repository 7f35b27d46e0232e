package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.mivono.weather.util.OnDateClickListener;

/** SKELETON */
public class MonthCalendarView extends ViewPager implements OnDateClickListener {
    public MonthCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDateClicked(int year, int month, int day) {
    }
}
