/*
 * Shows the notice web page whose address comes from the launching intent's "url" extra, in a
 * WebView on a white screen with a back arrow logo.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;

public class Web_Activity extends BaseActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        setContainerBackground(R.color.white);
        setTitleColor(R.color.black);
        setLogoResource(R.mipmap.icon_arrow_left);
        setTitle(getResources().getString(R.string.text_notice));
        // The extra is read as given, with no check, and logged before it is loaded.
        String url=getIntent().getStringExtra("url");
        Log.e("Web_Activity", "onCreate: "+url );
        webView= (WebView) findViewById(R.id.web_view);
        webView.loadUrl(url);
    }
}
