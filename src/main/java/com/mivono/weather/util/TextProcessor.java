package com.mivono.weather.util;

/**
 * A single abstract method, so a lambda can implement it.
 */
public interface TextProcessor {
	/**
	 * 文本处理
	 * @param text 要处理的文字
	 * @return 处理过的文字
	 */
	public String process(String text);
}
