/*
 * Callback for a click, long click or change of a date, each given as year, month and day.
 */
package com.mivono.weather.util;

public interface DateActionListener {
  void onDateClick(int year, int month, int day);

  void onDateLongClick(int year, int month, int day);

  void onDateChange(int year, int month, int day);
}
