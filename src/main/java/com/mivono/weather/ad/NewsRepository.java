/*
 * Fetches pages of news in the background and hands parsed NewsItem lists to a NewsCallback. One
 * shared instance owns a one-thread executor, so requests run one at a time in submission order.
 * Every callback runs on that worker thread, not the caller's. fetchNews builds a relative path,
 * fetches it through HttpTextFetcher and parses the JSON reply field by field.
 */
package com.mivono.weather.ad;

import com.mivono.weather.util.HttpTextFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsRepository {
    private static NewsRepository instance;
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    private void executeAsync(Runnable runnable) {
        submitTask(null, runnable);
    }

    private void submitTask(String taskName, Runnable runnable) {
        // Any failure to submit is printed and dropped, and in that case the callback is never
        // invoked.
        try {
            if (executor != null) {
                executor.submit(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use; later calls return the same instance and so the same executor.
     */
    public static NewsRepository getInstance() {
        if (instance == null) {
            instance = new NewsRepository();
        }
        return instance;
    }


    public void fetchNews(String type, String key, NewsCallback<List<NewsItem>> callback) {

        executeAsync(new Runnable() {
            @Override
            public void run() {
                try {

                    // With type "tech" and key null the path is getNews/?type=tech&key=dftoutiao.
                    // A non-null key such as "r1" appends &rowkey=r1.
                    String path = "getNews/?type=" + type + "&key=dftoutiao";
                    if (key != null) {
                        path += "&rowkey=" + key;
                    }
                    System.out.println(path);
                    String resultData = HttpTextFetcher.fetchText(HttpTextFetcher.API_HOST + path);
                    //解析返回数据
                    if (resultData != null && resultData.length() != 0) {
                        // A body that is not JSON, or that lacks "succ", throws here and ends in
                        // onError with the exception message.
                        JSONObject jsonResponse = new JSONObject(resultData);
                        boolean success = jsonResponse.getBoolean("succ");
                        if (success) {
                            List<NewsItem> newsItems = new ArrayList<>();
                            JSONArray dataArray = jsonResponse.getJSONArray("data");
                            JSONObject dataObject;
                            NewsItem entity;
                            // Every element must carry date, title, source, category, url and
                            // imgList. One missing field throws and discards the whole page.
                            for (int i = 0; i < dataArray.length(); i++) {
                                dataObject = dataArray.getJSONObject(i);
                                entity = new NewsItem();
                                entity.setDate(dataObject.getString("date"));
                                entity.setTitle(dataObject.getString("title"));
                                entity.setSource(dataObject.getString("source"));
                                entity.setCategory(dataObject.getString("category"));
                                entity.setUrl(dataObject.getString("url"));
                                List<String> images = new ArrayList<>();
                                JSONArray imageUrls = dataObject.getJSONArray("imgList");
                                for (int j = 0; j < imageUrls.length(); j++) {
                                    images.add(imageUrls.getString(j));
                                }
                                entity.setImages(images);
                                newsItems.add(entity);
                            }
//                              加载下一页回调
                            callback.onRowKey(jsonResponse.getString("rowkey"));
                            // Reached only after onRowKey has returned. If "rowkey" is missing,
                            // the exception skips this call and the page goes to onError instead.
                            callback.onSuccess(newsItems);
                        } else {
                            String msg = "请求状态：失败！ ";
                            // A reply with succ false triggers both onStatusError and onError with
                            // the same message, so callers get two notifications.
                            callback.onStatusError(msg);
                            callback.onError(msg);
                        }
                    } else {
                        callback.onError("数据请求失败！ ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // getMessage() can return null, so onError may receive null here.
                    callback.onError(e.getMessage());
                }
            }
        });

    }
}
