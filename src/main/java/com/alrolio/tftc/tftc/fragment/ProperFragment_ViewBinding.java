/*
 * Binds ProperFragment's view fields to its inflated layout and routes clicks on the eye icon to
 * its onClick. The clicked view is kept in seeProperView so unbind can remove the listener; unbind
 * clears the target, every field and that listener, and throws if called twice.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class ProperFragment_ViewBinding implements Unbinder {
  private ProperFragment target;

  /**
   * Kept only so unbind can detach the click listener from this view.
   */
  private View seeProperView;

  @UiThread
  public ProperFragment_ViewBinding(ProperFragment target, View source) {
    this.target = target;

    target.rl_title = Utils.findRequiredViewAsType(source, R.id.rl_title, "field 'rl_title'", RelativeLayout.class);
    target.tab_proper = Utils.findRequiredViewAsType(source, R.id.tab_proper, "field 'tab_proper'", TabLayout.class);
    target.vp_proper = Utils.findRequiredViewAsType(source, R.id.vp_proper, "field 'vp_proper'", ViewPager.class);
    View view;
    // Found once and then cast, because the same view serves both the field and the click
    // listener.
    view = Utils.findRequiredView(source, R.id.iv_see_proper, "field 'iv_see_proper' and method 'onClick'");
    target.iv_see_proper = Utils.castView(view, R.id.iv_see_proper, "field 'iv_see_proper'", ImageView.class);
    seeProperView = view;
    // DebouncingOnClickListener filters out rapid repeat clicks, so a quick double tap does not
    // toggle the eye state twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProperFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rl_title = null;
    target.tab_proper = null;
    target.vp_proper = null;
    target.iv_see_proper = null;

    // Removing the listener stops the view from holding a reference to the fragment after
    // unbinding.
    seeProperView.setOnClickListener(null);
    seeProperView = null;
  }
}
