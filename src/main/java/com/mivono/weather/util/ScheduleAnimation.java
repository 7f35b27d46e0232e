/*
 * Animates a ScheduleLayout open or closed over 300 ms with a decelerating interpolator, calling
 * scrollBy on each animation frame.
 */
package com.mivono.weather.util;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

import com.mivono.weather.ui.ScheduleLayout;

public class ScheduleAnimation extends Animation {
    private ScheduleLayout schedule;
    private float distance;
    private ExpandState state;

    public ScheduleAnimation(ScheduleLayout schedule, ExpandState state,
            float distance) {
        this.schedule = schedule;
        this.state = state;
        this.distance = distance;
        setDuration(300);
        setInterpolator(new DecelerateInterpolator(1.5f));
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // interpolatedTime is not used in the step. Each frame scrolls by distance, positive when
        // opening and negative when closing.
        if (state == ExpandState.OPEN) {
            schedule.scrollBy(distance);
        } else {
            schedule.scrollBy(-distance);
        }
    }
}
