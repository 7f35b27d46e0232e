/*
 * Pages one MonthView for each month from January of MIN_YEAR to December of MAX_YEAR, with the
 * current month at currentIndex. A page maps to its month by shifting today's date by (position -
 * currentIndex) months. Views are built lazily and kept in monthViews by position. destroyItem
 * only detaches them from the container, so later instantiateItem calls reattach the same cached
 * view.
 */
package com.mivono.weather.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.mivono.weather.MainActivity;
import com.mivono.weather.ui.MonthCalendarView;
import com.mivono.weather.ui.MonthView;

import java.util.Calendar;

import org.joda.time.DateTime;

public class MonthPagerAdapter extends PagerAdapter {

	private int count;
	private int currentIndex;

	private Context context;
	private TypedArray typedArray;
	private SparseArray<MonthView> monthViews;
	private MonthCalendarView monthListener;

	public MonthPagerAdapter(Context context, TypedArray typedArray,
			MonthCalendarView listener) {
		this.context = context;
		this.typedArray = typedArray;
		this.monthListener = listener;
		this.monthViews = new SparseArray<>();
		Calendar c = Calendar.getInstance();
		int monthsBeforeCurrent = DataCleaner.monthsBetween(
				MainActivity.MIN_YEAR, 1, c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1);
		int monthsAfterCurrent = DataCleaner.monthsBetween(
				c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				MainActivity.MAX_YEAR, 12);
		currentIndex = monthsBeforeCurrent;
		// The +1 is the current month's own page. For example, 3 months before and 2 after give 6
		// pages, with the current one at index 3.
		count = monthsBeforeCurrent + monthsAfterCurrent + 1;
	}

	private int[] getYearMonth(int position) {
		int[] yearMonth = new int[2];
		DateTime t = new DateTime();
		// A page before currentIndex gives a negative offset. DateTime handles crossing into
		// another year, so currentIndex - 1 in January gives December of the year before.
		t = t.plusMonths(position - currentIndex);
		yearMonth[0] = t.getYear();
		// Months are zero-based as in Calendar, so March is stored as 2.
		yearMonth[1] = t.getMonthOfYear() - 1;
		return yearMonth;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public SparseArray<MonthView> getMonthViews() {
		return monthViews;
	}

	/**
	 * 从容器中移除页面视图
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (monthViews.get(position) == null) {
			int[] yearMonth = getYearMonth(position);
			MonthView monthView = new MonthView(context, typedArray,
					yearMonth[0], yearMonth[1]);
			// The id equals the page position, so a view can be found again by position.
			monthView.setId(position);
			monthView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			monthView.invalidate();
			monthView.setOnDateClickListener(monthListener);
			monthViews.put(position, monthView);
		}
		container.addView(monthViews.get(position));
		return monthViews.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
