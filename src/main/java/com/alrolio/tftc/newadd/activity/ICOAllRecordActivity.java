/*
 * Two-tab screen that shows the all-records and my-records fragments in a ViewPager. The two
 * buttons above the pager set its page, and each page change marks the matching button as selected
 * through selectTab. An underline image half the screen wide follows the swipe through
 * onPageScrolled, using the screen width that initTabLine stores.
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
import com.alrolio.tftc.newadd.fragment.AllIcoRecordFragment;
import com.alrolio.tftc.newadd.fragment.MyICORecordFragment;

import java.util.ArrayList;

/**
 * ico 全部记录
 */
public class ICOAllRecordActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Context context;
    ///////////////////////////////////////////////////////////////////////////
    // view
    ///////////////////////////////////////////////////////////////////////////
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private Button allRecordButton, myRecordButton;
    private ImageView tabLine;
    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private ArrayList<Fragment> fragments;
    private AllIcoRecordFragment allRecordFragment;
    private MyICORecordFragment myRecordFragment;
    /**
     * Width of the display in pixels, set by initTabLine. It is used for both the underline's
     * width and its left margin, and stays 0 until initTabLine runs.
     */
    private int screenWidth;
    ///////////////////////////////////////////////////////////////////////////
    // life circle functions
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ico_all_record);
        this.context = this;
        initViews();
    }

    private void initViews() {
        allRecordButton = (Button) findViewById(R.id.ico_all_record);
        myRecordButton = (Button) findViewById(R.id.text_ico_mine);
        tabLine = (ImageView)findViewById(R.id.id_tab_line);
        viewPager = (ViewPager) findViewById(R.id.pager);
        allRecordButton.setOnClickListener(this);
        myRecordButton.setOnClickListener(this);
        setTitle(context.getResources().getString(R.string.text_pro_records));
        setBackButtonVisible(true);

        fragments = new ArrayList<>();
        allRecordFragment = new AllIcoRecordFragment();
        fragments.add(allRecordFragment);

        myRecordFragment = new MyICORecordFragment();
        fragments.add(myRecordFragment);

        // Runs before the pager gets its adapter and listener, so screenWidth is already known
        // when scroll offsets start arriving.
        initTabLine();

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();

                // The margin is half the screen width times the fractional page position. With a
                // width of 1080, page 0 at offset 0.5 gives 270, and page 1 at offset 0 gives 540,
                // the start of the right half.
                lp.leftMargin = (int) (screenWidth * (positionOffset + position) / 2);

                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 map to tab indices 1 and 2 of selectTab.
                switch(position) {
                    case 0:
                        selectTab(1);
                        break;
                    case 1:
                        selectTab(2);
                        break;

                }
            }
        });

        // Needed because the earlier setCurrentItem(0) ran before the listener was attached, so
        // onPageSelected never fired for the first page.
        selectTab(1);
    }


    private void initTabLine()
    {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

        screenWidth = outMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        lp.width = screenWidth / 2;
        tabLine.setLayoutParams(lp);
    }

    /**
     * Tab indices start at 1. Any value other than 1 or 2 leaves both buttons unselected.
     */
    private void selectTab(int index) {
        allRecordButton.setSelected(index == 1);
        myRecordButton.setSelected(index == 2);
    }


    ///////////////////////////////////////////////////////////////////////////
    // onActivityResult
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View view) {
        // Clicks that come too soon after the last one are ignored.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.ico_all_record:
                viewPager.setCurrentItem(0);
                break;

            case R.id.text_ico_mine:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
