/*
 * Shows a two-page swipe screen with a login-record fragment and a security-settings fragment. Two
 * tab buttons and a cursor image under them track the active page. Tab clicks only switch the
 * ViewPager; the page-change listener then moves the cursor and sets the button highlight. The
 * cursor is half the screen wide and slides in half-screen steps as the pages scroll.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrolio.tftc.R;
import com.alrolio.tftc.adapter.FragmentListPagerAdapter;
import com.alrolio.tftc.base.BaseFragmentActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.newadd.fragment.LoginRecordFragment;
import com.alrolio.tftc.newadd.fragment.SafeSetFragment;

import java.util.ArrayList;

public class LoginRecordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private Button loginRecordButton, safeSetButton;
    private ImageView tabLine;
    private ViewPager pager;
    private FragmentListPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private Context context;
    private LoginRecordFragment loginRecordFragment;
    private SafeSetFragment safeSetFragment;
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_record);
        context = this;
        initViews();
    }

    /**
     * 更新标签，并且修改样式
     *
     * @param type 1, 登录记录  2，安全设置
     */
    private void updateTabs(int type) {
        // Code 1 selects the login-record button and 2 the security button; any other value clears
        // both.
        loginRecordButton.setSelected(type == 1);
        safeSetButton.setSelected(type == 2);
    }

    private void initViews() {
        loginRecordButton = (Button) findViewById(R.id.login_record);
        safeSetButton = (Button) findViewById(R.id.safe_set_record);
        tabLine = (ImageView) findViewById(R.id.id_tab_line);
        pager = (ViewPager) findViewById(R.id.pager);

        loginRecordButton.setOnClickListener(this);
        safeSetButton.setOnClickListener(this);

        setTitle(context.getResources().getString(R.string.text_login_record));
        setBackButtonVisible(true);

        fragments = new ArrayList<Fragment>();

        loginRecordFragment = new LoginRecordFragment();
        fragments.add(loginRecordFragment);
        safeSetFragment = new SafeSetFragment();
        fragments.add(safeSetFragment);

        // Must run before the pager can scroll, because onPageScrolled reads the screenWidth set
        // here.
        initTabLineWidth();

        // 初始化分页装配适配器对象
        pagerAdapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive at all times.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tabLine
                        .getLayoutParams();
                // With a width of 1080, page 0 and offset 0.25, the margin is 540 * 0.25 = 135. At
                // rest on page 1 it is 540, the right half.
                lp1.leftMargin = (int) (screenWidth / 2f * (arg1 + arg0));
                // 为底部游标设置边距参数
                tabLine.setLayoutParams(lp1);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageSelected(int arg0) {
                switch (arg0) {
                    case 0:
                        updateTabs(1);
                        break;
                    case 1:
                        updateTabs(2);
                        break;
                    default:
                        break;
                }
            }
        });
        // Sets the first highlight by hand, since the initial setCurrentItem(0) does not trigger
        // onPageSelected.
        updateTabs(1);
    }

    private void initTabLineWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Integer division, so an odd width drops one pixel: 1081 gives a 540-pixel cursor.
        lp.width = screenWidth / 2;
        tabLine.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View arg0) {
        if (ClickUtil.isRapidClick()) {
            return;
        }
        // Unlike the buttons, which do nothing else, switching the page here triggers
        // onPageSelected, and that is what updates the highlight. Tapping the tab already shown
        // changes nothing.
        switch (arg0.getId()) {
            case R.id.login_record:
                pager.setCurrentItem(0);
                break;
            case R.id.safe_set_record:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

}
