/*
 * Backs a city search list. The filter keeps every city from the full list for which the typed
 * text is a prefix of its pinyin, short pinyin, name, phone code or area code. The adapter shows
 * only those matches. The shown list starts empty, so nothing appears until a non-empty query is
 * filtered. Filter runs performFiltering on a worker thread and publishResults on the UI thread,
 * where the new list replaces the old one.
 */
package com.mivono.weather.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.mivono.weather.R;
import com.mivono.weather.data.City;

import java.util.ArrayList;
import java.util.List;

public class CitySearchAdapter extends BaseAdapter implements Filterable {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Full list kept by reference and read from the filter's worker thread during filtering.
	 */
	private List<City> cities;
	private List<City> filteredCities;

	public CitySearchAdapter(Context context, List<City> cities) {
		this.context = context;
		this.cities = cities;
		this.filteredCities = new ArrayList<>();
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public City getItem(int position) {
		return filteredCities.get(position);
	}
	
	@Override
	public int getCount() {
		return filteredCities == null ? 0 : filteredCities.size();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				List<City> tmpCities = new ArrayList<City>();
				results.values = tmpCities;
				results.count = tmpCities.size();
				// An empty or null query produces an empty result, which clears the list.
				if (TextUtils.isEmpty(constraint)) {
					return results;
				}
				String prefix = constraint.toString();
				for (City city : cities) {
					// The comparison is case-sensitive startsWith. Each city is added at most
					// once, even when several fields match; for example, "bj" matches a city whose
					// short pinyin starts with "bj". Every getter must return non-null here.
					if (city.getPinyin().startsWith(prefix)
							|| city.getPy().startsWith(prefix)
							|| city.getName().startsWith(prefix)
							|| city.getPhoneCode().startsWith(prefix)
							|| city.getAreaCode().startsWith(prefix)) {
						tmpCities.add(city);
					}
				}
				results.values = tmpCities;
				results.count = tmpCities.size();
				return results;
			}
			
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				filteredCities = (ArrayList<City>) results.values;
				// An empty result invalidates the data set instead of only signalling a change.
				if (results.count > 0) {
					notifyDataSetChanged();
				} else {
					notifyDataSetInvalidated();
				}
			}
		};
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		City city = getItem(position);
		// New rows are inflated once and their TextViews cached in a ViewHolder tag. Recycled rows
		// reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.city_query_list_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.citylst_name);
			holder.cityView = (TextView) convertView
					.findViewById(R.id.citylst_city);
			holder.provinceView = (TextView) convertView
					.findViewById(R.id.citylst_province);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.provinceView.setText(city.getProvince());
		holder.cityView.setText(city.getCity());
		holder.nameView.setText(city.getName());
		return convertView;
	}
	
	static class ViewHolder {
		TextView nameView;
		TextView cityView;
		TextView provinceView;
	}
}
