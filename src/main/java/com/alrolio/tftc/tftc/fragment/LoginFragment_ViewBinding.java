/*
 * Binds LoginFragment's six view fields from the inflated layout, and routes clicks on the login
 * button, forgot-password text and register text to its onClick. Each required lookup throws when
 * the id is missing or the view has the wrong type. unbind reverses every step and throws if run a
 * second time.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;
import com.kyleduo.switchbutton.SwitchButton;

public class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  /**
   * The three clickable views are kept here so unbind can remove their listeners after the
   * fragment's fields are cleared.
   */
  private View btnLoginView;
  private View tvForgetPwdView;
  private View tvGoRegisterView;

  @UiThread
  public LoginFragment_ViewBinding(final LoginFragment target, View source) {
    this.target = target;

    View view;
    target.et_username = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'et_username'", EditText.class);
    target.et_password = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'et_password'", EditText.class);
    target.sb_remember_pwd = Utils.findRequiredViewAsType(source, R.id.sb_remember_pwd, "field 'sb_remember_pwd'", SwitchButton.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btn_login' and method 'onClick'");
    target.btn_login = Utils.castView(view, R.id.btn_login, "field 'btn_login'", Button.class);
    btnLoginView = view;
    // DebouncingOnClickListener ignores further clicks until its posted re-enable runs on the main
    // thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_forget_pwd, "field 'tv_forget_pwd' and method 'onClick'");
    target.tv_forget_pwd = Utils.castView(view, R.id.tv_forget_pwd, "field 'tv_forget_pwd'", TextView.class);
    tvForgetPwdView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_go_register, "field 'tv_go_register' and method 'onClick'");
    target.tv_go_register = Utils.castView(view, R.id.tv_go_register, "field 'tv_go_register'", TextView.class);
    tvGoRegisterView = view;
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
    LoginFragment target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the fragment from holding views of a layout that is gone.
    target.et_username = null;
    target.et_password = null;
    target.sb_remember_pwd = null;
    target.btn_login = null;
    target.tv_forget_pwd = null;
    target.tv_go_register = null;

    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    tvForgetPwdView.setOnClickListener(null);
    tvForgetPwdView = null;
    tvGoRegisterView.setOnClickListener(null);
    tvGoRegisterView = null;
  }
}
