/*
 * Finds the fragment's refresh layout and order list in the inflated view and assigns them to its
 * fields. unbind clears both fields and can run only once per binding.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class C2COrderFragment_ViewBinding implements Unbinder {
    private C2COrderFragment target;

    @UiThread
    public C2COrderFragment_ViewBinding(C2COrderFragment target, View source) {
        this.target = target;

        target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
        target.rl_order = Utils.findRequiredViewAsType(source, R.id.rl_order, "field 'rl_order'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        C2COrderFragment target = this.target;
        // A second unbind throws, because target was already set to null by the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.refreshLayout = null;
        target.rl_order = null;
    }
}
