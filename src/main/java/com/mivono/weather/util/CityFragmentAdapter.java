package com.mivono.weather.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivono.weather.calendar.CityWeatherFragment;
import com.mivono.weather.data.City;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather tab's pager: a CityWeatherFragment for each saved city. Only the page in front is
 * resumed, so its weather is the one the tab's background shows.
 */
public class CityFragmentAdapter extends FragmentStatePagerAdapter {
	private List<City> cities = new ArrayList<>();
	private int currentPosition;

	public CityFragmentAdapter(FragmentManager fm) {
		super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
	}

	public void setCities(List<City> cities) {
		// The list is used as given, not copied. Later changes to it need another
		// notifyDataSetChanged.
		this.cities = cities;
		notifyDataSetChanged();
	}

	public void setCurrentPosition(int position) {
		// Only stored here; the adapter never updates it from the pager itself.
		currentPosition = position;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Fragment getItem(int position) {
		// Called whenever the pager needs a page, so each call makes a new fragment.
		return CityWeatherFragment.newInstance(cities.get(position));
	}

	/** A new list of cities makes every page anew. */
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and rebuild every page on each notifyDataSetChanged,
		// even for cities that did not change.
		return POSITION_NONE;
	}
}
