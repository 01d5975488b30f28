/*
 * Fills C2COrderActivity's tab_layout and vp_trade fields with views looked up by id in the given
 * source view, and sets them back to null on unbind.
 */
package com.alrolio.tftc.tftc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class C2COrderActivity_ViewBinding implements Unbinder {
    private C2COrderActivity target;

    @UiThread
    public C2COrderActivity_ViewBinding(C2COrderActivity target, View source) {
        this.target = target;
        // The quoted field name is used in the error that Butter Knife raises when the view is
        // missing or has another type.
        target.tab_layout = Utils.findRequiredViewAsType(source,
                R.id.tab_layout, "field 'tab_layout'",
                TabLayout.class);
        target.vp_trade = Utils.findRequiredViewAsType(source,
                R.id.vp_trade, "field 'vp_trade'",
                ViewPager.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        C2COrderActivity target = this.target;
        // target is set to null on the first unbind, so a second call ends up here and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.tab_layout = null;
        target.vp_trade = null;
    }
}
