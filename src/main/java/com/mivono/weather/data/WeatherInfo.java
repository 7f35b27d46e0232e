/*
 * Models one day of weather as string fields and builds a full report from JSON. parse reads a
 * today object, a yesterday object and a forecast array into WeatherInfo instances. The today
 * instance carries the other two through setYesterday and setForecast, while the yesterday and
 * forecast entries leave their own yesterday and forecast null. The numeric fields pm25, pm10 and
 * aqi are kept as text produced by Double.toString.
 */
package com.mivono.weather.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherInfo {

    private String pm25;
    private String pm10;
    private String quality;
    private String ganmao;
    private String wendu;
    private String notice;
    private String fx;
    private String fl;
    private String high;
    private String sunset;
    private String low;
    private String type;
    private String date;
    private String aqi;
    private String sunrise;
    
    /**
     * Null until setForecast is called; among the objects built by parse, only the returned one
     * gets a list.
     */
    private ArrayList<WeatherInfo> forecast;
    private WeatherInfo yesterday;    

    public WeatherInfo() {
    }

    // shidu_ is accepted but not stored
    public WeatherInfo(String pm25_, String pm10_, String quality_,
            String shidu_, String ganmao_, String wendu_, String notice_,
            String fx_, String fl_, String high_, String sunset_, String low_,
            String type_, String date_, String aqi_, String sunrise_) {
        pm25 = pm25_;
        pm10 = pm10_;
        quality = quality_;
        ganmao = ganmao_;
        wendu = wendu_;
        notice = notice_;
        fx = fx_;
        fl = fl_;
        high = high_;
        sunset = sunset_;
        low = low_;
        type = type_;
        date = date_;
        aqi = aqi_;
        sunrise = sunrise_;
    }

    /**
     * Returns null for null input; a missing key, a wrong value type or malformed text throws
     * JSONException to the caller, so no partial report is ever returned.
     */
    public static WeatherInfo parse(String weatherJson) throws JSONException {
        if (weatherJson == null)
            return null;
        String pm25;
        String pm10;
        String quality;
        String shidu;
        String ganmao;
        String wendu;
        String notice;
        String fx;
        String fl;
        String high;
        String sunset;
        String low;
        String type;
        String date;
        String aqi;
        String sunrise;        
        
        JSONObject json = new JSONObject(weatherJson);

        JSONObject todayInfoJson = json.getJSONObject("today");
        // getDouble also accepts numeric strings, and Double.toString adds a decimal part, so a
        // JSON pm25 of 35 or "35" becomes "35.0".
        pm25 = Double.toString(todayInfoJson.getDouble("pm25"));
        pm10 = Double.toString(todayInfoJson.getDouble("pm10"));
        // Every key read here must be present; getString throws JSONException when one is missing.
        quality = todayInfoJson.getString("quality");
        shidu = todayInfoJson.getString("shidu");
        ganmao = todayInfoJson.getString("ganmao");
        wendu = todayInfoJson.getString("wendu");
        notice = todayInfoJson.getString("notice");
        fx = todayInfoJson.getString("fx");
        fl = todayInfoJson.getString("fl");
        high = todayInfoJson.getString("high");
        sunset = todayInfoJson.getString("sunset");
        low = todayInfoJson.getString("low");
        type = todayInfoJson.getString("type");
        date = todayInfoJson.getString("date");
        aqi = Double.toString(todayInfoJson.getDouble("aqi"));
        sunrise = todayInfoJson.getString("sunrise");

        // Today's object is built first so that yesterday and the forecast list can be attached to
        // it before it is returned.
        WeatherInfo weatherInfo = new WeatherInfo(pm25, pm10, quality, shidu, ganmao, wendu,
                notice, fx, fl, high, sunset, low, type, date, aqi, sunrise);
        
        // Yesterday and forecast entries reuse today's air quality, humidity and temperature values
        JSONObject yesterdayInfoJson = json.getJSONObject("yesterday");
        // Unlike pm25, pm10 and quality, aqi is read from this entry itself.
        notice = yesterdayInfoJson.getString("notice");
        fx = yesterdayInfoJson.getString("fx");
        fl = yesterdayInfoJson.getString("fl");
        high = yesterdayInfoJson.getString("high");
        sunset = yesterdayInfoJson.getString("sunset");
        low = yesterdayInfoJson.getString("low");
        type = yesterdayInfoJson.getString("type");
        date = yesterdayInfoJson.getString("date");
        aqi = Double.toString(yesterdayInfoJson.getDouble("aqi"));
        sunrise = yesterdayInfoJson.getString("sunrise");
        weatherInfo.setYesterday(new WeatherInfo(pm25, pm10, quality, shidu, ganmao, wendu,
                notice, fx, fl, high, sunset, low, type, date, aqi, sunrise));        

        // An empty forecast array yields an empty list rather than null, so callers can iterate
        // getForecast() on a parsed report without a null check.
        ArrayList<WeatherInfo> forecastList = new ArrayList<WeatherInfo>();
        JSONArray forecastArray = json.getJSONArray("forecast");
        // Entries are added in array order, so index 0 of the list is the first object in the JSON
        // forecast array.
        for (int i = 0; i < forecastArray.length(); ++i) {
            JSONObject forecastJson = forecastArray.getJSONObject(i);
            notice = forecastJson.getString("notice");
            fx = forecastJson.getString("fx");
            fl = forecastJson.getString("fl");
            high = forecastJson.getString("high");
            sunset = forecastJson.getString("sunset");            
            low = forecastJson.getString("low");
            type = forecastJson.getString("type");
            date = forecastJson.getString("date");
            aqi = Double.toString(forecastJson.getDouble("aqi"));
            sunrise = forecastJson.getString("sunrise");

            forecastList.add(new WeatherInfo(pm25, pm10, quality, shidu, ganmao, wendu, notice, fx,
                    fl, high, sunset, low, type, date, aqi, sunrise));
        }
        weatherInfo.setForecast(forecastList);        
        
        return weatherInfo;
    }

    public String getAqi() {
        return aqi;
    }

    public String getDate() {
        return date;
    }

    public String getFl() {
        return fl;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this object.
     */
    public ArrayList<WeatherInfo> getForecast() {
        return forecast;
    }

    public String getFx() {
        return fx;
    }

    public String getGanmao() {
        return ganmao;
    }

    public String getHigh() {
        return high;
    }

    public String getLow() {
        return low;
    }

    public String getNotice() {
        return notice;
    }

    public String getPm10() {
        return pm10;
    }

    public String getPm25() {
        return pm25;
    }

    public String getQuality() {
        return quality;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getType() {
        return type;
    }

    public String getWendu() {
        return wendu;
    }

    public WeatherInfo getYesterday() {
        return yesterday;
    }

    public void setForecast(ArrayList<WeatherInfo> forecast) {
        this.forecast = forecast;
    }

    public void setYesterday(WeatherInfo yesterday) {
        this.yesterday = yesterday;
    }
    
    
    
}
