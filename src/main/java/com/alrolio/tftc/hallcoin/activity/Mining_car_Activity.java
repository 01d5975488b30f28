/*
 * Shows a read-only mining-progress screen. It sets up the title bar through BaseActivity, fixes
 * the seek bar at 50 of a 100 maximum, moves the car image 430 pixels in from the left, and
 * consumes every touch on the bar so its position cannot change.
 */
package com.alrolio.tftc.hallcoin.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;

public class Mining_car_Activity extends BaseActivity {

    private LinearLayout carFatherLayout;
    private ImageView     carImage;
    private SeekBar       seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的今日挖矿");//设置顶部标题文字
        setContentView(R.layout.activity_mining_car_);
        setBackButtonVisible(true);
        setContainerBackground(R.color.white);
        setTitleColor(R.color.black);
        setLogoResource(R.mipmap.arrow_back_left_crude);
        carFatherLayout = (LinearLayout) findViewById(R.id.ll_dig_car_father);
        carImage        = (ImageView) findViewById(R.id.iv_dig_car);
        seekBar         = (SeekBar) findViewById(R.id.seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(50);
        carFatherLayout.measure(0, 0);
        // Copies the image's current layout params into LinearLayout params, so width and height
        // stay the same and only the left margin changes; setMargins takes pixels, so the offset
        // is not density-independent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(carImage.getLayoutParams());
        layoutParams.setMargins(430,0,0,0);
        carImage.setLayoutParams(layoutParams);
        // Returning true from onTouch consumes each touch event before the SeekBar handles it, so
        // dragging never moves progress off 50.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }


}
