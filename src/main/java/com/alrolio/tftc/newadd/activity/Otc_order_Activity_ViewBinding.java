/*
 * Generated view binding for the order screen: it fills the filter row, icon and label fields of
 * the activity and sends clicks on the row to its onClick. unbind clears these fields and the
 * click listener.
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

public class Otc_order_Activity_ViewBinding implements Unbinder {
  private Otc_order_Activity target;

  private View llSelectView;

  @UiThread
  public Otc_order_Activity_ViewBinding(final Otc_order_Activity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the view, and the message names the field and method that needed
    // it.
    view = Utils.findRequiredView(source, R.id.ll_select, "field 'll_select' and method 'onClick'");
    target.ll_select = Utils.castView(view, R.id.ll_select, "field 'll_select'", LinearLayout.class);
    llSelectView = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // fast double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.iv_select = Utils.findRequiredViewAsType(source, R.id.iv_select, "field 'iv_select'", ImageView.class);
    target.otc_select = Utils.findRequiredViewAsType(source, R.id.otc_select, "field 'otc_select'", TextView.class);
  }

  /**
   * May be called once; a second call throws. Clearing the fields and the row's listener means the
   * view no longer holds the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    Otc_order_Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_select = null;
    target.iv_select = null;
    target.otc_select = null;

    llSelectView.setOnClickListener(null);
    llSelectView = null;
  }
}
