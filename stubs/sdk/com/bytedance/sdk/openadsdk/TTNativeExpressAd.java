// Stand-in for the CSJ (Pangle) ad SDK native express ad: a plain fixed-height view marked "广告".
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * One ad from loadNativeExpressAd. Its view is a full-width, 80dp high frame holding a "广告"
 * label. The app closes these ads with its own button, so the view has no close control.
 */
public class TTNativeExpressAd {

    private static final int HEIGHT_DP = 80;

    private final FrameLayout adView;

    TTNativeExpressAd(Context context) {
        adView = new FrameLayout(context);
        // The height is fixed whatever size the slot accepts, while the real ad is laid out to the
        // accepted express size.
        int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEIGHT_DP,
                context.getResources().getDisplayMetrics()));
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        adView.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));

        TextView label = new TextView(context);
        label.setText("广告");
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setTextColor(Color.DKGRAY);
        adView.addView(label, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /** The placeholder view; the same view on every call. */
    public View getExpressAdView() {
        return adView;
    }

    /** The placeholder is drawn as it is; nothing is reported since the app sets no listener. */
    public void render() {
    }

    /** Removes the view from its parent. */
    public void destroy() {
        ViewParent parent = adView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(adView);
        }
    }
}
