package com.mivono.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.mivono.weather.R;
import com.mivono.weather.util.AlmanacTables;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.OnDateClickListener;

import org.joda.time.LocalDate;
import org.json.JSONObject;

/**
 * One month as six weeks from Sunday, the days of the months around it greyed. Each day shows its
 * number, its lunar text and the 休/班 mark of the holiday data; today takes the today colour, the
 * selected day a filled circle. A tap reports the day under it (month 0-based), which may belong to
 * the month before or after.
 */
public class MonthView extends View {
    /**
     * The first cell, the Sunday that starts the grid. Every cell i is firstDay plus i days.
     */
    private LocalDate firstDay;
    private int rows;
    // 1-based; 0 greys no day
    private int month;
    private String[] lunarTexts;
    private LocalDate selected;
    private OnDateClickListener listener;

    private int dayColor;
    private int hintColor;
    private int todayColor;
    private int selectColor;
    private int holidayColor;
    private int workdayColor;
    private float daySize;
    private float lunarSize;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MonthView(Context context, TypedArray array, int year, int month) {
        // Takes a 0-based month and stores it 1-based. Six rows fit any month: a 31-day month
        // starting on a Saturday fills 6 + 31 = 37 cells.
        this(context, array, DataCleaner.weekStart(new LocalDate(year, month + 1, 1)), 6, month + 1);
    }

    /**
     * Rows and month are used as given; month 0 greys no day.
     */
    MonthView(Context context, TypedArray array, LocalDate firstDay, int rows, int month) {
        super(context);
        this.firstDay = firstDay;
        this.rows = rows;
        this.month = month;
        dayColor = array.getColor(R.styleable.ScheduleCalendar_sc_dayColor, Color.BLACK);
        hintColor = array.getColor(R.styleable.ScheduleCalendar_sc_hintColor, Color.GRAY);
        todayColor = array.getColor(R.styleable.ScheduleCalendar_sc_todayColor, Color.RED);
        selectColor = array.getColor(R.styleable.ScheduleCalendar_sc_selectColor, Color.RED);
        holidayColor = array.getColor(R.styleable.ScheduleCalendar_sc_holidayColor, Color.RED);
        workdayColor = array.getColor(R.styleable.ScheduleCalendar_sc_workdayColor, Color.BLUE);
        // sp to pixels, as WeekBarView does
        float scale = getResources().getDisplayMetrics().scaledDensity;
        daySize = array.getInteger(R.styleable.ScheduleCalendar_sc_daySize, 16) * scale;
        lunarSize = array.getInteger(R.styleable.ScheduleCalendar_sc_lunarSize, 10) * scale;
        paint.setTextAlign(Paint.Align.CENTER);

        // One lunar text per cell, built once here, because onDraw only reads them.
        lunarTexts = new String[rows * 7];
        for (int i = 0; i < lunarTexts.length; i++) {
            LocalDate date = firstDay.plusDays(i);
            // a grey day beyond the tables' years gets no lunar text
            if (date.getYear() < AlmanacTables.FIRST_YEAR
                    || date.getYear() > AlmanacTables.LAST_YEAR) {
                lunarTexts[i] = "";
                continue;
            }
            String lunar = new AlmanacTables(date.getYear(), date.getMonthOfYear(),
                    date.getDayOfMonth()).getLunarText();
            // the lunar day under the number, or the lunar month (after "农历") on its first day
            String day = lunar.substring(lunar.length() - 2);
            lunarTexts[i] = day.equals("初一") ? lunar.substring(2, lunar.length() - 2) : day;
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    void select(LocalDate date) {
        selected = date;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Read on every draw; when it is null, no day gets a mark.
        JSONObject holidays = DataCleaner.getHolidays();
        LocalDate today = new LocalDate();
        // For example, a width of 700 gives cells 100 wide.
        float cellWidth = getWidth() / 7f;
        float cellHeight = getHeight() / (float) rows;
        for (int i = 0; i < rows * 7; i++) {
            LocalDate date = firstDay.plusDays(i);
            float x = (i % 7 + 0.5f) * cellWidth;
            float top = i / 7 * cellHeight;
            int color = month == 0 || date.getMonthOfYear() == month ? dayColor : hintColor;
            int lunarColor = hintColor;
            // The selected day outranks today: on today, when selected, it takes the circle and
            // white text.
            if (date.equals(selected)) {
                paint.setColor(selectColor);
                // Half the smaller side less 2 pixels, so that the circle stays inside its cell.
                canvas.drawCircle(x, top + cellHeight / 2, Math.min(cellWidth, cellHeight) / 2 - 2, paint);
                color = Color.WHITE;
                lunarColor = Color.WHITE;
            } else if (date.equals(today)) {
                color = todayColor;
                lunarColor = todayColor;
            }
            paint.setColor(color);
            paint.setTextSize(daySize);
            canvas.drawText(String.valueOf(date.getDayOfMonth()), x, top + cellHeight * 0.5f, paint);
            paint.setColor(lunarColor);
            paint.setTextSize(lunarSize);
            canvas.drawText(lunarTexts[i], x, top + cellHeight * 0.8f, paint);

            // Keys are yyyyMMdd strings. optString gives "" for a day with no entry, so that day
            // gets no mark.
            String mark = holidays == null ? "" : holidays.optString(date.toString("yyyyMMdd"));
            if (mark.length() > 0) {
                // white on the selected day's circle, as its number and lunar text are
                paint.setColor(date.equals(selected) ? Color.WHITE
                        : "休".equals(mark) ? holidayColor : workdayColor);
                // Drawn toward the cell's upper right, still at lunarSize.
                canvas.drawText(mark, x + cellWidth * 0.35f, top + cellHeight * 0.3f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The pagers and ScheduleLayout take drags away with ACTION_CANCEL, so an ACTION_UP here
        // ends a tap.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            // A touch on the right or bottom edge would give column 7 or row rows; it is clamped
            // into the last cell. With a width of 700, x 700 gives 7 and is clamped to 6.
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = Math.min(rows - 1, (int) (event.getY() * rows / getHeight()));
            LocalDate date = firstDay.plusDays(row * 7 + column);
            // The month is passed back 0-based.
            listener.onDateClicked(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        }
        // Consumes every event, ACTION_DOWN included, or the ACTION_UP that ends a tap would never
        // arrive.
        return true;
    }
}
