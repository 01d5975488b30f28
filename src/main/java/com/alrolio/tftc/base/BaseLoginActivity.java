/*
 * Base activity for login screens. On API 19 and above it makes the system bars translucent and
 * tints the status bar. If BaseApplication.initState is -1, onCreate redirects to SplashActivity
 * in a cleared task and skips the language step. Otherwise it applies the saved language choice to
 * the app Resources. Either way it installs the action_bar_login layout as a custom action bar
 * whose back area injects a Back key press. The lifecycle callbacks update the static isResumed
 * and appActive flags, and MobclickAgent analytics sessions are paired across onResume and
 * onPause.
 */
package com.alrolio.tftc.base;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.SplashActivity;
import com.alrolio.tftc.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressLint("SimpleDateFormat")
public class BaseLoginActivity extends SwipeBackActivity {
	/**
	 * Replaced with a new Instrumentation on every back-area tap, from that tap's own background
	 * thread.
	 */
	private Instrumentation instrumentation;
	private Date lastStopTime;
	/**
	 * Static, so it reflects the latest resume or pause of any instance of this class or its
	 * subclasses, not only this screen.
	 */
	public static boolean isResumed = false;
	
	private View actionBarView;
	
	private SweetAlertDialog alertDialog = null;
	private net.steamcrafted.loadtoast.LoadToast loadToast = null;
	private LoadingDialog loadingDialog = null;

	private boolean pending;
	/**
	 * Cleared by onStop once no foreground process of this app is found, and set again by the next
	 * onResume.
	 */
	static boolean appActive = true;
	public static boolean keepAlive = true;

	public ImageView titleBarOptionImage;

	private ActionBar actionBar;

	SimpleDateFormat timeFormat;

	private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;
	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Translucent status and navigation flags start at API 19, so on older devices the bars
		// are left alone and tintManager stays null.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			// The tint view sits behind the now translucent status bar, giving it the
			// new_top_black color.
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.new_top_black));

			tintManager.setStatusBarTintEnabled(true);
		}

		// The action bar is still built before returning, so actionBarView is non-null for
		// subclass code that runs after super.onCreate, such as setTitleText.
		if (BaseApplication.initState == -1) {
			goToSplash();
			initActionBar();
			return;
		}

		initLanguage();

		pending = false;
		initActionBar();
	}

	/**
	 * getActionBar() must return a bar, which depends on the theme; a theme without one makes the
	 * setCustomView call throw. Hiding home and title leaves only the custom view visible.
	 */
	private void initActionBar() {

		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		// Inflated without a parent; the MATCH_PARENT params given to setCustomView decide its
		// size in the bar.
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar_login, null);

		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		titleBarOptionImage = (ImageView) findViewById(R.id.title_bar_option_img);

		// The tap fakes a hardware Back press rather than calling finish(), so it goes through
		// onBackPressed and any subclass override.
		actionBarView.findViewById(R.id.backbg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// code to execute when the button is clicked
				Thread thread = new Thread(){
					// sendKeyDownUpSync waits until the event is handled and refuses to run on the
					// main thread, which is why a fresh thread is used.
					public void run(){
						try{
							instrumentation =new Instrumentation();
							instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						} catch (Exception e){
							// A failure is only logged, and the tap then does nothing.
							Log.e("Exception when onBack", e.toString());
						}
					}
				};
				thread.start();
			}
		});
	}

	private void initLanguage() {
		int configChoice = 0;
		// 0 follows the device, 1 forces Simplified Chinese, 2 forces Taiwan Chinese, and any
		// other value gives English. The loaded value is also written to IntValues.LANGUAGE_CHOICE.
		configChoice = IntValues.LANGUAGE_CHOICE = (Integer) PrefsUtil.load(BaseLoginActivity.this, "language_choice", 0);
		Resources resources = getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。

		// With choice 0, only the country code is compared. CN gives Simplified Chinese and TW
		// gives Taiwan Chinese, while a device in HK gets English.
		String country = Locale.getDefault().getCountry();
		Locale choiceLocale = Locale.ENGLISH;
		switch (configChoice) {
		case 0:
			if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
				choiceLocale = Locale.SIMPLIFIED_CHINESE;
			} else if (country.equals(Locale.TAIWAN.getCountry())) {
				choiceLocale = Locale.TAIWAN;
			} else {
				choiceLocale = Locale.ENGLISH;
			}
			break;
		case 1:
			choiceLocale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			choiceLocale = Locale.TAIWAN;
			break;
		default:
			choiceLocale = Locale.ENGLISH;
			break;
		}
		// Updating the shared Resources affects strings and layouts loaded after this point; views
		// that already exist keep their text.
		config.locale = choiceLocale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * Relies on initActionBar having set actionBarView, which every onCreate path does.
	 */
	public void setTitleText(String text) {
		TextView titleBarTitle = (TextView) actionBarView.findViewById(R.id.title_bar_title);
		titleBarTitle.setText(text);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the flag is cleared here; appActive is left to onStop, which can tell leaving the
		// app from moving between its screens.
		isResumed = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		if (!appActive) {
			appActive = true;
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * CLEAR_TASK together with NEW_TASK removes every activity in the current task, so Back from
	 * the splash cannot return here.
	 */
	protected void goToSplash() {
		Intent intent = new Intent(BaseLoginActivity.this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStop also runs when another screen of this app covers this one, so appActive is
		// cleared only if the whole app left the foreground.
		if (!isAppInForeground()) {
			appActive = false;
			lastStopTime = new Date(System.currentTimeMillis());
		}
	}


	/**
	 * Does nothing when no dialog is held or it is already hidden.
	 */
	public void dismissLoading() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Scans the running processes for one named exactly after this package with
	 * IMPORTANCE_FOREGROUND. A null process list counts as background.
	 */
	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = this.getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Exact name match, so a secondary process such as "package:remote" never counts as
			// the app being in front.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
