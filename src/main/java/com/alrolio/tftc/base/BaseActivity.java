/*
 * Base activity that replaces the platform action bar with an inflated custom bar holding a title,
 * a back button and an option icon, and gives subclasses loading and alert dialogs. onCreate tints
 * the status bar and then takes one of two paths. While BaseApplication.initState is -1 it hands
 * over to the splash screen; otherwise it applies the saved language and builds the bar. Every
 * setter below works through actionBarView, so each needs onCreate to have run first. The
 * lifecycle callbacks keep static resumed and foreground flags and report pauses and resumes to
 * the analytics agent.
 */
package com.alrolio.tftc.base;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alrolio.tftc.R;
import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.activity.SplashActivity;
import com.alrolio.tftc.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BaseActivity extends SwipeBackActivity {
	public ActionBar actionBar;
	private View actionBarView;

	public ImageView titleBarOptionImage;

	public ImageView starIcon;
	private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
	private SweetAlertDialog sweetAlertDialog = null;
	private net.steamcrafted.loadtoast.LoadToast loadToast = null;
	private LoadingDialog loadingDialog = null;

	private boolean isInitialized;

	static boolean isAppInForeground = true;
	public static boolean isPageReady = true;
	public static boolean isActivityResumed = false;
	SimpleDateFormat dateFormat;
	private ImageView actionBarLogo;
	public Context activityContext;
	private Intent pendingIntent = null;
	private Instrumentation instrumentation;

	/**
	 * Inflates R.layout.action_bar as a full-size, centered custom view.
	 * setDisplayOptions(DISPLAY_SHOW_CUSTOM) replaces every display flag set just before it, so
	 * after this call only the custom view stays enabled.
	 */
	private void initActionBar() {
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		titleBarOptionImage = (ImageView) findViewById(R.id.title_bar_option_img);
		// Both icons start hidden; setOptionButton is what makes the option icon visible again.
		titleBarOptionImage.setVisibility(View.GONE);
		starIcon = (ImageView) findViewById(R.id.star_icon);
		starIcon.setVisibility(View.GONE);
		actionBarView.findViewById(R.id.backbg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends a real BACK key press from a worker thread, because Instrumentation's
				// synchronous key injection may not be called on the main thread. The event then
				// reaches onBackPressed just as a hardware press would.
				new Thread() {
					@Override
					public void run() {
						try {
							instrumentation = new Instrumentation();
							instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						} catch (Exception e) {
							Log.e("Exception when onBack", e.toString());
						}
					}
				}.start();
			}
		});
	}

	/**
	 * Reads language_choice from preferences into the shared IntValues.LANGUAGE_CHOICE and
	 * rewrites the resource configuration, so resources loaded afterwards follow that locale.
	 * Choice 1 gives simplified Chinese and 2 gives Taiwan. Choice 0 picks a locale from the
	 * device, and any other value gives US English.
	 */
	private void updateLocale() {
		IntValues.LANGUAGE_CHOICE = (int) PrefsUtil.load(this, "language_choice", 0);
		Resources res = getResources();
		Configuration conf = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();
		String countryCode = Locale.getDefault().getCountry();
		Locale selectedLocale = Locale.US;
		switch (IntValues.LANGUAGE_CHOICE) {
			case 1:
				selectedLocale = Locale.SIMPLIFIED_CHINESE;
				break;
			case 2:
				selectedLocale = Locale.TAIWAN;
				break;
			default:
				selectedLocale = Locale.US;
				break;
			// auto
			case 0:
				if (countryCode.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
					selectedLocale = Locale.SIMPLIFIED_CHINESE;
				} else if (countryCode.equals(Locale.TAIWAN.getCountry())) {
					selectedLocale = Locale.TAIWAN;
				} else {
					selectedLocale = Locale.US;
				}
				break;
		}
		conf.locale = selectedLocale;
		// The shared Resources object is updated in place; text already set on inflated views is
		// not reloaded.
		res.updateConfiguration(conf, dm);
	}

	/**
	 * Shows the option icon with the given drawable. The listener goes on the surrounding
	 * title_bar_option area, not on the image, so the whole area responds to taps.
	 */
	public void setOptionButton(OnClickListener clk, Drawable icon) {
		titleBarOptionImage = (ImageView) actionBarView.findViewById(R.id.title_bar_option_img);
		titleBarOptionImage.setVisibility(View.VISIBLE);
		titleBarOptionImage.setImageDrawable(icon);
		actionBarView.findViewById(R.id.title_bar_option).setOnClickListener(clk);
	}

	public void setTitle(String text) {
		((TextView) actionBarView.findViewById(R.id.title_bar_title)).setText(text);
	}

	public void setTitleAndClick(String text, OnClickListener listener) {
		((TextView) actionBarView.findViewById(R.id.title_bar_title)).setText(text);
		((TextView) actionBarView.findViewById(R.id.title_bar_title)).setOnClickListener(listener);
	}

	/**
	 * INVISIBLE rather than GONE, so the back button keeps the space it takes in the layout.
	 */
	public void setBackButtonVisible(boolean visible) {
		if (visible == false) {
			actionBarView.findViewById(R.id.backbg).setVisibility(View.INVISIBLE);
		}
		else {
			actionBarView.findViewById(R.id.backbg).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dismisses any dialog still showing before creating a new one, so repeated calls leave only
	 * the latest dialog on screen.
	 */
	public void showLoading(String label) {
		dismissLoading();
		loadingDialog = new LoadingDialog(BaseActivity.this, R.style.Transparent2, label);
		loadingDialog.show();
	}

	/**
	 * The option area and the ll_right_text area always take opposite states: hiding the option
	 * shows the right text, and showing the option hides it.
	 */
	public void setOptionVisible(boolean visible) {
		if (visible == false) {
			actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.INVISIBLE);
			actionBarView.findViewById(R.id.ll_right_text).setVisibility(View.VISIBLE);
		}
		else {
			actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.VISIBLE);
			actionBarView.findViewById(R.id.ll_right_text).setVisibility(View.INVISIBLE);
		}
	}

	public void setContainerBackground(int resId) {
		((RelativeLayout) actionBarView.findViewById(R.id.base_lay_container)).setBackgroundColor(getResources().getColor(resId));
	}

	@Override
	public void onBackPressed() {

		finish();
		super.onBackPressed();
	}

	/**
	 * The dialog cannot be cancelled with the back key, so only dismissSweetAlert closes it. Each
	 * call replaces the field, so dismissSweetAlert reaches only the most recent dialog.
	 */
	public void showSweetAlert(String label) {
		sweetAlertDialog = new SweetAlertDialog(BaseActivity.this, 5);
		sweetAlertDialog.getProgressHelper().setBarColor(this.getResources().getColor(R.color.Main));
		sweetAlertDialog.setTitleText(label);
		sweetAlertDialog.setCancelable(false);
		sweetAlertDialog.show();
	}

	public void setTitleTextColor(int resId) {
		((TextView) actionBarView.findViewById(R.id.title_bar_title)).setTextColor(getResources().getColor(resId));
	}

	/**
	 * show or hide the image in the title bar
	 *
	 * @param style 1 to show the image, 0 or -1 to hide it
	 */
	public void setTitleImageState(int style) {
		// Any value other than 1, 0 or -1 leaves the image's visibility unchanged.
		if (style == 0) {
			actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.GONE);
		}
		if (style == 1) {
			actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.VISIBLE);
		}
		if (style == -1) {
			actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.GONE);
		}
	}

	public void setLogoResource(int iconResourceId) {
		actionBarLogo = (ImageView) findViewById(R.id.iv_actionbar_logo);
		actionBarLogo.setImageResource(iconResourceId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;

		// The translucent-bar flags exist from KitKat (API 19); the tint manager then paints the
		// kline_top_color behind the translucent status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.kline_top_color));
			tintManager.setStatusBarTintEnabled(true);
		}
		// Hands over to the splash screen and finishes, but still builds the action bar. This
		// keeps actionBarView set for subclass code that runs after super.onCreate returns.
		if (BaseApplication.initState == -1) {
			navigateToSplash();
			finish();
			initActionBar();
			return;
		}
		updateLocale();
		isInitialized = false;
		initActionBar();

	}

	protected void navigateToSplash() {
		Intent intent = new Intent(this, SplashActivity.class);
		// The two flags are distinct bits, so adding them equals OR-ing them. The splash screen
		// opens in a fresh task and every activity in the old task is cleared.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void dismissSweetAlert() {
		if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
			sweetAlertDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// These flags are static, so all BaseActivity instances share them; they are separate from
		// the same-named fields in the other base classes.
		isActivityResumed = false;

		//pause the app for statistic
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityResumed = true;

		if (!isAppInForeground) {
			isAppInForeground = true;
		}

		//resume the app for statistic
		MobclickAgent.onResume(this);
	}

	private Date stopTime;

	@Override
	protected void onStop() {
		super.onStop();

		// onStop also fires when moving between the app's own activities. The foreground flag is
		// therefore cleared, and stopTime recorded, only when no process of this package is still
		// foreground.
		if (!isAppRunningForeground()) {
			isAppInForeground = false;
			stopTime = new Date(System.currentTimeMillis());
		}
	}

	/**
	 * Scans the running processes for one named after this package with IMPORTANCE_FOREGROUND. A
	 * null process list yields false.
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
