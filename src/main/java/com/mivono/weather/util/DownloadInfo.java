package com.mivono.weather.util;

/**
 * A new version as the settings JSON offers it.
 */
public class DownloadInfo {
	public String url;
	public String content;
	public int version;
	public String versionName;
	/** 1 when the update may not be refused */
	public int force;
	/**
	 * The new version's size, as the JSON gives it.
	 */
	public long size;

	/**
	 * For logs; it lists every field.
	 */
	@Override
	public String toString() {
		return "DownloadInfo{url=" + url + ", version=" + version + ", versionName=" + versionName
				+ ", force=" + force + ", size=" + size + ", content=" + content + "}";
	}
}
