/*
 * Pager adapter over a caller-supplied list of fragments, one page per entry.
 */
package com.alrolio.tftc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * FragmentList加载Adapter
 */
public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm,
            List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        fm.beginTransaction().commitAllowingStateLoss();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment already held by the FragmentManager instead of
        // calling getItem; writing it back keeps the list pointing at the fragment actually shown.
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment && fragments.size()>position){
            fragments.set(position, (Fragment) obj);
        }
        return obj;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // The id depends on list size. With 3 fragments, position 1 gives 301; with 4 it gives
        // 401, so a resized list gets ids that differ from those of fragments stored under the old
        // size.
        return fragments.size() * 100 + position;
    }
}
