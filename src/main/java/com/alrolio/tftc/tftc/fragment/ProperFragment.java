/*
 * Hosts the asset screen: a title bar, a tab strip and a two-page pager holding a
 * BiBiProperFragment page and an OtcProperFragment page. initData builds both pages, hands them
 * with their titles to a PagerFragmentAdapter, ties the tabs to the pager, and after layout
 * resizes each tab to its text width. The eye icon toggles a local flag, broadcasts it as an
 * "eyeSee" event over EventBus so subscribed pages such as OtcProperFragment show or hide
 * balances, and swaps its own image.
 */
package com.alrolio.tftc.tftc.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ProperFragment extends BaseFragment {
    @BindView(R.id.rl_title)
    RelativeLayout rl_title;
    @BindView(R.id.tab_proper)
    TabLayout tab_proper;
    @BindView(R.id.vp_proper)
    ViewPager vp_proper;
    @BindView(R.id.iv_see_proper)
    ImageView iv_see_proper;

    private BiBiProperFragment biBiFragment;
    private OtcProperFragment otcFragment;
    /**
     * Parallel lists: the title at index i labels the page at index i, so both must be filled in
     * the same order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Starts false, so the first tap on the eye sends "true".
     */
    private boolean eyesOpen = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_proper_tftc;
    }

    @OnClick({R.id.iv_see_proper})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_see_proper:
                // Toggled before the event is built so the event carries the new state.
                eyesOpen = !eyesOpen;
                //通知其他页面
                EventMessage eventMessage = new EventMessage();
                eventMessage.setEvent("eyeSee");
                Map<String, String> map = new HashMap<>();
                // Concatenation turns the flag into "true" or "false", matching the string
                // comparison done by receivers.
                map.put("eyeSee", eyesOpen + "");
                eventMessage.setData(map);
                // Posted to the default EventBus, so every registered subscriber receives it.
                EventBus.getDefault().post(eventMessage);
                //眼睛状态
                if (eyesOpen) {
                    iv_see_proper.setImageResource(R.mipmap.eye_open);
                } else {
                    iv_see_proper.setImageResource(R.mipmap.eyes_close);
                }
                break;
        }
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // ImmersionBar adjusts rl_title so the title bar sits clear of the status bar.
        ImmersionBar.setTitleBar(this, new View[]{rl_title});
        biBiFragment = new BiBiProperFragment();
        otcFragment = new OtcProperFragment();
        fragments.add(biBiFragment);
        fragments.add(otcFragment);
        pageTitles.add(getResources().getString(R.string.string_proper_bibi));
        pageTitles.add(getResources().getString(R.string.string_otc_proper));
        //这个adapter不是RecyclerView的Adapter
        //ViewPager与Fragment绑定起来,设置适配器
        PagerFragmentAdapter pagerFragmentAdapter = new PagerFragmentAdapter(getChildFragmentManager(), pageTitles, fragments);
        vp_proper.setAdapter(pagerFragmentAdapter);
        //TabLayout与ViewPager绑定起来
        tab_proper.setupWithViewPager(vp_proper);
        //从适配器中获取tab的标题信息
        tab_proper.setTabsFromPagerAdapter(pagerFragmentAdapter);
        //动态设置宽度
        tab_proper.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Field mTextView;
                    // The TabLayout's first child is the strip that holds one view per tab.
                    LinearLayout mLayout = (LinearLayout) tab_proper.getChildAt(0);
                    for (int i = 0; i < mLayout.getChildCount(); i++) {
                        View mTextViewLayout = mLayout
                                .getChildAt(i);
                        // The tab's text view is read from its private mTextView field by
                        // reflection; if the tab class has no such field, NoSuchFieldException
                        // ends the loop and the remaining tabs keep their default size.
                        mTextView = mTextViewLayout.getClass().getDeclaredField(
                                "mTextView");
                        mTextView.setAccessible(true);
                        TextView mTextView_ = (TextView) mTextView
                                .get(mTextViewLayout);
                        // Padding is cleared so the tab's width equals its text width.
                        mTextViewLayout.setPadding(0, 0, 0, 0);
                        int width = mTextView_.getWidth();
                        // A width of 0 means the text is not laid out yet; measure(0, 0) passes
                        // unspecified specs, giving the text's natural width.
                        if (width == 0) {
                            mTextView_.measure(0, 0);
                            width = mTextView_.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextViewLayout
                                .getLayoutParams();
                        // Each tab becomes exactly as wide as its text, with no left margin and a
                        // 40-pixel gap on the right.
                        params.width = width;
                        params.leftMargin = 0;
                        params.rightMargin = 40;
                        mTextViewLayout.setLayoutParams(params);
                        mTextViewLayout.invalidate();
                    }
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
