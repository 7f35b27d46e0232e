/*
 * Builds a weather page from arguments holding the city's name, its postID and the weather JSON
 * saved with it. onCreate parses that JSON once. onCreateView binds the text views, fills them if
 * the parse worked and starts a request by city name. A good reply is saved under the postID on
 * the requester's thread, then shown and posted on the main thread. onResume posts the current
 * weather again each time the page comes to the front.
 */
package com.mivono.weather.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mivono.weather.R;
import com.mivono.weather.data.City;
import com.mivono.weather.data.CityStore;
import com.mivono.weather.data.WeatherInfo;
import com.mivono.weather.ui.WeatherForecastView;
import com.mivono.weather.util.ResultCallback;
import com.mivono.weather.util.WeatherRequester;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * One page of the weather tab: a saved city's weather. It shows the weather saved with the city at
 * once, then asks for fresh weather, saves it with the city and shows it; a failed request leaves
 * what is shown. The page in front posts its WeatherInfo on EventBus, which ThirdFragment turns
 * into the tab's background.
 */
public class CityWeatherFragment extends Fragment {

    /**
     * Null when the saved JSON failed to parse; until a request succeeds nothing is filled in and
     * nothing is posted.
     */
    private WeatherInfo weatherInfo;
    private TextView wenduText, typeText, highLowText, windText, qualityText;
    private WeatherForecastView forecastView;

    public static CityWeatherFragment newInstance(City city) {
        Bundle args = new Bundle();
        args.putString("name", city.getName());
        args.putString("postID", city.getPostId());
        args.putString("weatherInfo", city.getWeatherInfoStr());
        CityWeatherFragment fragment = new CityWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here once; later refreshes change weatherInfo but not the bundle.
        weatherInfo = parse(getArguments().getString("weatherInfo"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_city_weather, container, false);
        wenduText = view.findViewById(R.id.wendu_tv);
        typeText = view.findViewById(R.id.type_tv);
        highLowText = view.findViewById(R.id.high_low_tv);
        windText = view.findViewById(R.id.wind_tv);
        qualityText = view.findViewById(R.id.quality_tv);
        forecastView = view.findViewById(R.id.forecast_view);
        if (weatherInfo != null) {
            showWeather();
        }
        // Runs on every view creation, so a page whose view is rebuilt asks for fresh weather
        // again.
        requestWeather();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (weatherInfo != null) {
            // Posting again on resume lets the background follow the page that has just come to
            // the front.
            EventBus.getDefault().post(weatherInfo);
        }
    }

    private void showWeather() {
        wenduText.setText(weatherInfo.getWendu() + "°");
        typeText.setText(weatherInfo.getType());
        // Drops a trailing ".0" before the unit, so "25.0℃" shows as "25℃"; other decimals are
        // left as they are.
        highLowText.setText(weatherInfo.getHigh().replace(".0℃", "℃") + "  " + weatherInfo.getLow().replace(".0℃", "℃"));
        windText.setText(weatherInfo.getFx() + weatherInfo.getFl());
        // The same trimming for the index, so "45.0" shows as "45".
        qualityText.setText("空气" + weatherInfo.getQuality() + " " + weatherInfo.getAqi().replace(".0", ""));
        forecastView.setWeatherInfo(weatherInfo);
    }

    /** The answer arrives on the requester's thread; it is saved there and shown on the main one. */
    private void requestWeather() {
        // Captured now because the callbacks run later on the requester's thread and use this
        // activity for the store, the toast and the main-thread hop.
        final FragmentActivity activity = getActivity();
        final String postId = getArguments().getString("postID");
        WeatherRequester.getInstance().fetchWeather(getArguments().getString("name"), new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                final WeatherInfo info = parse(result);
                // A reply that does not parse counts as a failure: it is not saved, and the toast
                // is shown.
                if (info == null) {
                    onError(result);
                    return;
                }
                saveWeatherInfo(activity, postId, result);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        weatherInfo = info;
                        showWeather();
                        // A page refreshed while it is not in front updates its own views but
                        // leaves the background alone.
                        if (isResumed()) {
                            EventBus.getDefault().post(weatherInfo);
                        }
                    }
                });
            }

            @Override
            public void onError(String errorMsg) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "天气数据获取失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /** As ManagerCityActivity.saveWeatherInfo: the weather with its refresh and publish time. */
    private static void saveWeatherInfo(Context context, String postId, String weatherInfo) {
        long refreshTime = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put("refreshTime", refreshTime);
        // The publish time is given the same value as the refresh time.
        values.put("pubTime", refreshTime);
        values.put("weatherInfo", weatherInfo);
        CityStore store = new CityStore(context);
        // Updates only the row whose postID matches; the store is closed right after.
        store.update(values, "postID=?", new String[] { postId });
        store.close();
    }

    private static WeatherInfo parse(String json) {
        try {
            return WeatherInfo.parse(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
