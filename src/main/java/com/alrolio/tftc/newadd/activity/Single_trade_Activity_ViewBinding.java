/*
 * Binds the activity's refresh layout and record list by id when it is created, and clears them on
 * unbind. findRequiredViewAsType throws if either view is missing from the layout or has the wrong
 * type, naming the field in its message.
 */
package com.alrolio.tftc.newadd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class Single_trade_Activity_ViewBinding implements Unbinder {
    private Single_trade_Activity target;

    @UiThread
    public Single_trade_Activity_ViewBinding(Single_trade_Activity target, View source) {
        this.target = target;

        target.mSmartRefresh = Utils.findRequiredViewAsType(source, R.id.mSmartRefresh, "field 'mSmartRefresh'", SmartRefreshLayout.class);
        target.rv_single = Utils.findRequiredViewAsType(source, R.id.rv_single, "field 'rv_single'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Single_trade_Activity target = this.target;
        // unbind may run only once; the target is set to null, so a second call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the views after unbinding.
        target.mSmartRefresh = null;
        target.rv_single = null;
    }
}
