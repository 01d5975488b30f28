/*
 * Binds LoginActivity's annotated view fields and its back-button click handler to views found
 * under a source view, and clears them again in unbind. The constructor looks up each required
 * view by id and type. unbind may run once; after it, the target's bound fields are null.
 */
package com.alrolio.tftc.rlfr.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View viewIvBack;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.tab_login = Utils.findRequiredViewAsType(source, R.id.tab_login, "field 'tab_login'", TabLayout.class);
    target.vp_login = Utils.findRequiredViewAsType(source, R.id.vp_login, "field 'vp_login'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClick'");
    target.iv_back = Utils.castView(view, R.id.iv_back, "field 'iv_back'", ImageView.class);
    // Kept so unbind can remove the listener installed below.
    viewIvBack = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to
    // LoginActivity.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tab_login = null;
    target.vp_login = null;
    target.iv_back = null;

    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
