package com.alrolio.tftc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.h;
import android.support.v4.app.k;
import android.view.ViewGroup;

import java.util.List;

/**
 * FragmentList加载Adapter
 */
public class FragmentListPagerAdapter extends k {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(h fm,
            List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        fm.a().d();
    }

    @Override
    public Fragment a(int position) {
        return fragments.get(position);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        Object obj = super.a(container, position);
        if (obj instanceof Fragment && fragments.size()>position){
            fragments.set(position, (Fragment) obj);
        }
        return obj;
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public long b(int position) {
        return fragments.size() * 100 + position;
    }
}
