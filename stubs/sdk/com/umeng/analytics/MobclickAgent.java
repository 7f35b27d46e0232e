// Stand-in for the Umeng analytics SDK: page and session reports are accepted and dropped.
package com.umeng.analytics;

import android.content.Context;

/**
 * Analytics entry points called by the app. Every method is a no-op; nothing is recorded or sent.
 */
public class MobclickAgent {

    /**
     * How page views are collected. Only the mode the app selects is provided.
     */
    public enum PageMode {
        /** Pages are reported by hand with onPageStart/onPageEnd. */
        LEGACY_MANUAL
    }

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    /** Called from an activity's onResume. */
    public static void onResume(Context context) {
    }

    /** Called from an activity's onPause. */
    public static void onPause(Context context) {
    }

    /** Marks the start of a page view. */
    public static void onPageStart(String pageName) {
    }

    /** Marks the end of a page view. */
    public static void onPageEnd(String pageName) {
    }
}
