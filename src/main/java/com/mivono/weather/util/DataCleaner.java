package com.mivono.weather.util;

import android.content.Context;

/** SKELETON */
public class DataCleaner {
	public static int monthsBetween(int year1, int month1, int year2, int month2) {
		return (year2 - year1) * 12 + month2 - month1;
	}

	public static int daysBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
		return 0;
	}

	public static void clean(Context context, boolean flag) {
	}
}
