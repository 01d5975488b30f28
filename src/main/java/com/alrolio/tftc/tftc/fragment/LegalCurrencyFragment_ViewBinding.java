/*
 * Finds the title bar, the tab layout and the pager in the inflated view and assigns them to
 * LegalCurrencyFragment's fields. unbind sets all three fields back to null and can run only once.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class LegalCurrencyFragment_ViewBinding implements Unbinder {
    private LegalCurrencyFragment target;

    @UiThread
    public LegalCurrencyFragment_ViewBinding(LegalCurrencyFragment target, View source) {
        this.target = target;

        target.rl_title = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rl_title'", RelativeLayout.class);
        target.tab_proper = Utils.findRequiredViewAsType(source, R.id.tab_proper, "field 'tab_proper'", TabLayout.class);
        target.vp_proper = Utils.findRequiredViewAsType(source, R.id.vp_proper, "field 'vp_proper'", ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LegalCurrencyFragment target = this.target;
        // Calling unbind a second time throws, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rl_title = null;
        target.tab_proper = null;
        target.vp_proper = null;
    }
}
