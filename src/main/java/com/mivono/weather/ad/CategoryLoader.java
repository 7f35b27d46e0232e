package com.mivono.weather.ad;

import java.util.List;

/**
 * Fetches the pages of a CategoryFragment's category through NewsRepository. A first load and a
 * refresh ask with no key, for the newest page; more asks with the rowkey the last answer gave.
 * Answers arrive on the repository's worker thread and go straight to the fragment, whose handler
 * moves them to the main thread.
 */
public class CategoryLoader {

    private static final int LOAD = 0;
    private static final int REFRESH = 1;
    private static final int MORE = 2;

    private CategoryFragment fragment;
    /**
     * Key for the next page, taken from the last answer that gave one. It is null before any
     * answer, so a loadMore then asks with no key.
     */
    private String rowKey;

    public CategoryLoader(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    public void load() {
        fetch(null, LOAD);
    }

    public void refresh() {
        fetch(null, REFRESH);
    }

    public void loadMore() {
        fetch(rowKey, MORE);
    }

    private void fetch(String key, final int mode) {
        NewsRepository.getInstance().fetchNews(fragment.getType(), key, new NewsCallback<List<NewsItem>>() {
            @Override
            public void onStatusError(String msg) {
                fragment.resetLoadState();
            }

            @Override
            public void onRowKey(String key) {
                // Every answer's key replaces the last one, a refresh's too, so MORE then
                // continues after the refreshed page.
                rowKey = key;
            }

            @Override
            public void onSuccess(List<NewsItem> data) {
                // The mode is fixed per request, so overlapping requests each keep their own way
                // of joining the list.
                if (mode == LOAD) {
                    fragment.setItems(data);
                } else if (mode == REFRESH) {
                    fragment.replaceItems(data);
                } else {
                    fragment.appendItems(data);
                }
            }

            @Override
            public void onError(String msg) {
                fragment.showNetworkError();
            }
        });
    }
}
