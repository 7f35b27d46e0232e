/*
 * Two states that tell ScheduleAnimation which way to scroll.
 */
package com.mivono.weather.util;

public enum ExpandState {
    OPEN,
    CLOSE;
}
