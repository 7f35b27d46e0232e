// Stand-in for the CSJ (Pangle) ad SDK splash ad: shows a plain "广告" placeholder for about two seconds.
package com.bytedance.sdk.openadsdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A loaded splash ad. showSplashView puts a placeholder filling the container; then, on the main
 * thread, onSplashAdShow is reported and about two seconds later the placeholder is removed and
 * onSplashAdClose is reported.
 */
public class CSJSplashAd {

    /**
     * Receives the events of a shown splash ad.
     */
    public interface SplashAdListener {

        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    /** How long the placeholder stays on screen, in milliseconds. */
    private static final long SHOW_MILLIS = 2000;

    /** Close type reported by this stand-in: the countdown ran out. */
    private static final int CLOSE_TYPE_TIME_OVER = 1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SplashAdListener listener;

    CSJSplashAd() {
    }

    public void setSplashAdListener(SplashAdListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the placeholder to the container. The callbacks are posted, so a listener set right
     * after this call still receives them.
     */
    public void showSplashView(final ViewGroup container) {
        final TextView adView = new TextView(container.getContext());
        adView.setText("广告");
        adView.setGravity(Gravity.CENTER);
        adView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        adView.setTextColor(Color.DKGRAY);
        adView.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0));
        container.addView(adView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSplashAdShow(CSJSplashAd.this);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(adView);
                if (listener != null) {
                    listener.onSplashAdClose(CSJSplashAd.this, CLOSE_TYPE_TIME_OVER);
                }
            }
        }, SHOW_MILLIS);
    }
}
