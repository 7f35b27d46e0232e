package com.mivono.weather.util;

/**
 * 请求回调
 * @param <T> 返回值类型
 *
 */
public interface ResultCallback<T> {
	public void onSuccess(T t);

	/**
	 * Errors arrive as message text, not as an exception.
	 */
	public void onError(String msg);
}
