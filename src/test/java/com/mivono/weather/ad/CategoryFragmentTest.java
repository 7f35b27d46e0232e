/*
 * Runs one CategoryFragment against the stub server and checks paging, pull to refresh, ad slots,
 * opening an item in WebViewActivity, and the offline retry view. show hosts the fragment in a
 * bare FragmentActivity. list and adapter reach its pull-to-refresh list and the CategoryAdapter
 * behind the list's header wrapper. awaitRows waits through AppHost until the row count is
 * reached. reachEnd and pull imitate the list reaching its end and a finger drag, which start
 * loads of the next page or the newest page.
 */
package com.mivono.weather.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivono.weather.AppHost;
import com.mivono.weather.R;
import com.mivono.weather.StubHosts;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    /**
     * Replaced when a test starts the stub again, so tearDown stops the latest one.
     */
    private StubServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StubHosts.start();
        AppHost.newProcess(); // default settings: CSJ ads
    }

    @After
    public void tearDown() {
        StubHosts.stop(server);
    }

    /** Hosts one category page as the tabs' pager adapters do; it is shown, so it loads. */
    private CategoryFragment show(String type, String name) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The arguments are the category type, which appears in the item URLs (toutiao in
        // news/toutiao/1.html), and its shown name.
        CategoryFragment fragment = new CategoryFragment().withArguments(Arrays.asList(type, name));
        // commitNow attaches the fragment at once, so getView is set before the helpers read it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static PullToRefreshListView list(CategoryFragment fragment) {
        return fragment.getView().findViewById(R.id.rv_category_content);
    }

    private static CategoryAdapter adapter(CategoryFragment fragment) {
        // The list wraps the adapter in a HeaderViewListAdapter for its header view, so the
        // CategoryAdapter is taken out of it.
        return (CategoryAdapter) ((HeaderViewListAdapter) list(fragment).getRefreshableView().getAdapter()).getWrappedAdapter();
    }

    /** Lets the worker thread answer and the main thread take the answer, until the list has rows. */
    private static void awaitRows(CategoryFragment fragment, int rows) throws InterruptedException {
        // The await result is not checked here; the assertion below reports the actual count if it
        // was never reached.
        AppHost.await(5000, () -> adapter(fragment).getCount() == rows);
        assertEquals(rows, adapter(fragment).getCount());
    }

    private static void reachEnd(CategoryFragment fragment) {
        PullToRefreshListView ptr = list(fragment);
        ListView lv = ptr.getRefreshableView();
        // Reports the visible range as covering every row, from 0 through getCount rows, so the
        // last row counts as seen; then an idle scroll state follows.
        ptr.onScroll(lv, 0, lv.getCount(), lv.getCount());
        ptr.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String title(View row) {
        // Rows with the one layout visible show their title in item_content, and the other rows in
        // new_title.
        return ((TextView) row.findViewById(row.findViewById(R.id.one).getVisibility() == View.VISIBLE
                ? R.id.item_content : R.id.new_title)).getText().toString();
    }

    @Test
    public void aPageLoadsTheEndLoadsTheNextAndAnItemOpensItsPage() throws Exception {
        CategoryFragment fragment = show("toutiao", "头条");
        // Five rows, counting the slot at position 0 as the first.
        awaitRows(fragment, 5);
        // Advances the main looper's clock by 500 ms, so delayed work such as hiding the loading
        // view runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, fragment.loadingView.getVisibility());
        CategoryAdapter adapter = adapter(fragment);
        ListView lv = list(fragment).getRefreshableView();
        View ad = adapter.getView(0, null, lv);
        assertEquals(View.VISIBLE, ad.findViewById(R.id.ad).getVisibility());
        // With the default CSJ settings, one ad view fills the slot's container.
        assertEquals(1, ((LinearLayout) ad.findViewById(R.id.iv_ad)).getChildCount());
        assertEquals("多地迎来降雨 气温明显回落", title(adapter.getView(1, null, lv)));
        View three = adapter.getView(2, null, lv);
        assertEquals(View.VISIBLE, three.findViewById(R.id.three).getVisibility());
        assertEquals("高铁新线今日开通运营", title(three));

        // the next page gets a slot before the list's seventh item
        reachEnd(fragment);
        awaitRows(fragment, 10);
        // An empty image list marks a slot, as in CategoryAdapterTest.
        assertTrue(((NewsItem) adapter.getItem(7)).getImages().isEmpty());
        reachEnd(fragment);
        awaitRows(fragment, 12);
        // "9" sorts after any date that starts with a lower digit, so the first dated item passes;
        // each later one must be strictly earlier, newest first.
        String last = "9";
        for (int i = 0; i < 12; i++) {
            String date = ((NewsItem) adapter.getItem(i)).getDate();
            // Slots carry no date and are skipped.
            if (date != null) {
                assertTrue(date.compareTo(last) < 0);
                last = date;
            }
        }

        // closing a CSJ ad hides it and the later slots
        ad.findViewById(R.id.cbtn).performClick();
        assertEquals(View.GONE, ad.findViewById(R.id.ad).getVisibility());
        // Position 7's slot stays hidden even when bound into a new view.
        assertEquals(View.GONE, adapter.getView(7, null, lv).findViewById(R.id.ad).getVisibility());

        // ListView positions include one header row, so position 1 is adapter row 0, the slot,
        // which opens nothing; position 3 is row 2, the three-image item whose title the page then
        // shows.
        lv.performItemClick(null, 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        lv.performItemClick(null, 3, 3);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real WebViewActivity.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("高铁新线今日开通运营", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        WebView web = page.findViewById(R.id.wv_webview_content);
        assertEquals("http://news.example/news/toutiao/1.html", shadowOf(web).getLastLoadedUrl());
        // a phone link opens in the phone app, not in the page
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
        // The tel: link leaves as an intent, and the WebView keeps its last URL.
        assertEquals("tel:10086", shadowOf(page).getNextStartedActivity().getDataString());
        assertEquals("http://news.example/news/toutiao/1.html", shadowOf(web).getLastLoadedUrl());
        // the page and its second page, as the WebView records them
        shadowOf(web).pushEntryToHistory("http://news.example/news/toutiao/1.html");
        shadowOf(web).pushEntryToHistory("http://news.example/news/toutiao/1_2.html");
        // With two history entries, back goes back once and keeps the activity; once one entry is
        // left, the next tap finishes it.
        page.findViewById(R.id.left_btn).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.findViewById(R.id.left_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPullBringsTheNewestPageAgainAndMoreTheNextOne() throws Exception {
        CategoryFragment fragment = show("tiyu", "体育");
        awaitRows(fragment, 5);
        ListView lv = list(fragment).getRefreshableView();
        // The pull reloads the newest page, so row 1 still holds the same item afterwards.
        assertEquals("女排主场三比零获胜", title(adapter(fragment).getView(1, null, lv)));
        pull(fragment);
        assertEquals("女排主场三比零获胜", title(adapter(fragment).getView(1, null, lv)));
        reachEnd(fragment);
        awaitRows(fragment, 10);

        // a pull that fails puts the header back too
        server.stop();
        // pull itself asserts that refreshing ends, here with the server down.
        pull(fragment);
    }

    /** A pull down from the top of the list, as a finger does it, until the header is back. */
    private static void pull(CategoryFragment fragment) throws InterruptedException {
        // Each event comes 50 ms and 50 px after the last, from y 10 to 1010: down first, up last,
        // moves between.
        long now = SystemClock.uptimeMillis();
        for (int y = 0; y <= 1000; y += 50) {
            int action = y == 0 ? MotionEvent.ACTION_DOWN : y == 1000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list(fragment).dispatchTouchEvent(MotionEvent.obtain(now, now + y, action, 100, 10 + y, 0));
        }
        // Refreshing must have begun once the finger lifts, and it must end within the wait.
        assertTrue(list(fragment).isRefreshing());
        assertTrue(AppHost.await(5000, () -> !list(fragment).isRefreshing()));
    }

    @Test
    public void offlineTheRetryViewShowsAndItsButtonLoadsOnceTheNetworkIsBack() throws Exception {
        // With the stub stopped and no active network, the fragment cannot load and should show
        // the retry view.
        server.stop();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored later.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        CategoryFragment fragment = show("keji", "科技");
        AppHost.await(5000, () -> fragment.loadAgainView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.loadAgainView.getVisibility());

        // Still offline, a tap leaves the retry view showing.
        fragment.getView().findViewById(R.id.btn_load_again).performClick();
        assertEquals(View.VISIBLE, fragment.loadAgainView.getVisibility());
        // A new stub on a new free port; the proxy settings follow it, and the field holds it for
        // tearDown.
        server = StubHosts.start();
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the second tap loads the first page.
        fragment.getView().findViewById(R.id.btn_load_again).performClick();
        awaitRows(fragment, 5);
        assertEquals(View.GONE, fragment.loadAgainView.getVisibility());
    }
}
