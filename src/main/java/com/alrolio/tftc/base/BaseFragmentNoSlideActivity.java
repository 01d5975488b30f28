/*
 * Fragment base activity without swipe-back, built on the same custom action bar with extra
 * controls. These include right text, an asset button, an alarm clock, a star icon, a web back
 * button, a title logo and a blank mode. onCreate tints the status bar and redirects to the splash
 * screen while BaseApplication.initState is -1. Otherwise it builds the bar with option and back
 * buttons hidden. Every setter reaches into actionBarView, so each one needs onCreate to have run
 * first. Lifecycle callbacks keep static resumed and foreground flags and report to the analytics
 * agent.
 */
package com.alrolio.tftc.base;

import android.app.ActionBar;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.activity.SplashActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class BaseFragmentNoSlideActivity extends FragmentActivity {
  private View actionBarView;
  /**
   * Reassigned by setOptionImage and setStarIcon, so this field refers to whichever icon was set
   * most recently.
   */
  public ImageView rightImage;
  private TextView rightContentText;
  private TextView assetButton;
  /**
   * rightTextBar and otcAssetBar are assigned only in hideRightText and hideAssetBar;
   * alarmClockBar is assigned in initActionBar.
   */
  public LinearLayout rightTextBar;
  public LinearLayout otcAssetBar;
  public LinearLayout alarmClockBar;
  private com.readystatesoftware.systembartint.SystemBarTintManager tintManager;

  private SweetAlertDialog sweetAlertDialog = null;
  private net.steamcrafted.loadtoast.LoadToast loadToast = null;

  private RequestQueue requestQueue;

  static boolean isAppInForeground = true;
  public static boolean isActivityResumed = false;
  public static boolean isPageActive = true;

  private void initActionBar() {
    ActionBar actionBar = getActionBar();
    ActionBar.LayoutParams params = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
        LayoutParams.MATCH_PARENT, Gravity.CENTER);
    // Inflates a fresh bar; alarmClockBar is found on it here, before it is attached as the custom
    // view.
    actionBarView = getLayoutInflater().inflate(R.layout.action_bar, null);
    rightImage = (ImageView) actionBarView.findViewById(R.id.title_bar_option_img);
    alarmClockBar = (LinearLayout) actionBarView.findViewById(R.id.alarm_clock);
    actionBar.setCustomView(actionBarView, params);
    actionBar.setDisplayShowHomeEnabled(false);
    actionBar.setDisplayShowTitleEnabled(false);
    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    actionBar.setDisplayShowCustomEnabled(true);

    actionBarView.findViewById(R.id.backbg).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Sends BACK from a worker thread, since Instrumentation's synchronous injection may not
        // run on the main thread. MainActivity.isLockShowing is cleared only when the send did not
        // throw.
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
   * Expects hideRightText to have run first, because that is the only place rightTextBar is
   * assigned.
   */
  public void setRightTextClick(OnClickListener clk) {
    rightTextBar.setVisibility(View.VISIBLE);
    rightContentText = (TextView) actionBarView.findViewById(R.id.tv_right_content);
    rightContentText.setOnClickListener(clk);
  }

  /**
   * Shows the option image; the listener is attached to the whole title_bar_option area.
   */
  public void setOptionImage(OnClickListener clk, int resId) {
    rightImage = (ImageView) actionBarView.findViewById(R.id.title_bar_option_img);
    rightImage.setVisibility(View.VISIBLE);
    rightImage.setImageResource(resId);
    actionBarView.findViewById(R.id.title_bar_option).setOnClickListener(clk);
  }

  public void setTitle(String text) {
    ((TextView) actionBarView.findViewById(R.id.title_bar_title)).setText(text);
  }

  public void setTitleAndClick(String text, OnClickListener listener) {
    ((TextView) actionBarView.findViewById(R.id.title_bar_title)).setText(text);
    ((TextView) actionBarView.findViewById(R.id.title_bar_title)).setOnClickListener(listener);
  }

  public void setTitleImageVisible(boolean visible) {
    if (visible) {
      actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.VISIBLE);
    } else {
      actionBarView.findViewById(R.id.title_bar_title_img).setVisibility(View.GONE);
    }
  }

  /**
   * The listener is attached only when the button is shown; hiding it leaves any earlier listener
   * on the now-gone view.
   */
  public void setWebBackVisible(boolean visble, OnClickListener clk) {
    if (visble) {
      actionBarView.findViewById(R.id.web_backbg).setVisibility(View.VISIBLE);
      actionBarView.findViewById(R.id.web_backbg).setOnClickListener(clk);
    } else {
      actionBarView.findViewById(R.id.web_backbg).setVisibility(View.GONE);
    }
  }

  /**
   * Expects hideAssetBar to have run first, because that is where otcAssetBar is assigned.
   */
  public void setAssetButtonClick(OnClickListener clk) {
    otcAssetBar.setVisibility(View.VISIBLE);
    assetButton = (TextView) actionBarView.findViewById(R.id.otc_asset_button);
    assetButton.setOnClickListener(clk);
  }

  /**
   * Stores the star view in rightImage, so afterwards rightImage no longer points at the option
   * image until setOptionImage runs again.
   */
  public void setStarIcon(OnClickListener clk, int resId) {
    rightImage = (ImageView) actionBarView.findViewById(R.id.star_icon);
    rightImage.setVisibility(View.VISIBLE);
    rightImage.setImageResource(resId);
    actionBarView.findViewById(R.id.star_icon).setOnClickListener(clk);
  }

  /**
   * The back button uses INVISIBLE and keeps its space, while the title logo below uses GONE and
   * gives its space up.
   */
  public void setBackButtonVisible(boolean isVisible) {
    if (isVisible == false) {
      actionBarView.findViewById(R.id.backbg).setVisibility(View.INVISIBLE);
    } else {
      actionBarView.findViewById(R.id.backbg).setVisibility(View.VISIBLE);
    }
  }

  public void setTitleLogoVisible(boolean isVibile) {
    if (isVibile == false) {
      actionBarView.findViewById(R.id.title_bar_title_logo).setVisibility(View.GONE);
    } else {
      actionBarView.findViewById(R.id.title_bar_title_logo).setVisibility(View.VISIBLE);
    }
  }

  public void setContainerBackground(int resId) {
    ((RelativeLayout) actionBarView.findViewById(R.id.base_lay_container))
        .setBackgroundColor(getResources().getColor(resId));
  }

  public void setOptionVisible(boolean isVibile) {
    if (isVibile == false) {
      actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.INVISIBLE);
    } else {
      actionBarView.findViewById(R.id.title_bar_option).setVisibility(View.VISIBLE);
    }
  }

  public void setTitleTextColor(int resId) {
    ((TextView) actionBarView.findViewById(R.id.title_bar_title))
        .setTextColor(getResources().getColor(resId));
  }

  /**
   * Blank mode swaps the container for the white base_lay_white layer; passing false restores the
   * container.
   */
  public void setBlankMode(boolean isBlank) {
    if (isBlank == true) {
      actionBarView.findViewById(R.id.base_lay_white).setVisibility(View.VISIBLE);
      actionBarView.findViewById(R.id.base_lay_container).setVisibility(View.GONE);
    } else {
      actionBarView.findViewById(R.id.base_lay_white).setVisibility(View.GONE);
      actionBarView.findViewById(R.id.base_lay_container).setVisibility(View.VISIBLE);
    }

  }

  /**
   * Has the same effect as setContainerBackground.
   */
  public void setContainerColor(int resId) {
    ((RelativeLayout) actionBarView.findViewById(R.id.base_lay_container))
        .setBackgroundColor(getResources().getColor(resId));
  }

  /**
   * Sets no task flags, unlike the other base classes. The splash screen is pushed onto the
   * current task and this activity finishes.
   */
  protected void navigateToSplash() {
    Intent intent = new Intent(this, SplashActivity.class);
    startActivity(intent);
    finish();
  }

  /**
   * Repeats onCreate's status bar tint, then forces a white container and a black title. Because
   * it reads actionBarView, it must be called after onCreate.
   */
  public void initStatusBar() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
      tintManager = new com.readystatesoftware.systembartint.SystemBarTintManager(this);
      tintManager.setStatusBarTintColor(getResources().getColor(R.color.kline_top_color));
      tintManager.setStatusBarTintEnabled(true);
    }
    ((RelativeLayout) actionBarView.findViewById(R.id.base_lay_container))
        .setBackgroundColor(getResources().getColor(R.color.white));
    ((TextView) actionBarView.findViewById(R.id.title_bar_title))
        .setTextColor(getResources().getColor(R.color.black));
  }

  public void hideRightText() {
    // Besides hiding the right text, this stores the view in rightTextBar, which setRightTextClick
    // relies on.
    rightTextBar = (LinearLayout) actionBarView.findViewById(R.id.ll_right_text);
    rightTextBar.setVisibility(View.GONE);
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
    // The action bar is still built after the redirect, so the bar fields are set for subclass
    // code that runs after super.onCreate.
    if (BaseApplication.initState == -1) {
      navigateToSplash();
      initActionBar();
      return;
    }
    initActionBar();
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
    // Cancels requests tagged with this activity whenever a queue is present.
    if (requestQueue != null) {
      requestQueue.cancelAll(this);
    }
    if (!isAppRunningForeground()) {
      isAppInForeground = false;
    }
  }

  public void hideAssetBar() {
    // Besides hiding the asset bar, this stores the view in otcAssetBar, which setAssetButtonClick
    // relies on.
    otcAssetBar = (LinearLayout) actionBarView.findViewById(R.id.otc_asset_bar);
    otcAssetBar.setVisibility(View.GONE);
  }

  public void hideAlarmClock() {
    alarmClockBar = (LinearLayout) actionBarView.findViewById(R.id.alarm_clock);
    alarmClockBar.setVisibility(View.GONE);
  }

  /**
   * Returns true only when a process named after this package runs at IMPORTANCE_FOREGROUND; a
   * null process list gives false.
   */
  public boolean isAppRunningForeground() {
    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
    String packageName = getApplicationContext().getPackageName();
    List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
    if (appProcesses == null)
      return false;

    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
      if (appProcess.processName.equals(packageName)
          && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        return true;
    }
    return false;
  }
}
