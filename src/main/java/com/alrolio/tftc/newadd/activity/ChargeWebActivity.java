/*
 * Shows the CNY deposit web page in a ProgressWebView, logged in through a token query parameter,
 * and lets links navigate inside it. The title-bar back button and the hardware back key both step
 * back through the page history before closing the screen. The record button opens
 * ChargeRecordActivity. A static context and WebView are held while the screen is alive and
 * cleared in onDestroy.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.view.ProgressWebView;

public class ChargeWebActivity extends Activity implements View.OnClickListener {
    /**
     * Static and shared across instances; onClick uses this context to start the record screen.
     */
    private static Context context;
    public static ProgressWebView webView;
    private WebSettings webSettings;
    private RelativeLayout backLayout;
    private RelativeLayout recordLayout;
    private TextView titleView;
    private String url = ServerConfig.webUrl + "/deposit/cny.html";
    private String tokenKey = "token";
    private String token = "";

    private void initViews() {
        this.webView = (ProgressWebView) this.findViewById(R.id.news_web);
        this.backLayout = (RelativeLayout) this.findViewById(R.id.back_lay);
        this.recordLayout = (RelativeLayout) this.findViewById(R.id.record_lay);
        this.titleView = (TextView) this.findViewById(R.id.title);

        // Both title-bar buttons are handled in onClick, so it needs initViews to have run first.
        this.backLayout.setOnClickListener(this);
        this.recordLayout.setOnClickListener(this);
        // Read once at creation and appended to the page URL in initWebView, which must run after
        // initViews.
        this.token  = UserSession.getInstance().getToken();
        titleView.setText("人民币充值");
    }

    private void initWebView() {
        webSettings = this.webView.getSettings();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setJavaScriptEnabled(true); //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webView.getSettings().setSavePassword(false);  //设置保存用户密码的功能是否生效
        webView.getSettings().setDomStorageEnabled(true);   //开启DOM

        // 移除系统默认注入的 JavaScript 接口
        this.webView.removeJavascriptInterface("searchBoxJavaBridge_");
        this.webView.removeJavascriptInterface("accessibilityTraversal");
        this.webView.removeJavascriptInterface("accessibility");

        this.webView.setWebViewClient(new ChargeWebActivity.ChargeWebViewClient());
        // Gives ServerConfig.webUrl + "/deposit/cny.html?token=<token>".
        webView.loadUrl(url + "?token=" + token);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_web);

        context = this;
        this.initViews();
        this.initWebView();
    }

    @Override
    protected void onDestroy() {
        // Only the instance still stored in the static field clears it, so destroying an older
        // instance leaves a newer one working.
        if (context == this) {
            context = null;
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_lay:
                // Steps back one page inside the WebView when there is history; closes the screen
                // only from the first page.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                break;

            case R.id.record_lay:
                Intent recordIntent = new Intent();
                // Opens the record page as a separate screen; this screen stays on the back stack
                // underneath it.
                recordIntent.setClass(context, ChargeRecordActivity.class);
                startActivity(recordIntent);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key with web history is consumed here; every other case, including back on
        // the first page, goes to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView.canGoBack()) {
            if (this.webView.canGoBack()) {
                this.webView.goBack();
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps every navigation inside this WebView by loading the URL itself and reporting it as
     * handled.
     */
    class ChargeWebViewClient extends WebViewClient {
        public ChargeWebViewClient() {
            super();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }


    }
}
