package com.mivono.weather.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.joda.time.LocalDate;
import org.joda.time.Weeks;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Date arithmetic for the calendar pagers, and the holiday marks of holiday.json, kept once read.
 */
public class DataCleaner {

	private static JSONObject holidays;
	private static boolean read;

	/**
	 * Months from the first month to the second, months 1-based: (2023, 11, 2024, 2) gives 3.
	 */
	public static int monthsBetween(int year1, int month1, int year2, int month2) {
		return (year2 - year1) * 12 + month2 - month1;
	}

	/**
	 * Weeks, not days: the number of week pages (Sunday to Saturday) from the week of the first
	 * day to the week of the second, months 1-based. Saturday 30 December 2023 to Sunday
	 * 31 December 2023 gives 1.
	 */
	public static int weeksBetween(int year1, int month1, int day1, int year2, int month2, int day2) {
		// Both dates are moved back to their Sunday first, so only whole week pages count. The
		// result is negative when the second date is earlier.
		return Weeks.weeksBetween(weekStart(new LocalDate(year1, month1, day1)),
				weekStart(new LocalDate(year2, month2, day2))).getWeeks();
	}

	/**
	 * The Sunday that starts the week of date (Joda counts Monday 1 to Sunday 7).
	 */
	public static LocalDate weekStart(LocalDate date) {
		// Sunday is 7, and 7 % 7 = 0 leaves it as it is. A Wednesday (3) goes back 3 days.
		return date.minusDays(date.getDayOfWeek() % 7);
	}

	/**
	 * The holiday marks of <external storage>/Calendar/holiday.json (yyyyMMdd to 休 or 班), read
	 * once and kept until clean; null when the file is missing. The month views call this on
	 * every draw, so the file is looked at only after a clean.
	 */
	public static JSONObject getHolidays() {
		if (!read) {
			// The flag is set before reading. A missing or unreadable file is therefore not tried
			// again until clean.
			read = true;
			File file = new File(Environment.getExternalStorageDirectory(),
					"Calendar" + File.separator + "holiday.json");
			// A missing file leaves holidays null.
			if (file.exists()) {
				try {
					holidays = new JSONObject(AlmanacUtil.readFileToString(file));
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed JSON gives an empty object, not null, so callers see no marks
					// rather than no file.
					holidays = new JSONObject();
				}
			}
		}
		return holidays;
	}

	/**
	 * Drops the holiday marks kept so far, so the calendar reads holiday.json again; MainActivity
	 * calls it after deleting that file. Neither context nor flag is needed for that.
	 */
	public static void clean(Context context, boolean flag) {
		// The next getHolidays reads the file again.
		holidays = null;
		read = false;
	}
}
