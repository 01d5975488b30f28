/*
 * Binds a phone number to the signed-in account or, when the launching Intent carries type 2,
 * replaces the existing one. initViews reads the session record and the mode, shows the old-number
 * section only outside mode 1, and shows the Google code section only when the record's level is
 * not 0. onClick requests SMS or voice codes for the old and new numbers, and the results come
 * back through smsHandler, which starts the matching 60-second countdown. The submit button
 * validates the form and calls bindPhone, whose success updates and saves the session record and
 * finishes with RESULT_OK.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.account.register.RegisterCCCActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private SortedMap<String, String> params;
    private AccountRecord userInfo;
    private Context activityContext;
    private OldPhoneTimer oldPhoneTimer;
    private NewPhoneTimer newPhoneTimer;

    /**
     * 1 binds a first number and 2 replaces the current one. It is read from the type extra in
     * initViews, defaulting to 1; initViews tests for 1, while bindPhone and the submit path test
     * for 2.
     */
    private int bindType;
    /**
     * Dial prefix sent with the new number. It starts at 86 and is replaced by the country picker
     * result in onActivityResult.
     */
    private int countryCode = 86;

    /**
     * Set from the form on each submit, before validation, and written as the record's owner when
     * bindPhone succeeds.
     */
    private String newPhone;

    private Button getNewCodeButton;
    private Button getOldCodeButton;

    EditText newCodeInput;
    EditText googleCodeInput;
    EditText oldCodeInput;
    EditText newPhoneInput;

    TextView getVoiceNewText;
    TextView getVoiceOldText;
    TextView preCodeText;
    TextView registerButton;
    TextView oldPhoneText;

    LinearLayout googleIdentifyLayout;
    LinearLayout countryChoiceLayout;
    TextView currentCountryText;
    LinearLayout getVoiceNewLayout;
    LinearLayout googleCodeBg;
    LinearLayout getVoiceOldLayout;
    LinearLayout oldPhoneMsgLayout;
    private Intent countryIntent = null;

    @Override
    public void initData(Bundle savedInstanceState) {
        activityContext = this;
        initViews();
        initDefaults();
    }

    /**
     * oldcode is added only in mode 2. The other four keys are sent every time, with googleCode
     * empty when the account needs none. Each value passes through NumberUtil.identity, and the
     * TreeMap keeps the keys sorted.
     */
    public void bindPhone(String areacode, String phone, String oldCode, String code, String googleCode) {
        params = new TreeMap<>();
        if (bindType == 2) {
            params.put("oldcode", NumberUtil.identity(oldCode));
        }
        params.put("areaCode", NumberUtil.identity(areacode));
        params.put("phone", NumberUtil.identity(phone));
        params.put("newcode", NumberUtil.identity(code));
        params.put("googleCode", NumberUtil.identity(googleCode));
        HttpRequestHelper.post("/app/v1/bindTelePhone", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(activityContext, 10005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(activityContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // Sets the record's stage to 1 and its owner to the submitted number, and shows
                // the server's msg. It then saves, so the saved data carries both changes before
                // the caller gets RESULT_OK.
                UserSession.getInstance().getRecord().setStage(1);
                UserSession.getInstance().getRecord().setOwner(newPhone);
                ToastUtil.show(activityContext, map.get("msg").toString());
                MapUtil.saveUserData();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Receives the results of the code requests made in onClick. Every message dismisses the
     * loading indicator. A what of 0 concerns the old number and 1 the new one: a code of 200 in
     * the data Bundle starts the matching timer, and any other code shows the msg text.
     */
    private Handler smsHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoading();
            Bundle data;
            switch (msg.what) {
                case 0:
                    data = msg.getData();
                    if (data.getInt("code") == 200) {
                        oldPhoneTimer.start();
                    } else {
                        ToastUtil.show(activityContext, data.getString("msg"));
                    }
                    break;

                case 1:
                    data = msg.getData();
                    if (data.getInt("code") == 200) {
                        newPhoneTimer.start();
                    } else {
                        ToastUtil.show(activityContext, data.getString("msg"));
                    }
                    break;

            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_phone;
    }

    public void initViews() {

        oldPhoneText = findViewById(R.id.text_phonenum_old);
        oldCodeInput = findViewById(R.id.edit_phonecode_old);
        getOldCodeButton = findViewById(R.id.btn_getcode_old);
        googleCodeBg = findViewById(R.id.google_code_bg);
        getVoiceOldText = findViewById(R.id.get_msg_voice_old);
        oldPhoneMsgLayout = findViewById(R.id.old_phone_msg_lay);
        getVoiceOldLayout = findViewById(R.id.get_msg_voice_lay_old);
        currentCountryText = findViewById(R.id.register_current_country);
        countryChoiceLayout = findViewById(R.id.country_choice_new_phone);
        preCodeText = findViewById(R.id.register_activity_preCode);
        newPhoneInput = findViewById(R.id.text_phonenum_new);
        newCodeInput = findViewById(R.id.edit_phonecode_new);
        getNewCodeButton = findViewById(R.id.btn_getcode_new);
        getVoiceNewText = findViewById(R.id.get_msg_voice_new);
        getVoiceNewLayout = findViewById(R.id.get_msg_voice_lay_new);
        googleCodeInput = findViewById(R.id.edittext_google_code);
        googleIdentifyLayout = findViewById(R.id.google_identify_lay);
        registerButton = findViewById(R.id.register_register_btn);
        googleIdentifyLayout = findViewById(R.id.google_identify_lay);

        // The timers must exist before any code request, since smsHandler starts them. 3 * 20 *
        // 1000 gives 60000 ms in total and 20 * 50 gives a tick every 1000 ms.
        userInfo = UserSession.getInstance().getRecord();
        oldPhoneTimer = new OldPhoneTimer(3 * 20 * 1000, 20 * 50);
        newPhoneTimer = new NewPhoneTimer(3 * 20 * 1000, 20 * 50);

        if (getIntent() != null) {
            bindType = getIntent().getIntExtra("type", 1);
        }
        if (bindType == 1) {
            oldPhoneMsgLayout.setVisibility(View.GONE);
            setActionBarTitle(activityContext.getResources().getString(R.string.text_bind_phone));
        } else {
            setActionBarTitle(activityContext.getResources().getString(R.string.text_update_phone));
            oldPhoneMsgLayout.setVisibility(View.VISIBLE);
            // Mask the middle of the current phone number
            String phone = userInfo.getOwner();
            String oldPhone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
            oldPhoneText.setText("" + oldPhone);
        }

        oldCodeInput.setHint(activityContext.getResources().getString(R.string.register_code2));
        newCodeInput.setHint(activityContext.getResources().getString(R.string.register_code2));
        newPhoneInput.setHint(activityContext.getResources().getString(R.string.text_new_phone_input));
        currentCountryText.setText(activityContext.getResources().getString(R.string.chinese_mianland));

        // Level 0 hides the Google code section and any other level shows it. On submit, only
        // level 1 makes a blank Google code an error.
        if (userInfo.getLevel() == 0) {
            googleIdentifyLayout.setVisibility(View.GONE);
        } else {
            googleIdentifyLayout.setVisibility(View.VISIBLE);
        }

        getOldCodeButton.setOnClickListener(this);
        getNewCodeButton.setOnClickListener(this);
        countryChoiceLayout.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        getVoiceOldText.setOnClickListener(this);
        getVoiceNewText.setOnClickListener(this);
    }

    private void initDefaults() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2016 matches the request code used when the country picker is opened from onClick. The
        // result code is not checked: any returned data sets countryCode (86 if the code extra is
        // missing), the prefix label (+44 for 44) and the country name.
        switch (requestCode) {
            case 2016:
                if (data != null) {
                    countryCode = data.getIntExtra("code", 86);
                    preCodeText.setText(String.format("+%d", countryCode));
                    String country = data.getStringExtra("country");
                    currentCountryText.setText(country);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isRapidClick()) {
            return;
        }

        int id = v.getId();

        String oldPhoneCode;
        String newPhoneCode;
        String phone;
        String googleCode;

        switch (id) {
            case R.id.btn_getcode_old:
                // The old-number code needs no number from the form. The first argument is false
                // for the SMS button and true for the voice link.
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false, 3, smsHandler));
                break;

            // New-number requests need the typed number, sent with countryCode as text. A blank
            // number gets a toast and no request.
            case R.id.btn_getcode_new:
                phone = newPhoneInput.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_insert_phone));
                } else {
                    BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCodeNoLogin(false, countryCode + "", 2, phone, smsHandler));
                }
                break;

            case R.id.country_choice_new_phone:
                // Opened for a result so that onActivityResult receives the chosen code under
                // request code 2016.
                countryIntent = new Intent(activityContext, RegisterCCCActivity.class);
                startActivityForResult(countryIntent, 2016);
                overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                break;

            case R.id.get_msg_voice_new:
                phone = newPhoneInput.getText().toString();
                if (StringUtil.isBlank(phone)) {
                    ToastUtil.show(activityContext,
                            activityContext.getResources().getString(R.string.text_insert_phone));
                } else {
                    BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCodeNoLogin(true,
                            countryCode + "", 2, phone, smsHandler));
                }
                break;

            case R.id.get_msg_voice_old:
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(true, 3, smsHandler));
                break;

            case R.id.register_register_btn:
                phone = newPhoneInput.getText().toString();
                oldPhoneCode = oldCodeInput.getText().toString();
                newPhoneCode = newCodeInput.getText().toString();
                googleCode = googleCodeInput.getText().toString();
                // Stored before validation so that bindPhone's success handler can write it as the
                // new owner.
                newPhone = phone;

                // In mode 2 the checks run old code, new number, new code, then Google code. A
                // blank Google code is an error only at level 1; at any other level it is sent as
                // empty text.
                if (bindType == 2) {
                    if (StringUtil.isBlank(oldPhoneCode)) {
                        ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_new_phone_input_code));
                    } else if (StringUtil.isBlank(phone)) {
                        ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_new_phone_input));
                    } else if (StringUtil.isBlank(newPhoneCode)) {
                        ToastUtil.show(activityContext,activityContext.getResources().getString(R.string.text_new_phone_input_code));
                    } else if (StringUtil.isBlank(googleCode)) {
                        if (userInfo.getLevel() == 1) {
                            ToastUtil.show(activityContext, activityContext.getResources().
                                    getString(R.string.text_google_code_input));
                        } else {
                            googleCode = "";
                            this.bindPhone(countryCode + "", phone, oldPhoneCode, newPhoneCode, googleCode);
                        }
                    } else {
                        this.bindPhone(countryCode + "", phone, oldPhoneCode, newPhoneCode, googleCode);
                    }
                } else {
                    // Outside mode 2 the old code is cleared, and bindPhone leaves oldcode out
                    // anyway because bindType is not 2.
                    if (StringUtil.isBlank(phone)) {
                        ToastUtil.show(activityContext, activityContext.getResources().
                                getString(R.string.text_new_phone_input));
                    } else if (StringUtil.isBlank(newPhoneCode)) {
                        ToastUtil.show(activityContext, activityContext.getResources().
                                getString(R.string.text_new_phone_input_code));
                    } else if (StringUtil.isBlank(googleCode)) {
                        if (userInfo.getLevel() == 1) {
                            ToastUtil.show(activityContext,
                                    activityContext.getResources().getString(R.string.text_google_code_input));
                        } else {
                            oldPhoneCode = "";
                            googleCode = "";
                            this.bindPhone(countryCode + "", phone, oldPhoneCode, newPhoneCode, googleCode);
                        }
                    } else {
                        oldPhoneCode = "";
                        this.bindPhone(countryCode + "", phone, oldPhoneCode, newPhoneCode, googleCode);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Cancelling both timers stops onTick and onFinish from touching this activity's views after
     * it is destroyed.
     */
    @Override
    protected void onDestroy() {
        oldPhoneTimer.cancel();
        newPhoneTimer.cancel();
        super.onDestroy();
    }

    /**
     * Countdown for the new-number code. Each tick shows the remaining whole seconds, so 59000 ms
     * left shows 59 followed by the resend text, and keeps the button, code input and voice link
     * unclickable. onFinish makes them clickable again and reveals the voice-code section.
     */
    class NewPhoneTimer extends CountDownTimer {
        public NewPhoneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getNewCodeButton.setText(String.format("%d%s", millisUntilFinished / 1000,
                    getResources().getString(R.string.time_send_again)));
            getNewCodeButton.setPressed(true);
            getNewCodeButton.setClickable(false);
            newCodeInput.setClickable(false);
            getVoiceNewText.setClickable(false);
        }

        @Override
        public void onFinish() {
            getNewCodeButton.setText(getResources().getString(R.string.text_remind_yy_msg));
            getNewCodeButton.setPressed(false);
            getNewCodeButton.setClickable(true);
            newCodeInput.setClickable(true);
            getVoiceNewLayout.setVisibility(View.VISIBLE);
            getVoiceNewText.setClickable(true);
        }
    }

    /**
     * Same behaviour as NewPhoneTimer, applied to the old-number button, input, voice link and
     * voice-code section.
     */
    class OldPhoneTimer extends CountDownTimer {
        public OldPhoneTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getOldCodeButton.setText(String.format("%d%s", millisUntilFinished / 1000,
                    getResources().getString(R.string.time_send_again)));
            getOldCodeButton.setPressed(true);
            getOldCodeButton.setClickable(false);
            oldCodeInput.setClickable(false);
            getVoiceOldText.setClickable(false);
        }

        @Override
        public void onFinish() {
            getOldCodeButton.setText(getResources().getString(R.string.text_remind_yy_msg));
            getOldCodeButton.setPressed(false);
            getOldCodeButton.setClickable(true);
            oldCodeInput.setClickable(true);
            getVoiceOldLayout.setVisibility(View.VISIBLE);
            getVoiceOldText.setClickable(true);
        }
    }
}
