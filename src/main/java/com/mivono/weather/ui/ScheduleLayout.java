package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mivono.weather.R;
import com.mivono.weather.util.OnCalendarClickListener;

/** SKELETON */
public class ScheduleLayout extends FrameLayout {
    private OnCalendarClickListener listener;

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout getmTabLayout() {
        return (TabLayout) findViewById(R.id.tabs);
    }

    public ViewPager getmViewPager() {
        return (ViewPager) findViewById(R.id.viewpager);
    }

    public LinearLayout getLl_load_again() {
        return (LinearLayout) findViewById(R.id.ll_load_again);
    }

    public LinearLayout getLl_content() {
        return (LinearLayout) findViewById(R.id.ll_content);
    }

    public TextView getBtn_load_again() {
        return (TextView) findViewById(R.id.btn_load_again);
    }

    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
    }

    public void selectDate(int year, int month, int day) {
        if (listener != null) {
            listener.onDateSelected(year, month, day);
        }
    }

    public void scrollBy(float distance) {
    }
}
