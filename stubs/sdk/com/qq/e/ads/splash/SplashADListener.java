// Stand-in for the GDT ad SDK splash listener: the callbacks the app implements.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * Receives the life cycle of a splash ad shown by SplashAD.
 */
public interface SplashADListener {

    /** The ad has gone away; the app may leave the splash screen. */
    void onADDismissed();

    /** No ad could be shown. */
    void onNoAD(AdError adError);

    /** The ad view is on screen. */
    void onADPresent();

    /** The user tapped the ad. */
    void onADClicked();

    /** Time left before the ad goes away, in milliseconds. */
    void onADTick(long millisUntilFinished);

    /** The ad has been seen. */
    void onADExposure();

    /** The ad is loaded; the argument is the time (epoch milliseconds) at which it expires. */
    void onADLoaded(long expireTimestamp);
}
