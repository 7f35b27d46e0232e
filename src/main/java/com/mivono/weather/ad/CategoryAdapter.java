/*
 * Backs a news list in which ad slots are mixed in among articles. setItems and appendItems build
 * one flat list, putting a blank NewsItem before every sixth incoming article. getView treats any
 * entry whose image list is empty as an ad slot, and every other entry as an article shown with a
 * one-image or three-image layout. Ad views arrive later through setGdtAds or setTouTiaoAds, which
 * re-bind the list. Each ad-slot bind then picks a random ad that is not on screen and moves it
 * into the row, with AdConfig flags read on every bind deciding the ad source.
 */
package com.mivono.weather.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.mivono.weather.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class CategoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Articles plus the blank ad-slot entries; list positions passed to getItem and getView index
     * straight into this list.
     */
    private List<NewsItem> items;
    /**
     * Holds the very list passed to setGdtAds, assigned rather than copied; it stays null until
     * ads load.
     */
    private List<NativeExpressADView> gdtAds;
    private List<TTNativeExpressAd> touTiaoAds;
    private Context context;
    private String logTag;
    /**
     * Cleared by a row's close button and never set back to true in this class; while it is false,
     * every ad-slot bind starts with adContainer hidden.
     */
    private boolean showAds = true; //是否显示广告

    public CategoryAdapter(final Activity activity, Context context) {
        this.context = context;
        // AdConfig is initialized here because getView queries its flags for every ad row.
        AdConfig.init(context);
        inflater = LayoutInflater.from(this.context);
        items = new ArrayList<NewsItem>();
        showAds = true;
    }

    //随机加载广点通广告
    public NativeExpressADView getRandomGdtAd() {
        // Null until setGdtAds runs, so ad slots bound before ads arrive get no ad view.
        if(gdtAds == null) {
            return null;
        }

        NativeExpressADView ad = null;

        if (gdtAds.size() > 0) {
            // Only ads that no row on screen shows are picked, so no row loses its ad to another.
            List<NativeExpressADView> free = new ArrayList<NativeExpressADView>();
            for (NativeExpressADView each : gdtAds) {
                if (!each.isShown()) {
                    free.add(each);
                }
            }
            // Every ad is already on screen, so the caller leaves the slot without a new ad view.
            if (free.size() == 0) {
                return null;
            }
            // Picks evenly among the free ads; for example, with four ads of which two are on
            // screen, index is 0 or 1 in the two-element free list.
            Random random = new Random();
            int index = random.nextInt(free.size());
            System.err.println(index + "????????????????????????????????????????2");
            ad = free.get(index);
            return ad;
        } else {
            return null;
        }
    }

    //随机加载头条广告
    public TTNativeExpressAd getRandomTouTiaoAd() {
        if(touTiaoAds == null) {
            return null;
        }

        TTNativeExpressAd ad = null;

        if (touTiaoAds.size() > 0) {
            // Only ads that no row on screen shows are picked, so no row loses its ad to another.
            List<TTNativeExpressAd> free = new ArrayList<TTNativeExpressAd>();
            for (TTNativeExpressAd each : touTiaoAds) {
                // Visibility is checked on the express view because that view is what getView
                // attaches to the row.
                if (!each.getExpressAdView().isShown()) {
                    free.add(each);
                }
            }
            if (free.size() == 0) {
                return null;
            }
            Random random = new Random();
            int index = random.nextInt(free.size());
            System.err.println(index + "????????????????????????????????????????2");
            ad = free.get(index);
            return ad;
        } else {
            return null;
        }
    }

    /**
     * 加载新的条目
     */
    public void appendItems(List<NewsItem> items) {
        // Slots follow the index in the incoming list, not in this.items: 13 new items get slots
        // before indexes 0, 6 and 12, so 16 entries are added. An item already held (by NewsItem
        // equality through contains) is skipped together with any slot its index would have
        // earned. Nothing is notified here; the caller must call notifyDataSetChanged.
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            if (!this.items.contains(item)) {
                if (i % 6 == 0) { // 每6个条目插入一个广告位
                    NewsItem newsItem = new NewsItem();
                    this.items.add(newsItem);
                }
                this.items.add(item);
            }
        }
    }

    /**
     * 获得唯一的元素集合
     */
    private List<NewsItem> getUniqueItems(List<NewsItem> items) {
        // Keeps the first occurrence of each item in its original order; each contains call scans
        // the result, so cost grows with the square of the list size.
        List<NewsItem> realItems = new ArrayList<NewsItem>();
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            if (!realItems.contains(item)) {
                realItems.add(item);
            }
        }
        return realItems;
    }

    /**
     * 设置全新的数据
     */
    public void setItems(List<NewsItem> items) {
        // Duplicates are dropped before slots are placed, so slot spacing counts unique items: 7
        // unique items give a slot, items 0 to 5, a slot, then item 6, nine entries in all. The
        // old list is replaced, not cleared, and the caller must notify.
        items = getUniqueItems(items);
        this.items = new ArrayList<NewsItem>();
        for (int i = 0; i < items.size(); i++) {
            NewsItem item = items.get(i);
            if (i % 6 == 0) { // 每6个条目插入一个广告位
                NewsItem adItem = new NewsItem();
                this.items.add(adItem);
            }
            this.items.add(item);
        }
    }

    /**
     * Notifying re-binds visible rows, so ad slots drawn before the ads arrived can now fetch one.
     */
    public void setGdtAds(List<NativeExpressADView> ads) {
        gdtAds = ads;
        this.notifyDataSetChanged();
    }

    public void setTouTiaoAds(List<TTNativeExpressAd> ads) {
        touTiaoAds = ads;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // The position must be in range; getCount is the bound the list view uses.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever entries are inserted ahead of a
        // row.
        return i;
    }

    /**
     * Holds every view of one inflated row; the article layouts and the ad containers live in the
     * same row, and getView switches between them by visibility.
     */
    class ViewHolder {
        RelativeLayout adContainer; //广告的
        LinearLayout oneLayout, // 第一个布局(标题下带小图)
                threeLayout, // 第二个布局(标题下带三张图)
                melonAdLayout; // melon广告布局

        LinearLayout adViewContainer; //广告容器
        LinearLayout melonViewContainer; //melon广告容器

        TextView contentText; // 新闻标题
        ImageView bitmap;// 新闻图片
        LinearLayout bitmapLayout;
        TextView authorName1, // 新闻来源
                publishTime1;

        TextView titleText; // 新闻标题
        ImageView bitmap1, bitmap2, bitmap3; // 新闻图片
        TextView authorName, // 新闻来源
                publishTime;
        Button closeButton;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NewsItem item = (NewsItem) getItem(position);
        View view = null;
        View adView = null; //广告view
        TTNativeExpressAd touTiaoAd = null; //头条广告

        Log.d("CategoryFragment", "System.currentTimeMillis()2:" + System.currentTimeMillis());
        final ViewHolder viewHolder;
        // A recycled row keeps its holder in the tag, so view lookups happen only when a row is
        // first inflated. Recycled rows may still hold another position's ad view and visibility,
        // which is why each branch sets the visibility of all four layouts.
        if (convertView == null) {
            view = inflater.inflate(R.layout.recycler_view_layout, null);
            viewHolder = new ViewHolder();
            viewHolder.melonAdLayout = (LinearLayout) view.findViewById(R.id.ad_melon);
            viewHolder.adContainer = (RelativeLayout) view.findViewById(R.id.ad);
            viewHolder.oneLayout = (LinearLayout) view.findViewById(R.id.one);
            viewHolder.threeLayout = (LinearLayout) view.findViewById(R.id.three);
            viewHolder.adViewContainer = (LinearLayout) view.findViewById(R.id.iv_ad);
            viewHolder.melonViewContainer = (LinearLayout)view.findViewById(R.id.iv_melon);
            viewHolder.contentText = (TextView) view.findViewById(R.id.item_content);
            viewHolder.bitmap = (ImageView) view.findViewById(R.id.item_bitmap);
            viewHolder.bitmapLayout = (LinearLayout) view.findViewById(R.id.ll_bitmap);
            viewHolder.authorName1 = (TextView) view.findViewById(R.id.author_name1);
            viewHolder.publishTime1 = (TextView) view.findViewById(R.id.publish_time1);
            viewHolder.titleText = (TextView) view.findViewById(R.id.new_title);
            viewHolder.bitmap1 = (ImageView) view.findViewById(R.id.item_bitmap_1);
            viewHolder.bitmap2 = (ImageView) view.findViewById(R.id.item_bitmap_2);
            viewHolder.bitmap3 = (ImageView) view.findViewById(R.id.item_bitmap_3);
            viewHolder.authorName = (TextView) view.findViewById(R.id.author_name);
            viewHolder.publishTime = (TextView) view.findViewById(R.id.publish_time);
            viewHolder.closeButton = (Button)view.findViewById(R.id.cbtn);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        List<String> images = item.getImages();

        Log.d("CategoryRecycleAdapter", "1" + logTag);

        // 没有图片的条目是广告位
        if (images.size() == 0) {
            if (showAds) {
                viewHolder.adContainer.setVisibility(View.VISIBLE);
            } else {
                viewHolder.adContainer.setVisibility(View.GONE);
            }

            viewHolder.melonAdLayout.setVisibility(View.GONE);
            viewHolder.oneLayout.setVisibility(View.GONE);
            viewHolder.threeLayout.setVisibility(View.GONE);

            // With isHasAd false every layout is hidden and the slot stays as an empty row.
            if (AdConfig.isHasAd()) {
                if(AdConfig.isUseMelonAd()) {
                    viewHolder.adContainer.setVisibility(View.GONE);
                    viewHolder.melonAdLayout.setVisibility(View.VISIBLE);
                    viewHolder.oneLayout.setVisibility(View.GONE);
                    viewHolder.threeLayout.setVisibility(View.GONE);
                }

                // Only when neither isUseMelonAd nor isUseSogouAD is set does this method fetch
                // and attach an ad view; under isUseSogouAD alone the row just shows adContainer
                // as set above.
                if(!AdConfig.isUseMelonAd() && !AdConfig.isUseSogouAD()) {
                    if(AdConfig.isUseTTAD()) { //如果使用头条广告
                        //设置关闭按钮是否可见
                        viewHolder.closeButton.setVisibility(View.VISIBLE);
                        // The holder is stored on the button so the listener reaches the row that
                        // owns the clicked button through the clicked view; hiding it here and
                        // clearing showAds also hides ad slots bound later.
                        viewHolder.closeButton.setTag(viewHolder);
                        viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ViewHolder)(v.getTag())).adContainer.setVisibility(View.GONE);
                                v.setVisibility(View.GONE);
                                showAds = false;
                            }
                        });
                        touTiaoAd = getRandomTouTiaoAd();
                        if (touTiaoAd != null) {
                            adView = touTiaoAd.getExpressAdView();
                        }
                    } else { //如果使用广点通广告
                        adView = getRandomGdtAd();
                    }
                    // With no free ad the row is returned as is, so it may keep an ad view left
                    // from an earlier bind.
                    if (adView == null) {
                        return view;
                    }
                    // The row already holds this very ad, so attaching and rendering it again is
                    // skipped.
                    if (viewHolder.adViewContainer.getChildCount() > 0
                            && viewHolder.adViewContainer.getChildAt(0) == adView) {
                        return view;
                    }
                    // 移除容器中旧的广告view
                    if (viewHolder.adViewContainer.getChildCount() > 0) {
                        // Clearing the container and then detaching adView from whatever row held
                        // it keeps each ad in one parent; adding a view that still has a parent
                        // throws IllegalStateException.
                        viewHolder.adViewContainer.removeAllViews();
                    }
                    // 从原父布局中移除广告view
                    if (adView.getParent() != null)
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    if(AdConfig.isUseMelonAd()) {
                        viewHolder.melonViewContainer.addView(adView);
                    } else {
                        viewHolder.adViewContainer.addView(adView);
                    }

                    // 调用渲染广告接口
                    if(AdConfig.isUseTTAD()) { //如果使用头条广告
                        if (touTiaoAd != null) {
                            touTiaoAd.render();
                        }
                    } else { //如果使用广点通广告
                        ((NativeExpressADView) adView).render();
                    }
                }
            } else {
                viewHolder.adContainer.setVisibility(View.GONE);
                viewHolder.melonAdLayout.setVisibility(View.GONE);
                viewHolder.oneLayout.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.GONE);
            }

        } else {
            // Article rows hide the ad container, so a recycled ad row shows no ad.
            viewHolder.adContainer.setVisibility(View.GONE);
            // One or two images use the single-image layout with the first image; three or more
            // use the three-image layout and ignore any image past the third.
            if (images.size() < 3) { // 显示新闻类型布局1
                viewHolder.oneLayout.setVisibility(View.VISIBLE);
                viewHolder.threeLayout.setVisibility(View.GONE);
                viewHolder.melonAdLayout.setVisibility(View.GONE);
                viewHolder.contentText.setText(item.getTitle());
                // An empty first URL hides the picture area, leaving a text-only row.
                if (TextUtils.isEmpty(images.get(0))) {
                    viewHolder.bitmapLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.bitmapLayout.setVisibility(View.VISIBLE);
                    // One placeholder drawable covers loading, an empty URI and a failed load;
                    // images are cached in memory and on disk.
                    ImageLoader.getInstance().displayImage(images.get(0),
                            viewHolder.bitmap,
                            new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_item_griw_default)
                                    .showImageForEmptyUri(R.drawable.image_item_griw_default)
                                    .showImageOnFail(R.drawable.image_item_griw_default).cacheInMemory(true)
                                    .cacheOnDisc(true).build());
                }
                viewHolder.authorName1.setText(item.getSource());
                viewHolder.publishTime1.setText(item.getDate());
            } else { // 显示新闻类型布局2
                viewHolder.oneLayout.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.VISIBLE);
                viewHolder.melonAdLayout.setVisibility(View.GONE);
                viewHolder.titleText.setText(item.getTitle());
                // Each of the three images loads on its own with the same options as the
                // single-image row.
                ImageLoader.getInstance().displayImage(images.get(0),
                        viewHolder.bitmap1,
                        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_item_griw_default)
                                .showImageForEmptyUri(R.drawable.image_item_griw_default)
                                .showImageOnFail(R.drawable.image_item_griw_default).cacheInMemory(true)
                                .cacheOnDisc(true).build());
                ImageLoader.getInstance().displayImage(images.get(1),
                        viewHolder.bitmap2,
                        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_item_griw_default)
                                .showImageForEmptyUri(R.drawable.image_item_griw_default)
                                .showImageOnFail(R.drawable.image_item_griw_default).cacheInMemory(true)
                                .cacheOnDisc(true).build());
                ImageLoader.getInstance().displayImage(images.get(2),
                        viewHolder.bitmap3,
                        new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_item_griw_default)
                                .showImageForEmptyUri(R.drawable.image_item_griw_default)
                                .showImageOnFail(R.drawable.image_item_griw_default).cacheInMemory(true)
                                .cacheOnDisc(true).build());
                viewHolder.authorName.setText(item.getSource());
                viewHolder.publishTime.setText(item.getDate());
            }
        }

        return view;
    }
}
