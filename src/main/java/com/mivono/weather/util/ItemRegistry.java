/*
 * Receives each CacheItem built with its named constructor, from inside that constructor.
 */
package com.mivono.weather.util;

public interface ItemRegistry {

	/**
	 * 将任务添加到注册表
	 */
	public void attach(CacheItem item);
}
