/*
 * Shared base for the weather screens: it opens a CityStore in onCreate and closes it in
 * onDestroy, so subclasses may touch `database` only between those two callbacks. On top of that
 * store it offers helpers for the saved-city list (ordered by orderIndex), for looking up a city
 * by name and for keeping the one located city. startLocation builds a single LocationHelper the
 * first time it is called and starts it only when a network is present.
 */
package com.mivono.weather;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Toast;

import com.mivono.weather.data.City;
import com.mivono.weather.data.CityStore;
import com.mivono.weather.util.CityDataUtils;
import com.mivono.weather.util.LocationHelper;
import com.mivono.weather.util.NetworkUtil;

import java.util.List;

public class BaseActivity extends Activity {
	protected CityStore database;
	protected LocationHelper locationHelper;

	private void openDatabase() {
		this.database = new CityStore(getApplicationContext());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the store opened in onCreate; any subclass query after this point would run on a
		// closed store.
		database.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Deletes every row flagged isLocation=1 before inserting, so this method leaves at most one
	 * located city. The delete runs before loadSavedCities, so the new row is appended after the
	 * remaining cities: with three other saved cities it gets orderIndex 3.
	 */
	protected void saveLocationCity(City city) {
		String whereClause = "isLocation=?";
		String[] whereArgs = new String[] { "1" };
		database.delete(whereClause, whereArgs);

		ContentValues values = new ContentValues();
		values.put("name", city.getName());
		values.put("postID", city.getPostId());
		values.put("refreshTime", 0L);
		values.put("isLocation", 1);
		values.put("orderIndex", loadSavedCities().size());
		database.insert(values);
	}

	/**
	 * 根据城市名称查询数据库中的city
	 */
	protected City findCityByName(String cityName) {
		// Always returns a City carrying the given name; postId is set only when a "city" row
		// matches, so callers test an empty postId to detect an unknown name.
		City city = new City();
		city.setName(cityName);
		Cursor cursor = database.query("city", new String[] { "postID" },
				"name=?", new String[] { cityName }, null);
		if (cursor != null && cursor.moveToNext()) {
			city.setPostId(cursor.getString(cursor.getColumnIndex("postID")));
		}
		if (cursor != null) {
			cursor.close();
		}
		return city;
	}

	protected List<City> loadSavedCities() {
		Cursor cursor = database.queryCities(null, null, null, "orderIndex ASC");
		return CityDataUtils.readWeatherRecords(cursor);
	}

	protected void startLocation(LocationHelper.LocationCallback callback) {
		// 0 表示当前没有网络
		if (NetworkUtil.getNetworkType(this) == 0) {
			Toast.makeText(this, "您的网络不给力哦！", Toast.LENGTH_SHORT).show();
			return;
		}
		// The helper is created once, so only the first callback passed here is kept; later calls
		// just restart the existing helper.
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this, callback);
		}
		if (!locationHelper.isStarted()) {
			locationHelper.start();
		}
	}

	protected void stopLocation() {
		if (locationHelper != null && locationHelper.isStarted()) {
			locationHelper.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openDatabase();
	}
}
