package com.mivono.weather.util;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mivono.weather.data.City;

import java.util.ArrayList;
import java.util.List;

/** SKELETON */
public class CityFragmentAdapter extends FragmentStatePagerAdapter {
	private List<City> cities = new ArrayList<>();
	private int currentPosition;

	public CityFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
		notifyDataSetChanged();
	}

	public void setCurrentPosition(int position) {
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
		return new Fragment();
	}
}
