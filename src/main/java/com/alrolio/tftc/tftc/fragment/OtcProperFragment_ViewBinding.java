/*
 * Connects OtcProperFragment's annotated view fields to views in its inflated layout and later
 * clears them. The constructor looks up each id in the given root view and casts it to the field's
 * type; unbind drops the target reference first and then nulls every field.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class OtcProperFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private OtcProperFragment target;

  @UiThread
  public OtcProperFragment_ViewBinding(OtcProperFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, naming the
    // quoted field in the message.
    target.ll_eyes_open = Utils.findRequiredViewAsType(source, R.id.ll_eyes_open, "field 'll_eyes_open'", LinearLayout.class);
    target.ll_eyes_close = Utils.findRequiredViewAsType(source, R.id.ll_eyes_close, "field 'll_eyes_close'", LinearLayout.class);
    target.tv_eyes_open_one = Utils.findRequiredViewAsType(source, R.id.tv_eyes_open_one, "field 'tv_eyes_open_one'", TextView.class);
    target.tv_eyes_open_two = Utils.findRequiredViewAsType(source, R.id.tv_eyes_open_two, "field 'tv_eyes_open_two'", TextView.class);
    target.cb_hide_small_coin = Utils.findRequiredViewAsType(source, R.id.cb_hide_small_coin, "field 'cb_hide_small_coin'", CheckBox.class);
    target.iv_toast = Utils.findRequiredViewAsType(source, R.id.iv_toast, "field 'iv_toast'", ImageView.class);
    target.rl_currency_list = Utils.findRequiredViewAsType(source, R.id.rl_currency_list, "field 'rl_currency_list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtcProperFragment target = this.target;
    // A second unbind call throws, because the first has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_eyes_open = null;
    target.ll_eyes_close = null;
    target.tv_eyes_open_one = null;
    target.tv_eyes_open_two = null;
    target.cb_hide_small_coin = null;
    target.iv_toast = null;
    target.rl_currency_list = null;
  }
}
