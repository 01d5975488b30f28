/*
 * Binds sixteen view fields of OtcFragment from its layout: a refresh layout, a title row, two
 * radio groups, text and input views, and two recycler lists. Six of them get a debouncing click
 * listener that forwards to the fragment's onClick: tv_coin_name, tv_otc_order, iv_select,
 * otc_select, tv_type_buy and btn_buy. Only those six are also kept in fields of this class.
 * unbind clears all sixteen fields and detaches the six listeners, and throws if it runs twice.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class OtcFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null value marks the bindings as already released.
   */
  private OtcFragment target;

  /**
   * Views that have click listeners, held only so unbind can reset each listener to null.
   */
  private View tvCoinNameView;
  private View tvOtcOrderView;
  private View ivSelectView;
  private View otcSelectView;
  private View tvTypeBuyView;
  private View btnBuyView;

  @UiThread
  public OtcFragment_ViewBinding(final OtcFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws IllegalStateException naming the field when the id is absent
    // or the view is of another class, so a layout mismatch shows up at bind time.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
    // A clickable view is looked up once and then cast; for a missing id, the message names both
    // the field and onClick.
    view = Utils.findRequiredView(source, R.id.tv_coin_name, "field 'tv_coin_name' and method 'onClick'");
    target.tv_coin_name = Utils.castView(view, R.id.tv_coin_name, "field 'tv_coin_name'", TextView.class);
    tvCoinNameView = view;
    // All six listeners call the same onClick, which receives the clicked view as v to tell them
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_otc_order, "field 'tv_otc_order' and method 'onClick'");
    target.tv_otc_order = Utils.castView(view, R.id.tv_otc_order, "field 'tv_otc_order'", TextView.class);
    tvOtcOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // rg_otc and rg_pay_type are only assigned; this class gives them no listener.
    target.rg_otc = Utils.findRequiredViewAsType(source, R.id.rg_otc, "field 'rg_otc'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.iv_select, "field 'iv_select' and method 'onClick'");
    target.iv_select = Utils.castView(view, R.id.iv_select, "field 'iv_select'", ImageView.class);
    ivSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.otc_select, "field 'otc_select' and method 'onClick'");
    target.otc_select = Utils.castView(view, R.id.otc_select, "field 'otc_select'", TextView.class);
    otcSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tv_otc_buy_limit = Utils.findRequiredViewAsType(source, R.id.tv_otc_buy_limit, "field 'tv_otc_buy_limit'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_type_buy, "field 'tv_type_buy' and method 'onClick'");
    target.tv_type_buy = Utils.castView(view, R.id.tv_type_buy, "field 'tv_type_buy'", TextView.class);
    tvTypeBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.et_otc_buy = Utils.findRequiredViewAsType(source, R.id.et_otc_buy, "field 'et_otc_buy'", EditText.class);
    target.tv_name_buy = Utils.findRequiredViewAsType(source, R.id.tv_name_buy, "field 'tv_name_buy'", TextView.class);
    target.rg_pay_type = Utils.findRequiredViewAsType(source, R.id.rg_pay_type, "field 'rg_pay_type'", RadioGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btn_buy' and method 'onClick'");
    target.btn_buy = Utils.castView(view, R.id.btn_buy, "field 'btn_buy'", Button.class);
    btnBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The buy panel and both recycler lists are bound last and, like the radio groups, only
    // assigned.
    target.ll_otc_buy = Utils.findRequiredViewAsType(source, R.id.ll_otc_buy, "field 'll_otc_buy'", LinearLayout.class);
    target.rl_otc_buy_list = Utils.findRequiredViewAsType(source, R.id.rl_otc_buy_list, "field 'rl_otc_buy_list'", RecyclerView.class);
    target.rl_otc_sale_list = Utils.findRequiredViewAsType(source, R.id.rl_otc_sale_list, "field 'rl_otc_sale_list'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OtcFragment target = this.target;
    // Binding state is one-way: after the first unbind target is null, and a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All sixteen fields set in the constructor are cleared here, in the same order they were
    // bound.
    target.refreshLayout = null;
    target.ll_title = null;
    target.tv_coin_name = null;
    target.tv_otc_order = null;
    target.rg_otc = null;
    target.iv_select = null;
    target.otc_select = null;
    target.tv_otc_buy_limit = null;
    target.tv_type_buy = null;
    target.et_otc_buy = null;
    target.tv_name_buy = null;
    target.rg_pay_type = null;
    target.btn_buy = null;
    target.ll_otc_buy = null;
    target.rl_otc_buy_list = null;
    target.rl_otc_sale_list = null;

    // Removing each listener drops the anonymous class's reference to target, so the detached
    // views no longer reach the fragment.
    tvCoinNameView.setOnClickListener(null);
    tvCoinNameView = null;
    tvOtcOrderView.setOnClickListener(null);
    tvOtcOrderView = null;
    ivSelectView.setOnClickListener(null);
    ivSelectView = null;
    otcSelectView.setOnClickListener(null);
    otcSelectView = null;
    tvTypeBuyView.setOnClickListener(null);
    tvTypeBuyView = null;
    btnBuyView.setOnClickListener(null);
    btnBuyView = null;
  }
}
