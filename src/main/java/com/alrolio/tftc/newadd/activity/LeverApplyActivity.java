/*
 * Hosts a three-page swipe screen whose pages are a lever-application form, the current
 * application and the application history, each a fragment. A ViewPager shows the fragments, and
 * three tab views plus a sliding cursor image track which page is active. Tab clicks set the page,
 * and page swipes move the cursor and update the tab highlight, so both paths end in updateTabs.
 * The activity also reads an id and a name from its launching intent, lets other code reload two
 * of the fragments, and hides the keyboard when the outer layout is tapped.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.adapter.FragmentListPagerAdapter;
import com.alrolio.tftc.base.BaseFragmentActivity;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.fragment.ApplyHistoryFragment;
import com.alrolio.tftc.newadd.fragment.CurrentApplyFragment;
import com.alrolio.tftc.newadd.fragment.LeverApplyFragment;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LeverApplyActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView leverApplyTab, currentApplyTab, leverHistoryTab;
    private LinearLayout layoutContainer;
    private ImageView tabLine;
    private DisplayMetrics metrics;
    private ViewPager pager;
    private FragmentListPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;
    private Context context;
    private int screenWidth;
    private LoadingDialog loadingDialog;
    private LeverApplyFragment leverApplyFragment;
    private CurrentApplyFragment currentApplyFragment;
    private ApplyHistoryFragment applyHistoryFragment;
    /**
     * Tab codes are 1-based, while pager pages are 0-based: page 0 maps to code 1, page 1 to code
     * 2 and page 2 to code 3.
     */
    private int leverApplyTabIndex = 1, currentApplyTabIndex = 2, leverHistoryTabIndex = 3;
    private List<ChargeCoinModel> chargeCoinModels;
    /**
     * Left at 0 when the intent has no "id" extra; it is public so code outside the class can read
     * it.
     */
    public int selectedId = 0;
    private String name;
    private Intent loginIntent = null;

    /**
     * initViews must come before initData, because initData sizes the cursor and attaches the
     * adapter to views that initViews looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lever_apply);
        context = this;
        initViews();
        initData();
    }

    /**
     * 更新标签，并且修改样式
     *
     * @param type 1, 杠杆申请  2，当前申请  3，申请记录
     */
    private void updateTabs(int type) {
        // Exactly one tab is selected for codes 1 to 3; any other value clears all three.
        leverApplyTab.setSelected(type == 1);
        currentApplyTab.setSelected(type == 2);
        leverHistoryTab.setSelected(type == 3);
    }

    /**
     * 初始化views
     */
    private void initViews() {
        leverApplyTab = (TextView) findViewById(R.id.lever_apply);
        currentApplyTab = (TextView) findViewById(R.id.current_apply);
        leverHistoryTab = (TextView) findViewById(R.id.lever_history);
        tabLine = (ImageView) findViewById(R.id.id_tab_line);
        pager = (ViewPager) findViewById(R.id.pager);
        layoutContainer = (LinearLayout) findViewById(R.id.layout_container);

        leverApplyTab.setOnClickListener(this);
        currentApplyTab.setOnClickListener(this);
        leverHistoryTab.setOnClickListener(this);
        layoutContainer.setOnClickListener(this);
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        // Both extras are optional: a missing "id" leaves selectedId at 0 and a missing "name"
        // leaves name null.
        if (this.getIntent() != null) {
            selectedId = this.getIntent().getIntExtra("id", 0);
            name = this.getIntent().getStringExtra("name");
        }

    }

    private void initData() {
        initRequestQueue(true);
        setBackButtonVisible(true);
        initScreenWidth();
        setTitle(getResources().getString(R.string.text_lever_manange));
        chargeCoinModels = new ArrayList<ChargeCoinModel>();
        fragments = new ArrayList<Fragment>();
        leverApplyFragment = new LeverApplyFragment();
        fragments.add(leverApplyFragment);
        currentApplyFragment = new CurrentApplyFragment();
        fragments.add(currentApplyFragment);
        applyHistoryFragment = new ApplyHistoryFragment();
        fragments.add(applyHistoryFragment);
        // 初始化分页装配适配器对象
        pagerAdapter = new FragmentListPagerAdapter(this.getSupportFragmentManager(), fragments);
        // The adapter shows fragments in list order, so page indexes 0, 1 and 2 are the apply,
        // current and history fragments.
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // A limit of 2 keeps up to two pages on each side alive. With only three pages, all
        // fragments stay created while swiping.
        pager.setOffscreenPageLimit(2);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tabLine
                        .getLayoutParams();
                // The cursor's left edge follows the scroll position in units of one third of the
                // screen. With a width of 1080, page 1 and offset 0.5, the margin is (0.5 + 1) *
                // 1080 / 3 = 540.
                lp1.leftMargin = (int) ((arg1 + arg0) * screenWidth / 3f);
                // 为底部游标设置边距参数
                tabLine.setLayoutParams(lp1);
            }

            @Override
            public void onPageSelected(int i) {
                // Only pages 0 to 2 exist, so no default branch is needed; each case converts the
                // page to its 1-based tab code.
                switch (i) {
                    case 0:
                        updateTabs(leverApplyTabIndex);
                        break;
                    case 1:
                        updateTabs(currentApplyTabIndex);
                        break;
                    case 2:
                        updateTabs(leverHistoryTabIndex);
                        break;
                }
            }
        });
        // Highlights the first tab at start, because onPageSelected is not called for the initial
        // setCurrentItem(0).
        updateTabs(leverApplyTabIndex);
    }

    /**
     * 初始化屏幕宽度对象获取
     */
    private void initScreenWidth() {
        // Must run after tabLine is found; it sets screenWidth, which onPageScrolled later reads,
        // and makes the cursor one third of the screen wide.
        metrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        // 获取屏幕宽度
        screenWidth = metrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine
                .getLayoutParams();
        // Integer division, so a 1080-pixel screen gives a 360-pixel cursor; any remainder pixels
        // are dropped.
        lp.width = screenWidth / 3;
        tabLine.setLayoutParams(lp);
    }

    /**
     * These two methods let other code reload the current-apply list or the history list without
     * holding the fragments itself.
     */
    public void refreshCurrentApply() {
        currentApplyFragment.loadData();
    }

    public void refreshApplyHistory() {
        applyHistoryFragment.reloadRecords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each message first dismisses the loading dialog if it is showing, then reads "code" and
     * "msg" from the message data.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Bundle b = null;
            switch (msg.what) {
                case 0:
                    b = msg.getData();
                    // Results with what 0 and 1 are handled the same way. Code 200 shows nothing,
                    // 401 or 402 clear the session and open the login screen with request code
                    // 10005, and any other code shows the server's msg.
                    if (b.getInt("code") == 200) {
                    } else if (b.getInt("code") == 401
                            || b.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(
                                R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);

                    } else {
                        ToastUtil.show(
                                context,
                                b.getString("msg"));

                    }
                    break;
                case 1:
                    b = msg.getData();
                    if (b.getInt("code") == 200) {
                    } else if (b.getInt("code") == 401
                            || b.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(
                                R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);

                    } else {
                        ToastUtil.show(
                                context,
                                b.getString("msg"));

                    }
                    break;
                default:
                    // Any what other than 0 or 1 is treated as a network error code and shown
                    // through ErrorMessages.
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;

            }

        }

        ;
    };

    @Override
    public void onClick(View arg0) {
        // Clicks that come too soon after the last one are dropped before the id is checked.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (arg0.getId()) {
            case R.id.lever_apply:
                // Tab clicks update the highlight directly as well as switching the page. Clicking
                // the current tab changes no page and fires no onPageSelected.
                updateTabs(leverApplyTabIndex);
                pager.setCurrentItem(0);
                break;
            case R.id.current_apply:
                updateTabs(currentApplyTabIndex);
                pager.setCurrentItem(1);
                break;
            case R.id.lever_history:
                updateTabs(leverHistoryTabIndex);
                pager.setCurrentItem(2);
                break;
            // Tapping the outer container closes the soft keyboard for that window, for example
            // after typing in a fragment's input.
            case R.id.layout_container:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

}
