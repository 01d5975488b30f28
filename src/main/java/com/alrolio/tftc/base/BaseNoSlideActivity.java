/*
 * Base activity on the AppCompat support action bar, without swipe-back. onCreate tints the status
 * bar on API 19 and above. It then either redirects to SplashActivity when
 * BaseApplication.initState is -1, or applies the saved language. In both cases it inflates the
 * action_bar layout as the custom action bar. Subclasses then adjust the title, back area, option
 * button and title image, all through actionBarView. They show and hide one LoadingDialog through
 * showLoading and dismissLoading. onResume, onPause and onStop drive the static isResumed and
 * appActive flags and MobclickAgent sessions.
 */
package com.alrolio.tftc.base;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
public class BaseNoSlideActivity extends AppCompatActivity {

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

	/**
	 * A new Instrumentation is stored here on each back-area tap, from that tap's background
	 * thread.
	 */
	private Instrumentation instrumentation;
	private Date lastStopTime;
	/**
	 * Static, so it tracks the latest resume or pause of any instance of this class or its
	 * subclasses.
	 */
	public static boolean isResumed = false;

	/**
	 * Points to this activity from the start of onCreate, and is null before it.
	 */
	public Context context;
	private View actionBarView;

	private SweetAlertDialog alertDialog = null;
	private net.steamcrafted.loadtoast.LoadToast loadToast = null;
	/**
	 * Holds only the dialog from the latest showLoading call; earlier ones are replaced after
	 * being dismissed.
	 */
	private LoadingDialog loadingDialog = null;

	private boolean pending;
	static boolean appActive = true;
	public static boolean keepAlive = true;

	public ImageView titleBarOptionImage;

	private ActionBar actionBar;

	SimpleDateFormat timeFormat;
	private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=this;
		// Translucent bar flags exist from API 19. Below that, the bars keep their default look
		// and tintManager stays null.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.kline_top_color));
			tintManager.setStatusBarTintEnabled(true);
		}

		// The action bar is still built before returning, so subclass code after super.onCreate
		// can use the title and visibility setters without actionBarView being null.
		if (BaseApplication.initState == -1) {
			goToSplash();
			initActionBar();
			return;
		}

		initLanguage();

		pending = false;
		initActionBar();
	}

	private void initActionBar() {

		timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

		// The theme must provide a support action bar; if it does not, getSupportActionBar()
		// returns null and the calls below throw.
		actionBar = getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);

		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		titleBarOptionImage = (ImageView) findViewById(R.id.title_bar_option_img);

		// The tap injects a real Back key event, so it follows onBackPressed and any override
		// instead of closing the screen directly.
		actionBarView.findViewById(R.id.backbg).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// code to execute when the button is clicked
				Thread thread = new Thread(){
					// sendKeyDownUpSync blocks until the event is handled and cannot run on the
					// main thread, hence the separate thread.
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
		// 0 follows the device country, 1 is Simplified Chinese, 2 is Taiwan Chinese, and anything
		// else is US English. The value is also copied into IntValues.LANGUAGE_CHOICE.
		configChoice = IntValues.LANGUAGE_CHOICE = (Integer) PrefsUtil.load(BaseNoSlideActivity.this, "language_choice", 0);
		Resources resources = getResources(); // 获得res资源对象
		Configuration config = resources.getConfiguration(); // 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。

		// Only the country code decides choice 0. A device in TW gets Locale.TAIWAN, while one in
		// GB matches neither CN nor TW and gets Locale.US.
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
		// Strings and layouts loaded after this use the chosen locale; existing views are not
		// refreshed.
		config.locale = choiceLocale;
		resources.updateConfiguration(config, dm);
	}

	/**
	 * show loading with text prompt
	 */
	public void showLoading(String text){
		// Each call builds a new dialog and replaces the reference, so any dialog still showing is
		// closed first.
		dismissLoading();
		// The text becomes the tip under the spinner when it is not empty; an empty string keeps
		// the layout's own tip.
		loadingDialog = new LoadingDialog(this, R.style.Transparent2, text);
		loadingDialog.show();
	}

	/**
	 * The listener replaces any earlier one on the title; passing null removes click handling from
	 * it.
	 */
	public void setTitleText(String text,OnClickListener listener) {
		TextView titleBarTitle = (TextView) actionBarView.findViewById(R.id.title_bar_title);
		titleBarTitle.setText(text);
		titleBarTitle.setOnClickListener(listener);
	}

	/**
	 * INVISIBLE rather than GONE, so the back area keeps its space and the title does not shift.
	 */
	public void setBackVisible(boolean b){
		if(b==false)
			actionBarView.findViewById(R.id.backbg).setVisibility(View.INVISIBLE);
		else
			actionBarView.findViewById(R.id.backbg).setVisibility(View.VISIBLE);
	}
	/**
	 * Hidden with INVISIBLE, like the back area, so the surrounding layout keeps its positions.
	 */
	public void setOptionVisible(boolean b){
		if(b==false)
			actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.INVISIBLE);
		else
			actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.VISIBLE);

	}
	/**
	 * Mode 1 shows the title image, 0 and -1 remove it with GONE, and any other value leaves its
	 * visibility unchanged.
	 */
	public void setTitleImageMode(int mode){
		if(mode==0){
			actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.GONE);
		}
		if(mode==1){
			actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.VISIBLE);
		}
		if(mode==-1){
			actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.GONE);
		}
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Static flag, so any instance pausing clears it for all of them.
		isResumed = false;
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
		// Re-arms appActive after onStop found the app in the background.
		if (!appActive) {
			appActive = true;
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Also runs when switching between this app's own screens, so the foreground check keeps
		// appActive true in that case.
		if (!isAppInForeground()) {
			appActive = false;
			lastStopTime = new Date(System.currentTimeMillis());
		}
	}

	/**
	 * CLEAR_TASK with NEW_TASK drops every activity in the task, and finish() closes this one as
	 * well.
	 */
	protected void goToSplash() {
		Intent intent = new Intent(BaseNoSlideActivity.this, SplashActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}


	/**
	 * Builds a fresh tint manager with the same color as onCreate. It also paints the action bar's
	 * base_lay_container to match, so it must be called after onCreate has inflated actionBarView.
	 */
	public void applyStatusBarTint() {
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.kline_top_color));

			tintManager.setStatusBarTintEnabled(true);
		}
		// The cast assumes base_lay_container in action_bar is a RelativeLayout.
		RelativeLayout relMain = (RelativeLayout)actionBarView.findViewById(R.id.base_lay_container);
		relMain.setBackgroundColor(getResources().getColor(R.color.kline_top_color));
	}




	/**
	 * Does nothing before the first showLoading or when the dialog is already hidden; the
	 * reference is kept.
	 */
	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Looks for a running process named exactly after this package whose importance is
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
			// Processes with a suffixed name, such as "package:remote", never match.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
