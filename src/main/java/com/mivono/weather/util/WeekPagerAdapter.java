/*
 * Pages one WeekView for each week from January 1 of MIN_YEAR to December 31 of MAX_YEAR, with the
 * current week at currentIndex. Each page's week starts on the Sunday of the current week shifted
 * by (position - currentIndex) weeks. Views are kept in weekViews by position. Each
 * instantiateItem call also builds up to two missing pages before the requested one.
 */
package com.mivono.weather.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mivono.weather.MainActivity;
import com.mivono.weather.ui.WeekCalendarView;
import com.mivono.weather.ui.WeekView;

import java.util.Calendar;

import org.joda.time.DateTime;

public class WeekPagerAdapter extends PagerAdapter {

	private int count;
	private int currentIndex;

	private Context context;
	private TypedArray typedArray;
	private SparseArray<WeekView> weekViews;
	private WeekCalendarView weekListener;

	private DateTime weekStart;

	public WeekPagerAdapter(Context context, TypedArray typedArray,
			WeekCalendarView listener) {
		this.context = context;
		this.typedArray = typedArray;
		this.weekListener = listener;
		this.weekViews = new SparseArray<>();
		resetToWeekStart();

		Calendar c = Calendar.getInstance();
		int weeksBeforeCurrent = DataCleaner.weeksBetween(
				MainActivity.MIN_YEAR, 1, 1, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));

		int weeksAfterCurrent = DataCleaner.weeksBetween(c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				MainActivity.MAX_YEAR, 12, 31);
		currentIndex = weeksBeforeCurrent;
		// The +1 is the current week's own page. For example, 10 weeks before and 4 after give 15
		// pages, with the current one at index 10.
		count = weeksBeforeCurrent + weeksAfterCurrent + 1;

	}

	private void resetToWeekStart() {
		weekStart = new DateTime();
		// Joda numbers Monday as 1 and Sunday as 7, so % 7 turns Sunday into 0 and this steps back
		// to Sunday. A Wednesday (3) moves back 3 days, and a Sunday stays put; the time of day is
		// kept.
		weekStart = weekStart.plusDays(-(weekStart.getDayOfWeek() % 7));

	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public SparseArray<WeekView> getWeekViews() {
		return weekViews;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public WeekView createWeekView(int position) {
		WeekView weekView = new WeekView(context, typedArray,
				weekStart.plusWeeks(position - currentIndex));
		weekView.setId(position);
		weekView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		weekView.setOnWeekClickListener(weekListener);
		weekView.invalidate();
		// Replaces any view already cached for this position.
		weekViews.put(position, weekView);
		return weekView;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// 预先创建当前页及其前两页
		for (int i = 0; i < 3; i++) {
			// Covers position - 2 through position. For example, position 10 builds 8, 9 and 10 if
			// missing, and the bounds check skips negative indexes near the first page.
			int idx = position - 2 + i;
			if (idx >= 0 && idx < count && weekViews.get(idx) == null) {
				createWeekView(idx);
			}
		}
		// Only the requested page is attached to the container; the other pages it built stay in
		// the cache.
		container.addView(weekViews.get(position));
		return weekViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
