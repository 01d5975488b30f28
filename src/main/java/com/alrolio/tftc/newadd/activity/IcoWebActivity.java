/*
 * Hosts a ProgressWebView in public static fields and removes three named JavaScript interfaces
 * from it right after inflation. onDestroy clears the static references only when this instance is
 * the one that last set them.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.os.Bundle;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.view.ProgressWebView;

public class IcoWebActivity extends BaseActivity {

    private static Context appContext;
    public static ProgressWebView webView;

    private void removeJavascriptInterfaces() {
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_news_web);
        appContext = this;
        webView = (ProgressWebView) findViewById(R.id.news_web);
        removeJavascriptInterfaces();
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have replaced the statics; this check keeps its references
        // intact.
        if (appContext == this) {
            appContext = null;
            webView = null;
        }
        super.onDestroy();
    }
}
