// Stand-in for the CSJ (Pangle) ad SDK manager: creates ad loaders.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Returned by TTAdSdk.getAdManager().
 */
public class TTAdManager {

    TTAdManager() {
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}
