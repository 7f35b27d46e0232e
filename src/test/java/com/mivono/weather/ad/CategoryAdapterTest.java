package com.mivono.weather.ad;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryAdapterTest {

    /** One item per letter, the letter as its url. */
    private static List<NewsItem> items(String urls) {
        List<NewsItem> items = new ArrayList<>();
        for (char c : urls.toCharArray()) {
            NewsItem item = new NewsItem();
            item.setUrl(String.valueOf(c));
            item.setImages(Collections.singletonList("http://news.example/news/x/0_1.png"));
            items.add(item);
        }
        return items;
    }

    /** The rows as letters, an ad slot as _. */
    private static String rows(CategoryAdapter adapter) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            NewsItem item = (NewsItem) adapter.getItem(i);
            rows.append(item.getImages().isEmpty() ? "_" : item.getUrl());
        }
        return rows.toString();
    }

    @Test
    public void aSlotGoesBeforeEverySixthItemAndRepeatsAreSkipped() {
        CategoryAdapter adapter = new CategoryAdapter(null, RuntimeEnvironment.getApplication());
        adapter.setItems(items("abacdefgh"));
        assertEquals("_abcdef_gh", rows(adapter));
        adapter.appendItems(items("abcdefghijklm"));
        assertEquals("_abcdef_gh" + "ijkl_m", rows(adapter));
        // positions count in the incoming list, held items included
        adapter.appendItems(items("nabcdefghijklmo"));
        assertEquals("_abcdef_ghijkl_m" + "_no", rows(adapter));
    }
}
