package com.mivono.weather;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow keeps tabs in a list of its own and puts the
 * indicators on the TabHost; this shadow implements nothing, so TabHost runs as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * TabSpec gets the same empty shadow, so the specs also run as on a device.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
