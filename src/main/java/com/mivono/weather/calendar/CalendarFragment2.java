/*
 * Shows an almanac page for one day: a title with the selected date, the day's lunar text, yi/ji
 * lists, deity directions, per-hour luck cells, and a tabbed pager of CategoryFragment pages
 * below. The field calendar holds the selected day. The arrows, the today controls and the date
 * picker all change it and then go through onDateSelected. When the host is MainActivity, that
 * method updates the title through setSelectedDate; it then refills the almanac views through
 * bindCalendar. Years are kept within minYear..maxYear: day navigation wraps at the ends, the
 * picker clamps its initial value, and setSelectedDate ignores years outside the range. bindViews
 * must run before any of this, because every bind method writes into the view fields it fills.
 */
package com.mivono.weather.calendar;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import a.a.a.a.a_2;
import com.gyf.immersionbar.ImmersionBar;

import com.mivono.weather.MainActivity;
import com.mivono.weather.R;
import com.mivono.weather.ad.CategoryFragment;
import com.mivono.weather.ad.NewsCategories;
import com.mivono.weather.util.AlmanacTables;
import com.mivono.weather.util.AlmanacUtil;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CalendarFragment2 extends BaseFragment {
    /**
     * 0 when setSelectedDate is told the date came from the picker, 1 otherwise; a value of 1
     * selects the 年月日 title format instead of dotted numbers.
     */
    private int displayMode;
    /**
     * The selected day, starting at the current moment; navigation moves it, the picker opens on
     * it and reloadCurrentDate rebinds from it.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Built only for the lunar title in setSelectedDate and rebuilt on each accepted date.
     */
    private AlmanacTables lunarDate;


    private ImageView prevDateImage;
    private ImageView nextDateImage;
    private TextView titleDate;
    private TextView titleLunarDate;
    private LinearLayout dateLayout;
    private LinearLayout todayLayout;
    private Button todayButton;

    private TextView dateText;
    private TextView yearText;
    private TextView yearDateText;  //星期与周数
    private TextView yiText;    //宜
    private TextView jiText;    //忌
    private TextView xiDirectionText;   //喜神
    private TextView fuDirectionText;   //福神
    private TextView caiDirectionText;  //财神
    private TextView shengDirectionText;    //生门
    private TextView wuxingText;
    private TextView chongshaText;
    private TextView zhishenText;
    private TextView shieshenText;
    private TextView pengzuText;
    private TextView jishenText;
    private TextView taishenText;
    private TextView xiongshenText;
    private TextView xingxiuText;

    /**
     * Inclusive year bounds shared by the picker, day navigation and setSelectedDate.
     */
    public static int minYear = 1901;
    public static int maxYear = 2100;

    /**
     * Twelve cells filled by bindHourCell with indices 0 through 11 in this order.
     */
    private View hourCell0;
    private View hourCell1;
    private View hourCell2;
    private View hourCell3;
    private View hourCell4;
    private View hourCell5;
    private View hourCell6;
    private View hourCell7;
    private View hourCell8;
    private View hourCell9;
    private View hourCell10;
    private View hourCell11;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DayPagerAdapter pagerAdapter;

    private LinearLayout loadAgainLayout;
    private LinearLayout contentLayout;
    private TextView loadAgainButton;


    @Override
    public void setupStatusBar() {
        ImmersionBar.with(this).init();
    }

    /**
     * Months handed to the picker here are 1-based (Calendar.MONTH + 1), matching the 12/31 and
     * 1/1 bounds passed below, and the selection callback converts back to zero-based.
     */
    private void showDatePicker(Date date) {
        int themeColor = getResources().getColor(R.color.colorPrimary);
        final a_2 picker = new a_2(getActivity());
        picker.v(new SimpleDateFormat("yyyy-MM-dd").format(date));
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        picker.f(true);
        picker.F(true);
        picker.y(a.a.a.c.a_2.c(getActivity(), 10.0F));
        picker.t(0xffbbbbbb);
        picker.s("回到今天");
        picker.u(themeColor);
        picker.w(themeColor);
        picker.x(themeColor);
        picker.D(themeColor);
        picker.E(themeColor);
        picker.C(themeColor);
        picker.u0(maxYear, 12, 31);//最大值
        picker.v0(minYear, 1, 1);//最小值
        //默认选中,超出范围时取边界
        if (year > maxYear) {
            // For example, a date in year 2150 opens the picker on maxYear-12-31, and one in 1850
            // opens it on minYear-01-01.
            picker.w0(maxYear, 12, 31);
        } else if (year < minYear) {
            picker.w0(minYear, 1, 1);
        } else {
            picker.w0(year, month, day);
        }
        picker.B(false);

        picker.q0(false);
        // Values arrive as strings; subtracting 1 from the month restores Calendar's zero-based
        // month before onDateSelected runs. A non-numeric string would make parseInt throw.
        picker.s0(new a_2.h() {
            @Override
            public void b(String year, String month, String day) {
                onDateSelected(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
            }
        });
        // Each change listener rebuilds a "year-month-day" string. It swaps in the part just
        // chosen, reads the other two parts back from the picker, and passes the result to v, the
        // same call that received the initial yyyy-MM-dd text.
        picker.t0(new a_2.g() {
            @Override
            public void a(int index, String item) {
                // The chosen item replaces the middle (month) part of the string.
                picker.v(picker.j0() + "-" + item + "-" + picker.f0());

            }

            @Override
            public void b(int index, String item) {//选中年
                picker.v(item + "-" + picker.i0() + "-" + picker.f0());

            }

            @Override
            public void c(int index, String item) {//选中日期
                picker.v(picker.j0() + "-" + picker.i0() + "-" + item);
            }
        });

        picker.k();

        // This button jumps to today first and then calls a() on the picker.
        picker.m().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToToday();
                picker.a();
            }
        });

    }

    private void bindCalendar(Calendar date) {
        // One AlmanacTables instance for the day feeds every AlmanacUtil query below.
        AlmanacTables almanac = new AlmanacTables(date);

        String lunarText = almanac.getLunarText();
        // Keeps the last 4 characters, or 5 when the text contains 闰 because of that extra
        // character. This requires the lunar text to be at least that long.
        int len = lunarText.contains("闰") ? 5 : 4;
        lunarText = lunarText.substring(lunarText.length() - len);
        // The font is loaded from assets again on every bind.
        Typeface fontFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kt.ttf");
        dateText.setTypeface(fontFace);
        dateText.setText(lunarText);
        // DAY_OF_WEEK runs 1..7 (Sunday = 1), so weekNames needs an entry at index 7. WEEK_OF_YEAR
        // follows the default locale's week rules.
        SpannableString spannableString = new SpannableString(AlmanacTables.weekNames[date.get(Calendar.DAY_OF_WEEK)] + " 第" + date.get(Calendar.WEEK_OF_YEAR) + "周");

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF0000"));
        // The red span starts at character index 3. With a two-character week name, index 2 is the
        // space, so "第N周" turns red; a longer name would shift which characters are colored.
        spannableString.setSpan(colorSpan, 3, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        yearDateText.setText(spannableString);
        yearText.setText(almanac.getYearText());
        Map<String, String> storeData = AlmanacUtil.queryYiJi(almanac);
        // A null map leaves the previous day's yi/ji text in place, while an empty or missing
        // value shows 无.
        if (storeData != null) {
            String yi = storeData.get("yi");
            String ji = storeData.get("ji");
            if (yi != null && yi.length() > 0) {
                yiText.setText(yi);
            } else {
                yiText.setText("无");
            }
            if (ji != null && ji.length() > 0) {
                jiText.setText(ji);
            } else {
                jiText.setText("无");
            }
        }

        String commonData = AlmanacUtil.getFortuneDirections(almanac);
        // Each "&"-separated entry is expected as "name—direction"; an entry without the long dash
        // makes parts[1] throw, and an entry naming none of the four gods is ignored.
        String[] entries = commonData.split("&");
        // Any of the four direction views not named in the entries keeps its earlier text.
        for (int i = 0; i < entries.length; i++) {
            String[] parts = entries[i].split("—");
            String dir = parts[1];
            if (entries[i].contains("财神")) {
                caiDirectionText.setText(dir);

            } else if (entries[i].contains("喜神")) {
                xiDirectionText.setText(dir);
            } else if (entries[i].contains("福神")) {
                fuDirectionText.setText(dir);
            } else if (entries[i].contains("生门")) {
                shengDirectionText.setText(dir);
            }
        }

        wuxingText.setText(AlmanacUtil.getNaYin(almanac));

        chongshaText.setText(AlmanacUtil.getChongSha(almanac));

        zhishenText.setText(AlmanacUtil.getTwelveGod(almanac));

        shieshenText.setText(AlmanacUtil.getJianChuDay(almanac));

        // Newlines are stripped so the taboo text shows as one run.
        pengzuText.setText(AlmanacUtil.getPengZuTaboo(almanac).replaceAll("\n", ""));

        Map<String, String> jiData = AlmanacUtil.queryJiXiong(almanac);
        // As with yi/ji, a null map leaves the previous texts and listeners untouched.
        if (jiData != null) {
            final String js = jiData.get("js");
            final String xs = jiData.get("xs");
            if (js != null && js.length() > 0) {
                jishenText.setText(js);
                // The listener is replaced on each bind so the toast shows this day's text. The
                // else branches clear it so tapping 无 does nothing.
                jishenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(activity, js, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                jishenText.setText("无");
                jishenText.setOnClickListener(null);
            }
            if (xs != null && xs.length() > 0) {
                xiongshenText.setText(xs);
                xiongshenText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(activity, xs, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                xiongshenText.setText("无");
                xiongshenText.setOnClickListener(null);
            }
        }

        taishenText.setText(AlmanacUtil.getZhanMenDirection(almanac));

        xingxiuText.setText(AlmanacUtil.getXiuStar(almanac));

        // Hour indices 0..11 map to cells in the same order as bindViews assigned them.
        bindHourCell(0, hourCell0, almanac);
        bindHourCell(1, hourCell1, almanac);
        bindHourCell(2, hourCell2, almanac);
        bindHourCell(3, hourCell3, almanac);
        bindHourCell(4, hourCell4, almanac);
        bindHourCell(5, hourCell5, almanac);
        bindHourCell(6, hourCell6, almanac);
        bindHourCell(7, hourCell7, almanac);
        bindHourCell(8, hourCell8, almanac);
        bindHourCell(9, hourCell9, almanac);
        bindHourCell(10, hourCell10, almanac);
        bindHourCell(11, hourCell11, almanac);
    }

    /**
     * Setting the field first matters because notifyDateChanged only calls setSelectedDate (which
     * also sets calendar) when the host is MainActivity; otherwise calendar would not move to
     * today.
     */
    private void goToToday() {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        int month = today.get(Calendar.MONTH);
        int date = today.get(Calendar.DATE);
        calendar.set(year, month, date);
        onDateSelected(year, month, date);
    }

    /**
     * The cast holds because the adapter's constructor creates only CategoryFragment pages.
     */
    private CategoryFragment getCurrentAdFragment() {
        return (CategoryFragment) pagerAdapter.primaryFragment();
    }

    /**
     * One page is built per category list from NewsCategories. When no network is available, the
     * retry layout replaces the content.
     */
    private void setupContent() {
        pagerAdapter = new DayPagerAdapter(getChildFragmentManager(), new NewsCategories().getCategories());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(pagerAdapter);

        if (AlmanacUtil.isNetworkAvailable(activity)) {
            loadAgainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            loadAgainLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);

            // The retry listener is attached only if the network was down at setup. On success it
            // shows the content and asks the current page to load.
            loadAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AlmanacUtil.isNetworkAvailable(activity)) {
                        loadAgainLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        getCurrentAdFragment().loadData();
                    } else {
                        loadAgainLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Only a MainActivity host gets calendar and the title updated; other hosts still get
     * bindCalendar from onDateSelected.
     */
    private void notifyDateChanged(int year, int month, int dayOfMonth) {
        if (activity instanceof MainActivity) {
            setSelectedDate(year, month, dayOfMonth, false);
        }
    }

    /**
     * Fills one hour cell's name and luck label, and colors it red only for the current hour index
     * on today's date.
     */
    public void bindHourCell(int hour, View cellView, AlmanacTables almanac) {
        TextView time = cellView.findViewById(R.id.tv_top);
        TextView state = cellView.findViewById(R.id.tv_bottom);
        // hourNames is offset by one, so hour 0 reads hourNames[1] and hour 11 reads
        // hourNames[12].
        time.setText(AlmanacTables.hourNames[hour + 1]);
        // A value of 1 shows 吉; any other value shows 凶.
        state.setText(AlmanacUtil.getLuckyHours(almanac)[hour] == 1 ? "吉" : "凶");

        // Both conditions are needed: the matching hour on another day stays gray.
        if (AlmanacUtil.getHourIndex() == hour && AlmanacUtil.isToday(almanac.getTime())) {
            state.setTextColor(Color.RED);
            time.setTextColor(Color.RED);
            cellView.findViewById(R.id.line).setBackgroundColor(Color.RED);
        } else {
            state.setTextColor(Color.DKGRAY);
            time.setTextColor(Color.DKGRAY);
            cellView.findViewById(R.id.line).setBackgroundColor(Color.DKGRAY);
        }
    }

    @Override
    protected void bindViews() {

        prevDateImage = (ImageView) findView(R.id.img_pre_date);
        nextDateImage = (ImageView) findView(R.id.img_next_date);

        // Both arrows act only when the host is MainActivity.
        prevDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainActivity) {
                    showPreviousDay();
                }
            }
        });
        nextDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof MainActivity) {
                    showNextDay();
                }
            }
        });
        titleDate = (TextView) findView(R.id.tvTitleDate);
        titleLunarDate = (TextView) findView(R.id.tvTitleDateN);

        dateLayout = (LinearLayout) findView(R.id.llTitleDate);
        todayButton = (Button) findView(R.id.btTitleToday);
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });
        todayLayout = (LinearLayout) findView(R.id.llTitleToday);
        todayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToToday();
            }
        });

        dateText = (TextView) findView(R.id.tv_date);
        yearText = (TextView) findView(R.id.tv_year);
        yearDateText = (TextView) findView(R.id.tv_year_date);
        yiText = (TextView) findView(R.id.tx_yi);
        jiText = (TextView) findView(R.id.tx_ji);

        caiDirectionText = (TextView) findView(R.id.tv_dirct_cai);
        xiDirectionText = (TextView) findView(R.id.tv_dirct_xi);
        fuDirectionText = (TextView) findView(R.id.tv_dirct_fu);
        shengDirectionText = (TextView) findView(R.id.tv_dirct_sheng);

        wuxingText = (TextView) findView(R.id.tx_wuxing);
        chongshaText = (TextView) findView(R.id.tx_chongsha);
        zhishenText = (TextView) findView(R.id.tx_zhishen);
        shieshenText = (TextView) findView(R.id.tx_shieshen);
        pengzuText = (TextView) findView(R.id.tx_pengzu);
        jishenText = (TextView) findView(R.id.tx_jishen);
        taishenText = (TextView) findView(R.id.tx_taishen);
        xiongshenText = (TextView) findView(R.id.tx_xiongshen);
        xingxiuText = (TextView) findView(R.id.tx_xingxiu);

        hourCell0 = findView(R.id.layout0);
        hourCell1 = findView(R.id.layout1);
        hourCell2 = findView(R.id.layout2);
        hourCell3 = findView(R.id.layout3);
        hourCell4 = findView(R.id.layout4);
        hourCell5 = findView(R.id.layout5);
        hourCell6 = findView(R.id.layout6);
        hourCell7 = findView(R.id.layout7);
        hourCell8 = findView(R.id.layout8);
        hourCell9 = findView(R.id.layout9);
        hourCell10 = findView(R.id.layout10);
        hourCell11 = findView(R.id.layout11);

        tabLayout = (TabLayout) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.viewpager);

        loadAgainLayout = (LinearLayout) findView(R.id.ll_load_again);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        loadAgainButton = (TextView) findView(R.id.btn_load_again);

        // The lunar title stays hidden even though setSelectedDate keeps setting its text.
        titleLunarDate.setVisibility(View.GONE);
        todayLayout.setVisibility(View.VISIBLE);

        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(calendar.getTime());
            }
        });

        setupContent();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (activity instanceof MainActivity) {
            Calendar date = reloadCurrentDate();
            bindCalendar(date);
        }
    }

    @Override
    protected void onHidden() {
        super.onHidden();

    }

    @Override
    public void onDateSelected(int year, int month, int dayOfMonth) {
        notifyDateChanged(year, month, dayOfMonth);
        Calendar date = Calendar.getInstance();
        date.set(Calendar.YEAR, year);
        date.set(Calendar.MONTH, month);
        date.set(Calendar.DATE, dayOfMonth);
        bindCalendar(date);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This page name is ended here and started in onResume, keeping the two analytics calls
        // paired.
        MobclickAgent.onPageEnd("SecondFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SecondFragment");
    }

    public void showNextDay() {
        calendar.add(Calendar.DATE, 1);
        // 超出支持的年份范围时循环到另一端
        if (calendar.get(Calendar.YEAR) > maxYear) {
            calendar.set(minYear, Calendar.JANUARY, 1);
        } else if (calendar.get(Calendar.YEAR) < minYear) {
            calendar.set(maxYear, Calendar.DECEMBER, 31);
        }
        System.err.println(calendar.toString());
        reloadCurrentDate();
    }

    public void showPreviousDay() {
        // For example, stepping back from minYear-01-01 reaches a day in 1900, which wraps to
        // maxYear-12-31. Stepping past maxYear-12-31 forward in showNextDay gives minYear-01-01.
        calendar.add(Calendar.DATE, -1);
        if (calendar.get(Calendar.YEAR) > maxYear) {
            calendar.set(minYear, Calendar.JANUARY, 1);
        } else if (calendar.get(Calendar.YEAR) < minYear) {
            calendar.set(maxYear, Calendar.DECEMBER, 31);
        }
        System.err.println(calendar.toString());
        reloadCurrentDate();
    }

    public Calendar reloadCurrentDate() {
        // Passes the field's own values through onDateSelected, which may set calendar again via
        // setSelectedDate. Returns the field object itself.
        onDateSelected(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        return calendar;
    }

    public void setSelectedDate(int year, int month, int day, boolean fromPicker) {
        if (fromPicker) {
            displayMode = 0;
        } else
            displayMode = 1;
        // Out-of-range years leave calendar, the today button and the titles unchanged.
        if (year <= maxYear && year >= minYear) {
            calendar.set(year, month, day);
            // The today button is hidden only while the selected day is today.
            if (AlmanacUtil.isToday(calendar.getTime())) {
                todayButton.setVisibility(View.GONE);
            } else {
                todayButton.setVisibility(View.VISIBLE);
            }
            // month is zero-based, so month index 2 shows as 3 both here and in the 年月日 form.
            String dateString = year + "." + (month + 1) + "." + day;
            lunarDate = new AlmanacTables(year, month + 1, day);

            if (displayMode == 1) {
                dateString = year + "年" + (month + 1) + "月" + day + "日";
            }
            titleDate.setText(dateString);
            titleLunarDate.setText(lunarDate.getLunarTitle());
        }
    }

    public class DayPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<Fragment>();
        private List<List<String>> titles;
        private Fragment currentFragment;

        public DayPagerAdapter(FragmentManager fm, List<List<String>> titles) {
            super(fm);
            this.titles = titles;
            // Every page fragment is created up front, and each receives its own title list as
            // arguments.
            for (List<String> title : titles) {
                CategoryFragment fragment = new CategoryFragment();
                fragment.withArguments(title);
                this.fragments.add(fragment);
            }
        }

        Fragment primaryFragment() {
            // Before the pager has reported a primary item, the first page stands in.
            if (currentFragment == null) {
                currentFragment = getItem(0);
            }
            return currentFragment;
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
            // Uses element 1 of each category list as the tab title, so every list needs at least
            // two entries.
            return titles.get(position).get(1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the page the pager shows so primaryFragment can return it for retries.
            currentFragment = (Fragment) object;
        }
    }
}
