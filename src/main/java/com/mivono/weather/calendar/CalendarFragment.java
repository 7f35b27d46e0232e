/*
 * Hosts a calendar view with a toolbar that shows the selected date as numbers plus lunar text,
 * and below it a tab strip of news category pages. Calendar clicks arrive through onDateSelected
 * and reach setDate, which stores the date in calendar and refreshes the toolbar. The toolbar's
 * today controls and the date picker work the other way, pushing a date into the calendar view
 * through updateScheduleLayout. bindViews must assign scheduleLayout before initViewPager, which
 * takes the tab strip, pager and retry views from it. onResume and onPause bracket the page for
 * analytics.
 */
package com.mivono.weather.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mivono.weather.MainActivity;
import com.mivono.weather.R;
import com.mivono.weather.ad.CategoryFragment;
import com.mivono.weather.ad.NewsCategories;
import com.mivono.weather.ui.ScheduleLayout;
import com.mivono.weather.util.AlmanacTables;
import com.mivono.weather.util.AlmanacUtil;
import com.mivono.weather.util.OnCalendarClickListener;
import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarFragment extends BaseFragment implements OnCalendarClickListener {

    private ScheduleLayout scheduleLayout;
    private TextView titleDate;
    private TextView titleLunarDate;
    private LinearLayout dateLayout;
    private LinearLayout todayLayout;
    private Button todayButton;
    private CalendarPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout loadAgainLayout;
    private LinearLayout contentLayout;
    private TextView loadAgainButton;
    private AlmanacTables lunarDate;
    /**
     * Records whether the last setDate call came from the activity or from a click; it selects the
     * toolbar text format.
     */
    private int pickMode;
    /**
     * The currently selected date. The date picker opens on it, and setDate and resetToToday
     * overwrite it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Inclusive year range: setDate ignores years outside it, and the picker clamps its initial
     * year into it.
     */
    public static int minYear = 1901;
    public static int maxYear = 2100;

    /**
     * Passes the zero-based month straight from Calendar. The picker callback subtracts one before
     * making the same call, so both paths agree.
     */
    private void resetToToday() {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // 获取当前年份
        int mMonth = c.get(Calendar.MONTH);// 获取当前月份
        int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
        calendar.set(mYear, mMonth, mDay);
        updateScheduleLayout(mYear, mMonth, mDay);
    }

    /**
     * The cast holds because the adapter is built with CategoryFragment pages only.
     */
    private CategoryFragment getCurrentPageFragment() {
        return (CategoryFragment) pagerAdapter.getPrimaryFragment();
    }

    private void initViewPager() {

        // scheduleLayout must already be assigned, or these calls throw NullPointerException.
        tabLayout = scheduleLayout.getmTabLayout();
        viewPager = scheduleLayout.getmViewPager();
        loadAgainLayout = scheduleLayout.getLl_load_again();
        contentLayout = scheduleLayout.getLl_content();
        loadAgainButton = scheduleLayout.getBtn_load_again();

        NewsCategories channels = new NewsCategories();
        pagerAdapter = new CalendarPagerAdapter(getChildFragmentManager(), channels.getCategories());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);
        // 需要判断是否有网络
        if (AlmanacUtil.isNetworkAvailable(activity)) {
            loadAgainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadAgainLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            loadAgainButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (AlmanacUtil.isNetworkAvailable(activity)) {
                        loadAgainLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // Reloads only the page the pager currently shows, as tracked through
                        // setPrimaryItem.
                        getCurrentPageFragment().loadData();
                    } else {
                        loadAgainLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    private void dispatchDateSelected(int year, int month, int dayOfMonth) {
        // Acts only when hosted by MainActivity, and always marks the change as coming from the
        // activity, so the toolbar uses the dotted format.
        if (activity instanceof MainActivity) {
            setDate(year, month, dayOfMonth, true);
        }

    }

    private void showDatePicker(Date date) {

        // 获取Resource对象
        final int color = getResources().getColor(R.color.colorPrimary);
        // The picker receives the date as a yyyy-MM-dd string and, below, as numbers with a
        // one-based month.
        String strDate = new SimpleDateFormat("yyyy-MM-dd").format(date);

        final a.a.a.a.a_2 picker = new a.a.a.a.a_2(getActivity());
        picker.v(strDate);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        picker.f(true);
        picker.F(true);

        picker.y(a.a.a.c.a_2.c(getActivity(), 10.0F));
        picker.t(0xffbbbbbb);
        picker.s("回到今天");
        picker.u(color);
        picker.w(color);
        picker.x(color);
        picker.D(color);
        picker.E(color);
        picker.C(color);
        picker.u0(maxYear, 12, 31);
        picker.v0(minYear, 1, 1);

        // A year above maxYear opens on the last day of maxYear, and a year below minYear opens on
        // the first day of minYear. Any other year opens on the given day.
        if (year > maxYear) {
            picker.w0(maxYear, 12, 31);
        } else if (year < minYear) {
            picker.w0(minYear, 1, 1);
        } else {
            picker.w0(year, month, day);
        }
        picker.B(false);
        picker.q0(false);
        picker.s0(new a.a.a.a.a_2.h() {
            @Override
            public void b(String year, String month, String day) {
                // The month arrives one-based as text, so one is subtracted to match Calendar
                // before the calendar view is updated.
                updateScheduleLayout(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            }
        });
        picker.t0(new a.a.a.a.a_2.g() {
            @Override
            public void a(int index, String item) {// 只改变“月”对应的变量，“日的mDay”不变
                picker.v(picker.j0() + "-" + item + "-" + picker.f0());
            }

            @Override
            public void b(int index, String item) {

                picker.v(item + "-" + picker.i0() + "-" + picker.f0());
            }

            @Override
            public void c(int index, String item) {

                picker.v(picker.j0() + "-" + picker.i0() + "-" + item);
            }
        });
        picker.k();
        picker.m().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view resets the calendar to today before picker.a() is called.
                resetToToday();
                picker.a();
            }
        });
    }




    @Override
    public void onDateSelected(int year, int month, int day) {
        dispatchDateSelected(year, month, day);
    }

    /**
     * Scroll events are ignored; only a selection updates the toolbar.
     */
    @Override
    public void onDateScrolled(int year, int month, int day) {
    }

    /**
     * Configures the status bar for this fragment.
     */
    @Override
    public void setupStatusBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(false);
        immersionBar.fitsSystemWindows(false);
        immersionBar.init();
    }

    @Override
    protected void bindViews() {
        // Registers this fragment as the calendar listener before the pager is built from the same
        // layout.
        scheduleLayout = (ScheduleLayout) findView(R.id.slSchedule);
        scheduleLayout.setOnCalendarClickListener(this);
        initViewPager();

        titleDate = (TextView) findView(R.id.tvTitleDate);
        titleLunarDate = (TextView) findView(R.id.tvTitleDateN);
        dateLayout = (LinearLayout) findView(R.id.llTitleDate);

        Toolbar mToolbar = (Toolbar) findView(R.id.toolbar);
        todayLayout = (LinearLayout) findView(R.id.llTitleToday);
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToToday();
            }
        });
        todayButton = (Button) findView(R.id.btTitleToday);
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetToToday();
            }
        });

        titleLunarDate.setVisibility(View.VISIBLE);
        todayLayout.setVisibility(View.VISIBLE);
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the stored selection rather than on the real current date.
                showDatePicker(calendar.getTime());
            }
        });

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).getSelectedDate();
        }
    }

    @Override
    protected void onLazyReset() {
        super.onLazyReset();
    }

    @Override
    public void updateScheduleLayout(int year, int month, int dayOfMonth) {
        // Only moves the calendar view; this method itself changes neither calendar nor the
        // toolbar.
        scheduleLayout.selectDate(year, month, dayOfMonth);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so that analytics
        // pairs the start and end.
        MobclickAgent.onPageEnd("FirstFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FirstFragment");
    }

    public void setDate(int mYear, int mMonth, int mDay, boolean fromActivity) {
        // pickMode is set before the range check. An out-of-range call therefore changes the mode
        // but leaves the date and toolbar unchanged.
        if (fromActivity) {
            pickMode = TRIGGERED_BY_ACTIVITY;
        } else {
            pickMode = TRIGGERED_BY_CLICK;
        }
        if (mYear > maxYear || mYear < minYear)
            return;

        calendar.set(mYear, mMonth, mDay);
        // The today button is hidden only while the selection is the current day.
        if (AlmanacUtil.isToday(calendar.getTime())) {
            todayButton.setVisibility(View.GONE);
        } else {
            todayButton.setVisibility(View.VISIBLE);
        }

        // For month index 0 and day 5 the title reads <year>.1.5, or <year>年1月5日 when the call is
        // marked as a click.
        String dStr = mYear + "." + (mMonth + 1) + "." + mDay;
        // AlmanacTables receives the one-based month, unlike the zero-based mMonth.
        lunarDate = new AlmanacTables(mYear, mMonth + 1, mDay);
        if (pickMode == TRIGGERED_BY_CLICK) {
            dStr = mYear + "年" + (mMonth + 1) + "月" + mDay + "日";
        }
        titleDate.setText(dStr);
        titleLunarDate.setText(lunarDate.getLunarText());
    }

    private static final int TRIGGERED_BY_ACTIVITY = 0;
    private static final int TRIGGERED_BY_CLICK = 1;

    /**
     * Builds one CategoryFragment per category up front and keeps them in a list. getItem
     * therefore returns the same instance for a position every time.
     */
    class CalendarPagerAdapter extends FragmentPagerAdapter {
        private List<List<String>> titles;
        private List<Fragment> fragments = new ArrayList<>();

        private Fragment primaryFragment;

		  /**
		   * Falls back to the first page until setPrimaryItem has reported which page is shown.
		   */
		  Fragment getPrimaryFragment() {
            if (primaryFragment == null) {
                primaryFragment = getItem(0);
            }
            return primaryFragment;
        }

        CalendarPagerAdapter(FragmentManager fm, List<List<String>> values) {
            super(fm);
            this.titles = values;

            for (List<String> channel : values) {
                CategoryFragment fragment = new CategoryFragment();
                fragment.withArguments(channel); // 传递参数
                fragments.add(fragment);
            }
        }

        @Override
        public int getCount() {
            return fragments != null ? fragments.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each category list holds its tab title at index 1, so every list needs at least two
            // elements.
            return titles.get(position).get(1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // Tracks the shown page so that the retry button reloads the tab currently on screen.
            primaryFragment = (Fragment) object;

        }
    }
}
