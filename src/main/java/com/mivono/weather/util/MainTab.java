/*
 * The three home-page tabs. Each tab pairs a string resource for its name, a drawable for its icon
 * and the fragment class the tab shows.
 */
package com.mivono.weather.util;

import com.mivono.weather.R;
import com.mivono.weather.calendar.CalendarFragment;
import com.mivono.weather.calendar.CalendarFragment2;
import com.mivono.weather.calendar.ThirdFragment;

/**
 * 首页标签信息
 */
public enum MainTab {
	TQ(0, R.string.main_tab_name_tq, R.drawable.main_tq_icon,
			ThirdFragment.class),
	WNL(1, R.string.main_tab_name_wnl, R.drawable.main_wnl_icon,
			CalendarFragment.class),
	HL(2, R.string.main_tab_name_hl, R.drawable.main_hl_icon,
			CalendarFragment2.class);

	private int nameRes;
	private int iconRes;
	private Class<?> fragmentClass;

	MainTab(int idx, int nameResId, int iconResId, Class<?> cls) {
		this.nameRes = nameResId;
		this.iconRes = iconResId;
		this.fragmentClass = cls;
	}

	/**
	 * 获取标签对应的类
	 */
	public Class<?> getFragmentClass() {
		return fragmentClass;
	}

	/**
	 * 获取标签图标资源ID
	 */
	public int getIconRes() {
		return iconRes;
	}

	/**
	 * 获取标签名称资源ID
     */
	public int getNameRes() {
		return nameRes;
	}

}
