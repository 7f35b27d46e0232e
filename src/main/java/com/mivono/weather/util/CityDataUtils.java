package com.mivono.weather.util;

import android.content.Context;
import android.database.Cursor;

import com.mivono.weather.data.City;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The city database: copied out of the assets once (the copy then holds the saved cities), and
 * the readers that turn its rows into City objects.
 */
public class CityDataUtils {

	private static final String CITY_DB = "city.db";

	public static String getCityFilePath(Context context) {
		return context.getDatabasePath(CITY_DB).getPath();
	}

	/**
	 * Never copies over an existing file, which holds the user's saved cities.
	 */
	public static synchronized void copyCityFromAssets(Context context) {
		// The copy is made only when no file is there. It later holds the user's saved cities, so
		// copying over it would lose them.
		File file = new File(getCityFilePath(context));
		if (!file.exists()) {
			// The result is not checked. A failed copy leaves no file, so the next call tries
			// again.
			AppUtils.copyAsset(context, CITY_DB, file);
		}
	}

	/** tmpcity rows: the saved cities with their weather */
	public static List<City> readWeatherRecords(Cursor cursor) {
		List<City> cities = new ArrayList<>();
		// Each reader reads from the cursor's current position to its end, then closes it. The
		// caller must not use the cursor afterwards. An empty cursor gives an empty list, and a
		// missing column throws IllegalArgumentException.
		while (cursor.moveToNext()) {
			cities.add(new City(cursor.getString(cursor.getColumnIndexOrThrow("name")),
					cursor.getString(cursor.getColumnIndexOrThrow("postID")),
					cursor.getLong(cursor.getColumnIndexOrThrow("refreshTime")),
					cursor.getInt(cursor.getColumnIndexOrThrow("isLocation")),
					cursor.getLong(cursor.getColumnIndexOrThrow("pubTime")),
					cursor.getString(cursor.getColumnIndexOrThrow("weatherInfo"))));
		}
		cursor.close();
		return cities;
	}

	/** city rows: every city the search knows */
	public static List<City> readCityInfos(Cursor cursor) {
		List<City> cities = new ArrayList<>();
		while (cursor.moveToNext()) {
			// The column order follows this City constructor's parameter order.
			cities.add(new City(cursor.getString(cursor.getColumnIndexOrThrow("province")),
					cursor.getString(cursor.getColumnIndexOrThrow("city")),
					cursor.getString(cursor.getColumnIndexOrThrow("name")),
					cursor.getString(cursor.getColumnIndexOrThrow("pinyin")),
					cursor.getString(cursor.getColumnIndexOrThrow("py")),
					cursor.getString(cursor.getColumnIndexOrThrow("phoneCode")),
					cursor.getString(cursor.getColumnIndexOrThrow("areaCode")),
					cursor.getString(cursor.getColumnIndexOrThrow("postID"))));
		}
		cursor.close();
		return cities;
	}

	/** hotcity rows: name and postID */
	public static List<City> readCityNamePostIds(Cursor cursor) {
		List<City> cities = new ArrayList<>();
		while (cursor.moveToNext()) {
			cities.add(new City(cursor.getString(cursor.getColumnIndexOrThrow("name")),
					cursor.getString(cursor.getColumnIndexOrThrow("postID"))));
		}
		cursor.close();
		return cities;
	}
}
