/*
 * Lets the user set a new trade password, asking for an SMS/voice code and a Google code only when
 * the session says those are bound. initViews reads the two bind flags and hides the rows that are
 * not needed. onClick either asks the server to send a code, which starts a 60-second cooldown on
 * success, or checks the form and passes it to modifyTradePassword. That method posts the encoded
 * passwords and the codes, then closes the screen on success. The countdown timer is shared by
 * both send buttons and is cancelled in onDestroy.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ResetTradePassWordActivity extends BaseActivity implements View.OnClickListener{
    private Context context;
    private EditText tradePassInput, tradePassConfirmInput;
    private EditText identifyInput, googleIdentifyInput;
    private TextView getIdentifyText, getMsgVoiceText;
    private Button modifyButton;
    private SortedMap<String,String> requestParams;
    private Intent launchIntent = null;
    /**
     * Bind flags from the current user's session record, read once in initViews; 0 means not
     * bound, which hides that code's row and lets onClick submit it as an empty string.
     */
    private int googleBindEnabled,phoneBindEnabled;
    private LoadingDialog loadingDialog;
    private LinearLayout googleIdentifyLayout,identifyLayout,getMsgVoiceLayout;
    private View googleIdentifyLine,identifyLine;
    /**
     * Cooldown for the send-code controls; started only from a successful send and cancelled when
     * the activity is destroyed.
     */
    private SendCodeTimer countDownTimer;

    @Override
    protected int getLayoutId() {
        return R.layout.reset_trade_pwd;
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        context = this;
        loadingDialog = new LoadingDialog(this,R.style.Transparent2);
        setActionBarTitle((String) getResources().getText(R.string.user_modify_trade_pwd));
        initViews();
    }
    private void initViews(){
        tradePassInput = findViewById(R.id.edit_trade_pass);
        tradePassConfirmInput = findViewById(R.id.edit_trade_pass_sure);
        getMsgVoiceLayout = findViewById(R.id.get_msg_voice_lay);
        getMsgVoiceText = findViewById(R.id.get_msg_voice);
        getMsgVoiceText.setOnClickListener(this);
        googleIdentifyLayout = findViewById(R.id.google_identify_lay);
        googleIdentifyLine = findViewById(R.id.line_gray_google);
        identifyLine = findViewById(R.id.line_gray_modifty);
        googleIdentifyInput = findViewById(R.id.google_identify_code);
        identifyLayout = findViewById(R.id.identify_lay);
        identifyInput = findViewById(R.id.init_identify);
        getIdentifyText = findViewById(R.id.get_identify);
        countDownTimer = new SendCodeTimer(60 * 1000, 1000);
        modifyButton = findViewById(R.id.modify_pwd_ok);
        modifyButton.setOnClickListener(this);
        getIdentifyText.setOnClickListener(this);

        // Any nonzero status counts as bound: the row and its divider are shown, and onClick will
        // then refuse a blank code of that kind.
        googleBindEnabled = UserSession.getInstance().getRecord().getGoogleBindStatus();
        phoneBindEnabled = UserSession.getInstance().getRecord().getPhoneBindStatus();
        countDownTimer = new SendCodeTimer(60 * 1000, 1000);
        if(googleBindEnabled == 0){
            googleIdentifyLayout.setVisibility(View.GONE);
            googleIdentifyLine.setVisibility(View.GONE);
        }else {
            googleIdentifyLayout.setVisibility(View.VISIBLE);
            googleIdentifyLine.setVisibility(View.VISIBLE);
        }
        if(phoneBindEnabled == 0){
            identifyLine.setVisibility(View.GONE);
            identifyLayout.setVisibility(View.GONE);
        }else {
            identifyLayout.setVisibility(View.VISIBLE);
            identifyLine.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds a key-sorted parameter map in which both passwords pass through NumberUtil.identity
     * and PasswordEncoder.encode, while the two codes are only passed through NumberUtil.identity.
     * On success the server's message is shown and the activity finishes. On failure the error is
     * shown and the screen stays open, so the user can correct the input and submit again.
     */
    public void modifyTradePassword(String newpassword, String repassword, String verificationCode,
                                    String googleVerificationCode) {
        requestParams = new TreeMap<>();
        requestParams.put("newpassword", PasswordEncoder.encode(NumberUtil.identity(newpassword)));
        requestParams.put("repassword", PasswordEncoder.encode(NumberUtil.identity(repassword)));
        requestParams.put("phoneCode", NumberUtil.identity(verificationCode));
        requestParams.put("googleCode", NumberUtil.identity(googleVerificationCode));
        HttpRequestHelper.post("/app/v1/ModifyTradePassword",requestParams, new ApiCallback(){
            @Override
            public void onUnauthorized() {
                // A rejected session hands off to LoginRedirect with this activity as context and
                // request code 10005.
                LoginRedirect.logoutForResult(context, 10005);
            }
            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
            }
            @Override
            public void onSuccess(Map<String, Object> response) {
                // Expects the success response to carry a "msg" entry; its text is shown just
                // before the activity closes.
                ToastUtil.show(context, response.get("msg").toString());
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come too fast are dropped before any input is read, so a double tap cannot
        // send two code requests or two submissions.
        if (ClickUtil.isRapidClick()) return;
        // All four inputs are read on every click, including the send-code clicks, which ignore
        // them.
        String tradePwd = tradePassInput.getText().toString();
        String confirmTradePwd = tradePassConfirmInput.getText().toString();
        String verificationCode = identifyInput.getText().toString();
        String googleVerificationCode = googleIdentifyInput.getText().toString();
        boolean voice =true;
        switch (v.getId()) {
            case R.id.get_msg_voice:
                voice =true;
                requestValidateCode(voice);
                break;
            case R.id.get_identify:
                voice = false;
                requestValidateCode(voice);
                break;
            case R.id.modify_pwd_ok:
                // Checks run in a fixed order and stop at the first failure with its own toast:
                // new password blank, confirmation blank, the two differ, then the Google code,
                // then the phone code.
                if (StringUtil.isBlank(tradePwd)) {
                    ToastUtil.show(this, getResources().getString(R.string.text_new_trade_password_input));
                 return;
                } if(StringUtil.isBlank(confirmTradePwd)) {
                    ToastUtil.show(this, getResources().getString(R.string.pls_input_trade_pwd));
                return;
            } if(!tradePwd.equals(confirmTradePwd)){
                    ToastUtil.show(this, getResources().getString(R.string.text_pass_notequal));
                    return;
                } if(StringUtil.isBlank(googleVerificationCode)) {
                    if(googleBindEnabled ==0){
                        googleVerificationCode = "";
                    }else {
                        ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
                        return;
                    }
                } if(StringUtil.isBlank(verificationCode)){
                    // Same rule for the phone code, tied to phoneBindEnabled.
                    if(phoneBindEnabled==0){
                        verificationCode = "";
                    }else {
                        ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
                        return;
                    }
                }
                modifyTradePassword(tradePwd,confirmTradePwd,verificationCode,googleVerificationCode);
                break;
        }
    }
    private void requestValidateCode(boolean hasVoice){
        SortedMap<String,String> params = new TreeMap<>();
        // The voice button sends msgtype 2 and the SMS link sends 1; both use the same fixed type
        // value.
        params.put("msgtype", NumberUtil.intToString(hasVoice ? 2 : 1));
        params.put("type", "107");
        HttpRequestHelper.post("/app/v1/sendValidateCode",params, new ApiCallback(){
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }
            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
            }
            @Override
            public void onSuccess(Map<String, Object> response) {
                // The cooldown starts only once the server accepts the send, so a failed send
                // leaves the controls clickable.
                countDownTimer.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Drives the send-code link during the cooldown: each tick disables it and shows the seconds
     * left, and onFinish re-enables it with the send-again text and makes the voice option
     * visible.
     */
    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            getIdentifyText.setText(getResources().getString(R.string.send_again));
            getIdentifyText.setEnabled(true);
            getIdentifyText.setPressed(false);
            getMsgVoiceLayout.setVisibility(View.VISIBLE);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            getIdentifyText.setEnabled(false);
            // Integer division drops the fraction: with 45,300 ms left the label starts with 45.
            getIdentifyText.setText(millisUntilFinished / 1000 + getResources().getString(R.string.time_send_again));
            getIdentifyText.setPressed(true);

        }
    }
}
