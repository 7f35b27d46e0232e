/*
 * Shows a web page in a WebView, taking the address and header title from the "_url" and "_title"
 * intent extras that start() puts there. onCreate reads the extras, wires the header button and
 * the WebView clients, then loads the URL. PageViewClient and ProgressChromeClient share the
 * loading flag and the progress bar to show progress from page start to page finish. Downloads and
 * links with non-web schemes are handed to other apps through ACTION_VIEW, while http and https
 * links stay in this WebView.
 */
package com.mivono.weather.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivono.weather.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Objects;

public class WebViewActivity extends Activity {

    private WebView webView;
    private ProgressBar progressBar;
    private String url;
    private String title;
    private boolean loading;

    /**
     * Both extras are expected to be set; initViews calls equals on title, so a missing "_title"
     * throws there.
     */
    private void readIntentExtras() {
        url = getIntent().getStringExtra("_url");
        title = getIntent().getStringExtra("_title");
        loading = false;
    }

    private void initViews() {
        // The title "close" turns the left button into a plain close and leaves the header title
        // as the layout set it; any other title is shown, and the button walks back through the
        // page history.
        if(title.equals("close")) {
            findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }else{
            //return to history when user clicked system back or return button
            findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            ((TextView) findViewById(R.id.page_title)).setText(title);

        }
        webView = (WebView) findViewById(R.id.wv_webview_content);
        progressBar = (ProgressBar) findViewById(R.id.pb_webview_load_progress);
        progressBar.setProgress(0);
        configureWebView();
    }

    private void configureWebView() {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        File cacheDir = this.getCacheDir();
        if (cacheDir != null) {
            webView.getSettings().setAppCachePath(cacheDir.getAbsolutePath());
        }
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even an expired one, and goes to the
        // network only when nothing is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not saved by this activity; the file URL is opened by whatever app
                // handles ACTION_VIEW for it.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                webView.getContext().startActivity(intent);
            }
        });
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
    }

    /**
     * Only shows a hidden bar, so calling it from both onPageStarted and shouldOverrideUrlLoading
     * leaves the current progress untouched.
     */
    private void showProgressBar() {
        if (progressBar != null && progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("_url", url);
        intent.putExtra("_title", title);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(webView != null){
            // Stops at the page first loaded. Start at A and follow a link to B: back returns to
            // A, and a second back closes the activity even if the WebView has history before A.
            // Objects.equals also copes with getUrl returning null.
            if (webView.canGoBack() && !Objects.equals(webView.getUrl(), url)) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weiview);
        readIntentExtras();
        initViews();
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed with the activity, so it stops loading and releases its
        // resources.
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (webView != null) {
            // Pausing and resuming the WebView with the activity keeps its page processing in step
            // with the activity's visibility.
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (webView != null) {
            webView.onResume();
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress is applied only while the bar is visible, so late events that arrive after
            // onPageFinished hides it don't move a hidden bar.
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    private class PageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // loading makes the hide happen once per started page and resets the bar to 0 for the
            // next load.
            if (loading) {
                progressBar.setProgress(0);
                progressBar.setVisibility(View.GONE);
                loading = false;
            }

            // Hide the page's "guess you like" title and its first body element
            view.loadUrl("javascript:(function() { " + "document.getElementsByClassName('guess-like section-title in-title')[0].style.display='none';" + "document.getElementsByTagName(\"body\")[0].children[0].style.display = 'none'; })()");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Marks a load in progress so that onPageFinished knows to hide the bar.
            loading = true;
            showProgressBar();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A link of another scheme, such as a store, phone or mail link, opens in the app that
            // handles it.
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Web navigation stays inside this WebView. onPageStarted sets loading again for the
            // new page.
            loading = false;
            showProgressBar();
            view.loadUrl(url);
            return true;
        }
    }

}
