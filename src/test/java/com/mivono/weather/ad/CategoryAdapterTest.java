/*
 * Checks how CategoryAdapter places ad slots among news items and binds ad views to rows. items
 * makes rows whose url is one letter and whose image list is non-empty, so rows can print each
 * news row as its letter and each slot, which has no images, as _. The second test loads two
 * native express ads through a proxy listener and binds two slot rows on screen. It then rebinds
 * one of those rows many times.
 */
package com.mivono.weather.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mivono.weather.R;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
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
            // A non-empty image list marks a news row; rows relies on slots having none.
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
        // The repeated a is dropped, leaving abcdefgh; slots go before index 0 (a) and index 6
        // (g), giving _abcdef_gh.
        assertEquals("_abcdef_gh", rows(adapter));
        adapter.appendItems(items("abcdefghijklm"));
        // a to h repeat and are skipped; of the new letters, m sits at index 12 of the incoming
        // list, so a slot goes before it.
        assertEquals("_abcdef_gh" + "ijkl_m", rows(adapter));
        // positions count in the incoming list, held items included
        adapter.appendItems(items("nabcdefghijklmo"));
        // n is at index 0, so it gets a slot; indexes 6 and 12 hold repeats (f and k), which are
        // dropped with no slot, and o at index 14 gets none.
        assertEquals("_abcdef_ghijkl_m" + "_no", rows(adapter));
    }

    @Test
    public void aRowBoundAgainNeverTakesTheAdThatAnotherRowOnScreenShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<NativeExpressADView> ads = new ArrayList<>();
        // The proxy keeps the ads passed to onADLoaded and returns null for every other callback;
        // the looper is idled below so that the load's callbacks run.
        new NativeExpressAD(activity, null, "", (NativeExpressAD.NativeExpressADListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {NativeExpressAD.NativeExpressADListener.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("onADLoaded")) {
                        ads.addAll((List) args[0]);
                    }
                    return null;
                })).loadAD(2);
        shadowOf(Looper.getMainLooper()).idle();
        AdConfig.init(activity);
        // With TT ads off, the adapter uses the two ads handed to it.
        AdConfig.setUseTTAD(false);
        CategoryAdapter adapter = new CategoryAdapter(activity, activity);
        adapter.setGdtAds(ads);
        adapter.setItems(items("abcdefgh"));
        LinearLayout screen = new LinearLayout(activity);
        activity.setContentView(screen);
        // Positions 0 and 7 are the two slots of abcdefgh, _abcdef_gh as in the first test.
        View first = adapter.getView(0, null, screen);
        screen.addView(first);
        View second = adapter.getView(7, null, screen);
        screen.addView(second);
        // Rebinding the second row twenty times, each time with its own view, must not move the
        // first row's ad into it.
        for (int i = 0; i < 20; i++) {
            adapter.getView(7, second, screen);
        }
        // Each slot's container holds exactly one ad view, so no ad was taken from the first row
        // or added twice.
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.iv_ad)).getChildCount());
        assertEquals(1, ((ViewGroup) second.findViewById(R.id.iv_ad)).getChildCount());
    }
}
