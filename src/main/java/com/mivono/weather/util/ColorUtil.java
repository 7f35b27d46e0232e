package com.mivono.weather.util;

import com.mivono.weather.R;

/**
 * Weather type text (晴, 多云, 小雨, ...) to a kind of weather, and each kind's forecast icon and
 * page background. A type of no known kind counts as sunny.
 */
public class ColorUtil {
    /**
     * These values index ICONS and BACKGROUNDS, so both arrays must keep this order.
     */
    private static final int SUNNY = 0, CLOUDY = 1, OVERCAST = 2, RAIN = 3, SNOW = 4, FOG = 5, THUNDER = 6;

    private static final int[] ICONS = {R.drawable.weather_sunny, R.drawable.weather_cloudy,
            R.drawable.weather_overcast, R.drawable.weather_rain, R.drawable.weather_snow,
            R.drawable.weather_fog, R.drawable.weather_thunder};
    private static final int[] BACKGROUNDS = {R.color.weather_bg, R.color.weather_bg_cloudy,
            R.color.weather_bg_overcast, R.color.weather_bg_rain, R.color.weather_bg_snow,
            R.color.weather_bg_fog, R.color.weather_bg_thunder};

    /** The first match wins: 雷阵雨 is thunder, 雨夹雪 snow. */
    public static int parseWeatherType(String type) {
        // The checks run in order and the first hit wins, so moving one changes how mixed types
        // are read. A null type throws NullPointerException.
        if (type.contains("雷")) {
            return THUNDER;
        } else if (type.contains("雪")) {
            return SNOW;
        } else if (type.contains("雨")) {
            return RAIN;
        } else if (type.matches(".*[雾霾沙尘].*")) {
            return FOG;
        } else if (type.contains("阴")) {
            return OVERCAST;
        } else if (type.contains("云")) {
            return CLOUDY;
        }
        return SUNNY;
    }

    public static int getWeatherIcon(int kind) {
        // kind must be 0 to 6, as parseWeatherType returns; anything else throws
        // ArrayIndexOutOfBoundsException.
        return ICONS[kind];
    }

    public static int getBackgroundResource(String type) {
        return BACKGROUNDS[parseWeatherType(type)];
    }
}
