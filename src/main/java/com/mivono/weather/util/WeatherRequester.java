/*
 * Fetches weather JSON for a city from the API host, either on one background thread with a
 * callback or synchronously. Both paths request "getWeather/?city=" plus the city and parse the
 * reply. A reply counts as a success only when its is_succ field is true.
 */
package com.mivono.weather.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class WeatherRequester {

	private static WeatherRequester instance;
	private ExecutorService executor;

	public WeatherRequester() {
		// A single thread runs queued requests one at a time, in submission order.
		executor = Executors.newFixedThreadPool(1);
	}

	private void post(Runnable task) {
		submitTask(null, task);
	}

	private void submitTask(String groupId, Runnable task) {
		try {
			if (executor != null) {
				executor.submit(task);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the shared instance on first use. The constructor is public, so other instances can
	 * also exist.
	 */
	public static WeatherRequester getInstance() {
		if (instance == null) {
			instance = new WeatherRequester();
		}
		return instance;
	}

	/**
	 * @param city 城市名称
	 */
	public void fetchWeather(final String city,final ResultCallback<String> callback){
			post(new Runnable() {
				@Override
				public void run() {
					try {
						String url = "getWeather/?city="+ city ;
						System.out.println(url);
						String json = HttpTextFetcher.fetchText(HttpTextFetcher.API_HOST + url);
						if (json!=null && json.length()!=0){
							JSONObject object=new JSONObject(json);
							if(object.getBoolean("is_succ")) {
								// Callbacks run on the executor thread, not the UI thread.
								// onSuccess receives the parsed object serialized back to a
								// string.
								callback.onSuccess(object.toString());
							} else {
								callback.onError("请求状态：失败！ ");
							}
						}else {
							// Covers a null or empty reply.
							callback.onError("数据请求失败！ ");
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Catches any failure, including a reply without is_succ, for which
						// getBoolean throws. The message passed on may be null.
						callback.onError(e.getMessage());
					}
				}
			});
		}

		/**
		 * Blocks the calling thread for the whole request. It returns null for an empty reply, a
		 * false is_succ or any exception.
		 */
		public String fetchWeatherSync(final String city){
			try {
				String url = "getWeather/?city="+ city ;
				System.out.println(url);
				String json = HttpTextFetcher.fetchText(HttpTextFetcher.API_HOST + url);
				if (json!=null && json.length()!=0){
					JSONObject object=new JSONObject(json);
					if(object.getBoolean("is_succ")) {
						return object.toString();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
}
