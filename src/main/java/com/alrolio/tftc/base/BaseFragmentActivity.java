/*
 * Fragment-capable swipe-back base activity with the same custom action bar and lifecycle flags as
 * BaseActivity, but without locale handling or dialogs. onCreate tints the status bar and, while
 * BaseApplication.initState is -1, hands over to the splash screen. Otherwise it builds the bar
 * with the option and back buttons hidden. Subclasses that call initRequestQueue(true) get a
 * per-activity Volley queue. Requests tagged with this activity are cancelled in onStop, and the
 * queue is stopped in onDestroy.
 */
package com.alrolio.tftc.base;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragmentActivity extends SwipeBackFragmentActivity {
	private View actionBarView;
	public ImageView titleBarOptionImage;
	private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
	private SweetAlertDialog sweetAlertDialog = null;
	private net.steamcrafted.loadtoast.LoadToast loadToast = null;
	private boolean hasInitialized;

	private RequestQueue volleyQueue;

	static boolean isAppInForeground = true;
	public static boolean isActivityResumed = false;
	public static boolean isPageReady = true;

	/**
	 * Unlike BaseActivity, home and title display are switched off, and titleBarOptionImage is
	 * read from the inflated view before the view is attached.
	 */
	private void initActionBar() {
		ActionBar actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
		titleBarOptionImage = (ImageView) actionBarView.findViewById(R.id.title_bar_option_img);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBarView.findViewById(R.id.backbg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The key is injected off the main thread, where Instrumentation's synchronous
				// methods are not allowed. MainActivity.isLockShowing is cleared only after the
				// BACK event was sent without throwing.
				new Thread() {
					@Override
					public void run() {
						try {
							Instrumentation instrumentation = new Instrumentation();
							instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
							MainActivity.isLockShowing = false;
						} catch (Exception e) {
							Log.e("Exception when onBack", e.toString());
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Only title_bar_option is toggled here; the right-text area is left as it is.
	 */
	public void setOptionVisible(boolean showOption) {
		if (showOption == false) {
			actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.INVISIBLE);
		}
		else {
			actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.VISIBLE);
		}
	}

	public void setTitle(String text) {
		((TextView) actionBarView.findViewById(R.id.title_bar_title)).setText(text);
	}

	public void setBackButtonVisible(boolean isVibile) {
		if (isVibile == false) {
			actionBarView.findViewById(R.id.backbg).setVisibility(View.INVISIBLE);
		}
		else {
			actionBarView.findViewById(R.id.backbg).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Passing false does nothing. Passing true creates a new queue that onStop and onDestroy then
	 * act on.
	 */
	public void initRequestQueue(boolean param) {
		if (param) {
			volleyQueue = Volley.newRequestQueue(this);
			hasInitialized = true;
		}
	}

	/**
	 * Unlike BaseActivity's version, this one also finishes itself after starting the splash
	 * screen.
	 */
	protected void navigateToSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.kline_top_color));
			tintManager.setStatusBarTintEnabled(true);
		}
		if (BaseApplication.initState == -1) {
			navigateToSplash();
			// The action bar is still built after the redirect, so actionBarView is set for
			// subclass code that runs after super.onCreate returns.
			initActionBar();
			return;
		}
		initActionBar();
		// Option and back buttons start hidden; subclasses turn them on with the setters above.
		setOptionVisible(false);
		setBackButtonVisible(false);

	}

	@Override
	protected void onPause() {
		super.onPause();
		isActivityResumed = false;

		//pause the app for statistic
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These static flags are shared by all instances of this class and are separate from
		// BaseActivity's flags of the same name.
		isActivityResumed = true;
		if (!isAppInForeground) {
			isAppInForeground = true;
		}
		//resume the app for statistic
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (volleyQueue != null) {
			// cancelAll(this) drops only requests tagged with this activity object; untagged
			// requests keep running.
			volleyQueue.cancelAll(this);
		}
		if (!isAppRunningForeground()) {
			isAppInForeground = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (volleyQueue != null) {
			volleyQueue.stop();
		}
	}

	/**
	 * Same foreground check as BaseActivity: it looks for a process named after the package at
	 * IMPORTANCE_FOREGROUND and returns false when the list is null.
	 */
	public boolean isAppRunningForeground() {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				return true;
		}
		return false;
	}
}
