/*
 * Binds the ll_title LinearLayout of a Get_coin_Activity from a source view and fails if that view
 * is missing; unbind clears the field again.
 */
package com.alrolio.tftc.newadd.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class Get_coin_Activity_ViewBinding implements Unbinder {
  private Get_coin_Activity target;

  @UiThread
  public Get_coin_Activity_ViewBinding(Get_coin_Activity target, View source) {
    this.target = target;

    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Get_coin_Activity target = this.target;
    // Unbind works once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_title = null;
  }
}
