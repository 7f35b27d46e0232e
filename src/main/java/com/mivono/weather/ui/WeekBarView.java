/*
 * Draws one row of weekday names from the calendar_week string array, each centred horizontally in
 * one seventh of the view's width and vertically in its height. The constructor reads the colour
 * and size attributes before building the Paint, because initPaint copies both into it. onMeasure
 * relies on the display metrics saved by initPaint, so initPaint has to run before measuring.
 */
package com.mivono.weather.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.mivono.weather.R;

public class WeekBarView extends View {
    public WeekBarView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    private int color;

    private int textSize;

    private Paint paint;

    private String[] weekNames;

    private DisplayMetrics displayMetrics;

    public WeekBarView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        readAttributes(context, attr);
        initPaint();
    }

    private void readAttributes(Context context, AttributeSet attr) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attr, R.styleable.WeekBarView);
        color =
                typedArray.getColor(R.styleable.WeekBarView_wbv_weekTextColor, Color.parseColor("#4588E3"));
        // The size is a plain integer taken as sp, with a default of 13; initPaint multiplies it
        // by scaledDensity, so 13 at a scaledDensity of 2 gives 26 pixels.
        textSize =
                typedArray.getInteger(R.styleable.WeekBarView_wbv_weekTextSize, 13);
        weekNames = context.getResources().getStringArray(R.array.calendar_week);

        typedArray.recycle();
    }

    private void initPaint() {
        displayMetrics = getResources().getDisplayMetrics();
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize * displayMetrics.scaledDensity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Integer division leaves up to six pixels spare at the right edge; a width of 700 gives
        // 100 pixels per column.
        int pWidth = width / 7; //平均宽度
        // Each name's left edge centres it in its column: with 100 per column and a name 40 pixels
        // wide, index 2 starts at 200 + 30 = 230.
        for (int i = 0; i < weekNames.length; i++) {
            //文字左值
            int left = pWidth * i + (pWidth - (int) paint.measureText(weekNames[i])) / 2;
            // The baseline puts the middle of the text at half the height, and ascent is negative,
            // so with height 90, ascent -12 and descent 3 the baseline is 45 + 4.5, cast down to
            // 49.
            int toY = (int) (height / 2 - (paint.ascent() + paint.descent()) / 2);

            canvas.drawText(weekNames[i], left, toY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.AT_MOST) {
            // With AT_MOST, the size becomes 30dp high or 300dp wide, capped by the limit in the
            // spec. EXACTLY and UNSPECIFIED use the size from the spec unchanged.
            height = Math.min(height, (int) (displayMetrics.density * 30));
        }
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, (int) (displayMetrics.density * 300));
        }
        setMeasuredDimension(width, height);
    }
}
