/*
 * Connects each view field of a RegisterFragment to its view in the inflated layout and sends
 * clicks on six of those views to the fragment's single onClick. The constructor looks up every id
 * in source; a missing view or wrong type fails with the quoted field description. Each clickable
 * view is kept in a field of its own so unbind can detach its listener later. unbind works once:
 * it drops the target, throws on a second call, then nulls every bound field and removes each
 * click listener.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class RegisterFragment_ViewBinding implements Unbinder {
  private RegisterFragment target;

  /**
   * These six view references exist only so unbind can remove their click listeners.
   */
  private View preCodeView;

  private View userAgreeView;

  private View getCodeView;

  private View emailCodeView;

  private View registerView;

  private View seePwdView;

  @UiThread
  public RegisterFragment_ViewBinding(final RegisterFragment target, View source) {
    this.target = target;

    // Reused for each clickable view so the same object is both cast into the fragment field and
    // given its listener.
    View view;
    target.rg_register = Utils.findRequiredViewAsType(source,
        R.id.rg_register, "field 'rg_register'", RadioGroup.class);
    // The description names both the field and the onClick method, so an error message shows which
    // binding needed the view.
    view = Utils.findRequiredView(source,
        R.id.register_activity_preCode, "field 'register_activity_preCode' and method 'onClick'");
    target.register_activity_preCode = Utils.castView(view,
        R.id.register_activity_preCode, "field 'register_activity_preCode'", TextView.class);
    preCodeView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click is still being
    // debounced. It forwards the clicked view, so onClick's switch on the view id picks the
    // action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,
        R.id.user_agree, "field 'user_agree' and method 'onClick'");
    target.user_agree = Utils.castView(view,
        R.id.user_agree, "field 'user_agree'", TextView.class);
    userAgreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views without click handling are looked up and cast in one step and are not kept for unbind.
    target.register_input_phone = Utils.findRequiredViewAsType(source,
        R.id.register_input_phone, "field 'register_input_phone'", EditText.class);
    target.register_email = Utils.findRequiredViewAsType(source,
        R.id.register_email, "field 'register_email'", EditText.class);
    target.register_input_pwd = Utils.findRequiredViewAsType(source,
        R.id.register_input_pwd, "field 'register_input_pwd'", EditText.class);
    target.register_input_phone_code = Utils.findRequiredViewAsType(source,
        R.id.register_input_phone_code, "field 'register_input_phone_code'", EditText.class);
    target.email_code_get_edit = Utils.findRequiredViewAsType(source,
        R.id.email_code_get_edit, "field 'email_code_get_edit'", EditText.class);
    target.recommedn_id = Utils.findRequiredViewAsType(source,
        R.id.recommedn_id, "field 'recommedn_id'", EditText.class);
    target.ll_phone = Utils.findRequiredViewAsType(source,
        R.id.ll_phone, "field 'll_phone'", LinearLayout.class);
    target.ll_email = Utils.findRequiredViewAsType(source,
        R.id.ll_email, "field 'll_email'", LinearLayout.class);
    target.phone_code_get_lay = Utils.findRequiredViewAsType(source,
        R.id.phone_code_get_lay, "field 'phone_code_get_lay'", LinearLayout.class);
    target.email_code_get_lay = Utils.findRequiredViewAsType(source,
        R.id.email_code_get_lay, "field 'email_code_get_lay'", LinearLayout.class);
    view = Utils.findRequiredView(source,
        R.id.register_get_code_btn, "field 'register_get_code_btn' and method 'onClick'");
    target.register_get_code_btn = Utils.castView(view,
        R.id.register_get_code_btn, "field 'register_get_code_btn'", Button.class);
    getCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,
        R.id.email_code_get_btn, "field 'email_code_get_btn' and method 'onClick'");
    target.email_code_get_btn = Utils.castView(view,
        R.id.email_code_get_btn, "field 'email_code_get_btn'", Button.class);
    emailCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source,
        R.id.register_register_btn, "field 'register_register_btn' and method 'onClick'");
    target.register_register_btn = Utils.castView(view,
        R.id.register_register_btn, "field 'register_register_btn'", Button.class);
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The checkbox gets no listener; onClick only reads its checked state when register is
    // pressed.
    target.cb_user_agree = Utils.findRequiredViewAsType(source,
        R.id.cb_user_agree, "field 'cb_user_agree'", CheckBox.class);
    view = Utils.findRequiredView(source,
        R.id.iv_see_pwd, "field 'iv_see_pwd' and method 'onClick'");
    target.iv_see_pwd = Utils.castView(view,
        R.id.iv_see_pwd, "field 'iv_see_pwd'", ImageView.class);
    seePwdView = view;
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
    // The target is copied to a local before the field is cleared, and the clearing happens before
    // any other work, so a second unbind call throws instead of clearing again.
    RegisterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's fields keeps it from holding views after its layout is gone.
    target.rg_register = null;
    target.register_activity_preCode = null;
    target.user_agree = null;
    target.register_input_phone = null;
    target.register_email = null;
    target.register_input_pwd = null;
    target.register_input_phone_code = null;
    target.email_code_get_edit = null;
    target.recommedn_id = null;
    target.ll_phone = null;
    target.ll_email = null;
    target.phone_code_get_lay = null;
    target.email_code_get_lay = null;
    target.register_get_code_btn = null;
    target.email_code_get_btn = null;
    target.register_register_btn = null;
    target.cb_user_agree = null;
    target.iv_see_pwd = null;

    // Listeners are removed before the references are dropped, so a view no longer reaches the
    // fragment through its click handler.
    preCodeView.setOnClickListener(null);
    preCodeView = null;
    userAgreeView.setOnClickListener(null);
    userAgreeView = null;
    getCodeView.setOnClickListener(null);
    getCodeView = null;
    emailCodeView.setOnClickListener(null);
    emailCodeView = null;
    registerView.setOnClickListener(null);
    registerView = null;
    seePwdView.setOnClickListener(null);
    seePwdView = null;
  }
}
