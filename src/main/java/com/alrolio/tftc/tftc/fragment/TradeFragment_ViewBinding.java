/*
 * Connects a TradeFragment to its inflated view tree by resource id, filling the fragment's view
 * fields and sending clicks on ten views to the fragment's single onClick. The constructor does
 * all lookups and listener setup at once. It also keeps the ten clickable views in its own fields,
 * because their listeners hold the fragment and must be removed later. unbind undoes the
 * constructor: it nulls every fragment field and then detaches each listener. It may run only
 * once, since it checks and clears target first.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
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
import com.alrolio.tftc.newadd.ChildViewPager;

/**
 * Holds the bound fragment and the clickable views from construction until unbind; an instance is
 * single use, because unbind refuses to run twice.
 */
public class TradeFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind treats null here as proof that the bindings
     * were already cleared.
     */
    private TradeFragment target;

    /**
     * Each of these ten fields keeps a view that received a click listener, since those listeners
     * capture the fragment and must be detached in unbind; views bound only as fragment fields
     * need no entry here.
     */
    private View tradeNameView;
    private View collectView;
    private View klineView;
    private View limitTypeView;
    private View buyView;
    private View priceUpStopView;
    private View priceDownStopView;
    private View priceUpView;
    private View priceDownView;
    private View coupleView;

    /**
     * Must run on the main thread, after source has been inflated with every id used below. Each
     * lookup throws IllegalStateException carrying the quoted description when an id is missing or
     * its view has another type, so a layout that drops or retypes one of these ids fails here and
     * not later.
     */
    @UiThread
    public TradeFragment_ViewBinding(final TradeFragment target, View source) {
        this.target = target;

        target.ll_title = Utils.findRequiredViewAsType(source, R.id.ll_title, "field 'll_title'", LinearLayout.class);
        // Clickable views are looked up once as a plain View and then cast for the field, so one
        // instance serves both the fragment field and the listener bookkeeping.
        View tradeNameView = Utils.findRequiredView(source, R.id.tv_trade_name, "field 'tv_trade_name' and method 'onClick'");
        target.tv_trade_name = Utils.castView(tradeNameView, R.id.tv_trade_name, "field 'tv_trade_name'", TextView.class);
        // The local variable shadows the field; this assignment is what lets unbind reach the view
        // later.
        this.tradeNameView = tradeNameView;
        // The debouncing base class drops any further click, on any view, until a runnable it
        // posts to the view has enabled clicks again, so a rapid double tap reaches onClick once.
        tradeNameView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // This is the final constructor parameter, not the field, so the listener keeps
                // the fragment reachable even after unbind nulls the field; that is why unbind
                // also removes every listener.
                target.onClick(view);
            }
        });
        View collectView = Utils.findRequiredView(source, R.id.iv_trade_collect, "field 'iv_trade_collect' and method 'onClick'");
        target.iv_trade_collect = Utils.castView(collectView, R.id.iv_trade_collect, "field 'iv_trade_collect'", ImageView.class);
        this.collectView = collectView;
        collectView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View klineView = Utils.findRequiredView(source, R.id.iv_trade_kline, "field 'iv_trade_kline' and method 'onClick'");
        target.iv_trade_kline = Utils.castView(klineView, R.id.iv_trade_kline, "field 'iv_trade_kline'", ImageView.class);
        this.klineView = klineView;
        klineView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The following views are plain field bindings with no listener, so unbind only has to
        // null their fields.
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.mScrollView, "field 'mScrollView'", NestedScrollView.class);
        target.rg_trade = Utils.findRequiredViewAsType(source, R.id.rg_trade, "field 'rg_trade'", RadioGroup.class);
        target.ll_trade = Utils.findRequiredViewAsType(source, R.id.ll_trade, "field 'll_trade'", LinearLayout.class);
        target.ll_commission = Utils.findRequiredViewAsType(source, R.id.ll_commission, "field 'll_commission'", LinearLayout.class);
        target.rl_sale_list = Utils.findRequiredViewAsType(source, R.id.rl_sale_list, "field 'rl_sale_list'", RecyclerView.class);
        target.rl_buy_list = Utils.findRequiredViewAsType(source, R.id.rl_buy_list, "field 'rl_buy_list'", RecyclerView.class);
        target.trade_last_price = Utils.findRequiredViewAsType(source, R.id.trade_last_price, "field 'trade_last_price'", TextView.class);
        target.trade_last_price_cny = Utils.findRequiredViewAsType(source, R.id.trade_last_price_cny, "field 'trade_last_price_cny'", TextView.class);
        target.input_price = Utils.findRequiredViewAsType(source, R.id.input_price, "field 'input_price'", EditText.class);
        target.input_amount = Utils.findRequiredViewAsType(source, R.id.input_amount, "field 'input_amount'", EditText.class);
        target.input_price_stop_limit = Utils.findRequiredViewAsType(source, R.id.input_price_stop_limit, "field 'input_price_stop_limit'", EditText.class);
        target.trade_down_val1 = Utils.findRequiredViewAsType(source, R.id.trade_down_val1, "field 'trade_down_val1'", TextView.class);
        // The limit type label is clickable, so onClick must tell it apart from the buttons by id
        // like every other forwarded view.
        View limitTypeView = Utils.findRequiredView(source, R.id.tv_limit_type, "field 'tv_limit_type' and method 'onClick'");
        target.tv_limit_type = Utils.castView(limitTypeView, R.id.tv_limit_type, "field 'tv_limit_type'", TextView.class);
        this.limitTypeView = limitTypeView;
        limitTypeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.tv_market_price = Utils.findRequiredViewAsType(source, R.id.tv_market_price, "field 'tv_market_price'", TextView.class);
        target.trade_jye_val = Utils.findRequiredViewAsType(source, R.id.trade_jye_val, "field 'trade_jye_val'", TextView.class);
        target.ll_limit_price = Utils.findRequiredViewAsType(source, R.id.ll_limit_price, "field 'll_limit_price'", LinearLayout.class);
        target.ll_jye = Utils.findRequiredViewAsType(source, R.id.ll_jye, "field 'll_jye'", LinearLayout.class);
        target.ll_limit_stop_price = Utils.findRequiredViewAsType(source, R.id.ll_limit_stop_price, "field 'll_limit_stop_price'", LinearLayout.class);
        View buyView = Utils.findRequiredView(source, R.id.trade_buy, "field 'trade_buy' and method 'onClick'");
        target.trade_buy = Utils.castView(buyView, R.id.trade_buy, "field 'trade_buy'", Button.class);
        this.buyView = buyView;
        buyView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.trade_down_tip1 = Utils.findRequiredViewAsType(source, R.id.trade_down_tip1, "field 'trade_down_tip1'", TextView.class);
        target.rg_amount = Utils.findRequiredViewAsType(source, R.id.rg_amount, "field 'rg_amount'", RadioGroup.class);
        View priceUpStopView = Utils.findRequiredView(source, R.id.bt_price_up_stop_limit, "field 'bt_price_up_stop_limit' and method 'onClick'");
        target.bt_price_up_stop_limit = Utils.castView(priceUpStopView, R.id.bt_price_up_stop_limit, "field 'bt_price_up_stop_limit'", Button.class);
        this.priceUpStopView = priceUpStopView;
        priceUpStopView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View priceDownStopView = Utils.findRequiredView(source, R.id.bt_price_dowm_stop_limit, "field 'bt_price_dowm_stop_limit' and method 'onClick'");
        target.bt_price_dowm_stop_limit = Utils.castView(priceDownStopView, R.id.bt_price_dowm_stop_limit, "field 'bt_price_dowm_stop_limit'", Button.class);
        this.priceDownStopView = priceDownStopView;
        priceDownStopView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View priceUpView = Utils.findRequiredView(source, R.id.bt_price_up, "field 'bt_price_up' and method 'onClick'");
        target.bt_price_up = Utils.castView(priceUpView, R.id.bt_price_up, "field 'bt_price_up'", Button.class);
        this.priceUpView = priceUpView;
        priceUpView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View priceDownView = Utils.findRequiredView(source, R.id.bt_price_dowm, "field 'bt_price_dowm' and method 'onClick'");
        target.bt_price_dowm = Utils.castView(priceDownView, R.id.bt_price_dowm, "field 'bt_price_dowm'", Button.class);
        this.priceDownView = priceDownView;
        priceDownView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // The field name differs from the id: the layout must hold a ChildViewPager under
        // vp_trade, or the typed lookup throws.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_trade, "field 'viewPager'", ChildViewPager.class);
        // The container row is also clickable, so onClick receives events from a LinearLayout as
        // well as from buttons, image views and text views.
        View coupleView = Utils.findRequiredView(source, R.id.ll_trade_couple, "field 'll_trade_couple' and method 'onClick'");
        target.ll_trade_couple = Utils.castView(coupleView, R.id.ll_trade_couple, "field 'll_trade_couple'", LinearLayout.class);
        this.coupleView = coupleView;
        coupleView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.tv_gridview = Utils.findRequiredViewAsType(source, R.id.tv_gridview, "field 'tv_gridview'", TextView.class);
    }

    /**
     * Clears everything the constructor set up; the fragment's bound fields are null afterwards,
     * so fragment code that runs after unbind must not use them.
     */
    @Override
    @CallSuper
    public void unbind() {
        TradeFragment target = this.target;
        // A second call finds target already null and throws at once, instead of going on to call
        // setOnClickListener on view fields that the first call nulled.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Nulling the field before any other step keeps the guard working even if a later step
        // throws.
        this.target = null;

        // Dropping these references lets the view tree be collected while the fragment object
        // lives on.
        target.ll_title = null;
        target.tv_trade_name = null;
        target.iv_trade_collect = null;
        target.iv_trade_kline = null;
        target.mScrollView = null;
        target.rg_trade = null;
        target.ll_trade = null;
        target.ll_commission = null;
        target.rl_sale_list = null;
        target.rl_buy_list = null;
        target.trade_last_price = null;
        target.trade_last_price_cny = null;
        target.input_price = null;
        target.input_amount = null;
        target.input_price_stop_limit = null;
        target.trade_down_val1 = null;
        target.tv_limit_type = null;
        target.tv_market_price = null;
        target.trade_jye_val = null;
        target.ll_limit_price = null;
        target.ll_jye = null;
        target.ll_limit_stop_price = null;
        target.trade_buy = null;
        target.trade_down_tip1 = null;
        target.rg_amount = null;
        target.bt_price_up_stop_limit = null;
        target.bt_price_dowm_stop_limit = null;
        target.bt_price_up = null;
        target.bt_price_dowm = null;
        target.viewPager = null;
        target.ll_trade_couple = null;
        target.tv_gridview = null;

        // Each listener is removed before its view reference is dropped; afterwards none of the
        // ten views keeps a path back to the fragment.
        tradeNameView.setOnClickListener(null);
        tradeNameView = null;
        collectView.setOnClickListener(null);
        collectView = null;
        klineView.setOnClickListener(null);
        klineView = null;
        limitTypeView.setOnClickListener(null);
        limitTypeView = null;
        buyView.setOnClickListener(null);
        buyView = null;
        priceUpStopView.setOnClickListener(null);
        priceUpStopView = null;
        priceDownStopView.setOnClickListener(null);
        priceDownStopView = null;
        priceUpView.setOnClickListener(null);
        priceUpView = null;
        priceDownView.setOnClickListener(null);
        priceDownView = null;
        coupleView.setOnClickListener(null);
        coupleView = null;
    }
}
