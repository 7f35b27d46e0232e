/*
 * Draws a row of page dots scaled to the view's height; initData sets how many there are and which
 * is current, setCurrentPage moves the current one, and each call redraws.
 */
package com.mivono.weather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page dots: one a page, centred in a row, the current one white and the others pale.
 */
public class XCircleIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(int count, int current) {
        this.count = count;
        this.current = current;
        invalidate();
    }

    public void setCurrentPage(int page) {
        current = page;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Radius is a quarter of the height, centres are four radii apart, and the row is centred:
        // height 20, width 100 and 3 dots give radius 5, step 20 and centres 30, 50 and 70.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x + step * i, getHeight() / 2f, radius, paint);
        }
    }
}
