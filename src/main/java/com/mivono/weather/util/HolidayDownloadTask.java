package com.mivono.weather.util;

import android.content.Context;
import android.os.AsyncTask;

/** SKELETON */
public class HolidayDownloadTask extends AsyncTask<Void, Void, Boolean> {
	public HolidayDownloadTask(String url, Context context) {
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return false;
	}
}
