/*
 * Connects a UserFragment to its inflated view tree. The constructor fills the fragment's eight
 * view fields and attaches debouncing listeners to nine views, all forwarding to the fragment's
 * single onClick. Six of those nine views are looked up only for their click and get no fragment
 * field. The clickable views are kept here so unbind can detach their listeners after nulling the
 * fragment's fields. unbind works once only, since it checks and clears target first.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class UserFragment_ViewBinding implements Unbinder {
    /**
     * Set until unbind; null marks the bindings as cleared and makes a second unbind throw.
     */
    private UserFragment target;

    /**
     * Nine views that received click listeners, kept so unbind can detach them; the last six have
     * no field in the fragment and exist only for their clicks.
     */
    private View iconView;
    private View pleaseLoginView;
    private View exitLoginView;
    private View integralView;
    private View coinAddressView;
    private View accountView;
    private View safeView;
    private View inviteView;
    private View aboutView;

    /**
     * Runs on the main thread against the fragment's inflated view; every id must be present with
     * the expected type, or the lookup throws IllegalStateException carrying the quoted
     * description.
     */
    @UiThread
    public UserFragment_ViewBinding(final UserFragment target, View source) {
        this.target = target;

        target.rl_title = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rl_title'", RelativeLayout.class);
        View iconView = Utils.findRequiredView(source, R.id.iv_mine_integral, "field 'iv_mine_integral' and method 'onClick'");
        target.iv_mine_integral = Utils.castView(iconView, R.id.iv_mine_integral, "field 'iv_mine_integral'", ImageView.class);
        this.iconView = iconView;
        // Every listener forwards to UserFragment.onClick, whose switch dispatches on the view id;
        // the debouncing base drops further clicks on any view until a runnable it posted enables
        // them again.
        iconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // Uses the captured constructor parameter, so the listener still reaches the
                // fragment after unbind nulls the field; hence unbind removes each listener.
                target.onClick(view);
            }
        });
        target.ll_user_info = Utils.findRequiredViewAsType(source, R.id.ll_user_info, "field 'll_user_info'", LinearLayout.class);
        target.text_acconut = Utils.findRequiredViewAsType(source, R.id.text_acconut, "field 'text_acconut'", TextView.class);
        target.text_uid = Utils.findRequiredViewAsType(source, R.id.text_uid, "field 'text_uid'", TextView.class);
        target.img_vip_icon = Utils.findRequiredViewAsType(source, R.id.img_vip_icon, "field 'img_vip_icon'", ImageView.class);
        View pleaseLoginView = Utils.findRequiredView(source, R.id.please_login, "field 'please_login' and method 'onClick'");
        target.please_login = Utils.castView(pleaseLoginView, R.id.please_login, "field 'please_login'", TextView.class);
        this.pleaseLoginView = pleaseLoginView;
        pleaseLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View exitLoginView = Utils.findRequiredView(source, R.id.user_lay_exitlogin, "field 'user_lay_exitlogin' and method 'onClick'");
        target.user_lay_exitlogin = Utils.castView(exitLoginView, R.id.user_lay_exitlogin, "field 'user_lay_exitlogin'", TextView.class);
        this.exitLoginView = exitLoginView;
        exitLoginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        // From here on views are looked up only for their listeners, so nothing is assigned on the
        // fragment and unbind has no field to null for them.
        View integralView = Utils.findRequiredView(source, R.id.tv_integral, "method 'onClick'");
        this.integralView = integralView;
        integralView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View coinAddressView = Utils.findRequiredView(source, R.id.tv_coin_address, "method 'onClick'");
        this.coinAddressView = coinAddressView;
        coinAddressView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View accountView = Utils.findRequiredView(source, R.id.tv_account, "method 'onClick'");
        this.accountView = accountView;
        accountView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View safeView = Utils.findRequiredView(source, R.id.tv_safe, "method 'onClick'");
        this.safeView = safeView;
        safeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View inviteView = Utils.findRequiredView(source, R.id.tv_invite, "method 'onClick'");
        this.inviteView = inviteView;
        inviteView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        View aboutView = Utils.findRequiredView(source, R.id.tv_about, "method 'onClick'");
        this.aboutView = aboutView;
        aboutView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    /**
     * Nulls the eight fragment fields, then detaches all nine listeners, which hold the fragment
     * through the captured parameter; a second call throws because target is already null.
     */
    @Override
    @CallSuper
    public void unbind() {
        UserFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target before the other steps keeps the guard in force even if a later step
        // throws.
        this.target = null;

        target.rl_title = null;
        target.iv_mine_integral = null;
        target.ll_user_info = null;
        target.text_acconut = null;
        target.text_uid = null;
        target.img_vip_icon = null;
        target.please_login = null;
        target.user_lay_exitlogin = null;

        iconView.setOnClickListener(null);
        iconView = null;
        pleaseLoginView.setOnClickListener(null);
        pleaseLoginView = null;
        exitLoginView.setOnClickListener(null);
        exitLoginView = null;
        integralView.setOnClickListener(null);
        integralView = null;
        coinAddressView.setOnClickListener(null);
        coinAddressView = null;
        accountView.setOnClickListener(null);
        accountView = null;
        safeView.setOnClickListener(null);
        safeView = null;
        inviteView.setOnClickListener(null);
        inviteView = null;
        aboutView.setOnClickListener(null);
        aboutView = null;
    }
}
