// Stand-in for the GDT (Tencent) ad SDK set-up: init only records that it was called.
package com.qq.e.comm.managers;

import android.content.Context;

/**
 * SDK set-up. The stand-in ads never fetch anything, so there is nothing to prepare.
 */
public class GDTAdSdk {

    private static volatile boolean initialized;

    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
        initialized = true;
    }
}
