// Stand-in for the GDT ad SDK native express ad loader: hands out plain "广告" placeholder views.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads native express ads. Nothing is fetched: loadAD delivers the requested number of
 * NativeExpressADView placeholders to the listener on the main thread.
 */
public class NativeExpressAD {

    /**
     * Receives loaded ads and the events of each ad view. All calls come on the main thread.
     */
    public interface NativeExpressADListener {

        void onADLoaded(List<NativeExpressADView> ads);

        void onRenderFail(NativeExpressADView adView);

        void onRenderSuccess(NativeExpressADView adView);

        void onADExposure(NativeExpressADView adView);

        void onADClicked(NativeExpressADView adView);

        void onADClosed(NativeExpressADView adView);

        void onNoAD(AdError error);

        void onADLeftApplication(NativeExpressADView adView);
    }

    private final Context context;
    private final NativeExpressADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param size  requested ad size (not used; the placeholders have a fixed height)
     * @param posId ad position id (not used, nothing is fetched)
     */
    public NativeExpressAD(Context context, ADSize size, String posId, NativeExpressADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Delivers {@code count} placeholder views through onADLoaded, posted to the main thread.
     */
    public void loadAD(final int count) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<NativeExpressADView> ads = new ArrayList<NativeExpressADView>();
                // There are always exactly count views, while the real SDK may deliver fewer or
                // report onNoAD instead.
                for (int i = 0; i < count; i++) {
                    ads.add(new NativeExpressADView(context, listener));
                }
                if (listener != null) {
                    listener.onADLoaded(ads);
                }
            }
        });
    }
}
