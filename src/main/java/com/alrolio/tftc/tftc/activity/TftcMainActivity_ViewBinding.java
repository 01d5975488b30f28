/*
 * Fills TftcMainActivity's mViewPager and rg_main fields with views looked up by id in the given
 * source view, and sets them back to null on unbind. The quoted field names appear in the error
 * raised when a view is missing or has another type.
 */
package com.alrolio.tftc.tftc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.BaseViewpager;

public class TftcMainActivity_ViewBinding implements Unbinder {
    private TftcMainActivity target;

    @UiThread
    public TftcMainActivity_ViewBinding(TftcMainActivity target, View source) {
        this.target = target;
        target.mViewPager = Utils.findRequiredViewAsType(source,
                R.id.viewPager, "field 'mViewPager'",
                BaseViewpager.class);
        target.rg_main = Utils.findRequiredViewAsType(source,
                R.id.rg_main, "field 'rg_main'",
                RadioGroup.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TftcMainActivity target = this.target;
        // target is set to null on the first unbind, so a second unbind throws here.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mViewPager = null;
        target.rg_main = null;
    }
}
