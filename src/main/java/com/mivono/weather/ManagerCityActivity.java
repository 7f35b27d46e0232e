/*
 * Shows the saved cities in a drag-sortable grid where the user can reorder them, delete them, or
 * add one through QueryCityActivity. The activity and its adapter share the `cities` list. While
 * the grid is not in edit mode and fewer than 9 entries exist, the adapter appends a null
 * placeholder that is drawn as the "add" cell, and it removes that placeholder in edit mode.
 * Reorders and deletions are written back as orderIndex values keyed by postID. A city picked in
 * QueryCityActivity returns through onActivityResult, its weather is fetched, and the grid is then
 * reloaded from the store.
 */
package com.mivono.weather;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.weather.data.City;
import com.mivono.weather.ui.DragSortGridView;
import com.mivono.weather.util.ResultCallback;
import com.mivono.weather.util.WeatherRequester;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ManagerCityActivity extends BaseActivity implements View.OnClickListener {
	private static final int ITEM_TYPE_NORMAL = 0;
	private static final int ITEM_TYPE_ADD = 1;

	private LayoutInflater inflater;
	private DragSortGridView cityGrid;
	private CityGridAdapter adapter;
	private List<City> cities;
	private ImageView backButton, editButton, confirmButton;
	
	/**
	 * A long click only enters edit mode and is ignored while already editing. A drag first moves
	 * the item in the shared list and then persists the new order.
	 */
	private DragSortGridView.OnReorderingListener reorderListener = new DragSortGridView.OnReorderingListener() {

		@Override
		public void onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			if (adapter.editing) {
				return;
			}
			toggleEditMode();
		}

		@Override
		public void onReorder(int oldIdx, int newIdx) {
			adapter.moveItem(oldIdx, newIdx);
			saveCityOrder();
		}
	};

	private void toggleEditMode() {
		adapter.toggleEditing();
		if (adapter.editing) {
			confirmButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.INVISIBLE);
		} else {
			confirmButton.setVisibility(View.INVISIBLE);
			editButton.setVisibility(View.VISIBLE);
		}
		updateEditButton();
	}

	/**
	 * Writes each list position as orderIndex for the row with that postID. For example, moving
	 * index 2 to 0 in [A,B,C] gives C=0, A=1, B=2.
	 */
	private void saveCityOrder() {
		for (int i = 0; i < cities.size(); i++) {
			ContentValues values = new ContentValues();
			values.put("orderIndex", i);
			String postID = cities.get(i).getPostId();
			String whereClause = "postID=?";
			String[] whereArgs = new String[] { postID };
			database.update(values, whereClause, whereArgs);
		}
	}

	/**
	 * Reads the city by position before deleting it, because reloadCities replaces `cities` with a
	 * fresh list from the store. If no city is left, edit mode is exited, which lets the adapter
	 * add the "add" placeholder again. Otherwise orderIndex is renumbered to close the gap:
	 * deleting the middle of three cities turns indexes 0 and 2 into 0 and 1.
	 */
	private void deleteCity(int position) {
		City city = adapter.getItem(position);
		String whereClause = "postID=?";
		String[] whereArgs = new String[] { city.getPostId() };
		database.delete(whereClause, whereArgs);
		reloadCities(false);
		if (cities.isEmpty()) {
			toggleEditMode();
		} else {
			saveCityOrder();
		}
	}

	/**
	 * Returns 0 when no row has this postID.
	 */
	private long getRefreshTime(String postID) {
		Cursor cursor = database.queryCities(new String[] { "refreshTime" },
				"postID=?", new String[] { postID }, null);
		try {
			if (cursor.moveToFirst()) {
				return cursor.getLong(cursor.getColumnIndex("refreshTime"));
			} else {
				return 0;
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存天气数据
	 */
	protected void saveWeatherInfo(String postID, String weatherInfo) {
		// The row is updated only when the current time in milliseconds differs from the stored
		// refreshTime; pubTime is set to the same value.
		long refreshTime = System.currentTimeMillis();
		if (refreshTime != getRefreshTime(postID)) {
			ContentValues values = new ContentValues();
			values.put("refreshTime", refreshTime);
			values.put("pubTime", refreshTime);
			values.put("weatherInfo", weatherInfo);
			String whereClause = "postID=?";
			String[] whereArgs = new String[] { postID };
			database.update(values, whereClause, whereArgs);
		}
	}

	/**
	 * The result callbacks hand the UI work to runOnUiThread, while the store write and reload
	 * happen in the callback itself. A null result returns without refreshing the grid. An error
	 * still reloads the grid, so a city just inserted by QueryCityActivity appears even without
	 * weather data.
	 */
	private void refreshWeather(City city) {
		if (city == null) {
			return;
		}
		String cityName = city.getName();
		final String postId = city.getPostId();
		WeatherRequester.getInstance().fetchWeather(cityName, new ResultCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (result == null) {
					return;
				}
				saveWeatherInfo(postId, result);
				cities = loadSavedCities();
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						reloadCities(true);
					}
				});
			}

			@Override
			public void onError(String errorMsg) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						reloadCities(true);
					}
				});
			}
		});
	}

	private void initViews() {
		cityGrid = (DragSortGridView) findViewById(R.id.my_city);
		inflater = LayoutInflater.from(this);
		adapter = new CityGridAdapter();
		cityGrid.setAdapter(adapter);
		cityGrid.setOnReorderingListener(reorderListener);
		backButton = (ImageView) findViewById(R.id.back_image);
		editButton = (ImageView) findViewById(R.id.edit_city);
		confirmButton = (ImageView) findViewById(R.id.confirm_city);
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		updateEditButton();
	}
	
	private void updateEditButton(){
		// The count includes the placeholder, so one saved city plus the "add" cell gives 2 and
		// enables the button.
		editButton.setEnabled(cities.size() > 1);
	}

	private void reloadCities(boolean showMaxWarn) {
		cities = loadSavedCities();
		// The warning shows only for callers passing true, once 9 or more cities are stored.
		if (showMaxWarn && cities.size() >= 9) {
			Toast.makeText(this, "最多只能添加9个城市哦！", Toast.LENGTH_LONG).show();
		}
		adapter.notifyDataSetChanged();
		updateEditButton();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 matches the startActivityForResult call made by the "add" cell.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			City city = data.getParcelableExtra("city");
			if (city == null) {
				return;
			}
			refreshWeather(city);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_image:
			finish();
			break;
		case R.id.edit_city:
		case R.id.confirm_city:
			toggleEditMode();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_manager_layout);
		// `cities` must be loaded before initViews, because the adapter constructor and
		// updateEditButton both read it.
		cities = loadSavedCities();
		initViews();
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

	private class CityGridAdapter extends BaseAdapter {
		private boolean editing;

		/**
		 * Appends the "add" placeholder only while fewer than 9 entries exist.
		 */
		public CityGridAdapter() {
			// 最多只能添加9个城市。
			if (cities.size() < 9) {
				cities.add(null);
			}
		}

		public void toggleEditing() {
			editing = !editing;
			notifyDataSetChanged();
		}

		public City getItem(int position) {
			return cities.get(position);
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		/**
		 * Removes the item and reinserts it at the new index: moving 0 to 2 in [A,B,C] gives
		 * [B,C,A].
		 */
		public void moveItem(int oldIdx, int newIdx) {
			if (oldIdx == newIdx) {
				return;
			}
			City city = cities.get(oldIdx);
			cities.remove(oldIdx);
			cities.add(newIdx, city);
			notifyDataSetChanged();
		}

		@Override
		public int getItemViewType(int position) {
			City city = getItem(position);
			if (city == null) {
				return ITEM_TYPE_ADD;
			} else {
				return ITEM_TYPE_NORMAL;
			}
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			if (convertView != null) {
				// The tag key is the name-view id plus the view type, so "normal" and "add" views
				// keep their holders under different keys. A recycled view of the other type has
				// no holder under this key and falls through to inflation.
				int cacheKey = R.id.city_manager_name_tv + type;
				if (convertView.getTag(cacheKey) != null) {
					GridItemHolder holder = (GridItemHolder) convertView.getTag(cacheKey);
					bindView(holder, position);
					return convertView;
				}
			}
			// 没有可复用的视图时新建
			switch (type) {
			case ITEM_TYPE_NORMAL:
				convertView = inflater.inflate(R.layout.city_manger_grid_item_normal, parent, false);
				break;
			case ITEM_TYPE_ADD:
				convertView = inflater.inflate(R.layout.city_manger_grid_item_add, parent, false);
				break;
			}
			GridItemHolder holder = createHolder(convertView);
			convertView.setTag(type + R.id.city_manager_name_tv, holder);
			bindView(holder, position);
			return convertView;
		}

		private GridItemHolder createHolder(View itemView) {
			GridItemHolder holder = new GridItemHolder();
			holder.nameText = (TextView) itemView.findViewById(R.id.city_manager_name_tv);
			holder.deleteButton = (ImageView) itemView.findViewById(R.id.city_delete_btn);
			holder.itemView = itemView;
			return holder;
		}

		private void bindView(GridItemHolder holder, final int position) {
			City city = cities.get(position);
			int type = getItemViewType(position);
			switch (type) {
			case ITEM_TYPE_NORMAL:
				holder.nameText.setText(city.getName());
				if (city.isLocation()) {
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.current_loc, 0, 0, 0);
				} else {
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				}
				if (editing && !city.isLocation()) {
					holder.deleteButton.setVisibility(View.VISIBLE);
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
				// The listener captures the position at bind time; each rebind replaces it with
				// the current one.
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteCity(position);

					}
				});
				break;
			case ITEM_TYPE_ADD:
				holder.itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ManagerCityActivity.this, QueryCityActivity.class);
						startActivityForResult(intent, 0);
					}
				});
				break;
			}
		}

		@Override
		public void notifyDataSetChanged() {
			// The last index is clamped to 0 for an empty list. In edit mode a trailing null
			// placeholder is removed. Otherwise one is appended when the list is empty, or when
			// the last entry is a real city and fewer than 9 entries exist: 8 cities become 9
			// entries, while 9 cities get no "add" cell.
			int i = getCount() - 1;
			int index = i < 0 ? 0 : i;
			if (editing) {
				if (!cities.isEmpty() && cities.get(index) == null) {
					cities.remove(index);
				}
			} else {
				// 添加城市按钮显示
				if (cities.isEmpty() || (cities.get(index) != null && getCount() < 9)) {
					cities.add(null);
				}
			}
			super.notifyDataSetChanged();
		}
	}

	/**
	 * Caches the views of one grid cell; deleteButton is looked up in every layout but used only
	 * for normal cells.
	 */
	private static class GridItemHolder {
		View itemView;
		TextView nameText;
		ImageView deleteButton;
	}
}
