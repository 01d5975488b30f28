/*
 * Entry screen that chooses between the guide and the splash. After onCreate it reads the
 * first-launch flag from the FirstInTag_Abs preferences, defaulting to true when the key is
 * absent. It opens GuideActivity on a first run and SplashActivity otherwise, then finishes
 * itself.
 */
package com.alrolio.tftc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.alrolio.tftc.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 程序入口Activity
 * 如果是第一次启动该程序，则先进入功能引导页；否则进入SplashActivity
 */
public class StartActivity extends Activity {

    private Intent intent = null;
    // 程序在手机首次运行标记
    private Boolean isFirstIn = false;
    private SharedPreferences prefs = null;
    /**
     * Must match the file name that GuideActivity writes to, or every launch would look like a
     * first run.
     */
    public String prefsName = "FirstInTag_Abs";
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        context = this;
        // A zero delay still defers the work to a later pass of the main message queue, after
        // onCreate returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 读取存在手机里的判断app是否是第一次启动
                prefs = context.getSharedPreferences(prefsName, MODE_PRIVATE);
                isFirstIn = prefs.getBoolean("isFirstIn_Abs", true);
                // 判断程序与第几次运行，如果是第一次运行则跳转到引导界面，否则跳转到启动页
                if (isFirstIn) {
                    intent = new Intent(StartActivity.this,
                            GuideActivity.class);
                } else {
                    intent = new Intent(StartActivity.this,
                            SplashActivity.class);
                }
                startActivity(intent);
                // Finishing keeps this screen out of the back stack.
                StartActivity.this.finish();
            }
        }, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
