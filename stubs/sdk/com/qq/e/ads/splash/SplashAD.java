// Stand-in for the GDT ad SDK splash ad: shows a plain "广告" placeholder for about two seconds.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Full-screen splash ad. Nothing is fetched: fetchAndShowIn puts a placeholder view into the
 * container, reports loaded/present/exposure and a countdown, then removes it and reports
 * onADDismissed. All callbacks run on the main thread.
 */
public class SplashAD {

    /** How long the placeholder stays on screen, in milliseconds. */
    private static final long SHOW_MILLIS = 2000;
    private static final long TICK_MILLIS = 1000;

    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param activity   the activity showing the ad (not used)
     * @param posId      ad position id (not used, nothing is fetched)
     * @param fetchDelay time allowed for fetching, in milliseconds (not used)
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    /**
     * Shows the placeholder filling the container, and dismisses it after about two seconds.
     */
    public void fetchAndShowIn(final ViewGroup container) {
        final TextView adView = new TextView(container.getContext());
        adView.setText("广告");
        adView.setGravity(Gravity.CENTER);
        adView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        adView.setTextColor(Color.DKGRAY);
        adView.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));

        handler.post(new Runnable() {
            @Override
            public void run() {
                container.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (listener == null) {
                    return;
                }
                listener.onADLoaded(System.currentTimeMillis() + 30 * 60 * 1000L);
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(SHOW_MILLIS);
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onADTick(SHOW_MILLIS - TICK_MILLIS);
                }
            }
        }, TICK_MILLIS);
        // The ad always dismisses after two seconds; the clicks and skips that the real SDK
        // reports are never sent.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(adView);
                if (listener != null) {
                    listener.onADDismissed();
                }
            }
        }, SHOW_MILLIS);
    }
}
