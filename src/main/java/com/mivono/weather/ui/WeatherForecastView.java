/*
 * Fills six forecast columns (yesterday, today and four forecast days) with a weather icon, a day
 * label, a high/low line and a combined fx/fl text. onFinishInflate must run first: it finds the
 * six column containers and, inside each, the four text views that setWeatherInfo later writes to.
 * setWeatherInfo reads today's values from the top-level WeatherInfo, column 0 from its yesterday
 * entry and columns 2 to 5 from forecast entries 0 to 3. It returns without changing anything when
 * the forecast list is missing or has fewer than four entries.
 */
package com.mivono.weather.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivono.weather.R;
import com.mivono.weather.data.WeatherInfo;
import com.mivono.weather.util.ColorUtil;

import java.util.ArrayList;

public class WeatherForecastView extends BaseWeatherView {

    public WeatherForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherForecastView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
    }
    //0 - yesterday;1 - today;2/3/4/5- the day of the week;
    View day0, day1, day2, day3, day4, day5;
    /**
     * Every column's children share the same ids, so the index suffix picks the column: a field
     * ending in n belongs to dayn.
     */
    TextView weekText0, weekText1, weekText2, weekText3, weekText4, weekText5;
    TextView typeTempText0, typeTempText1, typeTempText2, typeTempText3, typeTempText4, typeTempText5;
    TextView fxFlTempText0, fxFlTempText1, fxFlTempText2, fxFlTempText3, fxFlTempText4, fxFlTempText5;
    TextView highLowText0, highLowText1, highLowText2, highLowText3, highLowText4, highLowText5;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The day containers are found first because each child lookup below is scoped to one
        // container; a search from this view would stop at the first child with the shared id.
        day0 = findViewById(R.id.day0);
        day1 = findViewById(R.id.day1);
        day2 = findViewById(R.id.day2);
        day3 = findViewById(R.id.day3);
        day4 = findViewById(R.id.day4);
        day5 = findViewById(R.id.day5);

        weekText0 = day0.findViewById(R.id.forecast_week_tv);
        weekText1 = day1.findViewById(R.id.forecast_week_tv);
        weekText2 = day2.findViewById(R.id.forecast_week_tv);
        weekText3 = day3.findViewById(R.id.forecast_week_tv);
        weekText4 = day4.findViewById(R.id.forecast_week_tv);
        weekText5 = day5.findViewById(R.id.forecast_week_tv);

        typeTempText0 = day0.findViewById(R.id.forecast_type_temp_tv);
        typeTempText1 = day1.findViewById(R.id.forecast_type_temp_tv);
        typeTempText2 = day2.findViewById(R.id.forecast_type_temp_tv);
        typeTempText3 = day3.findViewById(R.id.forecast_type_temp_tv);
        typeTempText4 = day4.findViewById(R.id.forecast_type_temp_tv);
        typeTempText5 = day5.findViewById(R.id.forecast_type_temp_tv);

        fxFlTempText0 = day0.findViewById(R.id.forecast_fx_fl_temp_tv);
        fxFlTempText1 = day1.findViewById(R.id.forecast_fx_fl_temp_tv);
        fxFlTempText2 = day2.findViewById(R.id.forecast_fx_fl_temp_tv);
        fxFlTempText3 = day3.findViewById(R.id.forecast_fx_fl_temp_tv);
        fxFlTempText4 = day4.findViewById(R.id.forecast_fx_fl_temp_tv);
        fxFlTempText5 = day5.findViewById(R.id.forecast_fx_fl_temp_tv);

        highLowText0 = day0.findViewById(R.id.forecast_high_low_temp_tv);
        highLowText1 = day1.findViewById(R.id.forecast_high_low_temp_tv);
        highLowText2 = day2.findViewById(R.id.forecast_high_low_temp_tv);
        highLowText3 = day3.findViewById(R.id.forecast_high_low_temp_tv);
        highLowText4 = day4.findViewById(R.id.forecast_high_low_temp_tv);
        highLowText5 = day5.findViewById(R.id.forecast_high_low_temp_tv);

    }

    @Override
    public void setWeatherInfo(WeatherInfo weatherInfo) {
        // Only the first four forecast entries are read, and any later entries are ignored.
        ArrayList<WeatherInfo> forecast = weatherInfo.getForecast();
        // Columns 2 to 5 read entries 0 to 3 without further checks, so fewer than four entries
        // leaves every column as it was.
        if (forecast == null || forecast.size() < 4) {
            return;
        }
        // Each icon goes from the type text through ColorUtil.parseWeatherType and getWeatherIcon
        // to a drawable resource. It gets 60 by 60 pixel bounds because setCompoundDrawables,
        // unlike its WithIntrinsicBounds variant, draws with the bounds already set, and it sits
        // to the right of the text.
        Drawable yesterdayDrawable = getResources().getDrawable(ColorUtil.getWeatherIcon(ColorUtil.parseWeatherType(weatherInfo.getYesterday().getType())));
        yesterdayDrawable.setBounds(0, 0, 60, 60);
        typeTempText0.setCompoundDrawables(null, null, yesterdayDrawable, null);

        Drawable todayDrawable = getResources().getDrawable(ColorUtil.getWeatherIcon(ColorUtil.parseWeatherType(weatherInfo.getType())));
        todayDrawable.setBounds(0, 0, 60, 60);
        typeTempText1.setCompoundDrawables(null, null, todayDrawable, null);

        Drawable time0Draw = getResources().getDrawable(ColorUtil.getWeatherIcon(ColorUtil.parseWeatherType(forecast.get(0).getType())));
        time0Draw.setBounds(0, 0, 60, 60);
        typeTempText2.setCompoundDrawables(null, null, time0Draw, null);
        Drawable time1Draw = getResources().getDrawable(ColorUtil.getWeatherIcon(ColorUtil.parseWeatherType(forecast.get(1).getType())));
        time1Draw.setBounds(0, 0, 60, 60);
        typeTempText3.setCompoundDrawables(null, null, time1Draw, null);
        Drawable time2Draw = getResources().getDrawable(ColorUtil.getWeatherIcon(ColorUtil.parseWeatherType(forecast.get(2).getType())));
        time2Draw.setBounds(0, 0, 60, 60);
        typeTempText4.setCompoundDrawables(null, null, time2Draw, null);
        Drawable time3Draw = getResources().getDrawable(ColorUtil.getWeatherIcon(ColorUtil.parseWeatherType(forecast.get(3).getType())));
        time3Draw.setBounds(0, 0, 60, 60);
        typeTempText5.setCompoundDrawables(null, null, time3Draw, null);
        // The type/temp views are emptied so that only their right-hand icons show.
        typeTempText0.setText("");
        typeTempText1.setText("");
        typeTempText2.setText("");
        typeTempText3.setText("");
        typeTempText4.setText("");
        typeTempText5.setText("");

        // Columns 0 and 1 get fixed labels, while columns 2 to 5 drop the first three characters
        // of each forecast date, so every date must have at least three characters or substring
        // throws.
        weekText0.setText("昨天");
        weekText1.setText("今天");
        weekText2.setText(forecast.get(0).getDate().substring(3));
        weekText3.setText(forecast.get(1).getDate().substring(3));
        weekText4.setText(forecast.get(2).getDate().substring(3));
        weekText5.setText(forecast.get(3).getDate().substring(3));

        // A high or low string is used only when splitting on single spaces gives exactly two
        // parts, and the second part is kept. For example "A 25.0℃" gives "25.0℃", whereas a
        // string with no space, or with two spaces, shows "--".
        String high, low, todayHigh, todayLow;
        if (weatherInfo.getYesterday().getHigh().split(" ").length == 2) {
            high = weatherInfo.getYesterday().getHigh().split(" ")[1];
        } else {
            high = "--";
        }
        if (weatherInfo.getYesterday().getLow().split(" ").length == 2) {
            low = weatherInfo.getYesterday().getLow().split(" ")[1];
        } else {
            low = "--";
        }
        // The line is high, " / ", low and a single ℃, with ".0℃" stripped from both values first.
        // The white span runs from 0 to the stripped high's length plus one, so for "25 / 18℃" it
        // colours "25 " and leaves "/ 18℃" in the view's own colour.
        SpannableString yesterday = new SpannableString(high.replace(".0℃","") + " / " + low.replace(".0℃","") + "℃");
        yesterday.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), 0,
                high.replace(".0℃","").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        highLowText0.setText(yesterday);
        // Today's pair comes from the top-level WeatherInfo and goes through the same parsing and
        // span as yesterday.
        if (weatherInfo.getHigh().split(" ").length == 2) {
            todayHigh = weatherInfo.getHigh().split(" ")[1];
        } else {
            todayHigh = "--";
        }
        if (weatherInfo.getLow().split(" ").length == 2) {
            todayLow = weatherInfo.getLow().split(" ")[1];
        } else {
            todayLow = "--";
        }
        SpannableString today = new SpannableString(todayHigh.replace(".0℃","") + " / " + todayLow.replace(".0℃","") + "℃");
        today.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.white)), 0,
                todayHigh.replace(".0℃","").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        highLowText1.setText(today);

        // Entry 0 is parsed here, outside the version check, but its text is only set inside it.
        if (forecast.get(0).getHigh().split(" ").length == 2) {
            high = forecast.get(0).getHigh().split(" ")[1];
        } else {
            high = "--";
        }
        if (forecast.get(0).getLow().split(" ").length == 2) {
            low = forecast.get(0).getLow().split(" ")[1];
        } else {
            low = "--";
        }
        // Columns 2 to 5 get their high/low text only on API 23 and above, where Context.getColor
        // exists; below that, they keep their previous text. Yesterday and today take the colour
        // through ContextCompat, which works on every level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SpannableString tomorrow = new SpannableString(high.replace(".0℃","") + " / " + low.replace(".0℃","") + "℃");
            tomorrow.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.white)), 0,
                    high.replace(".0℃","").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            highLowText2.setText(tomorrow);

            // high and low are reused for each forecast day, so every pair is assigned again before
            // its string is built.
            if (forecast.get(1).getHigh().split(" ").length == 2) {
                high = forecast.get(1).getHigh().split(" ")[1];
            } else {
                high = "--";
            }
            if (forecast.get(1).getLow().split(" ").length == 2) {
                low = forecast.get(1).getLow().split(" ")[1];
            } else {
                low = "--";
            }
            SpannableString tomorrow2 = new SpannableString(high.replace(".0℃","") + " / " + low.replace(".0℃","") + "℃");
            tomorrow2.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.white)), 0,
                    high.replace(".0℃","").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            highLowText3.setText(tomorrow2);

            if (forecast.get(2).getHigh().split(" ").length == 2) {
                high = forecast.get(2).getHigh().split(" ")[1];
            } else {
                high = "--";
            }
            if (forecast.get(2).getLow().split(" ").length == 2) {
                low = forecast.get(2).getLow().split(" ")[1];
            } else {
                low = "--";
            }
            SpannableString tomorrow3 = new SpannableString(high.replace(".0℃","") + " / " + low.replace(".0℃","") + "℃");
            tomorrow3.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.white)), 0,
                    high.replace(".0℃","").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            highLowText4.setText(tomorrow3);

            if (forecast.get(3).getHigh().split(" ").length == 2) {
                high = forecast.get(3).getHigh().split(" ")[1];
            } else {
                high = "--";
            }
            if (forecast.get(3).getLow().split(" ").length == 2) {
                low =forecast.get(3).getLow().split(" ")[1];
            } else {
                low = "--";
            }
            SpannableString tomorrow4 = new SpannableString(high.replace(".0℃","") + " / " + low.replace(".0℃","") + "℃");
            tomorrow4.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.white)), 0,
                    high.replace(".0℃","").length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            highLowText5.setText(tomorrow4);
        }

        // Each fx/fl view shows the two getter results joined with no separator, and this runs at
        // every API level, unlike the high/low texts of columns 2 to 5.
        fxFlTempText0.setText(weatherInfo.getYesterday().getFx() + weatherInfo.getYesterday().getFl());
        fxFlTempText1.setText(weatherInfo.getFx() + weatherInfo.getFl());
        fxFlTempText2.setText(forecast.get(0).getFx() + forecast.get(0).getFl());
        fxFlTempText3.setText(forecast.get(1).getFx() + forecast.get(1).getFl());
        fxFlTempText4.setText(forecast.get(2).getFx() + forecast.get(2).getFl());
        fxFlTempText5.setText(forecast.get(3).getFx() + forecast.get(3).getFl());
    }

}
