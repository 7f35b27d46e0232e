/*
 * Receives fetchNews outcomes, called on the repository's worker thread.
 */
package com.mivono.weather.ad;

public interface NewsCallback<T> {
    void onStatusError(String msg);
    void onRowKey(String rowKey);
    void onSuccess(T data);
    void onError(String msg);
}
