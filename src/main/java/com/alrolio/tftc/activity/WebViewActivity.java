/*
 * Shows one web page in a WebView, taking its address from the url extra and its title from the
 * title extra. onCreate sets the layout, then initViews resolves the address, and loadPage
 * configures the settings and loads the page.
 */
package com.alrolio.tftc.activity;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;

/**
 * 网页加载类
 */
public class WebViewActivity extends BaseActivity {

    private String url = "https://www.portal.example/index.html";
    private WebView webView;
    private WebSettings webSettings;

    /**
     * Must run before loadPage, which uses both webView and url.
     */
    private void initViews() {
        webView = (WebView) findViewById(R.id.webview);
        // 未传入url时保留默认地址
        if(getIntent() != null && getIntent().getStringExtra("url") != null) {
            url = getIntent().getStringExtra("url");
        }
    }

    private void loadPage() {
        setTitle(getIntent().getStringExtra("title"));

        webSettings = webView.getSettings();

        // setMixedContentMode exists only from API 21; on older versions the platform default
        // applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Removes these named JavaScript bridges before the page loads, so page scripts cannot
        // call them.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        webView.loadUrl(url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
        loadPage();
    }
}
