/*
 * Base activity with swipe-back for the main screens. On API 19 and above it makes the system bars
 * translucent and tints the status bar. When BaseApplication.initState is -1, onCreate starts
 * SplashActivity in a cleared task and finishes this screen. Otherwise it applies the saved
 * language. Either way it installs the action_bar layout as a custom action bar whose back area
 * injects a Back key press. onResume, onPause and onStop keep the static isResumed and appActive
 * flags and MobclickAgent sessions in step.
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
public class NewBaseActivity extends SwipeBackActivity {
	/**
	 * Replaced on each back-area tap from that tap's background thread.
	 */
	private Instrumentation instrumentation;
	private Date lastStopTime;
	/**
	 * Static, so it reflects the most recent resume or pause of any instance of this class or its
	 * subclasses.
	 */
	public static boolean isResumed = false;
	
	private View actionBarView;
	
	private SweetAlertDialog alertDialog = null;
	private net.steamcrafted.loadtoast.LoadToast loadToast = null;
	private LoadingDialog loadingDialog = null;

	private boolean pending;
	/**
	 * Cleared by onStop only when the app's process is no longer in the foreground, and restored
	 * by onResume.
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

		// The translucent flags begin at API 19; older devices keep plain bars and no tint
		// manager.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.kline_top_color));

			tintManager.setStatusBarTintEnabled(true);
		}

		// goToSplash here does not finish this activity, so finish() follows it. The action bar is
		// still built so subclass code after super.onCreate finds it in place.
		if (BaseApplication.initState == -1) {
			goToSplash();
			finish();
			initActionBar();
			return;
		}

		initLanguage();

		pending = false;
		initActionBar();
	}

	/**
	 * Needs a theme that provides the platform action bar; getActionBar() returning null would
	 * make the setup calls throw.
	 */
	private void initActionBar() {

		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		actionBar = getActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		// Inflated without a parent; the MATCH_PARENT params given to setCustomView size it.
		actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);

		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		titleBarOptionImage = (ImageView) findViewById(R.id.title_bar_option_img);

		// The tap sends a real Back key event, so it runs through onBackPressed and any subclass
		// override.
		actionBarView.findViewById(R.id.backbg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// code to execute when the button is clicked
				Thread thread = new Thread(){
					// sendKeyDownUpSync waits for the event to be handled and cannot be called on
					// the main thread, so it runs here.
					public void run(){
						try{
							instrumentation =new Instrumentation();
							instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
						} catch (Exception e){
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
		// 0 follows the device country, 1 is Simplified Chinese, 2 is Taiwan Chinese, and other
		// values give US English. The value is also stored in IntValues.LANGUAGE_CHOICE.
		configChoice = IntValues.LANGUAGE_CHOICE = (Integer) PrefsUtil.load(NewBaseActivity.this, "language_choice", 0);
		Resources resources = getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。

		// For choice 0, only the country is checked. A CN device gets Simplified Chinese, and a JP
		// device matches neither CN nor TW and gets Locale.US.
		String country = Locale.getDefault().getCountry();
		Locale choiceLocale = Locale.US;
		switch (configChoice) {
		case 0:
			if (country.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
				choiceLocale = Locale.SIMPLIFIED_CHINESE;
			} else if (country.equals(Locale.TAIWAN.getCountry())) {
				choiceLocale = Locale.TAIWAN;
			} else {
				choiceLocale = Locale.US;
			}
			break;
		case 1:
			choiceLocale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 2:
			choiceLocale = Locale.TAIWAN;
			break;
		default:
			choiceLocale = Locale.US;
			break;
		}
		// Affects resources loaded after this call; existing views keep their text.
		config.locale = choiceLocale;
		resources.updateConfiguration(config, dm);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	 * Only starts the splash in a fresh task; a caller that wants this screen closed must call
	 * finish(), as onCreate does.
	 */
	protected void goToSplash() {
		Intent intent = new Intent(NewBaseActivity.this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Screens of this same app replacing this one keep the app in the foreground, so appActive
		// stays true then.
		if (!isAppInForeground()) {
			appActive = false;
			lastStopTime = new Date(System.currentTimeMillis());
		}
	}


	/**
	 * Scans the running processes for this package's exact name at IMPORTANCE_FOREGROUND. A null
	 * list is treated as background.
	 */
	public boolean isAppInForeground() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = this.getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}

		// A process with a suffixed name such as "package:remote" never matches.
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
