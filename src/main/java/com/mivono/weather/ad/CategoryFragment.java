/*
 * Shows one news category in a pull-to-refresh list backed by CategoryAdapter. A CategoryLoader
 * made by startLoading or loadData fetches items and reports back through setItems, replaceItems,
 * appendItems, showNetworkError and resetLoadState. Each of these sets loadState back to
 * LOAD_ONCE, and list changes reach the views through handler messages. loadState acts as a gate,
 * so a pull refresh or reaching the last row is ignored while it is LOAD_GOING. When the view is
 * first built the fragment also requests one batch of ad views, which its listeners hand to the
 * adapter for the ad slots.
 */
package com.mivono.weather.ad;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mivono.weather.R;
import com.mivono.weather.util.AlmanacUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryFragment extends LazyFragment {

    protected View rootView;

    // 正在加载
    private static final int LOAD_GOING = 1;

    // 已经加载过一次
    private static final int LOAD_ONCE = 2;

    /**
     * Starts as LOAD_ONCE so the first pull or scroll can start a load; LOAD_GOING is set before
     * each loader call and cleared by the loader's callbacks.
     */
    private int loadState = LOAD_ONCE;

    protected View loadingView, loadAgainView;

    private PullToRefreshListView listView;
    private CategoryAdapter adapter;

    /**
     * The fragment's own list of all loaded articles, with no ad slots; the adapter builds its own
     * list with slots from it.
     */
    private List<NewsItem> items = new ArrayList<NewsItem>();

    private List<NativeExpressADView> gdtAds; //GDT广告数组
    private List<TTNativeExpressAd> touTiaoAds; //头条广告数组

    private NativeExpressAD gdtAdManager;


    private static final int HANDLER_LOAD_DATA = 0;
    private static final int HANDLER_LOAD_NETWORK_ERROR = 1;
    private static final int HANDLER_LOADMORE = 2;
    private static final int HANDLER_REFRESH_DONE = 3;
    /**
     * Created during field initialization with no Looper argument, so messages run on the thread
     * that constructs the fragment; the loader callbacks only send messages here, keeping view
     * work on that thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_LOAD_DATA:
                    loadAgainView.setVisibility(View.GONE);
                    // Sorts the fragment's list in place by NewsItem's natural order before the
                    // adapter rebuilds its slots from it.
                    Collections.sort(items);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    listView.onRefreshComplete();
                    // The loading overlay is hidden half a second after the data is set.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(View.GONE);
                        }
                    }, 500);
                    break;
                case HANDLER_LOAD_NETWORK_ERROR:
                    // The retry view appears only when the device has no network; a failure while
                    // online just clears the loading and refresh indicators.
                    if (!AlmanacUtil.isNetworkAvailable(getActivity())) {
                        loadAgainView.setVisibility(View.VISIBLE);
                    }
                    loadingView.setVisibility(View.GONE);
                    listView.onRefreshComplete();
                    break;
                case HANDLER_REFRESH_DONE:
                    listView.onRefreshComplete();
                    break;
                case HANDLER_LOADMORE:
                    // The whole accumulated list is handed over and the adapter skips entries it
                    // already holds, so slots depend on where new items land after sorting: if
                    // they sit at indexes 20 to 27, only index 24 gets a slot before it.
                    Collections.sort(items);
                    adapter.appendItems(items);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener createRefreshListener() {
        return new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshBase refreshView) {
                // A pull while a load is running is dropped; the pull header then stays until that
                // load's callback completes the refresh.
                if (loadState == LOAD_GOING) {
                    return;
                }
                loadState = LOAD_GOING;
                loader.refresh();
            }
        };
    }

    private NativeExpressAD.NativeExpressADListener gdtAdListener = new NativeExpressAD.NativeExpressADListener() {
        @Override
        public void onADLoaded(List<NativeExpressADView> ads) {
            Log.i("cccc", "onADLoaded: " + ads.size());
            // Keeps the list for onDestroy and passes the same list to the adapter, which attaches
            // and renders views from it.
            gdtAds = ads;
            adapter.setGdtAds(gdtAds);
        }

        // This and the following callbacks only log.
        @Override
        public void onRenderFail(NativeExpressADView adView) {
            Log.i("cccc", "onRenderFail: " + adView.toString());
        }

        @Override
        public void onRenderSuccess(NativeExpressADView adView) {
            Log.i("cccc", "onRenderSuccess: " + adView.toString());
        }

        @Override
        public void onADExposure(NativeExpressADView adView) {
            Log.i("cccc", "onADExposure: " + adView.toString());
        }

        @Override
        public void onADClicked(NativeExpressADView adView) {
            Log.i("cccc", "onADClicked: " + adView.toString());
        }

        @Override
        public void onADClosed(NativeExpressADView adView) {
            Log.i("cccc", "onADClosed: " + adView.toString());
        }

        @Override
        public void onNoAD(AdError error) {
            // The error code and message go to the log only.
            String msg = String.format("onNoAD, error code: %d, error msg: %s",
                    error.getErrorCode(), error.getErrorMsg());
            Log.i("cccc", msg);
        }

        @Override
        public void onADLeftApplication(NativeExpressADView adView) {
            Log.i("cccc", "onADLeftApplication: " + adView.toString());
        }

    };

    //加载广点通广告
    private void loadGdtAd() {
        // Width is converted from pixels to dp, e.g. 1080 px at density 3 gives 360, with a height
        // of 300; loadAD(10) asks for ten ads.
        float density = getResources().getDisplayMetrics().density;

        ADSize adSize = new ADSize(
                (int) (getResources().getDisplayMetrics().widthPixels/density),
                300
        );
        gdtAdManager = new NativeExpressAD(this.getActivity().getApplicationContext(), adSize, AdConfig.getNativeExpressPosId(), gdtAdListener);
        gdtAdManager.loadAD(10);
    }

    //加载头条广告
    private void loadTouTiaoAd() {
        //step2:创建TTAdNative对象
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(this.getActivity().getApplicationContext());

        float density = getResources().getDisplayMetrics().density;

        //step3:创建广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId("930038541") //广告位id
                .setSupportDeepLink(true)
                .setAdCount(3)//请求3条广告
                .setExpressViewAcceptedSize((int) (getResources().getDisplayMetrics().widthPixels/density), 0) //期望模板广告view的size,单位dp
                .setImageAcceptedSize((int) (getResources().getDisplayMetrics().widthPixels/density), 300)
                .build();

        //step4:请求广告，调用loadNativeExpressAd异步请求广告，请求结果在NativeExpressAdListener中回调
        mTTAdNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            // Nothing happens on error, so touTiaoAds stays null and ad slots get no view.
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Log.d("CategoryFragment", "" + ads.size());
                // Kept for onDestroy; the adapter receives the same list and renders each ad when
                // it is attached to a row.
                touTiaoAds = ads;
                adapter.setTouTiaoAds(touTiaoAds);
            }
        });
    }

    private void initViews(View view) {

        loadingView = view.findViewById(R.id.fl_loading);
        loadAgainView = view.findViewById(R.id.ll_load_again);
        // Retry starts a fresh loader only when a network is present; otherwise the retry view
        // stays on screen.
        view.findViewById(R.id.btn_load_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AlmanacUtil.isNetworkAvailable(getActivity())) {
                    startLoading();
                } else {
                    loadAgainView.setVisibility(View.VISIBLE);
                }
            }
        });
        listView = (PullToRefreshListView) view.findViewById(R.id.rv_category_content);
        listView.setPadding(0, 0, 0, 0);
        // Pull refresh works only from the top; loading more comes from the last-item-visible
        // listener below, behind the same loadState gate.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setVerticalScrollBarEnabled(false);

        // 初始化
        adapter = new CategoryAdapter(getActivity(), getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(createItemClickListener());
        listView.setOnRefreshListener(createRefreshListener());
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (loadState == LOAD_GOING) {
                    return;
                }
                loadState = LOAD_GOING;
                loader.loadMore();
            }
        });
        // Same source choice as CategoryAdapter.getView: no ad request under isUseSogouAD or
        // isUseMelonAd, otherwise isUseTTAD picks between the two loaders. Ads are requested once,
        // since initViews runs only when rootView is first built.
        if (!AdConfig.isUseSogouAD() && !AdConfig.isUseMelonAd()) {
            if (AdConfig.isUseTTAD()) {
                loadTouTiaoAd();
            } else {
                loadGdtAd();
            }
        }
    }

    //显示加载的结果
    private void showItems() {
        // With nothing loaded yet a load is started instead of showing an empty list; otherwise
        // the data goes to the adapter through the handler.
        if (adapter == null || items == null || items.size() == 0) {
            loadData();
        } else {
            handler.sendEmptyMessage(HANDLER_LOAD_DATA);
        }
    }

    private AdapterView.OnItemClickListener createItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the list header; rows without images are ad slots and open
                // nothing.
                if (i > 0) {
                    final NewsItem newsItem = (NewsItem) adapter.getItem(i - 1); // 减1取消header影响
                    if (newsItem.getImages().size() != 0) {
                        WebViewActivity.start(getActivity(), newsItem.getUrl(), newsItem.getTitle());
                    }
                }
            }
        };
    }

    // 显示无网络状态
    public void showNetworkError() {
        // Releases the gate so the user can retry by pulling; the view changes run on the handler.
        loadState = LOAD_ONCE;
        handler.sendEmptyMessage(HANDLER_LOAD_NETWORK_ERROR);
    }

    //重置加载状态
    public void resetLoadState() {
        loadState = LOAD_ONCE;
        handler.sendEmptyMessage(HANDLER_REFRESH_DONE);
    }

    public void setItems(List<NewsItem> items) {
        // Releases the gate, copies the items into the fragment's list and shows them at once,
        // whether or not the fragment is visible.
        loadState = LOAD_ONCE;
        if (this.items == null) {
            this.items = new ArrayList<NewsItem>();
        }
        this.items.clear();
        this.items.addAll(items);
        showItems();
    }

    //加载数据
    public void loadData() {
        // Reuses an existing loader, unlike startLoading, which always makes a new one.
        loadState = LOAD_GOING;
        if (loader == null) {
            loader = new CategoryLoader(this);
        }
        loader.load();
    }

    public CategoryFragment withArguments(List<String> types) {
        // types must hold at least two entries, the category type first and its name second.
        Bundle bundle = new Bundle();
        bundle.putString("_type", types.get(0));
        bundle.putString("_name", types.get(1));
        setArguments(bundle);
        return this;
    }

    //替换图文列表中的条目
    public void replaceItems(List<NewsItem> items) {
        loadState = LOAD_ONCE;
        // An empty result keeps the current list, but the load gate is still released above and the
        // pull header is put back.
        if (items == null || items.size() == 0) {
            handler.sendEmptyMessage(HANDLER_REFRESH_DONE);
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<NewsItem>();
        }
        this.items.clear();
        this.items.addAll(items);
        // When not shown, the new items wait until onUserVisibleChanged(true) calls showItems.
        if (isShown()) {
            showItems();
        }
    }

    //新增图文列
    public void appendItems(List<NewsItem> items) {
        // An empty batch releases the gate with no message sent, so the list is left as it was.
        loadState = LOAD_ONCE;
        if (items == null || items.size() == 0) {
            return;
        }
        if (this.items == null) {
            this.items = new ArrayList<NewsItem>();
        }
        this.items.addAll(items);
        handler.sendEmptyMessage(HANDLER_LOADMORE);
    }

    @Override
    protected void onFirstShow() {
        startLoading();
    }

    @Override
    protected void onUserVisibleChanged(boolean isVisible) {
        if (isVisible) {
            showItems();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, so initViews, including the ad
        // requests, runs once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_category, container, false);
            initViews(rootView);
            loadingView.setVisibility(View.VISIBLE);
            loadAgainView.setVisibility(View.GONE);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent, so the kept root is detached from the previous
        // container before being returned.
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Every ad received from either source is destroyed when the fragment goes away.
        if (gdtAds != null) {
            for (NativeExpressADView ad : gdtAds) {
                ad.destroy();
            }
        }
        if(touTiaoAds != null) {
            for (TTNativeExpressAd ad : touTiaoAds) {
                ad.destroy();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page tracking is keyed by the category type, pairing onPageEnd here with onPageStart in
        // onResume.
        MobclickAgent.onPageEnd("CategoryFragment_" + getType());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CategoryFragment_" + getType());
    }

    public String getType() {
        // Relies on arguments set by withArguments; a missing key yields an empty string.
        return getArguments().getString("_type", "");
    }

    private CategoryLoader loader;

    public void startLoading() {
        // Always replaces the loader, then marks the load running before starting it.
        loader = new CategoryLoader(this);
        loadState = LOAD_GOING;
        loader.load();
    }
}
