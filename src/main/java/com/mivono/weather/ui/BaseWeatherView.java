/*
 * Declares an abstract LinearLayout whose subclasses are built through the three-argument
 * constructor and must accept a WeatherInfo through setWeatherInfo.
 */
package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mivono.weather.data.WeatherInfo;

/**
 * A view that shows one WeatherInfo.
 */
public abstract class BaseWeatherView extends LinearLayout {

    public BaseWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public abstract void setWeatherInfo(WeatherInfo weatherInfo);
}
