package com.mivono.weather.util;

/**
 * A tapped date and a scrolled-to date are reported separately as year, month, day.
 */
public interface OnCalendarClickListener {
  void onDateSelected(int year, int month, int day);

  /**
   * A scrolled-to date, reported apart from taps.
   */
  void onDateScrolled(int year, int month, int day);
}
