/*
 * Base for screens with a WebView: both initWebView overloads apply UTF-8, JavaScript and DOM
 * storage settings, then install MyWebViewClient. The one-argument form passes no callback.
 */
package com.jalsaza.universitypie.base;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.jalsaza.universitypie.utils.MyWebViewClient;
import com.jalsaza.universitypie.utils.StringCallback;

/**
 * 带网页的加载界面，提供统一的WebView设置和网页与原生的桥
 */
public abstract class BaseBrowserActivity extends BaseLoadActivity {

    protected void initWebView(WebView webView) {
        initWebView(webView, null);
    }

    /**
     * @param callback 网页加载完成或出错时回调当前地址
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void initWebView(WebView webView, StringCallback callback) {
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The callback, possibly null, is handed to MyWebViewClient, which reports the current
        // address on finish or error.
        MyWebViewClient client = new MyWebViewClient(webView);
        client.setOnBrowserCallback(callback);
        webView.setWebViewClient(client);
    }
}
