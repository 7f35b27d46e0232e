/*
 * Lets the user pick a city to add, from a filtered search list, a hot-city grid, or the device
 * location. loadCityLists reads three lists from the store, and initViews then builds the adapters
 * on them, so the two calls run in that order. Typing shows the search list and runs the
 * CitySearchAdapter filter, while an empty query hides it again. Picking a city that is not
 * already saved inserts it at the end of the saved order, returns it to the caller with RESULT_OK
 * and finishes. Location runs only when no located city is stored or the location text is tapped,
 * and it is stopped in onStop.
 */
package com.mivono.weather;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.weather.data.City;
import com.mivono.weather.util.CityDataUtils;
import com.mivono.weather.util.CitySearchAdapter;
import com.mivono.weather.util.LocationHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class QueryCityActivity extends BaseActivity implements View.OnClickListener, TextWatcher,
		AdapterView.OnItemClickListener {
	private static final String LOCATION_TIP = "(点击重新定位)";
	private ImageView backButton;
	private TextView locationText;
	private EditText queryInput;
	private ImageButton clearButton;
	private ListView cityListView;
	private GridView hotCityGrid;
	private CitySearchAdapter cityAdapter;
	private LayoutInflater inflater;
	/**
	 * allCities comes from the "city" table, hotCities from "hotcity", and selectedCities from the
	 * saved cities.
	 */
	private List<City> allCities, hotCities, selectedCities;
	private Filter filter;

	private void loadCityLists() {
		Cursor cursor = database.query("city", null, null, null, null);
		allCities = CityDataUtils.readCityInfos(cursor);

		cursor = database.query("hotcity", null, null, null, null);
		hotCities = CityDataUtils.readCityNamePostIds(cursor);

		cursor = database.queryCities(null, null, null, null);
		selectedCities = CityDataUtils.readWeatherRecords(cursor);
	}

	private void selectCity(City city) {
		// The duplicate check uses List.contains, so it depends on City's equals.
		if (selectedCities.contains(city)) {
			Toast.makeText(this, "您已经选择过该城市哦！", Toast.LENGTH_SHORT).show();
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", city.getName());
		values.put("postID", city.getPostId());
		values.put("refreshTime", 0L);
		values.put("isLocation", 0);
		values.put("orderIndex", selectedCities.size());
		database.insert(values);
		Intent intent = new Intent();
		intent.putExtra("city", city);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * With text, the trimmed query is filtered. With an empty query the list is hidden and
	 * filter(null) is passed to reset the adapter.
	 */
	private void applyFilter() {
		if (hasQueryText()) {
			if (filter != null) {
				filter.filter(queryInput.getText().toString().trim());
			}
		} else {
			if (cityListView.getVisibility() == View.VISIBLE) {
				cityListView.setVisibility(View.GONE);
			}
			if (filter != null) {
				filter.filter(null);
			}
		}
	}

	private void showCityList() {
		if (cityListView.getVisibility() == View.GONE) {
			cityListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns "" when no located row exists, which initViews takes as the signal to start
	 * locating.
	 */
	private String getLocationCity() {
		String city = "";
		Cursor cursor = database.queryCities(new String[] { "name" }, "isLocation=?",
				new String[] { "1" }, null);
		if (cursor.moveToFirst()) {
			city = cursor.getString(cursor.getColumnIndex("name"));
		}
		cursor.close();
		return city;
	}

	private void initViews() {
		inflater = LayoutInflater.from(this);
		backButton = (ImageView) findViewById(R.id.back_image);
		locationText = (TextView) findViewById(R.id.location_text);
		queryInput = (EditText) findViewById(R.id.queryCityText);
		clearButton = (ImageButton) findViewById(R.id.queryCityExit);
		cityListView = (ListView) findViewById(R.id.cityList);
		cityListView.setOnItemClickListener(this);
		cityAdapter = new CitySearchAdapter(this, allCities);
		cityListView.setAdapter(cityAdapter);
		cityListView.setTextFilterEnabled(true);
		filter = cityAdapter.getFilter();

		hotCityGrid = (GridView) findViewById(R.id.hotCityGrid);
		hotCityGrid.setOnItemClickListener(this);
		hotCityGrid.setAdapter(new HotCityAdapter());

		backButton.setOnClickListener(this);
		locationText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		queryInput.addTextChangedListener(this);

		// When "ok2" is true in the "showalert" preferences, the first hot city is selected at
		// once, which saves it and finishes this screen.
		if (getSharedPreferences("showalert", MODE_PRIVATE).getBoolean("ok2", false)) {
			selectCity(hotCities.get(0));
		}

		// 开始定位城市
		String locationCity = getLocationCity();
		if (TextUtils.isEmpty(locationCity)) {
			startLocation(locationCallback);
		} else {
			locationText.setText(buildLocationText(locationCity));
		}
	}

	LocationHelper.LocationCallback locationCallback = new LocationHelper.LocationCallback() {

		@Override
		public void onLocationFailed() {
			Toast.makeText(QueryCityActivity.this, "获取位置信息失败！", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCityResolved(String cityName) {
			City city = findCityByName(cityName);
			// An empty postId means findCityByName found no "city" row with this name.
			if (TextUtils.isEmpty(city.getPostId())) {
				Toast.makeText(QueryCityActivity.this, "暂时没有该城市的数据！请手动选择！", Toast.LENGTH_SHORT).show();
			} else {
				saveLocationCity(city);
				Toast.makeText(QueryCityActivity.this,
						String.format(getResources().getString(R.string.get_location_scuess), cityName),
						Toast.LENGTH_SHORT).show();
				locationText.setText(buildLocationText(cityName));
			}
		}

		@Override
		public void onLocationStart() {
		}
	};

	@Override
	protected void stopLocation() {
		super.stopLocation();
	}
	
	public boolean hasQueryText(){
		return queryInput.getText().length()>0;
	}

	/**
	 * Builds the city name followed by LOCATION_TIP, with the text appearance applied only to the
	 * tip, from the name length to the name length plus the tip length. A null or empty name
	 * yields just the styled tip.
	 */
	public CharSequence buildLocationText(String cityName) {
		TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(this, R.style.NotificationPrimaryText);
		if (TextUtils.isEmpty(cityName)) {
			cityName = "";
		}
		SpannableStringBuilder spannableString = new SpannableStringBuilder(cityName);
		if (!TextUtils.isEmpty(LOCATION_TIP)) {
			spannableString.append(LOCATION_TIP);
			spannableString.setSpan(textAppearanceSpan, cityName.length(), cityName.length() + LOCATION_TIP.length(),
					0);
		}
		return spannableString;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_image:
			finish();
			break;
		case R.id.location_text:
			startLocation(locationCallback);
			break;
		case R.id.queryCityExit:
			queryInput.setText("");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_query_layout);
		loadCityLists();
		initViews();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Search-list positions refer to the filtered adapter contents, so the city is read from
		// the adapter rather than from allCities.
		switch (parent.getId()) {
		case R.id.cityList: {
			City city = cityAdapter.getItem(position);
			selectCity(city);
			break;
		}
		case R.id.hotCityGrid: {
			City city = hotCities.get(position);
			selectCity(city);
			break;
		}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops location whenever the screen leaves view; the override above only delegates to
		// BaseActivity.
		stopLocation();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Any edit shows the list first; applyFilter in onTextChanged hides it again when the text
		// becomes empty.
		showCityList();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (TextUtils.isEmpty(s)) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		applyFilter();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * Reuses cell views through the holder stored as the view tag and marks hot cities that are
	 * already saved.
	 */
	private class HotCityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return hotCities.size();
		}

		@Override
		public Object getItem(int position) {
			return hotCities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			City city = (City) getItem(position);
			HotCityViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_query_hotcity_grid_item, parent, false);
				holder = new HotCityViewHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.grid_city_name);
				holder.selectedIcon = (ImageView) convertView.findViewById(R.id.grid_city_selected_iv);
				convertView.setTag(holder);
			} else {
				holder = (HotCityViewHolder) convertView.getTag();
			}
			holder.nameText.setText(city.getName());
			// Uses the same List.contains check as selectCity, so the check mark matches what
			// selectCity would reject as a duplicate.
			if(selectedCities.contains(city)){
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}else{
				holder.selectedIcon.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	static class HotCityViewHolder {
		TextView nameText;
		ImageView selectedIcon;
	}
}
