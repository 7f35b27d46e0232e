package com.mivono.weather.util;

/**
 * A single callback taking the clicked date as year, month and day.
 */
public interface OnDateClickListener {
	public void onDateClicked(int year, int month, int day);
}
