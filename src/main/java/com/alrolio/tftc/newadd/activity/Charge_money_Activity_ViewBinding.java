/*
 * Binds the ll_title view of Charge_money_Activity by id when it is constructed, and clears that
 * reference again on unbind.
 */
package com.alrolio.tftc.newadd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class Charge_money_Activity_ViewBinding implements Unbinder {
    private Charge_money_Activity target;

    @UiThread
    public Charge_money_Activity_ViewBinding(Charge_money_Activity target, View source) {
        this.target = target;

        target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Charge_money_Activity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ll_title = null;
    }
}
