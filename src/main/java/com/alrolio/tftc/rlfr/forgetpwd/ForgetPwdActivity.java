/*
 * Runs the first step of password recovery. The user types an account, and a tap on confirm sorts
 * it as email or not, asks the presenter to check it, and shows a loading dialog. The presenter
 * answers through the ForgetPwdView callbacks, and each callback dismisses that dialog. onSuccess
 * opens either the email notice screen or ForgetPwdActivity2, handing the second screen the
 * account plus the binding flags and area code from the result bundle. isEmail carries the sorting
 * from onClick to onSuccess, so a result must belong to the latest click, and the static instance
 * lets later screens finish this one.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.account.register.RegisterCCCActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

@SuppressLint("NewApi")
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener, ForgetPwdView {

    private EditText forgetAccountInput;
    private LinearLayout mContainer;
    private Button forgetButton;
    private LinearLayout countryCodeLayout;
    private TextView c_country_text;
    /**
     * Set on every confirm tap before the check request goes out, and reset to false on blank
     * input, so onSuccess always sees the sorting of the last submitted account.
     */
    private boolean isEmail;

    /**
     * Calling code handed to the country picker; replaced by the picker's "code" extra, and the
     * current value stays when that extra is absent.
     */
    private int countryCC = 86;
    // 记录国家名称
    private String countryCN = "Chinese mainland";
    /**
     * Reused for both the picker Intent and the Intent to the second screen, so it only holds
     * whichever was built last.
     */
    private Intent intent = null;
    /**
     * Assigned in initData and cleared in onDestroy only while it still points at this object and
     * the activity is finishing, so destroying an older copy does not clear a newer one.
     */
    public static ForgetPwdActivity instance;
    private Context context;
    private ForgetPwdPresenter presenter;

    public ForgetPwdActivity() {
    }

    /**
     * Finds the views and sets their click listeners.
     */
    private void initViews() {
        countryCodeLayout = (LinearLayout) findViewById(R.id.register_get_country_code);
        c_country_text = (TextView) findViewById(R.id.register_current_country);
        forgetAccountInput = (EditText) findViewById(R.id.forget_input_account);
        mContainer = (LinearLayout) findViewById(R.id.layout_container);
        mContainer.setOnClickListener(this);

        forgetAccountInput.setHint(getResources().getString(R.string.login_input_hint_id));
        forgetAccountInput.setInputType(InputType.TYPE_CLASS_TEXT);
        forgetButton = (Button) findViewById(R.id.forget_button_confirm);
        forgetButton.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle bundle) {
        setActionBarTitleRes(R.string.forget_title_forget);
        context = this;
        instance = this;

        isEmail = false;
        presenter = new ForgetPwdPresenterImpl(this, context);

        initViews();
    }

    @Override
    public void onError(VolleyError error) {
        dismissLoading();
        ErrorHandler.showVolleyError(this, error);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        dismissLoading();

        Intent intent;
        // isEmail was set in onClick and is true only when the input passed NumberUtil.isEmail.
        // That path leads to the email notice screen.
        if (isEmail){
            intent = new Intent(this, ForgetPwdEMSActivity.class);
        } else {
            boolean isGoolebind = bundle.getBoolean("isgoolebind");
            boolean isPhonebind = bundle.getBoolean("isphonebind");
            // The area code arrives under "areacode" but is forwarded as "phonecode", the key
            // ForgetPwdActivity2 reads.
            String phoneCCC = bundle.getString("areacode");
            // 验证手机/邮箱
            this.intent = new Intent(this, ForgetPwdActivity2.class);
            this.intent.putExtra("account", forgetAccountInput.getText().toString());
            this.intent.putExtra("isgoolebind", isGoolebind);
            this.intent.putExtra("isphonebind", isPhonebind);
            this.intent.putExtra("phonecode", phoneCCC);
            intent = this.intent;
        }
        this.startActivity(intent);
    }

    @Override
    public void onFailure(Bundle bundle) {
        dismissLoading();

        String msg = bundle.getString("msg");
        ToastUtil.show(context, msg);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_forgot0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker launch in onClick; a null data Intent leaves both
        // country values unchanged.
        if (requestCode == 1 && data != null) {
            this.countryCC = data.getIntExtra("code", this.countryCC);
            this.countryCN = data.getStringExtra("country");
            c_country_text.setText(countryCN);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_button_confirm:
                String mobile = forgetAccountInput.getText().toString();
                if (StringUtil.isBlank(mobile)) {
                    isEmail = false;
                    ToastUtil.show(context, getResources().getString(R.string.text_forget_pass_input));
                    return;
                }
                // Type 1 goes for input that passes NumberUtil.isEmail and type 2 for any other
                // non-blank input.
                if (NumberUtil.isEmail(mobile)) {
                    isEmail = true;
                    presenter.checkAccount(1, mobile);
                } else {
                    isEmail = false;
                    presenter.checkAccount(2, mobile);
                }

                // Shown after the request is handed off; onError, onSuccess and onFailure each
                // dismiss it.
                showLoading(getResources().getString(R.string.checking_account));
                break;
            case R.id.register_get_country_code:
                // While ServerConfig reports state 0 the country row ignores taps.
                if (ServerConfig.getInstance().getState() == 0) {
                    return;
                }
                intent = new Intent(this, RegisterCCCActivity.class);
                intent.putExtra("curCC", this.countryCC);
                intent.putExtra("curCN", this.countryCN);
                this.startActivityForResult(intent, 1);
                break;
            // A tap on the background container hides the soft keyboard for its window.
            case R.id.layout_container:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes this screen and returns false instead of passing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (instance == this && isFinishing()) {
            instance = null;
        }
        super.onDestroy();
    }
}
