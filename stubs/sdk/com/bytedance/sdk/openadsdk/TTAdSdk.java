// Stand-in for the CSJ (Pangle) ad SDK entry point: init always succeeds, nothing is fetched.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * SDK set-up and access to the ad manager.
 */
public class TTAdSdk {

    /**
     * Result of init.
     */
    public interface InitCallback {

        void success();

        void fail(int code, String msg);
    }

    private static volatile boolean initSuccess;
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    /**
     * Records success and calls {@code callback.success()} right away.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        // fail is never called here, though the real SDK can call it.
        initSuccess = true;
        if (callback != null) {
            callback.success();
        }
    }

    /** True once init has been called. */
    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
