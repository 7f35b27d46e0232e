package com.mivono.weather.ad;

/** SKELETON */
public class CategoryLoader {
    public CategoryLoader(CategoryFragment fragment) {
    }

    public void load() {
    }

    public void refresh() {
    }

    public void loadMore() {
    }
}
