/*
 * Builds JSON shaped like the server's answer and tests WeatherInfo.parse, the six-column
 * WeatherForecastView strip and ColorUtil's background mapping. The answer helper joins day
 * objects into the today, yesterday and forecast fields, and day builds one day with free-form
 * high and low text. columns then reads one text view from each of the six day columns.
 */
package com.mivono.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivono.weather.R;
import com.mivono.weather.data.WeatherInfo;
import com.mivono.weather.util.ColorUtil;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WeatherForecastViewTest {

    /**
     * Left open on purpose: answer appends a day's own fields to it to complete the "today"
     * object.
     */
    private static final String TODAY = "{\"pm25\":30,\"pm10\":40,\"quality\":\"优\",\"shidu\":\"50%\",\"ganmao\":\"g\",\"wendu\":\"20\",";

    /** The server's answer with these days: yesterday, today, then the forecast. */
    private static String answer(String... days) {
        // substring(1) drops the day object's opening brace, so its fields follow TODAY's inside
        // one object; at least two days are needed for days[1] to exist.
        StringBuilder json = new StringBuilder("{\"today\":" + TODAY + days[1].substring(1) + ",\"yesterday\":" + days[0] + ",\"forecast\":[");
        for (int i = 2; i < days.length; i++) {
            // A comma goes before every forecast day but the first.
            json.append(i > 2 ? "," : "").append(days[i]);
        }
        return json.append("]}").toString();
    }

    private static String day(String date, String high, String low) {
        // high and low are placed as given, so a test can pass shapes other than "高温 25.0℃".
        return "{\"notice\":\"n\",\"fx\":\"北风\",\"fl\":\"3级\",\"high\":\"" + high + "\",\"low\":\"" + low
                + "\",\"type\":\"晴\",\"date\":\"" + date + "\",\"aqi\":50,\"sunrise\":\"06:00\",\"sunset\":\"18:00\"}";
    }

    /**
     * Reads one text view from each of day0 to day5, in order.
     */
    private static String[] columns(View strip, int id) {
        String[] texts = new String[6];
        int[] days = {R.id.day0, R.id.day1, R.id.day2, R.id.day3, R.id.day4, R.id.day5};
        for (int i = 0; i < 6; i++) {
            texts[i] = ((TextView) strip.findViewById(days[i]).findViewById(id)).getText().toString();
        }
        return texts;
    }

    @Test
    public void stripShowsShortDatesAndHighLowOnlyInTheTwoPartShape() throws JSONException {
        WeatherForecastView strip = (WeatherForecastView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.weather_forecast_view, null);
        strip.setWeatherInfo(WeatherInfo.parse(answer(day("11日星期五", "高温 25.5℃", "低温 18.0℃"),
                day("12日星期六", "高温 25.0℃", "低温 18.0℃"), day("13日星期日", "30℃", "低温 20.0℃"),
                day("14日星期一", "高温 30.0℃", "低温"), day("05日星期二", "高温 -3.0℃", "低温 -10.0℃"),
                day("06日星期三", "高温 1.0℃", "低温 -1.0℃"))));
        // The first two columns are named 昨天 and 今天; the others take the week-day text that
        // follows 日 in each date.
        assertEquals("[昨天, 今天, 星期日, 星期一, 星期二, 星期三]", Arrays.toString(columns(strip, R.id.forecast_week_tv)));
        // A trailing ".0" is dropped ("18.0" shows as 18, "-10.0" as -10); a high or low without
        // the two-part shape, such as "30℃" or "低温", shows "--".
        assertEquals("[25.5℃ / 18℃, 25 / 18℃, -- / 20℃, 30 / --℃, -3 / -10℃, 1 / -1℃]",
                Arrays.toString(columns(strip, R.id.forecast_high_low_temp_tv)));
        // The wind column joins direction and force: 北风 and 3级 give 北风3级.
        assertEquals("北风3级", columns(strip, R.id.forecast_fx_fl_temp_tv)[5]);

        // fewer than four forecast days leave the strip as it was
        strip.setWeatherInfo(WeatherInfo.parse(answer(day("01日星期一", "高温 9.0℃", "低温 1.0℃"),
                day("02日星期二", "高温 9.0℃", "低温 1.0℃"), day("03日星期三", "高温 9.0℃", "低温 1.0℃"))));
        // Only one forecast day is given, fewer than four, so column 1 keeps 25 / 18℃ from the
        // first call.
        assertEquals("25 / 18℃", columns(strip, R.id.forecast_high_low_temp_tv)[1]);
    }

    @Test
    public void parseGivesNothingForNoTextAndFailsOnAMissingOrWrongField() throws JSONException {
        assertNull(WeatherInfo.parse(null));
        // Renaming the yesterday key removes a required field, and in the next line a pm25 of "-"
        // is not a number; both make parse throw.
        assertThrows(JSONException.class, () -> WeatherInfo.parse(answer(day("11日", "a", "b"), day("12日", "a", "b")).replace("\"yesterday\"", "\"x\"")));
        assertThrows(JSONException.class, () -> WeatherInfo.parse(answer(day("11日", "a", "b"), day("12日", "a", "b")).replace("\"pm25\":30", "\"pm25\":\"-\"")));
    }

    @Test
    public void eachKindOfWeatherHasItsBackgroundAndAnUnknownTypeIsSunny() {
        // 冰雹 is the unknown type and maps to weather_bg, the same as 晴.
        String[] types = {"晴", "多云", "阴", "小雨", "雨夹雪", "霾", "雷阵雨", "冰雹"};
        int[] backgrounds = {R.color.weather_bg, R.color.weather_bg_cloudy, R.color.weather_bg_overcast, R.color.weather_bg_rain,
                R.color.weather_bg_snow, R.color.weather_bg_fog, R.color.weather_bg_thunder, R.color.weather_bg};
        for (int i = 0; i < types.length; i++) {
            // The type is the assertion message, so a failure names it.
            assertEquals(types[i], backgrounds[i], ColorUtil.getBackgroundResource(types[i]));
        }
    }
}
