/*
 * Binds the level screen's views to the fields of a LevelActivity and wires three of those views
 * to its onClick, then undoes all of it on unbind. The constructor finds each view by id in the
 * given source view and stores it on the target. For the three clickable views it also keeps the
 * raw view in a private field, so unbind can later remove the listeners. The constructor must run
 * before the target's fields are read, and unbind may run only once per binding.
 */
package com.alrolio.tftc.newadd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class LevelActivity_ViewBinding implements Unbinder {

    /**
     * The activity being bound; unbind sets it to null, and that null is what marks the binding as
     * already cleared.
     */
    private LevelActivity target;

    /**
     * Each required lookup fails with an exception if the id is missing from source or the view
     * has another type. The quoted description names the field or method in that error message.
     */
    @UiThread
    public LevelActivity_ViewBinding(LevelActivity target, View source) {
        this.target = target;

        target.mVIP = Utils.findRequiredViewAsType(source, R.id.text_vip, "field 'mVIP'", TextView.class);
        target.mIntegral = Utils.findRequiredViewAsType(source, R.id.text_jf, "field 'mIntegral'", TextView.class);
        target.mIntegral1 = Utils.findRequiredViewAsType(source, R.id.integral_crible1, "field 'mIntegral1'", TextView.class);
        target.mIntegral2 = Utils.findRequiredViewAsType(source, R.id.integral_crible2, "field 'mIntegral2'", TextView.class);
        target.mIntegral3 = Utils.findRequiredViewAsType(source, R.id.integral_crible3, "field 'mIntegral3'", TextView.class);
        target.mIntegral4 = Utils.findRequiredViewAsType(source, R.id.integral_crible4, "field 'mIntegral4'", TextView.class);
        target.mIntegral5 = Utils.findRequiredViewAsType(source, R.id.integral_crible5, "field 'mIntegral5'", TextView.class);
        target.mIntegral6 = Utils.findRequiredViewAsType(source, R.id.integral_crible6, "field 'mIntegral6'", TextView.class);
        target.mIntegral7 = Utils.findRequiredViewAsType(source, R.id.integral_crible7, "field 'mIntegral7'", TextView.class);
        target.mIntegral8 = Utils.findRequiredViewAsType(source, R.id.integral_crible8, "field 'mIntegral8'", TextView.class);
        target.mIntegral9 = Utils.findRequiredViewAsType(source, R.id.integral_crible9, "field 'mIntegral9'", TextView.class);
        target.mIntegral10 = Utils.findRequiredViewAsType(source, R.id.integral_crible10, "field 'mIntegral10'", TextView.class);
        target.mGetRecord = Utils.findRequiredViewAsType(source, R.id.score_record, "field 'mGetRecord'", LinearLayout.class);
        target.mVipImg = Utils.findRequiredViewAsType(source, R.id.img_vip_icon, "field 'mVipImg'", ImageView.class);
        target.mVipRules = Utils.findRequiredViewAsType(source, R.id.ll_vip_rules, "field 'mVipRules'", LinearLayout.class);
        // Views that both fill a field and take a click are found once as a plain View, then cast
        // for the field. The same reference is kept so unbind can detach its listener.
        View view;
        view = Utils.findRequiredView(source, R.id.ll_common, "field 'll_common' and method 'onClick'");
        target.ll_common = Utils.castView(view, R.id.ll_common, "field 'll_common'", LinearLayout.class);
        llCommonView = view;
        // The debouncing listener filters rapid repeat clicks before forwarding the view to the
        // activity's single onClick, which tells the sources apart by id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_task, "field 'll_task' and method 'onClick'");
        target.ll_task = Utils.castView(view, R.id.ll_task, "field 'll_task'", LinearLayout.class);
        llTaskView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.view_common = Utils.findRequiredViewAsType(source, R.id.view_common, "field 'view_common'", TextView.class);
        target.tv_common = Utils.findRequiredViewAsType(source, R.id.tv_common, "field 'tv_common'", TextView.class);
        target.view_task = Utils.findRequiredViewAsType(source, R.id.view_task, "field 'view_task'", TextView.class);
        target.tv_task = Utils.findRequiredViewAsType(source, R.id.tv_task, "field 'tv_task'", TextView.class);
        target.ll_table_common = Utils.findRequiredViewAsType(source, R.id.ll_table_common, "field 'll_table_common'", LinearLayout.class);
        target.ll_table_task = Utils.findRequiredViewAsType(source, R.id.ll_table_task, "field 'll_table_task'", LinearLayout.class);
        // The back view is bound only for its click and has no field on the target, so backView is
        // its only reference here.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // The target is copied to a local and the field is nulled first, so a call made after this
        // point already sees the binding as cleared.
        LevelActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mVIP = null;
        target.mIntegral = null;
        target.mIntegral1 = null;
        target.mIntegral2 = null;
        target.mIntegral3 = null;
        target.mIntegral4 = null;
        target.mIntegral5 = null;
        target.mIntegral6 = null;
        target.mIntegral7 = null;
        target.mIntegral8 = null;
        target.mIntegral9 = null;
        target.mIntegral10 = null;
        target.mGetRecord = null;
        target.mVipImg = null;
        target.mVipRules = null;
        target.ll_common = null;
        target.ll_task = null;
        target.view_common = null;
        target.tv_common = null;
        target.view_task = null;
        target.tv_task = null;
        target.ll_table_common = null;
        target.ll_table_task = null;

        // Listeners are set to null on the kept views as well as dropping the references. This
        // stops the views from holding anonymous listeners that still point at the old target.
        llCommonView.setOnClickListener(null);
        llCommonView = null;
        llTaskView.setOnClickListener(null);
        llTaskView = null;
        backView.setOnClickListener(null);
        backView = null;
    }

    /**
     * These hold the clickable views for unbind only; they are set in the constructor and nulled
     * in unbind.
     */
    private View llCommonView;
    private View llTaskView;
    private View backView;
}
