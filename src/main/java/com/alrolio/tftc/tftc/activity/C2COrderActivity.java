/*
 * Shows order lists in four tabbed pages. Each page is a C2COrderFragment built with its own
 * status number, paired by list position with a title, and bound to the ViewPager and TabLayout.
 * Each time the activity resumes, it posts a sticky "refreshOtcOrder" event on EventBus so the
 * pages can reload.
 */
package com.alrolio.tftc.tftc.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.tftc.fragment.C2COrderFragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class C2COrderActivity extends BaseActivity {
    @BindView(R.id.tab_layout)
    TabLayout tab_layout;
    @BindView(R.id.vp_trade)
    ViewPager vp_trade;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private C2COrderFragment waitingFragment, processingFragment, cancelledFragment, completedFragment;
    /**
     * Created once in initData and reused by every onResume post, so onResume depends on initData
     * having run first.
     */
    private EventMessage event;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_c2c_order;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitleRes(R.string.text_otc_order_title);
        event = new EventMessage();
        setupPages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        event.setAction("refreshOtcOrder");
        // A sticky post is kept by EventBus, so a fragment that registers after this call still
        // receives the latest refresh event.
        EventBus.getDefault().postSticky(event);
    }

    private void setupPages() {
        // The status numbers do not follow the tab order: the third tab gets 5 and the fourth gets
        // 4. The titles below must be added in the same order as these fragments.
        waitingFragment = new C2COrderFragment(2);
        processingFragment = new C2COrderFragment(3);
        cancelledFragment = new C2COrderFragment(5);
        completedFragment = new C2COrderFragment(4);
        fragments.add(waitingFragment);
        fragments.add(processingFragment);
        fragments.add(cancelledFragment);
        fragments.add(completedFragment);
        titles.add(getResources().getString(R.string.text_otc_order_status2));
        titles.add(getResources().getString(R.string.text_otc_order_status3));
        titles.add(getResources().getString(R.string.text_otc_order_status5));
        titles.add(getResources().getString(R.string.text_otc_success_order));
        // The adapter pairs titles and fragments by index, so both lists must stay the same length
        // and order.
        PagerFragmentAdapter mFragmentAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), titles, fragments);
        vp_trade.setAdapter(mFragmentAdapter);
        // A limit of 5 is more than the four pages, so every page stays alive while tabs are
        // switched.
        vp_trade.setOffscreenPageLimit(5);
        tab_layout.setupWithViewPager(vp_trade);
    }
}
