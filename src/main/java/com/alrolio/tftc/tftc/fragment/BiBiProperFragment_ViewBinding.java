/*
 * Connects BiBiProperFragment's annotated fields and its onClick handler to views in an inflated
 * layout, using ButterKnife's helpers. The constructor looks up each view, which fails if an id is
 * missing or has the wrong type, and assigns it to the fragment. For five ids it installs
 * listeners that forward clicks to target.onClick. unbind reverses this by setting the fragment's
 * fields to null and removing the listeners, and it can succeed only once.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class BiBiProperFragment_ViewBinding  implements Unbinder
{
  /**
   * Set to null by unbind; a null target marks the bindings as cleared.
   */
  private BiBiProperFragment target;
  /**
   * These views are kept so that unbind can remove their click listeners.
   */
  private View rechargeView;
  private View extractView;
  private View toastView;
  private View checkAllView;
  private View searchView;

  @UiThread
  public BiBiProperFragment_ViewBinding(BiBiProperFragment target, View pView)
  {
    this.target = target;
    target.ll_eyes_open = (LinearLayout)Utils.findRequiredViewAsType(pView, R.id.ll_eyes_open, "field 'll_eyes_open'", LinearLayout.class);
    target.ll_eyes_close = (LinearLayout)Utils.findRequiredViewAsType(pView, R.id.ll_eyes_close, "field 'll_eyes_close'", LinearLayout.class);
    target.tv_eyes_open_one = (TextView)Utils.findRequiredViewAsType(pView, R.id.tv_eyes_open_one, "field 'tv_eyes_open_one'", TextView.class);
    target.tv_eyes_open_two = (TextView)Utils.findRequiredViewAsType(pView, R.id.tv_eyes_open_two, "field 'tv_eyes_open_two'", TextView.class);

    View view2 = Utils.findRequiredView(pView, R.id.rl_recharge, "field 'rl_recharge' and method 'onClick'");
    target.rl_recharge = (RelativeLayout)Utils.castView(view2, R.id.rl_recharge, "field 'rl_recharge'", RelativeLayout.class);
    this.rechargeView = view2;
    // DebouncingOnClickListener ignores further clicks that arrive in quick succession, so a
    // double tap does not open a screen twice.
    view2.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View pView)
      {
        target.onClick(pView);
      }
    });

    View view3 = Utils.findRequiredView(pView, R.id.rl_extract, "field 'rl_extract' and method 'onClick'");
    target.rl_extract = (RelativeLayout)Utils.castView(view3, R.id.rl_extract, "field 'rl_extract'", RelativeLayout.class);
    this.extractView = view3;
    view3.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View pView)
      {
        target.onClick(pView);
      }
    });


    target.rl_currency_list = (RecyclerView)Utils.findRequiredViewAsType(pView, R.id.rl_currency_list, "field 'rl_currency_list'", RecyclerView.class);
    target.cb_hide_small_coin = (CheckBox)Utils.findRequiredViewAsType(pView, R.id.cb_hide_small_coin, "field 'cb_hide_small_coin'", CheckBox.class);

    View view = Utils.findRequiredView(pView, R.id.iv_toast, "field 'iv_toast' and method 'onClick'");
    target.iv_toast = (ImageView)Utils.castView(view, R.id.iv_toast, "field 'iv_toast'", ImageView.class);
    this.toastView = view;
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View pView)
      {
        target.onClick(pView);
      }
    });

    View view4 = Utils.findRequiredView(pView, R.id.tv_check_all, "field 'tv_check_all' and method 'onClick'");
    target.tv_check_all = (TextView)Utils.castView(view4, R.id.tv_check_all, "field 'tv_check_all'", TextView.class);
    this.checkAllView = view4;
    view4.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View pView)
      {
        target.onClick(pView);
      }
    });

    // tv_search has no matching field; only its click is bound, and the view is kept in
    // searchView.
    View view5 = Utils.findRequiredView(pView, R.id.tv_search, "method 'onClick'");
    this.searchView = view5;
    view5.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View pView)
      {
        target.onClick(pView);
      }
    });


  }

  @Override
  @CallSuper
  public void unbind()
  {
    BiBiProperFragment fragment = this.target;
    if (fragment == null) {
      // A second unbind throws instead of failing on the nulled fields.
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;
    // With these set to null, the fragment's null check on tv_eyes_open_two drops network
    // responses that arrive after the view is destroyed.
    fragment.ll_eyes_open = null;
    fragment.ll_eyes_close = null;
    fragment.tv_eyes_open_one = null;
    fragment.tv_eyes_open_two = null;
    fragment.rl_recharge = null;
    fragment.rl_extract = null;
    fragment.rl_currency_list = null;
    fragment.cb_hide_small_coin = null;
    fragment.iv_toast = null;
    fragment.tv_check_all = null;
    // Removing the listeners stops the views from holding a reference to the fragment through the
    // forwarding callbacks.
    this.rechargeView.setOnClickListener(null);
    this.rechargeView = null;
    this.extractView.setOnClickListener(null);
    this.extractView = null;
    this.toastView.setOnClickListener(null);
    this.toastView = null;
    this.checkAllView.setOnClickListener(null);
    this.checkAllView = null;
    this.searchView.setOnClickListener(null);
    this.searchView = null;
  }
}
