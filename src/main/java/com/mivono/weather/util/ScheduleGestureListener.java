/*
 * Turns drag gestures into vertical ScheduleLayout scrolls, ignoring horizontal movement.
 */
package com.mivono.weather.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.mivono.weather.ui.ScheduleLayout;

public class ScheduleGestureListener extends GestureDetector.SimpleOnGestureListener {

  private ScheduleLayout schedule;

  public ScheduleGestureListener(ScheduleLayout schedule) {
    this.schedule = schedule;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
      float distanceY) {
    // distanceY is the movement since the previous scroll event, positive when the finger moves
    // up.
    schedule.scrollBy(distanceY);
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    // Returning true from onDown is what lets GestureDetector go on to deliver onScroll for the
    // same gesture.
    return true;
  }
}
