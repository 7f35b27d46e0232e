package com.mivono.weather.util;

import com.mivono.weather.R;

/** SKELETON */
public class ColorUtil {
    public static int parseWeatherType(String type) {
        return 0;
    }

    public static int getWeatherIcon(int kind) {
        return R.drawable.image_item_griw_default;
    }

    public static int getBackgroundResource(String type) {
        return R.color.calendar_bg_color;
    }
}
