/*
 * Shows a swipeable guide of three full-screen images, then opens the main screen. initViews
 * immediately stores the first-launch flag as false, so StartActivity, which reads the same file
 * and key, opens the guide only once per install. setupPager fills the shared page list, attaches
 * the adapter and listens for page changes, so the start button appears only on the last image.
 */
package com.alrolio.tftc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrolio.tftc.R;
import com.alrolio.tftc.adapter.ViewListPagerAdapter;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 引导页运行类
 */
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener , View.OnClickListener{

    /**
     * Page images in display order; onPageSelected treats index 2, the third entry, as the last
     * page, so both must change together.
     */
    private static final int[] guideImages = new int[]{
            R.mipmap.guide_one,
            R.mipmap.guide_two,
            R.mipmap.guide_three
    };
    private Button startButton;
    private ViewPager viewPager;
    private ArrayList<View> pageViews;
    private ViewListPagerAdapter pagerAdapter;

    private Intent intent = null;
    //手机本地保存的值
    private SharedPreferences preferences;
    private Context context;
    private View.OnClickListener enterMainListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            intent = new Intent();
            intent.setClass(GuideActivity.this, TftcMainActivity.class);
            GuideActivity.this.startActivity(intent);
            GuideActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .init();
        context = this;
        // Shared static flag that SplashActivity also sets to 1.
        BaseApplication.initState = 1;
        initViews();
        setupPager();
    }

    /**
     * 初始化界面常量值
     */
    private void initViews() {
        pageViews = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        startButton = (Button) findViewById(R.id.button);
        viewPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.viewpager_padding_0));
        // The adapter keeps this same list object, so the images that setupPager adds later still
        // appear once the adapter is attached.
        pagerAdapter = new ViewListPagerAdapter(pageViews);
        // 存储到手机
        preferences = context.getSharedPreferences("FirstInTag_Abs",MODE_PRIVATE);
        SharedPreferences.Editor mEditor = preferences.edit();
        mEditor.putBoolean("isFirstIn_Abs", false);
        mEditor.commit();
    }

    private void setupPager() {
        // Finishing after starting the main screen keeps the guide out of the back stack, so Back
        // does not return to it.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent();
                intent.setClass(GuideActivity.this.context, TftcMainActivity.class);
                GuideActivity.this.startActivity(intent);
                GuideActivity.this.finish();
            }
        });

        // Each image fills the whole page, and FIT_XY stretches it to the page size without
        // keeping its aspect ratio.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // 加载图片
        for (int i = 0; i < guideImages.length; i++) {
            ImageView mImageView = new ImageView(this);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageView.setLayoutParams(mParams);
            mImageView.setImageResource(guideImages[i]);
            pageViews.add(mImageView);
        }
        // The adapter is set only after the loop, so the pager counts all three pages the first
        // time it asks.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Ignores any page outside 0 to guideImages.length - 1; for example, 3 returns without moving
     * the pager.
     */
    private void goToPage(int page) {
        if (0 <= page) {
            if (page >= guideImages.length) {
                return;
            }
        } else {
            return;
        }
        viewPager.setCurrentItem(page);
    }


    @Override
    public void onPageSelected(int arg0) {
        // Only the third page shows the start button, and swiping back from it hides the button
        // again.
        if(arg0 == 2){
            startButton.setVisibility(View.VISIBLE);
        } else{
            startButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View view) {
        // Expects the clicked view's tag to be an Integer page index; a null or non-Integer tag
        // throws on the cast or unboxing.
        goToPage((Integer) view.getTag());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session tracking, paired with onResume in each activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
