/*
 * Connects a C2CFragment to its inflated layout. The constructor looks up each view the fragment
 * uses by ID, stores it in the fragment's fields, and routes clicks on the buy button, sell button
 * and order link to the fragment's onClick. unbind reverses this by nulling the fields and
 * detaching the three click listeners, and may run only once per binding.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class C2CFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared first in unbind, which is how a second unbind is
     * detected.
     */
    private C2CFragment target;

    /**
     * The three clickable views are kept here only so unbind can remove their listeners after the
     * fragment's fields are gone.
     */
    private View viewBtnBuy;

    private View viewBtnSell;

    private View viewTvOtcOrder;

    @UiThread
    public C2CFragment_ViewBinding(final C2CFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws when the ID is missing from the layout or the view has
        // another type, and the quoted text names the field in the error message.
        target.rg_c2c = Utils.findRequiredViewAsType(source, R.id.rg_c2c, "field 'rg_c2c'", RadioGroup.class);
        target.ll_buy = Utils.findRequiredViewAsType(source, R.id.ll_buy, "field 'll_buy'", LinearLayout.class);
        target.tv_c2c_limit_buy = Utils.findRequiredViewAsType(source, R.id.tv_c2c_limit_buy, "field 'tv_c2c_limit_buy'", TextView.class);
        target.tv_price_buy = Utils.findRequiredViewAsType(source, R.id.tv_price_buy, "field 'tv_price_buy'", TextView.class);
        target.et_amount_buy = Utils.findRequiredViewAsType(source, R.id.et_amount_buy, "field 'et_amount_buy'", EditText.class);
        target.tv_price_total_buy = Utils.findRequiredViewAsType(source, R.id.tv_price_total_buy, "field 'tv_price_total_buy'", TextView.class);
        target.rg_pay_type = Utils.findRequiredViewAsType(source, R.id.rg_pay_type, "field 'rg_pay_type'", RadioGroup.class);
        // The same view serves as a field and a click source, so it is found once, cast to Button,
        // and then given the listener.
        view = Utils.findRequiredView(source, R.id.btn_buy, "field 'btn_buy' and method 'onClick'");
        target.btn_buy = Utils.castView(view, R.id.btn_buy, "field 'btn_buy'", Button.class);
        viewBtnBuy = view;
        // DebouncingOnClickListener ignores further clicks until the current one has been handled,
        // so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tv_max_buy = Utils.findRequiredViewAsType(source, R.id.tv_max_buy, "field 'tv_max_buy'", TextView.class);
        target.ll_sell = Utils.findRequiredViewAsType(source, R.id.ll_sell, "field 'll_sell'", LinearLayout.class);
        target.tv_c2c_limit_sell = Utils.findRequiredViewAsType(source, R.id.tv_c2c_limit_sell, "field 'tv_c2c_limit_sell'", TextView.class);
        target.tv_c2c_can_sell = Utils.findRequiredViewAsType(source, R.id.tv_c2c_can_sell, "field 'tv_c2c_can_sell'", TextView.class);
        target.tv_price_sell = Utils.findRequiredViewAsType(source, R.id.tv_price_sell, "field 'tv_price_sell'", TextView.class);
        target.et_amount_sell = Utils.findRequiredViewAsType(source, R.id.et_amount_sell, "field 'et_amount_sell'", EditText.class);
        target.tv_price_total_sell = Utils.findRequiredViewAsType(source, R.id.tv_price_total_sell, "field 'tv_price_total_sell'", TextView.class);
        view = Utils.findRequiredView(source, R.id.btn_sell, "field 'btn_sell' and method 'onClick'");
        target.btn_sell = Utils.castView(view, R.id.btn_sell, "field 'btn_sell'", Button.class);
        viewBtnSell = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.tv_max_sell = Utils.findRequiredViewAsType(source, R.id.tv_max_sell, "field 'tv_max_sell'", TextView.class);
        // tv_otc_order has no field in the fragment; it is looked up only to receive clicks.
        view = Utils.findRequiredView(source, R.id.tv_otc_order, "method 'onClick'");
        viewTvOtcOrder = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        C2CFragment target = this.target;
        // A second unbind fails here, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rg_c2c = null;
        target.ll_buy = null;
        target.tv_c2c_limit_buy = null;
        target.tv_price_buy = null;
        target.et_amount_buy = null;
        target.tv_price_total_buy = null;
        target.rg_pay_type = null;
        target.btn_buy = null;
        target.tv_max_buy = null;
        target.ll_sell = null;
        target.tv_c2c_limit_sell = null;
        target.tv_c2c_can_sell = null;
        target.tv_price_sell = null;
        target.et_amount_sell = null;
        target.tv_price_total_sell = null;
        target.btn_sell = null;
        target.tv_max_sell = null;

        // Listeners are removed through the saved views because the fragment's fields were just
        // set to null, and the order link never had a field.
        viewBtnBuy.setOnClickListener(null);
        viewBtnBuy = null;
        viewBtnSell.setOnClickListener(null);
        viewBtnSell = null;
        viewTvOtcOrder.setOnClickListener(null);
        viewTvOtcOrder = null;
    }
}
