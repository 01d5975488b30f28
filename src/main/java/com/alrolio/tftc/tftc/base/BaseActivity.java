/*
 * Gives the app's activities a shared startup sequence, a title bar, a loading dialog and an
 * EventBus hook. onCreate either starts the splash screen (when initState is -1) or loads the
 * saved language into the shared Resources configuration. It then inflates the subclass layout
 * from getLayoutId(), binds it with ButterKnife and calls initData. The activity registers on the
 * default EventBus in onStart, and onDestroy unregisters it and releases the binding. The title
 * bar view fields are filled only by setActionBarTitle or setActionBarTitleRes, so the other title
 * helpers depend on one of those running first.
 */
package com.alrolio.tftc.tftc.base;

import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.SplashActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.util.PrefsUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate, so subclasses and anonymous callbacks can pass it where a
     * Context is needed.
     */
    public Context context;
    /**
     * Holds the ButterKnife binding made in onCreate; onDestroy releases it.
     */
    private Unbinder unbinder;
    private LoadingDialog loadingDialog;
    /**
     * These title bar views stay null until setActionBarTitle or setActionBarTitleRes runs, and
     * setRightImage, setTitleImageVisible, setTitleColor and setTitleText throw
     * NullPointerException before that.
     */
    private LinearLayout actionBarLayout;
    private ImageView leftImage;
    private ImageView titleImage;
    private ImageView rightImage;
    private ImageView rightSecondImage;
    private TextView titleText;
    /**
     * Replaced by a new instance on every click of the left image, on that click's background
     * thread.
     */
    private Instrumentation instrumentation;


    /**
     * NEW_TASK with CLEAR_TASK removes every activity in the current task, so the splash screen
     * becomes the root of a fresh task.
     */
    protected void navigateToSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    /**
     * Looks up tv_right on every call rather than using a cached field, so it works without a
     * title setup call, but the current layout must contain tv_right.
     */
    public void setRightText(String rightText, View.OnClickListener listener) {
        TextView textView = (TextView) findViewById(R.id.tv_right);
        textView.setVisibility(View.VISIBLE);
        textView.setText(rightText);
        textView.setOnClickListener(listener);
    }

    /**
     * Uses the rightImage field cached by setActionBarTitle or setActionBarTitleRes.
     */
    public void setRightImage(@DrawableRes int id, View.OnClickListener listener) {
        ImageView imageView = rightImage;
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageResource(id);
        imageView.setOnClickListener(listener);
    }

    public void setTitleImageVisible(boolean visible) {
        this.titleImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads the views from the current content view, so it must run after setContentView, for
     * example from initData. ImmersionBar treats ll_action_bar as the title bar and colours the
     * status bar with main_title_color.
     */
    public void setActionBarTitleRes(@StringRes int title){
        this.actionBarLayout = (LinearLayout)findViewById(R.id.ll_action_bar);
        ImmersionBar.with(this)
                .titleBar(R.id.ll_action_bar)
                .statusBarColor(R.color.main_title_color)
                .init();

        this.leftImage = (ImageView)findViewById(R.id.iv_left);
        this.titleImage = (ImageView)findViewById(R.id.iv_title);
        this.rightImage = (ImageView)findViewById(R.id.iv_right);
        this.rightSecondImage = (ImageView)findViewById(R.id.iv_right2);
        this.titleText = (TextView)findViewById(R.id.tv_title);
        titleText.setText(title);
        // Simulates a back key press on a background thread
        this.leftImage.setOnClickListener((view) ->{
            (new Thread(){
                @Override
                public void run() {
                    try {
                        instrumentation = new Instrumentation();
                        instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                    catch (Exception pE)
                    {
                        // If injecting the key fails, the error is only logged and the click has
                        // no effect.
                        Log.e("Exception when onBack", pE.toString());
                    }
                }
            }).start();

        });
    }

    @Override
    public void setTitleColor(int color) {
        // Treats color as a colour resource id and resolves it through Resources before applying
        // it.
        this.titleText.setTextColor(getResources().getColor(color));
    }

    /**
     * Each call closes any dialog still showing before it creates a new one.
     */
    public void showLoading(String msg) {

        this.dismissLoading();
        this.loadingDialog = new LoadingDialog(this, R.style.Transparent2, msg);
        this.loadingDialog.show();
    }

    /**
     * Same as showLoading(String), but the message is first resolved from a string resource id.
     */
    public void showLoading(int msgID) {
        this.dismissLoading();
        this.loadingDialog = new LoadingDialog(BaseActivity.this, R.style.Transparent2, getResources().getString(msgID));
        this.loadingDialog.show();
    }

    public void dismissLoading() {
        // Does nothing when no dialog exists yet or it is already closed; the reference is kept
        // until the next showLoading replaces it.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Differs from setActionBarTitleRes only in taking the title as a String.
     */
    public void setActionBarTitle(String title){
        this.actionBarLayout = (LinearLayout)findViewById(R.id.ll_action_bar);
        ImmersionBar.with(this)
                .titleBar(R.id.ll_action_bar)
                .statusBarColor(R.color.main_title_color)
                .init();

        this.leftImage = (ImageView)findViewById(R.id.iv_left);
        this.titleImage = (ImageView)findViewById(R.id.iv_title);
        this.rightImage = (ImageView)findViewById(R.id.iv_right);
        this.rightSecondImage = (ImageView)findViewById(R.id.iv_right2);

        this.titleText = (TextView)findViewById(R.id.tv_title);
        this.titleText.setText(title);
        // Simulates a back key press on a background thread
        this.leftImage.setOnClickListener((view) ->{
            (new Thread(){
                @Override
                public void run() {
                    try {
                        instrumentation = new Instrumentation();
                        instrumentation.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                    }
                    catch (Exception pE)
                    {
                        Log.e("Exception when onBack", pE.toString());
                    }
                }
            }).start();

        });
    }

    /**
     * Changes only the text; titleText must already be set by a title setup call.
     */
    public void setTitleText(String title){
        titleText.setText(title);
    }


    /**
     * Layout resource that onCreate inflates with setContentView.
     */
    protected abstract int getLayoutId();

    /**
     * Called once, at the end of onCreate, after the layout is inflated and bound.
     */
    public abstract void initData(@Nullable Bundle savedInstanceState);


    /**
     * Loads "language_choice" (0 when unset) into the global IntValues.LANGUAGE_CHOICE. It then overrides
     * the locale in the shared Resources configuration. Only the country is compared. For example,
     * choice 0 on a device in "TW" gives Locale.TAIWAN, and choice 0 in "FR" gives Locale.US.
     */
    private void applyLanguage() {

        // PrefsUtil.load returns the stored value or 0, and the cast requires that value to be an
        // Integer.
        IntValues.LANGUAGE_CHOICE=(Integer)PrefsUtil.load(this,"language_choice",0);

        Resources resources = getResources();

        Configuration config = resources.getConfiguration();

        DisplayMetrics dm = resources.getDisplayMetrics();
        // The variable named language holds the default locale's country code, for example "CN",
        // not a language code.
        String language = Locale.getDefault().getCountry();


        // 0 follows the system country, 1 simplified Chinese, 2 traditional Chinese, otherwise English
        switch (IntValues.LANGUAGE_CHOICE){
            case 0:

                if (language.equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                    config.locale = Locale.SIMPLIFIED_CHINESE;
                }
                else if (language.equals(Locale.TAIWAN.getCountry())){
                    config.locale= Locale.TAIWAN;
                } else{
                    config.locale=Locale.US;
                }
                break;
            case 1:
                config.locale = Locale.SIMPLIFIED_CHINESE;
                break;
            case 2:
                config.locale= Locale.TAIWAN;
                break;
            default:
                config.locale=Locale.US;
                break;
        }

        // Writes the chosen locale into the application's Resources, so strings loaded afterwards
        // use it.
        resources.updateConfiguration(config, dm);
    }



    /**
     * Order matters: the locale is set before the layout is inflated, so its text is in the chosen
     * language, and the layout is inflated and bound before initData, so subclasses can use bound
     * fields there. When initState is -1 the splash screen is started, but this activity still
     * runs initData and is not finished here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        if (BaseApplication.initState == -1) {
            navigateToSplash();
        }else{
            // applyLanguage is skipped in the splash case, so the layout then uses whatever locale
            // the configuration already has.
            applyLanguage();
        }
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);

        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check keeps onDestroy from throwing when onCreate stopped before binding.
        if (unbinder != null) {
            unbinder.unbind();
        }
        // Unregisters only when registered, matching the conditional register in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, and EventBus throws if an object
        // registers twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage message) {

    }
}
