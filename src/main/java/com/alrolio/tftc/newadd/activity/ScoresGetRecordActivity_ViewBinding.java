/*
 * Connects ScoresGetRecordActivity's two annotated fields to their views by id when constructed,
 * and sets them back to null on unbind. A missing view or wrong type makes the lookup fail at
 * construction.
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

public class ScoresGetRecordActivity_ViewBinding implements Unbinder {
    private ScoresGetRecordActivity target;

    @UiThread
    public ScoresGetRecordActivity_ViewBinding(ScoresGetRecordActivity target, View source) {
        this.target = target;

        target.list_getscore_record = Utils.findRequiredViewAsType(source, R.id.list_getscore_record, "field 'list_getscore_record'", SmartRefreshLayout.class);
        target.rl_list = Utils.findRequiredViewAsType(source, R.id.rl_list, "field 'rl_list'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ScoresGetRecordActivity target = this.target;
        // A second unbind throws, because the first one sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.list_getscore_record = null;
        target.rl_list = null;
    }
}
