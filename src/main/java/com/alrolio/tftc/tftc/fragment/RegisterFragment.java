/*
 * Registers a new account by phone number or by email. A radio group chooses which inputs are
 * shown. Each "get code" button checks its address and asks the server to send a verification
 * code. A successful send starts a countdown that locks that button. The register button needs the
 * agreement checkbox ticked, checks the inputs with checkInput, encodes the password and posts the
 * form; on a 200 reply it fills UserSession and preferences from the returned user info and posts
 * a loginSuccess event. The country code starts from the server state and can be replaced through
 * a picker activity whose reply arrives in onActivityResult.
 */
package com.alrolio.tftc.tftc.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.AgreementActivity;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.account.register.RegisterCCCActivity;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.net.URLDecoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment {
    @BindView(R.id.rg_register)
    RadioGroup rg_register;
    @BindView(R.id.register_activity_preCode)
    TextView register_activity_preCode;

    @BindView(R.id.user_agree)
    TextView user_agree;



    @BindView(R.id.register_input_phone)
    EditText register_input_phone;
    @BindView(R.id.register_email)
    EditText register_email;
    @BindView(R.id.register_input_pwd)
    EditText register_input_pwd;
    @BindView(R.id.register_input_phone_code)
    EditText register_input_phone_code;
    @BindView(R.id.email_code_get_edit)
    EditText email_code_get_edit;
    @BindView(R.id.recommedn_id)
    EditText recommedn_id;
    @BindView(R.id.ll_phone)
    LinearLayout ll_phone;
    @BindView(R.id.ll_email)
    LinearLayout ll_email;
    @BindView(R.id.phone_code_get_lay)
    LinearLayout phone_code_get_lay;
    @BindView(R.id.email_code_get_lay)
    LinearLayout email_code_get_lay;



    @BindView(R.id.register_get_code_btn)
    Button register_get_code_btn;
    @BindView(R.id.email_code_get_btn)
    Button email_code_get_btn;
    @BindView(R.id.register_register_btn)
    Button register_register_btn;
    @BindView(R.id.cb_user_agree)
    CheckBox cb_user_agree;

    @BindView(R.id.iv_see_pwd)
    ImageView iv_see_pwd;


    /**
     * Both timers are built once in initData (60000 ms in 1000 ms ticks). Only a successful code
     * send starts one, and a successful register reply or onDestroyView cancels them.
     */
    private PhoneCountDownTimer phoneTimer;
    private EmailCountDownTimer emailTimer;

    /**
     * Tracks whether the password field shows plain text; iv_see_pwd flips it and swaps the eye
     * icon to match.
     */
    private boolean passwordVisible = false;/*密码可见标识*/
    /**
     * Chosen only by the radio listener; it decides which inputs checkInput and the register
     * branch read, and which blank-account message is shown.
     */
    private boolean isPhoneMode = true;//false is email mode

    /**
     * Replaced in initData and by the picker result. It is sent as "areacode" with SMS requests
     * and as "areaCode" for phone registration, and only the value 86 turns on the 11-character
     * minimum for phone numbers.
     */
    private int countryCode = 86;//默认国家代码
    private String countryName = "Chinese mainland";

    /**
     * Tags the picker launch so onActivityResult accepts only that activity's reply.
     */
    private int requestCode = 1;

    /**
     * Set from the phone or email field whenever a code button is pressed, even if the check then
     * rejects the input. After a successful register it is saved as the remembered username, so it
     * holds the last address used to request a code.
     */
    private String account; // 注册成功后保存的账号


    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_regiser_tftc;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The listener is attached before the country is set. Server state 0 selects +86 with the
        // mainland name; any other state selects +852.
        setupRadioListener();
        if (ServerConfig.getInstance().getState() == 0) {
            register_activity_preCode.setText("+86");
            countryCode = 86;
            countryName = getResources().getString(R.string.china);
        } else {
            register_activity_preCode.setText("+852");
            countryCode = 852;
            countryName = getResources().getString(R.string.HongKong);
        }

        // Built here so they exist before any click or onDestroyView can reach them.
        phoneTimer = new PhoneCountDownTimer(60000, 1000);
        emailTimer = new EmailCountDownTimer(60000, 1000);
    }

    /**
     * On each switch, clears the fields of the mode being shown plus the shared password field, so
     * that form starts empty. The hidden mode's fields and the referral field keep their text.
     */
    private void setupRadioListener() {
        rg_register.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_phone:
                        isPhoneMode = true;
                        ll_phone.setVisibility(View.VISIBLE);
                        ll_email.setVisibility(View.GONE);
                        phone_code_get_lay.setVisibility(View.VISIBLE);
                        email_code_get_lay.setVisibility(View.GONE);
                        register_input_phone.setText("");
                        register_input_pwd.setText("");
                        register_input_phone_code.setText("");
                        break;
                    case R.id.rb_email:
                        isPhoneMode = false;
                        ll_phone.setVisibility(View.GONE);
                        ll_email.setVisibility(View.VISIBLE);
                        phone_code_get_lay.setVisibility(View.GONE);
                        email_code_get_lay.setVisibility(View.VISIBLE);
                        register_email.setText("");
                        register_input_pwd.setText("");
                        email_code_get_edit.setText("");
                        break;
                }
            }
        });
    }

    /**
     * Cancels both countdowns after super.onDestroyView(), so neither keeps updating this fragment's buttons.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        phoneTimer.cancel();
        emailTimer.cancel();
    }

    @OnClick({R.id.register_get_code_btn,
            R.id.email_code_get_btn,
            R.id.register_register_btn,
            R.id.user_agree,
            R.id.iv_see_pwd,
            R.id.register_activity_preCode})
    public void onClick(View view) {
        // Holds the toast text for whichever validation message a branch shows.
        String msg = "";
        switch (view.getId()) {
            case R.id.email_code_get_btn:
                String email1 = register_email.getText().toString();
                account = register_email.getText().toString();
                // A blank or malformed email only shows a toast and returns; no request is made
                // and the countdown does not start.
                if (StringUtil.isBlank(email1)) {
                    msg = getResources().getText(R.string.text_regis_please_inputemail) + "";
                    ToastUtil.show(context, msg);
                    return;
                } else if (!NumberUtil.isEmail(email1)) {
                    msg = context.getResources().getString(R.string.text_bind_email_coreect);
                    ToastUtil.show(context, msg);
                    return;
                } else {
                    sendEmailCode(email1);
                }
                break;
            case R.id.iv_see_pwd:
                // Switching the input type between the password and visible-password variations
                // masks or unmasks the text already typed.
                if (passwordVisible) {
                    iv_see_pwd.setImageResource(R.mipmap.eyes_close);
                    passwordVisible = false;
                    register_input_pwd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);

                } else {
                    iv_see_pwd.setImageResource(R.mipmap.eye_open);
                    passwordVisible = true;
                    register_input_pwd.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                break;
            case R.id.user_agree:
                startActivity(new Intent(context, AgreementActivity.class));
                break;
            case R.id.register_get_code_btn:
                String phone1 = register_input_phone.getText().toString();
                account = register_input_phone.getText().toString();
                if (StringUtil.isBlank(phone1)) {
                    msg = getResources().getText(R.string.login_tip_illegal_account) + "";
                    ToastUtil.show(context, msg);
                    return;
                } else if (countryCode == 86 && phone1.length() < 11) {
                    msg = getResources().getText(R.string.wallet_tip_error_format_phone_number) + "";
                    ToastUtil.show(context, msg);
                    return;
                }
                // The country code goes as a decimal string, and 112 is passed through as the
                // request "type" value.
                sendSmsCode(countryCode + "", 112, phone1);
                break;
            case R.id.register_register_btn:
                // Without the agreement box ticked, nothing is validated or sent; only a toast is
                // shown.
                if (cb_user_agree.isChecked()){
                    String recommd_str = recommedn_id.getText().toString();
                    String login_name;
                    String areaCode;//false is email
                    String code;
                    int type;
                    String pwd = register_input_pwd.getText().toString();
                    // The password is encoded before validation, but checkInput gets the raw text,
                    // so the length and character rules apply to what the user typed.
                    String telpwd = PasswordEncoder.encode(pwd);
                    if (isPhoneMode) {
                        login_name = register_input_phone.getText().toString();
                        code = register_input_phone_code.getText().toString();
                        // areaCode is built in both modes, but register sends it only when type is
                        // 0.
                        areaCode = String.format("%d", countryCode);
                        if (checkInput(login_name, code, pwd)) {
                            showLoading(R.string.registe_ing);
                            // The loading dialog is shown only after validation passes; the
                            // register callbacks dismiss it. Type 0 marks phone registration and 1
                            // marks email.
                            type = 0;
                        } else {
                            return;
                        }
                    } else {
                        code = email_code_get_edit.getText().toString();
                        login_name = register_email.getText().toString();
                        areaCode = String.format("%d", countryCode);
                        if (checkInput(login_name, code, pwd)) {
                            showLoading(R.string.registe_ing);
                            type = 1;
                        } else {
                            return;
                        }
                    }
                    register(recommd_str, login_name, areaCode, telpwd, type, code);
                }else {
                    msg = getResources().getString( R.string.string_read_agree_user)+"";
                    ToastUtil.show(context, msg);
                    return;
                }
                break;
            case R.id.register_activity_preCode:
                // The current code and name travel as "curCC" and "curCN"; the reply is handled in
                // onActivityResult under requestCode.
                Intent i = new Intent(context, RegisterCCCActivity.class);
                i.putExtra("curCC", countryCode);
                i.putExtra("curCN", countryName);
                startActivityForResult(i, requestCode);
                getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only this fragment's request code with result code 1 and non-null data. "code"
        // falls back to the current value if absent, and the phone field is cleared because a
        // number typed for the old country no longer applies.
        if (requestCode == this.requestCode && resultCode == 1 && null != data) {
            countryCode = data.getIntExtra("code", countryCode);
            register_activity_preCode.setText(String.format("+%d", countryCode));
            countryName = data.getStringExtra("country");
            register_input_phone.setText("");
        }
    }

    /**
     * Drives the SMS resend button. Each tick shows whole seconds left followed by the resend text
     * (42000 ms left shows 42) and keeps the button pressed and unclickable; onFinish restores the
     * label and makes it clickable again.
     */
    class PhoneCountDownTimer extends android.os.CountDownTimer {
        public PhoneCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            register_get_code_btn.setText(String.format("%d%s", (millisUntilFinished / 1000), getResources().getString(R.string.time_send_again)));
            register_get_code_btn.setPressed(true);
            register_get_code_btn.setClickable(false);
        }

        @Override
        public void onFinish() {
            register_get_code_btn.setText(getResources().getString(R.string.text_remind_yy_msg));
            register_get_code_btn.setPressed(false);
            register_get_code_btn.setClickable(true);

        }
    }

    /**
     * Same countdown behaviour as PhoneCountDownTimer, applied to the email code button.
     */
    class EmailCountDownTimer extends android.os.CountDownTimer {
        public EmailCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            email_code_get_btn.setText(String.format("%d%s", (millisUntilFinished / 1000), getResources().getString(R.string.time_send_again)));
            email_code_get_btn.setPressed(true);
            email_code_get_btn.setClickable(false);
        }

        @Override
        public void onFinish() {
            email_code_get_btn.setText(getResources().getString(R.string.text_remind_yy_msg));
            email_code_get_btn.setPressed(false);
            email_code_get_btn.setClickable(true);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with its own toast: code shorter
     * than 6 characters, empty password, password of 1 to 5 characters, blank account, then
     * isValidPassword. For example, code "123456" with password "abcdef" reaches the regex and
     * fails because it has no digit.
     */
    private boolean checkInput(String loginname, String smsCode, String pwd) {
        String msg = "";
        if (smsCode.length() <= 0 || smsCode.length() < 6) {
            msg = getResources().getString(R.string.login_tip_illegal_vcode);
            ToastUtil.show(context, msg);
            return false;
        } else if (pwd.length() <= 0) {
            msg = getResources().getString(R.string.login_input_hint_pwd);
            ToastUtil.show(context, msg);
            return false;
        } else if (pwd.length() > 5) {
            // The blank-account message depends on the mode: the illegal-account text for phone,
            // the enter-email text for email.
            if (isPhoneMode) {
                if (StringUtil.isBlank(loginname)) {
                    msg = getResources().getText(R.string.login_tip_illegal_account) + "";
                    ToastUtil.show(context, msg);
                    return false;
                }
            } else {
                if (StringUtil.isBlank(loginname)) {
                    msg = getResources().getText(R.string.text_regis_please_inputemail) + "";
                    ToastUtil.show(context, msg);
                    return false;
                }
            }
            // A failed regex shows the password-rules toast and falls through to the final return
            // false.
            if (isValidPassword(pwd)) {
                return true;
            } else {
                msg = getResources().getText(R.string.text_password_remind) + "";
                ToastUtil.show(context, msg);
            }
        } else {
            msg = getResources().getString(R.string.login_tip_not_long_pwd);
            ToastUtil.show(context, msg);
            return false;
        }
        return false;
    }

    /**
     * Accepts 6 to 20 ASCII letters and digits that are neither all digits nor all letters:
     * "abc123" passes, while "123456", "abcdefg" and "abc_12" fail.
     */
    public static boolean isValidPassword(String password) {
        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
        if (password.matches(regex)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The TreeMap keeps parameters sorted by key. areaCode is added only for phone registration
     * (type 0), and intro_user only when the referral field is not blank.
     */
    private void register(String recommd_str, String loginname, String areaCode, String pwd, final int type, String code) {
        SortedMap<String, String> paramsBuilder = new TreeMap<>();
        if (type == 0) {
            paramsBuilder.put("areaCode", NumberUtil.identity(areaCode));
        }
        paramsBuilder.put("loginname", NumberUtil.identity(loginname));
        paramsBuilder.put("loginpassword", NumberUtil.identity(pwd));
        paramsBuilder.put("code", NumberUtil.identity(code));
        paramsBuilder.put("type", NumberUtil.intToString(type));
        if (!StringUtil.isBlank(recommd_str)) {
            paramsBuilder.put("intro_user", NumberUtil.identity(recommd_str));
        }
        // Exactly one of the callbacks below is expected per request. The two that react dismiss
        // the loading dialog shown before register was called.
        HttpRequestHelper.post("/app/v1/register", paramsBuilder, new ApiCallback() {

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // Both timers are cancelled and the dialog dismissed before the reply code is
                // read, so this happens even when the code is not 200.
                phoneTimer.cancel();
                emailTimer.cancel();
                dismissLoading();
                try {
                    JSONObject responseJsonObject = new JSONObject(result);
                    int code = responseJsonObject.getInt("code");
                    // A reply whose code is not 200 ends here with no message to the user and no
                    // session change.
                    if (code != 200) {
                        return;
                    }
                    // getString returns the nested "data" and "userinfo" objects as text, which is
                    // parsed again. A missing key or wrong type throws and lands in the catch
                    // below.
                    JSONObject dataJsonObject = new JSONObject(responseJsonObject.getString("data"));
                    JSONObject userInfoJsonObject = new JSONObject(dataJsonObject.getString("userinfo"));
                    int fshowid = userInfoJsonObject.getInt("fshowid");
                    // The nickname is URL-decoded as UTF-8 before it is stored.
                    String fnickname = URLDecoder.decode(userInfoJsonObject.getString("fnickname"), "UTF-8");
                    String ftelephone = userInfoJsonObject.getString("ftelephone");
                    String femail = userInfoJsonObject.getString("femail");
                    // org.json returns a JSON null as the text "null", so that is turned into an
                    // empty string here; the login password gets the same treatment below.
                    if (femail == null || femail.equals("null")) {
                        femail = "";
                    }
                    userInfoJsonObject.getString("fidentityno");
                    int fgooglebind = userInfoJsonObject.getBoolean("fgooglebind") ? 1 : 0;
                    int fistelephonebind = userInfoJsonObject.getBoolean("fistelephonebind") ? 1 : 0;
                    String ftradepassword = userInfoJsonObject.getString("ftradepassword");
                    // True only when the trade password is non-blank and not the text "null"; it
                    // is passed to AccountRecord as 1 or 0.
                    boolean ftradepassword_ = !StringUtil.isBlank(ftradepassword) && ftradepassword != null && !ftradepassword.equals("null") ? true : false;
                    int level = userInfoJsonObject.getInt("level");
                    String floginpassword = userInfoJsonObject.getString("floginpassword");

                    if (floginpassword == null || floginpassword.equals("null")) {
                        floginpassword = "";
                    }
                    String floginname = userInfoJsonObject.getString("floginname");
                    // optInt supplies 0 when the key is absent, so these two fields are optional
                    // in the reply while the others are required.
                    int finvalidateintrocount = userInfoJsonObject.optInt("finvalidateintrocount", 0);//默认 0
                    int realValidateType = userInfoJsonObject.optInt("realValidateType", 0);//默认 0
                    AccountRecord record = new AccountRecord(finvalidateintrocount, floginpassword, fshowid, fnickname,
                            ftelephone, femail, 0, fgooglebind, fistelephonebind, ftradepassword_ ? 1 : 0, level, realValidateType);
                    // The session gets the record, the token, "secretKey" as the user id, the
                    // record flag and the server's login name; MapUtil.saveUserData is called
                    // after all of these are set.
                    UserSession.getInstance().setRecord(record);
                    UserSession.getInstance().setToken(dataJsonObject.getString("token"));
                    UserSession.getInstance().setUserId(dataJsonObject.getString("secretKey"));
                    UserSession.getInstance().setRecordFlag(true);
                    UserSession.getInstance().setAccount(floginname);
                    MapUtil.saveUserData();
                    ToastUtil.show(context, context.getResources().getString(R.string.registe_success));
                    // The "userinfo_abs" file is cleared, given only the remembered username and
                    // committed synchronously; PrefsUtil then saves the same key.
                    SharedPreferences sp = context.getSharedPreferences("userinfo_abs", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.clear();
                    editor.putString("username_abs", account);
                    editor.commit();
                    PrefsUtil.save(context, "username_abs", account);

                    // Listeners on the default EventBus receive "loginSuccess" once the session
                    // and preferences are written.
                    EventMessage message = new EventMessage();
                    message.setMessage("loginSuccess");
                    EventBus.getDefault().post(message);
                } catch (Exception e) {
                    ToastUtil.show(context, context.getResources().getString(R.string.network_other_error));
                }
            }

            @Override
            public void onUnauthorized() {

            }
        });
    }

    /**
     * keyForAction becomes the "type" parameter, and areaCode is sent as given without
     * NumberUtil.identity. The countdown starts only on success; a failure shows the server
     * message and leaves the button usable.
     */
    private void sendSmsCode(String areaCode, int keyForAction, final String mobile1) {
        showLoading(R.string.string_loading);
        SortedMap<String, String> paramsBuilder = new TreeMap<>();
        paramsBuilder.put("mobile", NumberUtil.identity(mobile1));
        paramsBuilder.put("type", NumberUtil.intToString(keyForAction));
        paramsBuilder.put("areacode", areaCode);
        paramsBuilder.put("msgtype", NumberUtil.intToString(1));
        HttpRequestHelper.post("/app/v1/SendValidateCodeNoLogin", paramsBuilder, new ApiCallback() {

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                dismissLoading();
                phoneTimer.start();
            }

            @Override
            public void onUnauthorized() {

            }

        });
    }

    /**
     * Posts only the email address. As with SMS, only a success starts the email countdown, and a
     * failure shows the server message.
     */
    private void sendEmailCode(String email) {
        showLoading(R.string.string_loading);
        SortedMap<String, String> paramsBuilder = new TreeMap<>();
        paramsBuilder.put("email", NumberUtil.identity(email));
        HttpRequestHelper.post("/app/v1/sendValidateEmail", paramsBuilder, new ApiCallback() {

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                dismissLoading();
                emailTimer.start();
            }

            @Override
            public void onUnauthorized() {

            }

        });
    }
}
