package com.mivono.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;

import com.mivono.weather.util.OnDateClickListener;

/** SKELETON */
public class MonthView extends View {
    public MonthView(Context context, TypedArray array, int year, int month) {
        super(context);
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
    }
}
