// Stand-in for the Baidu location SDK client: reports the city from the system property
// "weather.location.city" once a second while started.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client. While started it delivers one BDLocation per scan span (at least one second)
 * to every registered listener, on the main thread.
 * <p>
 * The result is read from the system property {@value #CITY_PROPERTY} at each delivery: when it
 * holds a city name (e.g. "北京市") the result is a network fix (TypeNetWorkLocation) for that
 * city; when it is unset or empty the result is a miss (TypeServerError, no city).
 */
public class LocationClient {

    /** System property naming the city to report. */
    public static final String CITY_PROPERTY = "weather.location.city";

    private static final int MIN_INTERVAL_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final int intervalMillis;
    private boolean started;

    private final Runnable delivery = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
            // A listener may have stopped (or restarted) the client while handling the result.
            if (started) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, intervalMillis);
            }
        }
    };

    /** Privacy consent; the stand-in collects nothing, so the value is not used. */
    public static void setAgreePrivacy(boolean agree) {
    }

    public LocationClient(Context context, LocationClientOption option) {
        int span = option != null ? option.getScanSpan() : 0;
        // A span under 1000 ms still repeats every second here; in the Baidu SDK, such a span
        // gives a single fix.
        this.intervalMillis = Math.max(MIN_INTERVAL_MILLIS, span);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Starts the deliveries; the first result comes one interval later. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.postDelayed(delivery, intervalMillis);
    }

    /** Ends the deliveries. */
    public void stop() {
        started = false;
        handler.removeCallbacks(delivery);
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation currentLocation() {
        String city = System.getProperty(CITY_PROPERTY);
        if (TextUtils.isEmpty(city)) {
            return new BDLocation(BDLocation.TypeServerError, null);
        }
        return new BDLocation(BDLocation.TypeNetWorkLocation, city);
    }
}
