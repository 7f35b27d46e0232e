package com.mivono.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接
 */
public class NetworkUtil {

	/**
	 * 实现获取网络类型
	 * @param context
	 *            上下文
	 * @return
	 *            0没有连接，1是WIFI，2是移动网络
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// WiFi is checked first, so a device on both networks reports 1. CONNECTING counts as
		// connected for both types. A device without one of the two has no info for it.
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo == null ? null : wifiInfo.getState();
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return 1;// WiFi
		}

		NetworkInfo mobileInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo == null ? null : mobileInfo.getState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			return 2;// 移动网络
		}

		return 0;
	}
}
