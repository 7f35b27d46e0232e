// Stand-in for the Umeng common SDK configuration: initialisation is accepted and does nothing.
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Set-up calls for the analytics SDK. Both calls are no-ops.
 */
public class UMConfigure {

    /** Device type for phones, passed to init. */
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    /** Early set-up before the user has agreed to the privacy policy. */
    public static void preInit(Context context, String appKey, String channel) {
    }

    /** Full set-up after the user has agreed to the privacy policy. */
    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
