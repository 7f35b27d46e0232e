/*
 * Starts app-wide services when the process launches. Analytics is pre-initialized with manual
 * page collection, and ad settings are loaded through AdConfig. The two ad SDKs are initialized
 * only when ads are enabled and a stored consent flag is set. If either condition fails, onCreate
 * returns early and the ad SDKs stay uninitialized for this process.
 */
package com.mivono.weather;

import android.app.Application;
import android.content.SharedPreferences;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.mivono.weather.ad.AdConfig;
import com.qq.e.comm.managers.GDTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class CalendarApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.preInit(this, "", "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        AdConfig.init(this);
        if (!AdConfig.isHasAd()) {
            return;
        }
        SharedPreferences agreed = getSharedPreferences("agreed", MODE_PRIVATE);
        // Consent is the "ok" boolean in the private "agreed" preferences; if it was never
        // written, the default false skips ad SDK setup.
        if (!agreed.getBoolean("ok", false)) {
            return;
        }
        // 必须是在用户已经同意隐私政策之后才能调 GDTAdSdk.init 接口
        GDTAdSdk.init(this, AdConfig.appId);
        // The TT app id and app name come from AdConfig as loaded by the init call above.
        TTAdSdk.init(this,
                new TTAdConfig.Builder()
                        .appId(AdConfig.getTTAppId())
                        .appName(AdConfig.getTTAppName())
                        .titleBarTheme(1)
                        .allowShowNotify(true)
                        .allowShowPageWhenScreenLock(true)
                        .debug(false)
                        .directDownloadNetworkType()
                        .supportMultiProcess(false)
                        .build(),
                new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                    }

                    @Override
                    public void fail(int code, String msg) {
                    }
                });
    }


}
