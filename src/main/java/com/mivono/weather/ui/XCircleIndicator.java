package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** SKELETON: page dots */
public class XCircleIndicator extends View {
    public XCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(int count, int current) {
    }

    public void setCurrentPage(int page) {
    }
}
