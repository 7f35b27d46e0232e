/*
 * Slides a view vertically by offset pixels over 200 ms with deceleration. On each frame it sets
 * the view's Y to the start Y plus the interpolated fraction of the offset.
 */
package com.mivono.weather.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class ViewSlideAnimation extends Animation {
    private View view;
    private int offset;
    private float startY;

    public ViewSlideAnimation(View view, int offset) {
        this.view = view;
        this.offset = offset;
        setDuration(200);
        setInterpolator(new DecelerateInterpolator(1.5f));
        // The start Y is read here at construction, not when the animation starts.
        startY = this.view.getY();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);

        view.setY(startY + (interpolatedTime * offset));
    }
}
