/*
 * Shows a title bar over two tabs, C2C and OTC, each backed by its own child fragment in a
 * ViewPager. The tab labels and pages come from parallel lists, so index 0 is C2C and index 1 is
 * OTC. After layout, each tab is resized by reflection to the width of its text, with a fixed gap
 * on the right.
 */
package com.alrolio.tftc.tftc.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 法币交易
 */
public class LegalCurrencyFragment extends BaseFragment {

    @BindView(R.id.rl_title)
    RelativeLayout rl_title;
    @BindView(R.id.tab_proper)
    TabLayout tab_proper;
    @BindView(R.id.vp_proper)
    ViewPager vp_proper;
    private C2CFragment c2cFragment;
    private OtcFragment otcFragment;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();

    @Override
    public void initData(Bundle savedInstanceState) {
        // Pads the title bar for the immersive status bar.
        ImmersionBar.setTitleBar(this, rl_title);
        otcFragment = new OtcFragment();
        c2cFragment = new C2CFragment();
        // The order here must match the titles below, because the adapter pairs the two lists by
        // index.
        fragments.add(c2cFragment);
        fragments.add(otcFragment);
        titles.add("C2C");
        titles.add("OTC");
        // Using the child fragment manager ties the two pages to this fragment's lifecycle.
        PagerFragmentAdapter adapter = new PagerFragmentAdapter(getChildFragmentManager(), titles, fragments);
        vp_proper.setAdapter(adapter);
        tab_proper.setupWithViewPager(vp_proper);
        tab_proper.setTabsFromPagerAdapter(adapter);
        // Posting the resize makes it run after the tabs have been laid out, so getWidth can
        // return a real width.
        tab_proper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tab_proper.getChildAt(0);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //tab宽度取mTextView的宽度
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) is unspecified in both directions, so the text's
                            // natural width is used while the view has not been laid out yet.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        params.width = width;
                        params.leftMargin = 0;
                        // Right margin in pixels. Each tab is only as wide as its text, so this
                        // sets the spacing between the tabs.
                        params.rightMargin = 40;
                        tabView.setLayoutParams(params); tabView.invalidate();
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.legal_currency;
    }
}
