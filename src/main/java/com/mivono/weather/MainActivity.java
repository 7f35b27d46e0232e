/*
 * Hosts the main screen: a bottom tab bar of fragments built from MainTab, a title area whose
 * today controls reset the selected date, and a startup update check. onCreate launches
 * UpdateCheckTask, which fetches a remote JSON config and writes its ad and holiday settings into
 * AdConfig. The task then keeps, downloads or deletes the cached holiday file by comparing years
 * and versions, and offers an APK update when the server version exceeds the installed
 * versionCode. The selected date lives in one Calendar field, which jumpToToday and
 * getSelectedDate push into the current tab's fragment; that fragment must be a BaseFragment.
 */
package com.mivono.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mivono.weather.ad.AdConfig;
import com.mivono.weather.calendar.BaseFragment;
import com.mivono.weather.calendar.ThirdFragment;
import com.mivono.weather.data.CityStore;
import com.mivono.weather.ui.MyFragmentTabHost;
import com.mivono.weather.util.ApkDownloadTask;
import com.mivono.weather.util.AlmanacUtil;
import com.mivono.weather.util.AppUtils;
import com.mivono.weather.util.CityDataUtils;
import com.mivono.weather.util.DataCleaner;
import com.mivono.weather.util.DownloadInfo;
import com.mivono.weather.util.HolidayDownloadTask;
import com.mivono.weather.util.HttpTextFetcher;
import com.mivono.weather.util.MainTab;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements TabHost.OnTabChangeListener {

    public static int MIN_YEAR = 1901;
    public static int MAX_YEAR = 2100;

    private Button todayButton;
    private LinearLayout todayContainer;
    /**
     * The selected date shared with the tab fragments; the constructor sets it to the current
     * moment, and within this class only jumpToToday changes it.
     */
    private Calendar calendar;
    private MyFragmentTabHost tabHost;

    Toolbar toolbar;
    private FrameLayout bottomNavLayout;

    public MainActivity() {
        calendar = Calendar.getInstance();
    }

    /**
     * Reads today's year, month (zero-based, as Calendar counts) and day, stores them in the
     * shared calendar and pushes them into the visible fragment; the cast throws
     * ClassCastException if the current tab's fragment is not a BaseFragment.
     */
    private void jumpToToday() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
        calendar.set(year, monthOfYear, dayOfMonth);
        BaseFragment currentFragment = (BaseFragment) getCurrentFragment();
        currentFragment.setDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Removes the cached holiday file at external storage/Calendar/holiday.json. The downloaded
     * flag is cleared before the delete, so the next update check treats the file as absent.
     * Returns true only when the file existed, and callers run DataCleaner.clean only in that
     * case.
     */
    private boolean deleteHolidayFile() {
        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String filePath = absolutePath + File.separator + "Calendar" + File.separator + "holiday.json";
        File file = new File(filePath);
        if (file.exists()) {
            System.out.println("delete holiday.json！");
            AdConfig.setHolidayNewDownloaded(false);
            file.delete();
            return true;
        }
        return false;
    }

    /**
     * Tab fragments are added under their tab tag, so looking up the current tag finds the visible
     * fragment; the result is null while no fragment is attached under that tag.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
    }

    private void addTabs() {

        for (MainTab mainTab : MainTab.values()) {
            // The tag joins the localized tab name with this activity's toString, so tags differ
            // between activity instances; onTabChanged relies on the name part still being inside
            // the tag.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getString(mainTab.getNameRes()) + this.toString());
            View indicate = View.inflate(this, R.layout.tab_indicator, null);
            TextView tab_title = (TextView) indicate.findViewById(R.id.tab_title);
            ImageView iv_user_flow_icon = (ImageView) indicate.findViewById(R.id.iv_user_flow_icon);
            TextView tab_mes = (TextView) indicate.findViewById(R.id.tab_mes);
            iv_user_flow_icon.setImageDrawable(getResources().getDrawable(mainTab.getIconRes()));

            // Only the WNL tab gets a badge: today's day of month when the tabs are built, e.g.
            // "17" on the 17th.
            if (mainTab == MainTab.WNL) {
                Calendar now = Calendar.getInstance();
                tab_mes.setText(now.get(Calendar.DAY_OF_MONTH) + "");
            }
            tab_title.setText(getString(mainTab.getNameRes()));
            tabSpec.setIndicator(indicate);
            tabHost.addTab(tabSpec, mainTab.getFragmentClass(), null);
        }
    }

    private void initTabs() {
        bottomNavLayout = (FrameLayout) findViewById(R.id.bottomNav);
        tabHost = (MyFragmentTabHost) findViewById(R.id.mytabhost);
        // setup must run before addTabs, because addTab places each fragment through this fragment
        // manager into the R.id.flMainContainer view.
        tabHost.setup(this, getSupportFragmentManager(), R.id.flMainContainer);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            tabHost.getTabWidget().setShowDividers(LinearLayout.SHOW_DIVIDER_NONE);
        }
        addTabs();
        // The listener is registered only after tab 0 is selected, so onTabChanged does not run
        // for the initial tab; the calendar background is therefore set explicitly below.
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
        bottomNavLayout.setBackgroundResource(R.color.calendar_bg_color);
    }

    /**
     * As a side effect, re-sends the stored date to the current fragment. It then returns the
     * activity's own Calendar field, so a caller that modifies the result changes the shared
     * selected date.
     */
    public Calendar getSelectedDate() {
        int year = calendar.get(Calendar.YEAR);
        int monthOfYear = calendar.get(Calendar.MONTH);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        BaseFragment currentFragment = (BaseFragment) getCurrentFragment();
        currentFragment.setDate(year, monthOfYear, dayOfMonth);
        return this.calendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The update check starts before the views are bound; its onPostExecute runs later on the
        // main thread and shows dialogs on this activity.
        UpdateCheckTask checkTask = new UpdateCheckTask(this);
        checkTask.execute();
        AppUtils.init(getApplication());
        CityDataUtils.copyCityFromAssets(this);
        ImmersionBar.with(this)
                .init();
        TextView tvTitleDate = (TextView) findViewById(R.id.tvTitleDate);
        TextView tvTitleDateN = (TextView) findViewById(R.id.tvTitleDateN);
        LinearLayout llTitleDate = (LinearLayout) findViewById(R.id.llTitleDate);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.todayContainer = (LinearLayout) findViewById(R.id.llTitleToday);
        // Both the whole today area and its button call jumpToToday, so a tap anywhere on the
        // container resets the date.
        this.todayContainer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.jumpToToday();
            }
        });

        this.todayButton = (Button) findViewById(R.id.btTitleToday);
        this.todayButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.jumpToToday();
            }
        });
        initTabs();
        CityStore cityStore = new CityStore(getApplicationContext());
    }


    /**
     * The first Back press (repeat count 0) finishes the activity and ends the whole process with
     * System.exit; held-down repeats and all other keys get the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || event.getRepeatCount() != 0)
            return super.onKeyDown(keyCode, event);
        finish();
        System.exit(0);
        return true;
    }

    public void onPause() {
        super.onPause();
        // Paired with the MobclickAgent.onResume call in onResume, so each visible period of this
        // activity is reported to analytics.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Permission results are forwarded only to ThirdFragment; other tabs receive nothing
        // through this path.
        if (getCurrentFragment() instanceof ThirdFragment) {
            getCurrentFragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Runs the update check off the main thread: doInBackground fetches the config text, and
     * onPostExecute applies it on the main thread.
     */
    class UpdateCheckTask extends AsyncTask<Void, Void, String> {
        private Context context;

        UpdateCheckTask(Context context) {
            this.context = context;
        }

        protected String doInBackground(Void... params) {
            String url = "https://static.example/static/wifi/com.mivono.weather.json";
            // onPostExecute treats a null result from fetchText as no update available and does
            // nothing else.
            return HttpTextFetcher.fetchText(url);
        }


        protected void onPostExecute(String text) {
            if (text == null) {
                System.out.println("没有更新！");
            } else {
                System.out.println(text);
                try {
                    String holidayFilePath;
                    // The stored holiday year is read before the new config overwrites it, so the
                    // old and new years can be compared below.
                    int holidayYear = AdConfig.getHolidayYear();
                    JSONObject json = new JSONObject(text);
                    Log.d("LoadTask", "json:" + json);
                    AdConfig.init(context);
                    // Every key is read with getString, getInt or getLong, which throw
                    // JSONException when a key is absent or of the wrong type. The catch at the
                    // end then skips all remaining steps, while settings already written to
                    // AdConfig stay applied.
                    AdConfig.setAppId(json.getString("APPID"));
                    AdConfig.setBannerPosId(json.getString("BannerPosID"));
                    AdConfig.setNativeExpressPosId(json.getString("NativeExpressPosID"));
                    AdConfig.setInterstitialPosId(json.getString("InterteristalPosID"));
                    AdConfig.setSplashPosId(json.getString("SplashPosID"));
                    AdConfig.setRedOutside(json.getInt("redOutside") == 1);
                    AdConfig.setRedUrl(json.getString("redUrl"));
                    AdConfig.setHasAd(json.getInt("hasAD") == 1);
                    boolean useTTAD = json.getInt("useTTAD") == 1;
                    // The TT ad network is enabled only when the server asks for it and TTAdSdk
                    // finished initializing in CalendarApp; for example, useTTAD 1 without stored
                    // consent leaves it off.
                    if (useTTAD && TTAdSdk.isInitSuccess()) {
                        AdConfig.setUseTTAD(true);
                    } else {
                        AdConfig.setUseTTAD(false);
                    }
                    AdConfig.setUseSogouAD(json.getInt("useSogouAD") == 1);
                    AdConfig.setUseMelonAd(json.getInt("has58Ad") == 1);
                    AdConfig.setHasRedPacket(json.getInt("hasredpacket") == 1);
                    AdConfig.setHasHolidayNew(json.getInt("hasHolidayNew") == 1);
                    AdConfig.setHolidayUrl(json.getString("holidayUrl"));
                    AdConfig.setHolidayYear(json.getInt("holidayYear"));
                    AdConfig.setHolidayVersion(json.getInt("holidayVersion"));
                    AdConfig.setTTAppId(json.getString("TTAppId"));
                    AdConfig.setTTAppName(json.getString("TTAppName"));
                    AdConfig.setTTBannerId(json.getString("TTBannerId"));
                    AdConfig.setTTSplashId(json.getString("TTSplashId"));
                    AdConfig.setTTFullScreenId(json.getString("TTFullScreenId"));
                    AdConfig.setTTHalfScreenId(json.getString("TTHalfScreenId"));
                    AdConfig.setTTNativeExpressId(json.getString("TTNativeExpressId"));
                    final DownloadInfo info = new DownloadInfo();
                    info.url = json.getString("url");
                    info.content = json.getString("content");
                    info.version = json.getInt("version");
                    info.versionName = json.getString("versionName");
                    info.force = json.getInt("isforce");
                    info.size = json.getLong("size");
                    // A newer holiday year from the server invalidates the cached file: stored
                    // year N and server year N+1 deletes it and clears data.
                    if (holidayYear < AdConfig.getHolidayYear()) {
                        System.out.println("year delete！");
                        if (MainActivity.this.deleteHolidayFile()) {
                            DataCleaner.clean(context, true);
                        }
                    }
                    // Falls back to versionCode 1 if the package lookup fails, so the comparisons
                    // below still run.
                    int oldVersion = 1;
                    try {
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        oldVersion = packageInfo.versionCode;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    System.out.println(info);
                    // The holiday file is kept only while the server's holidayVersion is at least
                    // the installed versionCode: with installed 5, holidayVersion 5 keeps it and
                    // holidayVersion 4 deletes it.
                    if (AdConfig.getHolidayVersion() >= oldVersion) {
                        if (AdConfig.isHasHolidayNew()) {
                            // only a downloaded holiday file that parses as JSON counts as present
                            boolean exists = false;
                            if (AdConfig.isHolidayNewDownloaded()) {
                                holidayFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                                        + File.separator + "Calendar" + File.separator + "holiday.json";
                                File holidayFile = new File(holidayFilePath);
                                if (holidayFile.exists()) {
                                    String holidayJson = AlmanacUtil.readFileToString(holidayFile);
                                    if (holidayJson != null) {
                                        try {
                                            new JSONObject(holidayJson);
                                            System.out.println("exists！");
                                            exists = true;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            // A download starts when the file was never marked downloaded, is
                            // absent, cannot be read, or does not parse as JSON.
                            if (!exists) {
                                System.out.println("not exists！");
                                HolidayDownloadTask task = new HolidayDownloadTask(AdConfig.getHolidayUrl(), context);
                                task.execute();
                            }
                        } else {
                            // hasHolidayNew other than 1 means no holiday file should be kept, so
                            // any cached one is deleted.
                            System.out.println("not hasnew delete！");
                            if (MainActivity.this.deleteHolidayFile()) {
                                DataCleaner.clean(context, true);
                            }
                        }
                    } else {
                        System.out.println("version delete！");
                        if (MainActivity.this.deleteHolidayFile()) {
                            DataCleaner.clean(context, true);
                        }
                    }

                    // No dialog appears when the installed versionCode already reaches the server
                    // version; e.g. installed 6 with server 6 returns here, while server 7 shows
                    // the update prompt.
                    if (oldVersion >= info.version) {
                        return;
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("发现新版本" + info.versionName);
                    builder.setMessage(info.content);
                    // Back and outside touches do not dismiss it, so the user must press a button.
                    builder.setCancelable(false);
                    builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String filePath = absolutePath + File.separator + "Calendar" + File.separator + "calendar.apk";
                            File file = new File(filePath);
                            // A previously downloaded APK at Calendar/calendar.apk is reused only
                            // if it parses, passes isOwnApk, and has a versionCode of at least the
                            // offered version; every other case starts ApkDownloadTask.
                            if (file.exists()) {
                                PackageManager pm = getPackageManager();
                                PackageInfo packageArchiveInfo = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
                                //读不出来，或不是本应用、本签名的包（别的应用放进共享存储的），都重新下载
                                if (packageArchiveInfo == null || !ApkDownloadTask.isOwnApk(MainActivity.this, filePath)) {
                                    ApkDownloadTask task = new ApkDownloadTask(MainActivity.this, info);
                                    task.execute();
                                    dialog.dismiss();
                                    return;
                                }
                                ApplicationInfo applicationInfo = packageArchiveInfo.applicationInfo;
                                applicationInfo.sourceDir = filePath;
                                applicationInfo.publicSourceDir = filePath;
                                int versionCode = packageArchiveInfo.versionCode;
                                if (versionCode >= info.version) {
                                    Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                                    File apk = new File(filePath);
                                    Uri uri;
                                    // From Android N on, file URIs cannot be passed to other apps,
                                    // so a FileProvider content URI is used with a read grant; the
                                    // authority packageName + ".fileprovider" must match the
                                    // provider declared in the manifest.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        promptInstall.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                        //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
                                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
                                    } else {
                                        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    /*安装应用的路径*/
                                        uri = Uri.fromFile(apk);
                                    }
                                    promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");
                                    // 执行意图进行安装
                                    context.startActivity(promptInstall);
                                } else {
                                    ApkDownloadTask task = new ApkDownloadTask(MainActivity.this, info);
                                    task.execute();
                                }
                            } else {
                                ApkDownloadTask task = new ApkDownloadTask(MainActivity.this, info);
                                task.execute();
                            }
                            dialog.dismiss();
                        }
                    });
                    // isforce 0 adds a Cancel button; any other value leaves only Update, and a
                    // cancel of the dialog finishes the activity and exits the process.
                    if (info.force == 0) {
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MainActivity.this.finish();
                                System.exit(0);
                            }
                        });
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks only the current tab's indicator as selected so its selector state shows, then
     * refreshes the options menu.
     */
    public void onTabChanged(String tabId) {
        int count = tabHost.getTabWidget().getTabCount();
        for (int i = 0; i < count; i++) {
            View view = tabHost.getTabWidget().getChildAt(i);
            if (i == tabHost.getCurrentTab()) {
                view.setSelected(true);
            } else {
                view.setSelected(false);
            }
        }
        supportInvalidateOptionsMenu();

        // Tags contain the localized tab name, so a tag containing 日历 picks the calendar
        // background; both branches hide the toolbar, and only the nav background differs.
        if (tabId.contains("日历")) {
            toolbar.setVisibility(View.GONE);
            bottomNavLayout.setBackgroundResource(R.color.calendar_bg_color);
        } else {
            toolbar.setVisibility(View.GONE);
            bottomNavLayout.setBackgroundResource(android.R.color.transparent);
        }
    }
}
