/*
 * Registration screen where a user signs up with either a phone number or an email address. Two
 * toggle rows flip phoneMode, which decides which inputs are shown, validated and submitted. Code
 * requests are built by ApiRequests and added to the application's Volley queue. Their replies
 * reach Handlers that start 60-second countdown timers when the server returns code 200. The
 * register button validates the fields, encodes the password and hands everything to
 * RegisterPresenter, whose results come back through the RegisterListener callbacks as Bundles
 * keyed by "type". The country code comes from RegisterCCCActivity through onActivityResult, and
 * an 11-character length cap on the phone box is attached only while that code is 86.
 */
package com.alrolio.tftc.account.register;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.newadd.activity.AgreementActivity;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, RegisterListener {

    /**
     * Dialing code sent with phone code requests and with registration; initViews replaces this
     * default from ServerConfig, and onActivityResult replaces it from the picker.
     */
    private int countryCode = 86;
    private TextView preCodeText;
    /**
     * Display name passed to the country picker as "curCN"; initViews overwrites this literal with
     * a localized string.
     */
    private String countryName = "Chinese mainland";
    private TextView countryNameText;
    /**
     * Passed to startActivityForResult for the country picker; onActivityResult switches on the
     * literal 1, so the two must stay equal.
     */
    private final int requestCode = 1;
    private Intent intent = null;
    /**
     * Set true only by PhoneCodeTimer.onFinish and never reset here; it decides whether switching
     * back to the phone tab shows the voice-code row or the recommend row.
     */
    private boolean codeTimerFinished = false;
    private Button phoneCodeButton;
    private TextView voiceCodeText;
    private EditText phoneInput;
    private EditText emailInput;
    private EditText phoneCodeInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private View countryBgView;
    private TextView currentCountryText;
    private TextView registerButton;
    private EditText recommendIdInput;

    /**
     * Written by the code-request clicks, not by the register button, so it holds the box contents
     * at the last code request; onSuccess stores this value under "username_abs".
     */
    private String account;

    private Context context;

    /**
     * True selects phone registration and false selects email; the register button, validateInput
     * and onSuccess all read it to choose which inputs to use.
     */
    private boolean phoneMode = true;
    private LinearLayout phoneCodeLayout;
    private LinearLayout emailCodeLayout;
    private EditText emailCodeInput;
    private Button emailCodeButton;
    private PhoneCodeTimer phoneCodeTimer;
    private EmailCodeTimer emailCodeTimer;
    private RegisterCallback presenter;
    private TextView agreeText;

    private LinearLayout phoneCheckLayout;
    private ImageView phoneIcon;
    private TextView phoneText;
    private ImageView phoneArrow;
    private LinearLayout emailCheckLayout;
    private ImageView emailIcon;
    private TextView emailText;
    private ImageView emailArrow;
    private View recommendViewLayout;
    private LinearLayout countryChoiceLayout;
    private LinearLayout countryBgLayout;
    private LinearLayout emailRegisLayout;
    private LinearLayout voiceCodeLayout;
    private LinearLayout fragmentsLayout;
    /**
     * A single instance is kept so the same object can be added and removed as the country code
     * changes.
     */
    private MaxLengthWatcher phoneLengthWatcher;


    /**
     * TextWatcher that cuts an EditText back to maxLength characters as the user types, keeping
     * the caret where it was when possible.
     */
    class MaxLengthWatcher implements TextWatcher {

        private int maxLength = 0;
        private EditText editText = null;

        public MaxLengthWatcher(int maxLength, EditText editText) {
            this.maxLength = maxLength;
            this.editText = editText;
        }

        public void afterTextChanged(Editable arg0) {

        }

        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        /**
         * With maxLength 11, pasting 13 digits leaves the first 11, and a caret at 13 is clamped
         * to 11. The setText call fires this method again, but the length then equals maxLength,
         * so it does nothing.
         */
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            Editable editrable = editText.getText();

            int len = editrable.length();

            if (len > maxLength) {
                // The caret position is read before setText, because replacing the text resets the
                // selection.
                int selEndIndex = Selection.getSelectionEnd(editrable);

                String str = editrable.toString();

                String newStr = str.substring(0, maxLength);
                editText.setText(newStr);
                // The Editable is fetched again because setText installs new content.
                editrable = editText.getText();

                int newLen = editrable.length();
                if (selEndIndex > newLen) {
                    selEndIndex = editrable.length();
                }

                Selection.setSelection(editrable, selEndIndex);
            }
        }

    }

    /**
     * Checks the fields in a fixed order and toasts the message for the first failure, returning
     * true only when every check passes. The order is: code length at least 6, password not empty,
     * password longer than 5, password equal to the confirmation, account not blank, then
     * isValidPassword. For example, a 5-digit code fails with the illegal-code message even when
     * the password is empty.
     */
    private boolean validateInput(String account, String vcode, String password, String password2) {
        String message = "";
        // The first clause is implied by the second. Any code of 6 or more characters passes, with
        // no upper bound or digit check here.
        if (vcode.length() > 0 && vcode.length() >= 6) {
            if (password.length() > 0) {
                // isValidPassword also enforces the 6-character minimum; this earlier check gives
                // short passwords their own message.
                if (password.length() > 5) {
                    if (password.equals(password2)) {
                        // Both branches run the same checks and differ only in the message for a
                        // blank account.
                        if (phoneMode) { // phone mode
                            if (!StringUtil.isBlank(account)) {
                                if (isValidPassword(password)) {
                                    return true;
                                } else {
                                    message = context.getResources().getText(R.string.text_password_remind) + "";
                                }
                            } else {
                                message = context.getResources().getText(R.string.login_tip_illegal_account) + "";
                            }
                        } else {    // email mode
                            if (!StringUtil.isBlank(account)) {
                                if (isValidPassword(password)) {
                                    return true;
                                } else {
                                    message = context.getResources().getText(R.string.text_password_remind) + "";
                                }
                            } else {
                                message = context.getResources().getText(R.string.text_regis_please_inputemail) + "";
                            }
                        }
                    } else {
                        message = getResources().getString(R.string.pwd_not_repwd);
                    }
                } else {
                    message = getResources().getString(R.string.login_tip_not_long_pwd);
                }
            } else {
                message = getResources().getString(R.string.login_input_hint_pwd);
            }
        } else {
            message = getResources().getString(R.string.login_tip_illegal_vcode);
        }
        ToastUtil.show(context, message);
        return false;
    }


    // 6 to 20 letters and digits, neither only digits nor only letters
    public static boolean isValidPassword(String pass) {
        // The two lookaheads reject strings made only of digits or only of letters, and the body
        // allows only ASCII letters and digits. "abc123" passes, "123456" and "abcdef" fail, and
        // "abc12!" fails because of the symbol.
        String strEx = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        if (pass.matches(strEx)) {
            return true;
        }
        return false;
    }

    /**
     * Must run after setContentView. It binds the views, registers this activity as the click
     * listener, sets the default country from the server state, and attaches the phone length
     * watcher.
     */
    private void initViews() {
        recommendViewLayout = findViewById(R.id.recommend_view_lay);
        recommendIdInput = (EditText) findViewById(R.id.recommedn_id);
        phoneCodeLayout = (LinearLayout) findViewById(R.id.phone_code_get_lay);
        emailCodeLayout = (LinearLayout) findViewById(R.id.email_code_get_lay);
        emailCodeInput = (EditText) findViewById(R.id.email_code_get_edit);
        emailCodeButton = (Button) findViewById(R.id.email_code_get_btn);

        phoneCheckLayout = (LinearLayout) findViewById(R.id.phone_check_lay);
        phoneIcon = (ImageView) findViewById(R.id.img_phone);
        phoneText = (TextView) findViewById(R.id.text_regis_phone);
        phoneArrow = (ImageView) findViewById(R.id.arrow_phone);

        countryBgLayout = (LinearLayout) findViewById(R.id.register_country_bg);
        emailRegisLayout = (LinearLayout) findViewById(R.id.email_regis_lay);
        emailCheckLayout = (LinearLayout) findViewById(R.id.email_check_lay);
        emailIcon = (ImageView) findViewById(R.id.img_email);
        emailText = (TextView) findViewById(R.id.text_regis_email);
        emailArrow = (ImageView) findViewById(R.id.arrow_regis);

        phoneCheckLayout.setOnClickListener(this);
        emailCheckLayout.setOnClickListener(this);
        emailCodeButton.setOnClickListener(this);
        voiceCodeLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
        voiceCodeText = (TextView) findViewById(R.id.get_msg_voice);

        countryChoiceLayout = (LinearLayout) findViewById(R.id.country_choice_regis);
        preCodeText = (TextView) findViewById(R.id.register_activity_preCode);
        agreeText = (TextView) findViewById(R.id.user_agree);
        countryNameText = (TextView) findViewById(R.id.register_activity_country_name);
        currentCountryText = (TextView) findViewById(R.id.register_current_country);
        countryChoiceLayout.setOnClickListener(this);
        currentCountryText.setOnClickListener(this);
        agreeText.setOnClickListener(this);
        voiceCodeText.setOnClickListener(this);

        // Server state 0 gives the +86 default; any other state gives +852.
        if(ServerConfig.getInstance().getState() == 0){
            preCodeText.setText("+86");
            currentCountryText.setText(getResources().getString(R.string.china));
            countryName = getResources().getString(R.string.china);
            countryCode = 86;
        }else{
            preCodeText.setText("+852");
            currentCountryText.setText(getResources().getString(R.string.HongKong));
            countryName = getResources().getString(R.string.HongKong);
            countryCode = 852;
        }

        emailInput = (EditText) findViewById(R.id.register_email);
        emailInput.setHint(getResources().getText(R.string.text_regis_please_inputemail));
        phoneInput = (EditText) findViewById(R.id.register_input_phone);
        phoneInput.setHint(getResources().getText(R.string.text_insert_phone));
        phoneCodeButton = (Button) findViewById(R.id.register_get_code_btn);
        phoneCodeInput = (EditText) findViewById(R.id.register_input_phone_code);
        // Both code boxes use the number keypad.
        phoneCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneCodeInput.setHint(getResources().getText(R.string.register_code2));
        emailCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        emailCodeInput.setHint(getResources().getText(R.string.register_code2));
        passwordInput = (EditText) findViewById(R.id.register_input_pwd);
        confirmPasswordInput = (EditText) findViewById(R.id.register_input_confirm_pwd);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInput.setHint(getResources().getText(R.string.text_password_remind));

        fragmentsLayout = (LinearLayout) findViewById(R.id.login_register_fragments);
        fragmentsLayout.setOnClickListener(this);

        confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmPasswordInput.setHint(getResources().getText(R.string.register_pwd2_tip));
        confirmPasswordInput.setHint(getResources().getText(R.string.register_pwd2_tip));
        countryBgView = findViewById(R.id.register_country_bg);
        registerButton = (TextView) findViewById(R.id.register_register_btn);
        registerButton.setOnClickListener(this);

        countryBgView.setOnClickListener(this);
        phoneCodeButton.setOnClickListener(this);
        // The phone tab starts selected, which matches the initial value of phoneMode.
        phoneText.setSelected(true);
        phoneLengthWatcher = new MaxLengthWatcher(11, phoneInput);
        // The 11-character cap applies only to code 86. With the +852 default, the watcher is
        // never attached.
        if(countryCode == 86){
            phoneInput.addTextChangedListener(phoneLengthWatcher);
        }else{
            phoneInput.removeTextChangedListener(phoneLengthWatcher);
        }
    }

    @Override
    public void onSuccess(Bundle data) {
        int type = data.getInt("type");
        switch (type) {
            case 1:
                String loginResult = data.getString("msg");
                ToastUtil.show(context, loginResult);
                break;
            case 2:
                dismissSweetAlert();
                // show the register result
                String showRegisterSuccessText = context.getResources().getString(R.string.registe_success);
                ToastUtil.show(context, showRegisterSuccessText);
                SharedPreferences myprefs = context.getSharedPreferences("userinfo_abs", MODE_PRIVATE);
                SharedPreferences.Editor editor = myprefs.edit();
                // clear() removes every entry in "userinfo_abs" before the username is written, so
                // only that one key remains in the file.
                editor.clear();
                editor.putString("username_abs", account);
                // commit writes synchronously, so the value is stored before finish runs.
                editor.commit();
                // The value stored here is whatever the phone box or email box currently holds,
                // depending on the mode.
                PrefsUtil.save(context, "username_abs", phoneMode ? phoneInput.getText().toString() : emailInput.getText().toString());
                // finish returns to whatever screen is below this one. The back key instead starts
                // LoginActivity explicitly.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onError(VolleyError error) {
        // Network-level failures are passed to ErrorHandler for display.
        ErrorHandler.showVolleyError(this, error);
    }

    @Override
    public void onFailed(Bundle data) {
        // Uses the same type values as onSuccess. Type 2 also dismisses the alert that the
        // register button showed.
        int type = data.getInt("type");
        switch (type) {
            case 1:
                String failMessage = data.getString("msg");
                ToastUtil.show(context, failMessage);
                break;
            case 2:
                dismissSweetAlert();
                String loginError = data.getString("msg");
                ToastUtil.show(context, loginError);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUnauthorized(Bundle data) {
        // Every type is ignored, so an unauthorized reply shows nothing.
        int type = data.getInt("type");
        switch (type) {
            case 1:
                break;
            case 2:
                break;
            default:
                break;
        }
    }


    /**
     * 得到回刷的数
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker's result is handled. When data is null the current country is
        // kept.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // Falls back to the current code if the "code" extra is missing. The country
                    // name is taken as returned.
                    countryCode = data.getIntExtra("code", countryCode);
                    preCodeText.setText(String.format("+%d", countryCode));
                    countryName = data.getStringExtra("country");
                    currentCountryText.setText(countryName);
                    // The length cap is re-evaluated for the new code, using the same rule as
                    // initViews.
                    if(countryCode == 86){
                        phoneInput.addTextChangedListener(phoneLengthWatcher);
                    }else{
                        phoneInput.removeTextChangedListener(phoneLengthWatcher);
                    }
                    // The phone box is cleared because the length rule for the number may have
                    // changed.
                    phoneInput.setText("");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        Context context;
        StringBuilder sb;
        String message;
        RequestQueue requestQueue;
        JsonObjectRequest request;
        String inputText;
        switch (view.getId()) {
            case R.id.register_current_country:
            case R.id.country_choice_regis:
                // Passes the current selection to the picker. The choice comes back in
                // onActivityResult under requestCode.
                intent = new Intent(this, RegisterCCCActivity.class);
                intent.putExtra("curCC", countryCode);
                intent.putExtra("curCN", countryName);
                startActivityForResult(intent, requestCode);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                break;
            case R.id.register_get_code_btn:
                // In phone mode, a blank number gives the account toast, and code 86 with fewer
                // than 11 characters gives the format toast; otherwise an SMS code is requested.
                // For example, "1380013" is rejected under +86 but sent under +852.
                if(phoneMode){
                    LogUtil.info("--->","获取手机号码");
                    String phone = phoneInput.getText().toString();
                    account = phoneInput.getText().toString();
                    if (StringUtil.isBlank(phone)) {
                        context = this.context;
                        sb = new StringBuilder();
                        message = sb.append(this.getResources().getText(R.string.login_tip_illegal_account)).append("").toString();
                    } else if ((countryCode == 86 && phone.length() < 11)) {
                        context = this.context;
                        sb = new StringBuilder();
                        message = sb.append(this.getResources().getText(R.string.wallet_tip_error_format_phone_number)).append("").toString();
                    } else {
                        requestQueue = BaseApplication.getRequestQueue();
                        request = ApiRequests.sendRegisterCode(false, countryCode+"", 112, phone, phoneCodeHandler);
                        requestQueue.add(request);
                        // This break skips the shared toast below, so the toast runs only for the
                        // two error branches.
                        break;
                    }
                    ToastUtil.show(context, message);
                }else{
                    inputText = emailInput.getText().toString();
                    account = emailInput.getText().toString();
                    if (StringUtil.isBlank(inputText)) {
                        context = this.context;
                        sb = new StringBuilder();
                        message = sb.append(getResources().getText(R.string.text_regis_please_inputemail)).append("").toString();
                        ToastUtil.show(context, message);
                    } else {
                        requestQueue = BaseApplication.getRequestQueue();
                        request = ApiRequests.sendEmailValidateCode(inputText, phoneCodeHandler);
                        requestQueue.add(request);
                    }
                }
                break;
            case R.id.get_msg_voice:
                // The voice-code request uses the same checks as the SMS path but passes true and
                // a different number to sendRegisterCode. Its reply also drives the phone
                // countdown.
                String phone = phoneInput.getText().toString();
                account = phoneInput.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    context = this.context;
                    sb = new StringBuilder();
                    message = sb.append(getResources().getText(R.string.login_tip_illegal_account)).append("").toString();
                } else if ((countryCode == 86 && phone.length() < 11)) {
                    context = this.context;
                    sb = new StringBuilder();
                    message = sb.append(getResources().getText(R.string.wallet_tip_error_format_phone_number)).append("").toString();
                } else {
                    requestQueue = BaseApplication.getRequestQueue();
                    request = ApiRequests.sendRegisterCode(true, countryCode+"", 12, phone,  phoneCodeHandler);
                    requestQueue.add(request);
                    break;
                }
                ToastUtil.show(context, message);
                break;
            case R.id.register_register_btn:
                String idCode = recommendIdInput.getText().toString();
                String phoneCode = phoneCodeInput.getText().toString();
                String password = passwordInput.getText().toString();
                // The password is encoded before validation. validateInput checks the raw text,
                // and only the encoded form is submitted.
                String pwd = PasswordEncoder.encode(password);
                String confirmPassword = confirmPasswordInput.getText().toString();
                String emailCode = emailCodeInput.getText().toString();
                if(phoneMode){ // 手机
                    // Read fresh from the phone box, and this local shadows the account field.
                    String account = phoneInput.getText().toString();
                    if (validateInput(account, phoneCode, password, confirmPassword)){
                        showSweetAlert(this.context.getResources().getString(R.string.registe_ing));
                        // The country code is sent as a decimal string, and 0 marks a phone
                        // registration. The code-request timers are not involved here.
                        presenter.submit(idCode, account, String.format("%d",countryCode),
                                pwd, 0/*1、邮箱  0电话*/, phoneCode, "", "");
                    }
                }else{  // 邮箱
                    String account = emailInput.getText().toString();
                    if (validateInput(account, emailCode, password, confirmPassword)){
                        showSweetAlert(this.context.getResources().getString(R.string.registe_ing));
                        // Same submission as the phone branch but with type 1 and the email code.
                        // The country code is still sent even though the country row is hidden.
                        presenter.submit(idCode, account, String.format("%d",countryCode),
                                pwd, 1/*1、邮箱  0电话*/, emailCode, "", "");
                    }
                }
                break;
            case R.id.login_register_fragments:
                ((InputMethodManager)this.getSystemService("input_method")).hideSoftInputFromWindow(view.getWindowToken(),0);
                break;
            case R.id.phone_check_lay: // 选择手机验证
                // Switching to phone mode updates the icons and shows the country and phone-code
                // rows. It clears the phone, password, confirmation and phone-code boxes; the
                // email boxes keep their text.
                phoneMode = true;
                phoneIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.icon_regis_phone_check));
                phoneText.setSelected(true);
                phoneArrow.setVisibility(View.VISIBLE);
                emailIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.icon_regis_mail_nocheck));
                emailText.setSelected(false);
                emailArrow.setVisibility(View.GONE);
                countryBgLayout.setVisibility(View.VISIBLE);
                emailRegisLayout.setVisibility(View.GONE);
                phoneCodeLayout.setVisibility(View.VISIBLE);
                emailCodeLayout.setVisibility(View.GONE);
                // Once the first phone countdown has finished, the voice-code row replaces the
                // recommend row.
                if(!codeTimerFinished){
                    voiceCodeLayout.setVisibility(View.GONE);
                    recommendViewLayout.setVisibility(View.VISIBLE);
                } else {
                    voiceCodeLayout.setVisibility(View.VISIBLE);
                    recommendViewLayout.setVisibility(View.GONE);
                }
                phoneInput.setText("");
                passwordInput.setText("");
                confirmPasswordInput.setText("");
                phoneCodeInput.setText("");
                break;
            case R.id.email_check_lay:  // 选择邮箱验证
                // Email mode always shows the recommend row and hides the voice row. It clears the
                // email-side boxes and both passwords; phone input is left as is.
                phoneMode = false;
                recommendViewLayout.setVisibility(View.VISIBLE);
                voiceCodeLayout.setVisibility(View.GONE);
                phoneIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.icon_regis_phone_nocheck));
                phoneText.setSelected(false);
                phoneArrow.setVisibility(View.GONE);
                emailIcon.setBackgroundDrawable(this.context.getResources().getDrawable(R.mipmap.icon_regis_mail_check));
                emailText.setSelected(true);
                emailArrow.setVisibility(View.VISIBLE);
                countryBgLayout.setVisibility(View.GONE);
                emailRegisLayout.setVisibility(View.VISIBLE);
                phoneCodeLayout.setVisibility(View.GONE);
                emailCodeLayout.setVisibility(View.VISIBLE);
                emailInput.setText("");
                passwordInput.setText("");
                confirmPasswordInput.setText("");
                emailCodeInput.setText("");
                break;
            case R.id.email_code_get_btn:    // 发送email中的验证码
                // Checks for a blank address, then NumberUtil.isEmail, before sending. The reply
                // goes to emailCodeHandler, which drives the email countdown.
                inputText = emailInput.getText().toString();
                account = emailInput.getText().toString();
                if (StringUtil.isBlank(inputText)) {
                    context = this.context;
                    sb = new StringBuilder();
                    message = sb.append(getResources().getText(R.string.text_regis_please_inputemail)).append("").toString();
                    ToastUtil.show(context, message);
                } else if (!NumberUtil.isEmail(inputText)) {
                    String message3 = this.context.getResources().getString(R.string.text_bind_email_coreect);
                    ToastUtil.show(this.context, message3);
                } else {
                    requestQueue = BaseApplication.getRequestQueue();
                    request = ApiRequests.sendEmailValidateCode(inputText, emailCodeHandler);
                    requestQueue.add(request);
                }
                break;
            case R.id.user_agree:
                // Starts the agreement screen without expecting a result. This reuses the intent
                // field.
                intent = new Intent(this.context, AgreementActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: context is needed by the listeners, initViews needs the inflated layout,
        // and the handlers need the timers to exist before any reply arrives.
        super.onCreate(savedInstanceState);
        context = this;
        setTitle((String) getResources().getText(R.string.register_register));
        // The layout must be inflated before initViews, which looks up every view.
        setContentView(R.layout.activity_register);
        initViews();
        // The presenter receives this activity as its RegisterListener and reports back through
        // onSuccess, onFailed, onError and onUnauthorized.
        presenter = new RegisterPresenter(this, context);
        // 60 seconds in total, ticking every second. Each timer is created here but started only
        // by its handler after a code of 200.
        phoneCodeTimer = new PhoneCodeTimer(60000, 1000);
        emailCodeTimer = new EmailCodeTimer(60000, 1000);
    }

    /**
     * Created with the no-argument constructor during field initialization, so it binds to the
     * main thread's looper and handleMessage runs on the UI thread. The what values 0 and 2 are
     * treated alike, and any other value only dismisses the loading view.
     */
    private Handler phoneCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message params) {
            dismissLoading();
            switch (params.what){
                case 0:
                    Bundle result = params.getData();
                    int code = result.getInt("code");
                    if (code == 200) {
                        // Starting the countdown locks the button. Any non-200 code instead toasts
                        // the server's msg and leaves the button usable.
                        phoneCodeTimer.start();
                    }else {
                        String message = result.getString("msg");
                        ToastUtil.show(context, message);
                    }
                    break;
                case 2:
                    Bundle result2 = params.getData();
                    int code2 = result2.getInt("code");
                    if (code2 == 200) {
                        phoneCodeTimer.start();
                    }else {
                        String message2 = result2.getString("msg");
                        ToastUtil.show(context, message2);
                    }
                    break;
            }
        }
    };


    /**
     * Same flow as phoneCodeHandler, but a success starts emailCodeTimer instead.
     */
    private Handler emailCodeHandler = new Handler() {
        @Override
        public void handleMessage(Message params) {
            dismissLoading();
            switch (params.what){
                case 0:
                    Bundle result = params.getData();
                    int code = result.getInt("code");
                    if (code == 200) {
                        emailCodeTimer.start();
                    }else {
                        String message = result.getString("msg");
                        ToastUtil.show(context, message);
                    }
                    break;
                case 2:
                    Bundle result2 = params.getData();
                    int code2 = result2.getInt("code");
                    if (code2 == 200) {
                        emailCodeTimer.start();
                    }else {
                        String message2 = result2.getString("msg");
                        ToastUtil.show(context, message2);
                    }
                    break;
            }
        }
    };


    /**
     * Locks the phone code button, the voice link and the code box for the countdown, then unlocks
     * them and relabels the button.
     */
    class PhoneCodeTimer extends CountDownTimer {

        public PhoneCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // This flag persists, so a later switch back to the phone tab still shows the voice
            // row.
            codeTimerFinished = true;
            phoneCodeButton.setText(getResources().getString(R.string.text_remind_yy_msg));
            phoneCodeButton.setPressed(false);
            voiceCodeText.setClickable(true);
            phoneCodeButton.setClickable(true);
            phoneCodeInput.setClickable(true);
            // The voice row appears here only while phone mode is active. If the user is on the
            // email tab, the phone tab click shows it later through codeTimerFinished.
            if(phoneMode)
                voiceCodeLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the remaining whole seconds before the suffix. Integer division truncates, so
            // 59400 ms shows 59.
            phoneCodeButton.setText(String.format("%d%s", millisUntilFinished / 1000, getResources().getString(R.string.time_send_again)));
            phoneCodeButton.setPressed(true);
            voiceCodeText.setClickable(false);
            phoneCodeButton.setClickable(false);
            phoneCodeInput.setClickable(false);
        }
    }

    /**
     * Email countdown that affects only the email code button. There is no voice row here.
     */
    class EmailCodeTimer extends CountDownTimer {
        public EmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            emailCodeButton.setText(getResources().getString(R.string.text_remind_yy_msg));
            emailCodeButton.setPressed(false);
            emailCodeButton.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            emailCodeButton.setText(String.format("%d%s", millisUntilFinished / 1000, getResources().getString(R.string.time_send_again)));
            emailCodeButton.setPressed(true);
            emailCodeButton.setClickable(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses any alert, opens LoginActivity and closes this screen, returning false.
        // Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissSweetAlert();
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            this.finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled so no tick touches views after destruction. The null checks cover a
        // destroy that happens before onCreate has created them.
        if (phoneCodeTimer != null) {
            phoneCodeTimer.cancel();
        }
        if (emailCodeTimer != null) {
            emailCodeTimer.cancel();
        }
        super.onDestroy();
    }

}
