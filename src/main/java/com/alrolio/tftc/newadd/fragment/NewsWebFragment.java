/*
 * Hosts a news page in a ProgressWebView inside MainActivity and keeps the activity's back key,
 * title and back button in step with it. The web view and context sit in static fields so the
 * static handleBackKey can reach them without an instance. NewsWebViewClient switches MainActivity
 * between the index and detail titles after each page load, and hands links with other schemes to
 * other apps. onDestroy clears the static references that still belong to this fragment.
 */
package com.alrolio.tftc.newadd.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.view.ProgressWebView;

public class NewsWebFragment extends Fragment{
    private View rootView = null;
    public static ProgressWebView webView;
    private WebSettings webSettings;
    private static Context context;
    private static long lastBackPressTime;
    private MainActivity mainActivity;

    /**
     * Returns true in every case. With BACK and web history it goes back one page. Otherwise a
     * first press shows the exit message and records the time, and a second press within 2000 ms
     * ends the process.
     */
    public static boolean handleBackKey(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            MainActivity.isLockShowing = false;
            return true;
        }
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {

            String text = (String)context.getResources().getText(R.string.exitapp);
            ToastUtil.showWithDuration(context,
                    text, 0);
            lastBackPressTime = System.currentTimeMillis();
            return true;
        }
        System.exit(0);
        return true;
    }

    private void setupOptionalViews() {

    }

    private void initWebView() {
        webView = (ProgressWebView) rootView.findViewById(R.id.news_web);

        webSettings = webView.getSettings();
        // setMixedContentMode exists only from API 21, hence the version check; http content on
        // https pages is then blocked.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //一些公共属性
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.getSettings().setSavePassword(false);//清除密码记忆
        webView.getSettings().setDomStorageEnabled(true);//启用h5-localstorage.


        //防止JS注入
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");

        webView.setWebViewClient(new NewsWebViewClient());
        // onPageFinished compares against this same address to tell the index page from a detail
        // page.
        webView.loadUrl("https://www.exchange.example/service/appnews.html");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news_web, null);
        context = getActivity();
        // The fragment must sit in MainActivity, otherwise this cast throws.
        mainActivity = (MainActivity) getActivity();
        initWebView();
        setupOptionalViews();
        return rootView;
    }

    class NewsWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url){
            if(mainActivity.getCurrentPage() == 3){
                // Any page other than the index counts as a detail page: the lock flag is set and
                // the back button steps the web view back.
                if(!url.equals("https://www.exchange.example/service/appnews.html")) {
                    MainActivity.isLockShowing = true;
                    mainActivity.setWebBackVisible(true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            webView.goBack();
                        }
                    });
                    mainActivity.setTitle(context.getResources().getString(R.string.news_detail_title));
                }else{
                    mainActivity.setWebBackVisible(false, null);
                    mainActivity.setTitle(context.getResources().getString(R.string.title_news));
                }
            }
            super.onPageFinished(view, url);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // http and https load inside the web view. Any other scheme, such as tel:, is sent to
            // another app, and if none can handle it the link is dropped.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return false;//false 不拦截url
            }
            try {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
            }
            return true;
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the static web view only if it is the one in this fragment's layout, so a newer
        // instance that replaced it keeps its own.
        if (rootView != null && webView != null && webView == rootView.findViewById(R.id.news_web)) {
            webView.destroy();
            webView = null;
        }
        // Swaps the static context for the application context so it no longer holds this
        // activity, but only while it still points to it.
        if (context != null && context == getActivity()) {
            context = context.getApplicationContext();
        }
        super.onDestroy();
    }
}
