/*
 * Stores ad switches, ad placement IDs and holiday-data settings in the private SharedPreferences
 * file "ad". Each setter writes one key and calls commit(), which saves synchronously on the
 * caller's thread. Each getter reads the same key and falls back to a static field or a literal
 * when that key was never written. init(Context) must run before any other method, because every
 * accessor dereferences prefs directly and throws NullPointerException while it is null. A getter
 * and setter pair only stays linked while their key strings match exactly.
 */
package com.mivono.weather.ad;

import android.content.Context;
import android.content.SharedPreferences;

public class AdConfig {
    /**
     * Public static defaults that getters return only while nothing is stored under their key.
     * They are read at call time, so reassigning one changes the fallback but never overrides a
     * stored value.
     */
    public static String appId = "YOUR_APP_ID";
    public static String splashPosId = "YOUR_SPLASH_POS_ID";
    public static String nativeExpressPosId = "YOUR_NATIVE_EXPRESS_POS_ID";

    /**
     * Fallback for getRedUrl until setRedUrl stores a value under "redUrl".
     */
    public static String redUrl = "http://m.cudaojia.com?" +
            "appKey=YOUR_APP_KEY&appType=app&appEntrance=1&business=money&i=__IMEI__&f=__IDFA__";
    /**
     * Shared by every method and null until init runs. It is assigned at most once, because init
     * returns early when it is already set.
     */
    private static SharedPreferences prefs;
    public static String holidayUrl = "http://static.holiday-data.example/static/wifi/holiday.json";

    /**
     * Writes under "NativeExpressPosID", the key getNativeExpressPosId reads. A value saved here
     * replaces nativeExpressPosId from then on, including after the app restarts.
     */
    public static void setNativeExpressPosId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("NativeExpressPosID", id);
        editor.commit();
    }
    public static void setRedOutside(boolean red) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("redOutside", red);
        editor.commit();
    }

    public static void setRedUrl(String url) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("redUrl", url);
        editor.commit();
    }


    public static void setSplashPosId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SplashPosID", id);
        editor.commit();
    }



    public static void setTTAppId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTAppId", id);
        editor.commit();
    }

    public static void setTTAppName(String name) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTAppName", name);
        editor.commit();
    }

    public static void setTTBannerId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTBannerId", id);
        editor.commit();
    }

    public static void setTTFullScreenId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTFullScreenId", id);
        editor.commit();
    }

    public static void setTTHalfScreenId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTHalfScreenId", id);
        editor.commit();
    }

    public static void setTTNativeExpressId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTNativeExpressId", id);
        editor.commit();
    }

    public static void setTTSplashId(String id) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TTSplashId", id);
        editor.commit();
    }

    public static void setUseSogouAD(boolean use) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("useSogouAD", use);
        editor.commit();
    }

    public static void setUseTTAD(boolean use) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("useTTAD", use);
        editor.commit();
    }

    public static void setHasRedPacket(boolean use) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasredpacket", use);
        editor.commit();
    }

    /**
     * Defaults to false, while isUseTTAD and isHasAd default to true. A fresh install therefore
     * reports TT ads and ads as enabled until a setter stores otherwise.
     */
    public static boolean isUseSogouAD() {

        return prefs.getBoolean("useSogouAD", false);
    }

    public static boolean isUseTTAD() {

        return prefs.getBoolean("useTTAD", true);

    }

    public static boolean isHasRedPacket() {
        return prefs.getBoolean("hasredpacket", false);
    }

    public static String getAppId() {

        return prefs.getString("APPID", appId);
    }

    public static String getHolidayUrl() {
        return prefs.getString("holidayUrl", holidayUrl);
    }

    public static int getHolidayVersion() {
        // Returns 129 until setHolidayVersion stores a value; getHolidayYear works the same way
        // with 2022.
        return prefs.getInt("holidayVersion", 129);
    }

    public static int getHolidayYear() {
        return prefs.getInt("holidayYear", 2022);
    }


    public static boolean isUseMelonAd() {
        return prefs.getBoolean("usemelonAd", false);
    }



    public static String getNativeExpressPosId() {
        return prefs.getString("NativeExpressPosID", nativeExpressPosId);
    }

    public static String getRedUrl() {
        return prefs.getString("redUrl", redUrl);
    }


    /**
     * Before any setSplashPosId call this returns splashPosId. After setSplashPosId("x") it
     * returns "x", even if splashPosId is reassigned later.
     */
    public static String getSplashPosId() {
        return prefs.getString("SplashPosID", splashPosId);
    }


    /**
     * Fallbacks for getTTAppId, getTTAppName and getTTSplashId. As with the fields above, they
     * matter only while the matching key is unset.
     */
    public static String ttAppId = "YOUR_TT_APP_ID";
    public static String ttAppName = "量子天气";
    public static String ttSplashId = "YOUR_TT_SPLASH_ID";

    public static String getTTAppId() {
        return prefs.getString("TTAppId", ttAppId);
    }

    public static String getTTAppName() {
        return prefs.getString("TTAppName", ttAppName);
    }




    public static String getTTSplashId() {
        return prefs.getString("TTSplashId", ttSplashId);
    }





    /**
     * Uses the Context only on the first call. Later calls return at once, so a different Context
     * or file cannot be swapped in afterwards.
     */
    public static void init(Context context) {

        if (prefs != null) {
            return;
        }
        // MODE_PRIVATE limits the file to this app's own process and user ID.
        prefs = context.getSharedPreferences("ad", Context.MODE_PRIVATE);
    }

    public static boolean isHasAd() {
        return prefs.getBoolean("hasAD", true);
    }

    public static boolean isHasHolidayNew() {
        return prefs.getBoolean("hasHolidayNew", false);
    }

    public static boolean isHolidayNewDownloaded() {
        return prefs.getBoolean("holidayNewDownloaded", false);
    }

    public static boolean isRedOutside() {
        return prefs.getBoolean("redOutside", false);
    }

    /**
     * Stores under "APPID", the key getAppId reads back in place of the static appId.
     */
    public static void setAppId(String appid) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APPID", appid);
        editor.commit();
    }

    public static void setBannerPosId(String posId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("BannerPosID", posId);
        editor.commit();
    }

    public static void setHasAd(boolean has) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasAD", has);
        editor.commit();
    }

    /**
     * hasHolidayNew and holidayNewDownloaded are separate keys; writing one leaves the other as it
     * was.
     */
    public static void setHasHolidayNew(boolean has) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasHolidayNew", has);
        editor.commit();
    }

    public static void setHolidayNewDownloaded(boolean downloaded) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("holidayNewDownloaded", downloaded);
        editor.commit();
    }

    public static void setHolidayUrl(String path) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("holidayUrl", path);
        editor.commit();
    }

    public static void setHolidayVersion(int version) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("holidayVersion", version);
        editor.commit();
    }

    public static void setHolidayYear(int year) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("holidayYear", year);
        editor.commit();
    }

    public static void setInterstitialPosId(String posId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("InterteristalPosID", posId);
        editor.commit();
    }

    public static void setUseMelonAd(boolean use) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("usemelonAd", use);
        editor.commit();
    }
}
