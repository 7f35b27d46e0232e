package com.mivono.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;

import com.mivono.weather.util.OnDateClickListener;

import org.joda.time.DateTime;

/**
 * One week of the week strip, Sunday to Saturday: a MonthView of one row that greys no day.
 */
public class WeekView extends MonthView {
    public WeekView(Context context, TypedArray array, DateTime startDate) {
        // Only the date of startDate is kept, read in its own time zone. One row with no greyed
        // days, as the class comment says.
        super(context, array, startDate.toLocalDate(), 1, 0);
    }

    /**
     * A tap on this week reports a date through the ordinary date listener.
     */
    public void setOnWeekClickListener(OnDateClickListener listener) {
        setOnDateClickListener(listener);
    }
}
