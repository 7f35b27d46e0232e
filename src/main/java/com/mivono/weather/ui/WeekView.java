package com.mivono.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.mivono.weather.util.OnDateClickListener;

import org.joda.time.DateTime;

/** SKELETON */
public class WeekView extends View {
    public WeekView(Context context, TypedArray array, DateTime startDate) {
        super(context);
    }

    public void setOnWeekClickListener(OnDateClickListener listener) {
    }
}
