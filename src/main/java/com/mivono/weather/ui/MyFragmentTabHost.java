/*
 * Extends FragmentTabHost so that selecting the one tab named by setNoTabChangedTag does not
 * change the shown tab.
 */
package com.mivono.weather.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class MyFragmentTabHost extends FragmentTabHost {
    // Previously selected tab, restored when the tab with noTabChangedTag is picked
    private String previousTag;
    private String noTabChangedTag;

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(String tag) {
        // A matching tag reselects previousTag without recording it; a null tag throws
        // NullPointerException, and while noTabChangedTag is null no tag matches.
        if(tag.equals(noTabChangedTag)) {
            setCurrentTabByTag(previousTag);
        } else {
            super.onTabChanged(tag);
            previousTag = tag;
        }
    }

    public void setNoTabChangedTag(String tag) {
        this.noTabChangedTag = tag;
    }
}
