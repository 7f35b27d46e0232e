/*
 * Holds one parsed news entry. Equality and hashing depend on url alone, while natural ordering
 * puts greater date strings first.
 */
package com.mivono.weather.ad;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsItem implements Comparable<NewsItem>, Serializable {

    private String date;
    private String title;
    private String source;
    private String category;
    private String url;
    /**
     * Starts empty, so getImages returns a non-null list until setImages replaces it.
     */
    private List<String> images = new ArrayList<>();

    @Override
    public int compareTo(NewsItem another) {
        // A null date on either side compares as equal instead of throwing. Otherwise, comparing
        // another to this reverses string order, so "b" sorts before "a".
        if (another.getDate() == null || getDate() == null)
            return 0;
        return another.getDate().compareTo(getDate());
    }


    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getImages() {
        return images;
    }

    public String getSource() {
        return source;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NewsItem)) {
            return false;
        }
        NewsItem newsItem = (NewsItem) obj;
        // Two items with equal urls are equal whatever their other fields hold, and two null urls
        // also count as equal.
        return url != null ? url.equals(newsItem.url) : newsItem.url == null;
    }

    public String getUrl() {
        return url;
    }


    public void setDate(String date) {
        this.date = date;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int hashCode() {
        // Agrees with equals, so items with the same url collapse into one entry in a HashSet or
        // as HashMap keys.
        return url != null ? url.hashCode() : 0;
    }


    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setCategory(String category) {
        this.category = category;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "GanHuoEntity [date=" + date + ", desc=" + title + ", source=" + source + ", type=" + category + ", url=" + url
                + ", images=" + images + "]";
    }

}
