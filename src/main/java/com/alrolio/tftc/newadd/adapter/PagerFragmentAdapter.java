package com.alrolio.tftc.newadd.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * getCount() reports fragments.size() while getPageTitle() indexes titles. The two lists match by index, so titles
 * needs at least as many entries as fragments.
 */
public class PagerFragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {
    private ArrayList<String> titles=null;
    private ArrayList<Fragment> fragments=null;

    public PagerFragmentAdapter(android.support.v4.app.FragmentManager fm, ArrayList<String> mTitles, ArrayList<Fragment> mFragments) {
        super(fm);
        titles = mTitles;
        fragments = mFragments;

    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

}
