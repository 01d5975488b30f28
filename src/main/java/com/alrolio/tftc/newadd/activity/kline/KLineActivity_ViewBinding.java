/*
 * Binds the four annotated views of KLineActivity from the given root view and clears them again
 * on unbind. A lookup fails at bind time if a required id is missing or has the wrong view type.
 */
package com.alrolio.tftc.newadd.activity.kline;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class KLineActivity_ViewBinding implements Unbinder {
  private KLineActivity target;

  @UiThread
  public KLineActivity_ViewBinding(KLineActivity target, View source) {
    this.target = target;

    target.rl_title = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rl_title'", RelativeLayout.class);
    target.iv_back = Utils.findRequiredViewAsType(source, R.id.iv_back, "field 'iv_back'", ImageView.class);
    target.iv_trade_collect = Utils.findRequiredViewAsType(source, R.id.iv_trade_collect, "field 'iv_trade_collect'", ImageView.class);
    target.tv_trade_name = Utils.findRequiredViewAsType(source, R.id.tv_trade_name, "field 'tv_trade_name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KLineActivity target = this.target;
    // A second unbind throws because target is nulled on the first, so each binding can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_title = null;
    target.iv_back = null;
    target.iv_trade_collect = null;
    target.tv_trade_name = null;
  }
}
