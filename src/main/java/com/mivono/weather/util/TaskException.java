package com.mivono.weather.util;

/**
 * Error of a CacheItem's background work; it reaches onError instead of onPostExecute.
 */
public class TaskException extends Exception {

	public TaskException(String message) {
		super(message);
	}

	/**
	 * Keeps the failure that caused it.
	 */
	public TaskException(String message, Throwable cause) {
		super(message, cause);
	}
}
