// Stand-in for the CSJ (Pangle) ad SDK loader: delivers plain "广告" placeholder ads, fetches nothing.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads splash and native express ads. Results are posted to the main thread and always succeed.
 */
public class TTAdNative {

    /**
     * Receives the result of loadSplashAd.
     */
    public interface CSJSplashAdListener {

        void onSplashLoadSuccess();

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    /**
     * Receives the result of loadNativeExpressAd.
     */
    public interface NativeExpressAdListener {

        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Calls onSplashLoadSuccess and then onSplashRenderSuccess with a new splash ad, on the main
     * thread.
     *
     * @param timeout time allowed for loading, in milliseconds (not used)
     */
    public void loadSplashAd(AdSlot adSlot, final CSJSplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                listener.onSplashLoadSuccess();
                listener.onSplashRenderSuccess(new CSJSplashAd());
            }
        });
    }

    /**
     * Delivers as many ads as the slot asks for through onNativeExpressAdLoad, on the main thread.
     */
    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<TTNativeExpressAd> ads = new ArrayList<TTNativeExpressAd>();
                // There are always exactly as many ads as the slot asks for, while the real SDK
                // may deliver fewer or call onError.
                for (int i = 0; i < adSlot.getAdCount(); i++) {
                    ads.add(new TTNativeExpressAd(context));
                }
                if (listener != null) {
                    listener.onNativeExpressAdLoad(ads);
                }
            }
        });
    }
}
