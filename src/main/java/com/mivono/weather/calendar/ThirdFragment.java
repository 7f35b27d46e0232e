/*
 * Shows a pager of saved cities with a page indicator and a title bar, plus a tabbed pager of news
 * categories, a feedback dialog and an agreement/privacy dialog. Each time the fragment becomes
 * visible inside MainActivity, loadCities reads the cities from CityStore by orderIndex and hands
 * them to refreshCities, which keeps the previously shown city selected where it can. With no
 * cities it requests fine location, or goes straight to QueryCityActivity if a denial was stored
 * in the "showalert" preferences under "ok2". Between onStart and onStop it receives WeatherInfo
 * events over EventBus and recolours the root view. refreshCities and setupViewPager rely on the
 * views and adapters that bindViews assigns.
 */
package com.mivono.weather.calendar;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;

import com.mivono.weather.MainActivity;
import com.mivono.weather.ManagerCityActivity;
import com.mivono.weather.QueryCityActivity;
import com.mivono.weather.R;
import com.mivono.weather.ad.AdConfig;
import com.mivono.weather.ad.CategoryFragment;
import com.mivono.weather.ad.NewsCategories;
import com.mivono.weather.data.City;
import com.mivono.weather.data.CityStore;
import com.mivono.weather.data.WeatherInfo;
import com.mivono.weather.ui.XCircleIndicator;
import com.mivono.weather.util.AlmanacUtil;
import com.mivono.weather.util.CityDataUtils;
import com.mivono.weather.util.CityFragmentAdapter;
import com.mivono.weather.util.ColorUtil;
import com.mivono.weather.util.NetworkUtil;
import com.google.android.material.tabs.TabLayout;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdFragment extends BaseFragment {

    /**
     * Replaced by a fresh CityStore on every queryCities call.
     */
    protected CityStore cityDao;

    private ViewPager mainPager;
    TextView dateText;
    private XCircleIndicator pageIndicator;
    private CityFragmentAdapter cityPagerAdapter;
    /**
     * The list last given to refreshCities; null until the first refresh. onPageSelected indexes
     * it by page position, so it must match what cityPagerAdapter holds.
     */
    private List<City> cities;

    /**
     * Adapter for the category tabs, created in setupViewPager.
     */
    private CityPagerAdapter fragmentAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout loadAgainLayout;
    private LinearLayout contentLayout;
    private TextView loadAgainButton;
    LinearLayout titleDateLayout;
    /**
     * Every fragment the adapter creates is a CategoryFragment, so the cast holds. Before any page
     * becomes primary, this falls back to the first tab.
     */
    private CategoryFragment getCurrentFragment() {
        return (CategoryFragment) fragmentAdapter.getPrimaryFragment();
    }

    /**
     * Decodes the stream as UTF-8 line by line and appends "\n" after every line. So "a\r\nb"
     * becomes "a\nb\n", and an empty stream gives "". If reading fails partway, the text read so
     * far is returned. The stream is not closed here; readAssetText closes it.
     */
    public static String readStream(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run.
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /** 配置ViewPager的数据 */
    private void setupViewPager() {
        // Each inner list describes one category. getPageTitle reads element 1 as the tab title,
        // so each list needs at least two entries.
        List<List<String>> categoryList = new NewsCategories().getCategories();

        fragmentAdapter = new CityPagerAdapter(getChildFragmentManager(), categoryList);
        viewPager.setAdapter(fragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

        // The network is checked once during setup. When offline, the content is hidden and a
        // retry button is shown. The retry check runs again on each tap.
        if(AlmanacUtil.isNetworkAvailable(activity)){
            loadAgainLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }else{
            loadAgainLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            loadAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AlmanacUtil.isNetworkAvailable(activity)){
                        loadAgainLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        // Only the tab currently shown is asked to load its data once the network
                        // is back.
                        getCurrentFragment().loadData();
                    }else{
                        loadAgainLayout.setVisibility(View.VISIBLE);
                        contentLayout.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
    /**
     * 读取Assets下面的文件
     */
    public static String readAssetText(Context context, String fileName) {
        // Stays null only if the asset cannot be opened. A read error inside readStream still
        // yields whatever text was read.
        String result = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            result = readStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    TextView disclaimerText, feedbackText;
    @Override
        public void setupStatusBar(){
        ImmersionBar.with(this).init();
    }
    /**
     * Runs on the main thread, and only while registered between onStart and onStop. It swaps the
     * root background for the one ColorUtil maps to the weather type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dealMessage(WeatherInfo weatherInfo) {

        if(weatherInfo != null) {
            // requireNonNull throws if an event arrives while the fragment has no view.
            Objects.requireNonNull(this.getView()).setBackground(getResources().getDrawable(ColorUtil.getBackgroundResource(weatherInfo.getType())));
        }
    }
    @Override
    protected void bindViews() {
        mainPager = (ViewPager) findView(R.id.main_viewpager);
        tabLayout = (TabLayout) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.viewpager);
        loadAgainLayout = (LinearLayout) findView(R.id.ll_load_again);
        contentLayout = (LinearLayout) findView(R.id.ll_content);
        loadAgainButton = (TextView) findView(R.id.btn_load_again);
        dateText = (TextView) findView(R.id.tvTitleDate);
        titleDateLayout = (LinearLayout) findView(R.id.llTitleDate);

        disclaimerText = (TextView)findView(R.id.yxzc_tv);
        feedbackText = (TextView)findView(R.id.yjfk_tv);
        // The feedback entry is offered only when AdConfig reports no ads. The disclaimer entry is
        // always shown.
        if(!AdConfig.isHasAd()) {
            feedbackText.setVisibility(View.VISIBLE);
        }else{
            feedbackText.setVisibility(View.GONE);
        }

            disclaimerText.setVisibility(View.VISIBLE);
            feedbackText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirm button only shows a thank-you toast and closes the dialog.
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.suggest_dialog, null, false);
                    Dialog dialog = new Dialog(getActivity());
                    TextView sureText = (TextView)dialogView.findViewById(R.id.sure_tv);
                    sureText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(),"感谢您提出宝贵的意见",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    // The dialog's window is taken before the content is set. It is then centred
                    // before the dialog is shown.
                    Window win = dialog.getWindow();
                    dialog.setContentView(dialogView);
                    dialog.setCancelable(true);
                    win.setGravity(Gravity.CENTER);
                    dialog.show();
                }
            });
            disclaimerText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser dialog has two links. Each link closes the chooser first, then
                    // opens an alert that shows one asset text: xy.txt for the user agreement and
                    // ys.txt for the privacy policy.
                    View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.doalog_yinsi_xieyi, null, false);
                    Dialog dialog = new Dialog(getActivity());
                    TextView xieyiText = (TextView)dialogView.findViewById(R.id.xieyi_tv);
                    TextView yinsiText = (TextView)dialogView.findViewById(R.id.yinsi_tv);
                    xieyiText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            String infoContent = readAssetText(getActivity(),"xy.txt");
                            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                            View view = layoutInflater.inflate(R.layout.alert, null);
                            // Builder.show() creates and displays the alert at once, so its title
                            // and text are filled in while it is already on screen.
                            Dialog bindDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                    .setView(view)
                                    .show();
                            TextView msgText = view.findViewById(R.id.tv_title);
                            msgText.setText("(量子天气)用户协议");
                            TextView myContent = view.findViewById(R.id.tv_content);
                            myContent.setText(infoContent);
                            bindDialog.setCancelable(true);
                            TextView quitButton = (TextView) view.findViewById(R.id.tv_quit);
                            TextView okButton = (TextView) view.findViewById(R.id.tv_cancle);
                            // With the quit button hidden, the only ways out are the "好的" button
                            // (id tv_cancle) or cancelling, which setCancelable allows.
                            quitButton.setVisibility(View.GONE);
                            okButton.setText("好的");
                            quitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindDialog.dismiss();
                                }
                            });

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindDialog.dismiss();
                                }
                            });
                        }
                    });
                    yinsiText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Same flow as the agreement link, but with the privacy policy asset
                            // and title.
                            String infoContent = readAssetText(getActivity(),"ys.txt");
                            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                            View view = layoutInflater.inflate(R.layout.alert, null);
                            Dialog bindDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT)
                                    .setView(view)
                                    .show();
                            TextView msgText = view.findViewById(R.id.tv_title);
                            msgText.setText("(量子天气)隐私政策");
                            TextView myContent = view.findViewById(R.id.tv_content);
                            myContent.setText(infoContent);
                            bindDialog.setCancelable(true);
                            TextView quitButton = (TextView) view.findViewById(R.id.tv_quit);
                            TextView okButton = (TextView) view.findViewById(R.id.tv_cancle);
                            quitButton.setVisibility(View.GONE);
                            okButton.setText("好的");
                            quitButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindDialog.dismiss();
                                }
                            });

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    bindDialog.dismiss();
                                }
                            });
                        }
                    });
                    Window win = dialog.getWindow();
                    dialog.setContentView(dialogView);
                    dialog.setCancelable(true);
                    win.setGravity(Gravity.CENTER);
                    dialog.show();
                }
            });
        pageIndicator = (XCircleIndicator) findView(R.id.indicator);

        // The city pages, like the news tabs, use the child fragment manager, so they go and are
        // restored with this fragment's view.
        cityPagerAdapter = new CityFragmentAdapter(getChildFragmentManager());
        // The city adapter starts without a city list; refreshCities supplies one later.
        mainPager.setAdapter(cityPagerAdapter);

        mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Uses the fragment's cities list, which refreshCities sets together with the
                // adapter's list so that positions line up.
                setTitleDate(cities.get(position).getName());
                pageIndicator.setCurrentPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // This first indicator state is rebuilt by every refreshCities.
        pageIndicator.initData(cityPagerAdapter.getCount(), 0);
        pageIndicator.setCurrentPage(0);
        // A tap opens the city manager only when NetworkUtil reports a network type other than 0.
        // Type 0 only shows a toast.
        titleDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("1213124","1");
                if (NetworkUtil.getNetworkType(getActivity()) == 0) {
                    Toast.makeText(getActivity(),"您的网络不给力哦！",Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d("1213124","2");
                startActivity(new Intent(getActivity(), ManagerCityActivity.class));
            }
        });

        // Runs last, because it uses tabLayout, viewPager and the retry views bound above.
        setupViewPager();
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.layout_third, parent, false);
    }

    @Override
    protected void onLazyLoad() {
        super.onLazyLoad();

    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // Cities are reloaded every time the fragment becomes visible. This happens only when
        // hosted by MainActivity, the same guard refreshCities applies.
        if(activity instanceof MainActivity){
            loadCities();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume under the same page name for MobclickAgent page
        // timing.
        MobclickAgent.onPageEnd("ThirdFragment");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 0 is the request code loadCities uses for the location request. A denial is stored as
        // "ok2", so later empty loads skip the prompt. An empty result, as when the request is
        // cancelled, stores nothing. Either way the user is sent to choose a city.
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                SharedPreferences sp = Objects.requireNonNull(getActivity()).getSharedPreferences("showalert", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("ok2", true);
                editor.apply();
                Toast.makeText(getActivity(), "自动定位当前所处位置需要此设备的位置信息权限！如不想授予权限请手动选择城市!", Toast.LENGTH_LONG).show();
            }
            startActivity(new Intent(getActivity(), QueryCityActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ThirdFragment");

    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means dealMessage runs only while the
        // fragment is started.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }



    /**
     * With no selection, every stored city row is read, sorted by orderIndex ascending, and
     * converted by CityDataUtils.
     */
    protected List<City> queryCities() {
        cityDao = new CityStore(getActivity());
        Cursor cursor = cityDao.queryCities(null, null, null, "orderIndex ASC");
        return CityDataUtils.readWeatherRecords(cursor);
    }

    public void loadCities() {
        List<City> loadedCities = queryCities();
        System.err.println(loadedCities.toString());
        // refreshCities sets the cities field that the emptiness check below reads.
        refreshCities(loadedCities);
        // With no saved city there are two paths. If a denial was stored, the user goes straight
        // to QueryCityActivity. Otherwise, on API 23 and above without fine location, permission
        // is requested with code 0. On older versions, or when the permission is already held,
        // nothing further happens here.
        if(cities.isEmpty()){
            SharedPreferences sp = getActivity().getSharedPreferences("showalert", Context.MODE_PRIVATE);
            // 之前拒绝过定位权限，直接让用户手动选择城市
            if(sp.getBoolean("ok2",false)){
                Toast.makeText(getActivity(),"自动定位当前所处位置需要此设备的位置信息权限！如不想授予权限请手动选择城市!",Toast.LENGTH_LONG).show();
                startActivity(new Intent(getActivity(), QueryCityActivity.class));
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }
            }
        }
    }

    /**
     * Callers pass a city name or "--"; it is shown as the title text.
     */
    public void setTitleDate(String date){
        dateText.setText(date);
    }

    /**
     * 刷新数据
     */
    public void refreshCities(List<City> cities) {
        if (!(activity instanceof MainActivity)) {
            return;
        }

        // This is still an index into the old list, so it must be read before the lists are
        // replaced.
        int mainPos = mainPager.getCurrentItem();
        if(this.cities != null && this.cities.size()!=0){
            City oldMainCity = this.cities.get(mainPos);
            String name = oldMainCity.getName();
            if(this.cities.size() < cities.size()){
                mainPos = cities.size() - 1;
            }else {
                boolean found = false;
                for (int i = 0; i < cities.size(); i++) {
                    if(name.equals(cities.get(i).getName())){
                        found = true;
                        mainPos = i;
                        break;
                    }
                }
                if(!found){
                    mainPos=0;
                }
            }
        }else {
            mainPos=0;
        }


        // The field and the adapter are updated together so that page positions map to the same
        // city in both.
        this.cities = cities;
        cityPagerAdapter.setCities(cities);
        // The adapter's position is set before the pager moves. The title below is read back from
        // the adapter's position.
        cityPagerAdapter.setCurrentPosition(mainPos);
        mainPager.setCurrentItem(mainPos);
        // Keeps every city page alive. With zero or one city the value is below 1, which ViewPager
        // replaces with its default of 1.
        mainPager.setOffscreenPageLimit(cityPagerAdapter.getCount() - 1);

        // The indicator is rebuilt to the new page count and the page shown. It is only shown when
        // there is more than one city.
        pageIndicator.initData(cityPagerAdapter.getCount(), mainPos);
        if (this.cities.size() > 1) {
            pageIndicator.setVisibility(View.VISIBLE);
        } else {
            pageIndicator.setVisibility(View.GONE);
        }
        // An empty list leaves no city to name, so the title shows "--".
        if(this.cities.isEmpty() ){
            setTitleDate("--");
        }else{
            setTitleDate(this.cities.get(cityPagerAdapter.getCurrentPosition()).getName());
        }
    }

    /**
     * Pages one CategoryFragment per category and remembers which page the ViewPager last made
     * primary.
     */
    public class CityPagerAdapter extends FragmentPagerAdapter {
        private Fragment primaryFragment;
        private List<Fragment> fragments = new ArrayList<>();
        private List<List<String>> titles;

        /**
         * All fragments are built up front, one per category, each given its category list.
         * getItem returns these same instances.
         */
        public CityPagerAdapter(FragmentManager fm,List<List<String>> categories) {
            super(fm);
            this.titles = categories;
            for (List<String> category : categories) {
                CategoryFragment fragment = new CategoryFragment();
                fragment.withArguments(category);
                fragments.add(fragment);
            }

        }

        /**
         * primaryFragment stays null until setPrimaryItem runs; until then the first fragment is
         * returned. With no categories, getItem(0) throws.
         */
        Fragment getPrimaryFragment() {
            if (primaryFragment == null) {
                primaryFragment = getItem(0);
            }
            return primaryFragment;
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
            // Element 1 of each category list is its tab label.
            return titles.get(position).get(1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // ViewPager calls this with the page now shown, so getCurrentFragment can reach the
            // visible tab.
            primaryFragment = (Fragment) object;
        }
    }
}
