/*
 * Runs the second step of password recovery. The account, the Google and phone binding flags and
 * the area code come from the launching Intent. The user can ask for a verification code by SMS or
 * by voice, then submit a new password with that code through the presenter. Code requests go
 * straight onto the shared Volley queue with mHandler as callback; a 200 reply starts a 60-second
 * CodeCountDownTimer that locks the send controls until onFinish unlocks them and reveals the
 * voice option. Presenter results reach onSuccess and onFailure, which branch on the bundle's
 * "type" value of 3 or 2.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

public class ForgetPwdActivity2 extends BaseActivity implements View.OnClickListener, ForgetPwdView {

    /**
     * Both come from extras that default to false; isGoogleBind decides whether the Google code
     * field is shown and checked on submit.
     */
    private boolean isGoogleBind, isPhoneBind;

    private String account;
    /**
     * Passed unchanged to every SMS and voice code request.
     */
    private String areaCode;

    private Context context;

    private LinearLayout v_get_msg_voice_lay;
    private TextView v_get_msg_voice;

    private EditText forgetInputCodeGoogle;
    private EditText forgetInputContact;
    private EditText forgetInputNew;
    private EditText forgetInputConfirmNew;
    private Button getCodeBtn;
    private Button resetBtn;
    private View googleCodeBg;

    private boolean presend = false;

    private CodeCountDownTimer mCountTimer;

    private ForgetPwdPresenter presenter;

    /**
     * Checks run in a fixed order and stop at the first failure, toasting its message: at least 6
     * characters, starts with a letter, both entries equal, code not blank, code exactly 6 digits.
     * For example "abc12" fails on length, "1abcdef" on the letter rule, and a matching "abc123"
     * with code "12345a" reaches the last check and fails the digits test.
     */
    private boolean validateInputs(String newPwd, String reNewPwd, String phoneCode) {
        Resources resources = this.getResources();
        if (newPwd.length() < 6) {
            ToastUtil.show(context, resources.getString(R.string.login_tip_not_long_pwd));
            return false;
        }
        if (!NumberUtil.startsWithLetter(newPwd)) {
            ToastUtil.show(context, resources.getString(R.string.register_pwd1_tip));
            return false;
        }
        if (!newPwd.equals(reNewPwd)) {
            ToastUtil.show(context, resources.getString(R.string.pwd_not_repwd));
            return false;
        }
        if (StringUtil.isBlank(phoneCode + "")) {
            ToastUtil.show(context, resources.getString(R.string.text_bindbank_identifying_hint));
            return false;
        }
        if (phoneCode.length() != 6 || !NumberUtil.isDigits(phoneCode)) {
            ToastUtil.show(context, resources.getString(R.string.pcode_format_error));
            return false;
        }
        return true;
    }

    @Override
    public void initData(Bundle bundle) {
        // The extras must be read before initViews, which shows or hides the Google field from
        // isGoogleBind.
        context = this;

        Intent intent = this.getIntent();
        account = intent.getStringExtra("account");
        isGoogleBind = intent.getBooleanExtra("isgoolebind", false);
        isPhoneBind = intent.getBooleanExtra("isphonebind", false);
        // Area code forwarded from the first screen and sent with every code request.
        areaCode = intent.getStringExtra("phonecode");

        setActionBarTitle((String) this.getResources().getText(R.string.forget_title_forget));
        presenter = new ForgetPwdPresenterImpl(this, context);


        this.initViews();

        // 60000 ms in total with 1000 ms ticks; built after initViews so its callbacks find the
        // buttons already looked up.
        mCountTimer = new CodeCountDownTimer(60000L, 1000L);
    }

    @Override
    public void onError(VolleyError error) {
        ErrorHandler.showVolleyError(context, error);
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // Type 3 toasts, opens the login screen and finishes both the first screen, through its
        // static instance, and this one; type 2 starts the countdown.
        switch (bundle.getInt("type")) {
            case 3:
                ToastUtil.show(context, bundle.getString("msg"));
                Intent intent = new Intent(ForgetPwdActivity2.this, LoginActivity.class);
                startActivity(intent);

                ForgetPwdActivity.instance.finish();
                finish();
                break;
            case 2:
                mCountTimer.start();
                ToastUtil.show(context, bundle.getString("msg"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(Bundle bundle) {
        // Type 2 restores the code button through onFinish and then cancels the timer; any type
        // other than 2 or 3 returns before the toast, so only those two show "msg".
        switch (bundle.getInt("type")) {
            case 3:
                break;
            case 2:
                mCountTimer.onFinish();
                mCountTimer.cancel();
                break;
            default:
                return;
        }
        ToastUtil.show(context, bundle.getString("msg"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_password_forgot1;
    }

    /**
     * The Google field is looked up only when isGoogleBind is true, so it stays null otherwise and
     * onClick reads it only under the same flag.
     */
    public void initViews() {
        this.v_get_msg_voice_lay = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
        this.v_get_msg_voice = (TextView) findViewById(R.id.get_msg_voice);
        this.v_get_msg_voice.setOnClickListener(this);

        // Google验证码
        googleCodeBg = findViewById(R.id.google_code_bg);
        if (isGoogleBind) {
            googleCodeBg.setVisibility(View.VISIBLE);
            forgetInputCodeGoogle = (EditText) findViewById(R.id.forget_input_google_code);
            forgetInputCodeGoogle.setInputType(InputType.TYPE_CLASS_NUMBER);
            forgetInputCodeGoogle.setHint(getResources().getText(R.string.text_insert_googlemodifty));
        } else {
            googleCodeBg.setVisibility(View.GONE);
        }

        forgetInputContact = (EditText) findViewById(R.id.forget_input_get_code);
        forgetInputNew = (EditText) findViewById(R.id.forget_input_new);
        forgetInputConfirmNew = (EditText) findViewById(R.id.forget_input_confirm_new);
        getCodeBtn = (Button) findViewById(R.id.get_code_btn);
        resetBtn = (Button) findViewById(R.id.password_forgot_reset);

        forgetInputNew.setHint((getResources().getText(R.string.text_insert_newpass)));
        forgetInputConfirmNew.setHint((getResources().getText(R.string.set_trade_tip_repwd)));
        forgetInputContact.setHint((getResources().getText(R.string.set_trade_tip_code)));

        forgetInputNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        forgetInputConfirmNew.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        forgetInputContact.setInputType(InputType.TYPE_CLASS_NUMBER);

        getCodeBtn.setOnClickListener(this);
        resetBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_forgot_reset://修改提交
                String g_code = "";
                String new_pwd = forgetInputNew.getText().toString();
                String renew_pwd = forgetInputConfirmNew.getText().toString();
                String phone_code = forgetInputContact.getText().toString();
                // With a Google binding, a Google code that is not exactly 6 digits ends the tap
                // with no message, before the other inputs are checked; without one, g_code goes
                // out as the empty string.
                if (isGoogleBind) {
                    g_code = forgetInputCodeGoogle.getText().toString();
                    if (g_code.length() != 6) return;
                    if (!NumberUtil.isDigits(g_code)) return;
                    if (!validateInputs(new_pwd, renew_pwd, phone_code)) return;
                } else {
                    if (!validateInputs(new_pwd, renew_pwd, phone_code)) return;
                }

                presenter.resetPassword(g_code, phone_code, new_pwd, renew_pwd, account);
                break;
            case R.id.get_code_btn:
                // The first argument is false here and true for the voice link below; the other
                // arguments are the same, and the reply reaches mHandler.
                BaseApplication.getRequestQueue().add(ApiRequests.sendRegisterCode(false, areaCode, 9, account, mHandler));
                break;
            case R.id.get_msg_voice:
                BaseApplication.getRequestQueue().add(ApiRequests.sendRegisterCode(true, areaCode, 9, account, mHandler));
                break;
            default:
                break;
        }
    }

    /**
     * Dismisses the loading dialog for every message but handles only what 0: a bundle "code" of
     * 200 starts the countdown, and any other code toasts the bundle's "msg".
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();

            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    int returnCode = bundle.getInt("code");
                    if (returnCode == 200) {
                        mCountTimer.start();
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from changing buttons of a destroyed screen.
        if (mCountTimer != null) {
            mCountTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 验证码计时器
    private class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            presend = true;
            getCodeBtn.setText(getResources().getString(R.string.send_again));
            getCodeBtn.setEnabled(true);
            getCodeBtn.setPressed(false);
            getCodeBtn.setClickable(true);
            v_get_msg_voice.setClickable(true);
            v_get_msg_voice_lay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeBtn.setEnabled(false);
            // Shows whole seconds left, so 42500 ms remaining gives 42 followed by the
            // time_send_again text.
            getCodeBtn.setText(String.format("%d%s", millisUntilFinished / 1000, getResources().getString(R.string.time_send_again)));
            getCodeBtn.setPressed(true);
            v_get_msg_voice.setClickable(false);
            getCodeBtn.setClickable(false);
        }
    }
}
