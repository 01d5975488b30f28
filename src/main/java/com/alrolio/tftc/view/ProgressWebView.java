package com.alrolio.tftc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * A web view with a thin bar along its top that shows how far the page has loaded and hides
 * when it is done.
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		addView(progressBar, new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
