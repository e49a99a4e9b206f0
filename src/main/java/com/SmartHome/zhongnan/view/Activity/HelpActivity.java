/*
 * Shows the help pages in a WebView loaded from a fixed address, with JavaScript, DOM storage and
 * the app cache enabled. A JavaScriptObject is exposed to the page under the name jsj_help_plugin.
 * The cache mode is chosen once, at setup, from network availability. A loading indicator is shown
 * before loading and hidden when a page finishes, and the back key walks the WebView history
 * before closing the activity.
 */
package com.SmartHome.zhongnan.view.Activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SmartHome.zhongnan.BaseActivity;
import com.SmartHome.zhongnan.R;
import com.SmartHome.zhongnan.util.JavaScriptObject;
import com.SmartHome.zhongnan.util.Manager.NetManager;

/**
 * 帮助
 */
public class HelpActivity extends BaseActivity {

    private String Url = "http://www.vendor.example/bzzx/";

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview);
        initUI();
    }

    private void initUI() {
        webView = (WebView) findViewById(R.id.help_webView);// 初始化webview
        if (webView != null) {
            webView.requestFocus();// 设置可以获取焦点
            webView.setHorizontalScrollBarEnabled(false);// 设置水平滚动条不显示
            webView.setVerticalScrollBarEnabled(false);// 设置垂直滚动条不显示
            initViewWeb();
        }
    }

    /**
     * 初始化WebView
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavaScriptInterface"})
    private void initViewWeb() {
        webView.getSettings().setJavaScriptEnabled(true);
        // With a network, pages load normally. Offline, cached content is used even if it is
        // stale, and the network is tried only when nothing is cached.
        if (NetManager.getNetManager().isNetworkAvailable(this)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式
        } else {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 离线加载
        }
        webView.getSettings().setSupportMultipleWindows(true);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 开启 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(true);
        // Scripts in the page can call the object's exposed methods through the global name
        // jsj_help_plugin.
        webView.addJavascriptInterface(new JavaScriptObject(this),
                "jsj_help_plugin");
        loadUrl();
    }

    /**
     * 加载url
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadUrl() {
        // Paired with hideLoading in onPageFinished. If a page never finishes, the indicator stays
        // up.
        showLoading();
        // 为WebView设置WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed in the page loads in this same WebView rather than being
                // handed to another app.
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.getTitle();
                hideLoading();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });

        // The client is attached before this load so that the first page's finish event reaches
        // onPageFinished.
        webView.loadUrl(Url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 检查key event是否是back操作并且当前webView可以倒回。
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Any key other than back, and back with no history left, closes the activity. Every key
        // is reported as handled.
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.removeAllViews();
        webView.destroy();
    }
}
