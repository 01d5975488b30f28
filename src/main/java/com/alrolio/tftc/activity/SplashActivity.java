/*
 * Shows the splash layout and opens the main screen about one second after the activity becomes
 * visible. The delayed launch is posted on a main-thread handler, removed in onPause and posted
 * again in onResume. Leaving the screen therefore stops the jump, and returning restarts the full
 * second.
 */
package com.alrolio.tftc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页，1秒后进入主页面
 **/
public class SplashActivity extends AppCompatActivity {

    private Intent intent = null;
    private Context context;
    private Handler handler;
    private Runnable launchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init();

        BaseApplication.initState = 1;
        context = this;
        //1秒跳转到MainActivity页面
        handler = new Handler();
        // Starts the main screen and finishes the splash so that Back skips it.
        launchTask = new Runnable() {
            @Override
            public void run() {
                //这里面的是执行的内容
                intent = new Intent(context, TftcMainActivity.class);
                startActivity(intent);

                //结束splash activity
                finish();
            }
            // 延迟1秒即1000毫秒
        };
        handler.postDelayed(launchTask, 1000);
    }

    /**
     * SplashActivity_ViewBinding calls this on taps of all_lay.
     */
    @OnClick({R.id.all_lay})
    public void onClick() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(launchTask);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first leaves at most one pending launch, because onCreate has already posted
        // one before the first onResume.
        handler.removeCallbacks(launchTask);
        handler.postDelayed(launchTask, 1000);
        MobclickAgent.onResume(this);
    }
}
