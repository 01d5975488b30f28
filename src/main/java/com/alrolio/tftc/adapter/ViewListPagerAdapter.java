/*
 * Pager adapter that shows a list of prebuilt views and uses each view itself as its page key.
 */
package com.alrolio.tftc.adapter;

import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * ViewList加载Adapter
 * 用于viewPager加载GuideActivity
 */
public class ViewListPagerAdapter extends PagerAdapter {
    /**
     * The caller's own list object, so views the caller adds later become pages.
     */
    private ArrayList<View> views = null;

    public ViewListPagerAdapter(ArrayList<View> pageViews) {
        views = pageViews;
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
        ((ViewPager) arg0).addView(views.get(arg1), 0);
        return views.get(arg1);
    }

    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
        ((ViewPager) arg0).removeView(views.get(arg1));
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity comparison works because instantiateItem returns the page view itself.
        return arg0 == arg1;
    }

    @Override
    public int getCount() {
        // A null list gives zero pages.
        if (views != null) {
            return views.size();
        } else {
            return 0;
        }
    }
}
