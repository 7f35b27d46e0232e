/*
 * Resolves the user's city through the location SDK. The constructor builds a client with
 * high-accuracy options, repeating every second, and registers the listener; start begins updates
 * and reports onLocationStart. An update that is a network fix with a city name passes that name,
 * with every 市 removed, to onCityResolved and stops updates. Any other update counts as a miss,
 * and after five misses onLocationFailed is called and updates stop. If building the client
 * throws, client stays null, start and stop do nothing and isStarted returns false.
 */
package com.mivono.weather.util;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 根据定位获取用户所在城市信息
 */
public class LocationHelper {

	/**
	 * Counts misses since the last start. Both start and stop reset it to zero.
	 */
	private int retryCount;
	private LocationClient client=null;
	private LocationCallback callback;

	/**
	 * 使用默认参数，构造LocationHelper
	 * @param callback 定位回调
	 */
	public LocationHelper(Context context, LocationCallback callback){
		if(callback == null){
			new NullPointerException("LocationListener can't be null");
		}
		this.callback = callback;
		try{
			LocationClient.setAgreePrivacy(true);
			client=new LocationClient(context, createOption(context));
			client.registerLocationListener(listener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化定位参数
	 */
	private LocationClientOption createOption(Context context){
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//打开GPS设备，用于定位
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("gcj02");//设置返回经纬度坐标类型
		// Updates repeat every 1000 ms, which gives the listener several tries before it gives up.
		option.setScanSpan(1000);//设置每1秒钟调用一次定位
		option.setProdName(context.getPackageName());//设置产品线名称
		option.setIsNeedAddress(true);//返回地址
		return option;
	}
	
	/**
	 * 获取定位状态
	 * @return 定位状态
	 */
	public boolean isStarted(){
		if(client != null){
			return client.isStarted();
		}else {
			return false;
		}
	}
	
	/**
	 * 启动定位服务
	 */
	public void start(){
		if(client != null){
			client.start();
			// callback must be non-null here; a null callback throws.
			callback.onLocationStart();
			retryCount = 0;
		}
	}
	
	/**
	 * 关闭定位服务
	 */
	public void stop(){
		if(client != null){
			client.stop();
			retryCount = 0;
		}
	}
	
	BDLocationListener listener=new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Only network fixes are accepted, so a GPS fix also counts as a miss.
			if(location != null && location.getLocType() == BDLocation.TypeNetWorkLocation 
					&& !TextUtils.isEmpty(location.getCity())){
				String city = location.getCity().replace("市", "");
				callback.onCityResolved(city);
				stop();
			}else{
				retryCount++;
				// At the one-second interval, five misses in a row end the attempt after about
				// five seconds.
				if(retryCount >= 5){
					callback.onLocationFailed();
					stop();
				}
			}
		}
	};
	
	/**
	 * 定位回调
	 */
	public interface LocationCallback{
		/**
		 * 启动定位服务
		 */
		public void onLocationStart();
		
		/**
		 * 定位失败
		 */
		public void onLocationFailed();
		
		/**
		 * 定位成功
		 * @param city 定位城市
		 */
		public void onCityResolved(String city);
	}
}
