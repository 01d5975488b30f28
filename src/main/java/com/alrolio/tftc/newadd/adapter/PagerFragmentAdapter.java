package com.alrolio.tftc.newadd.adapter;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * b() reports fragments.size() while c() indexes titles. The two lists match by index, so titles
 * needs at least as many entries as fragments.
 */
public class PagerFragmentAdapter extends android.support.v4.app.k {
    private ArrayList<String> titles=null;
    private ArrayList<Fragment> fragments=null;

    public PagerFragmentAdapter(android.support.v4.app.h fm, ArrayList<String> mTitles, ArrayList<Fragment> mFragments) {
        super(fm);
        titles = mTitles;
        fragments = mFragments;

    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }

}
