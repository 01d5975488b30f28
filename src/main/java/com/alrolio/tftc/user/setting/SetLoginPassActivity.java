/*
 * Sets a new login password. initViews hides the old-password row and shows the Google-code and
 * phone-code rows only when the session reports that verification as enabled. Tapping submit
 * checks the fields and calls submitModifyPassword, which posts them to the server. On success the
 * session's password status becomes "pass" and the screen closes with RESULT_OK. The code taps ask
 * the server to send a code, and responseHandler receives the reply and starts SendCodeTimer,
 * which locks the code buttons for 60 seconds.
 */
package com.alrolio.tftc.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SetLoginPassActivity extends BaseActivity implements View.OnClickListener{
	private TextView oldPwdTip;
	private TextView newPwdTip;
	private LoadingDialog loadingDialog;
	private LinearLayout voiceLayout;
	private TextView voiceCodeView;
	private LinearLayout googleLayout;
	private EditText googleCodeInput;
	private LinearLayout identifyLayout;
	private EditText phoneCodeInput;
	private TextView getCodeView;
	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText confirmPwdInput;
	private TextView confirmPwdTip;
	private LinearLayout containerLayout;
	private View modifyLine;
	private Button submitButton;
	private Context activityContext;
	private SortedMap<String, String> requestParams;
	private SendCodeTimer countDownTimer;
	private View googleLine;
	/**
	 * Read once from the session in initViews. A value of 0 means that verification is off, so its
	 * row is hidden and a blank code is accepted.
	 */
	private int googleAuthState, phoneAuthState;
	private LinearLayout oldPasswordLayout; //原密码
	private View oldPassLine;
	
	private void initViews() {
		oldPasswordLayout = (LinearLayout) findViewById(R.id.old_password_lay);
		oldPassLine = findViewById(R.id.old_pass_lay_line);
		voiceLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
		voiceCodeView = (TextView) findViewById(R.id.get_msg_voice);
		voiceCodeView.setOnClickListener(this);

		googleLayout = (LinearLayout) findViewById(R.id.google_identify_lay);
		googleLine = findViewById(R.id.line_gray_google);
		modifyLine = findViewById(R.id.line_gray_modifty);
		googleCodeInput = (EditText) findViewById(R.id.google_identify_code);

		identifyLayout = (LinearLayout) findViewById(R.id.identify_lay);
		phoneCodeInput = (EditText) findViewById(R.id.init_identify);
		getCodeView = (TextView) findViewById(R.id.get_identify);
		oldPwdInput = (EditText) findViewById(R.id.modify_pwd_input_old_pwd);
		newPwdInput = (EditText) findViewById(R.id.modify_pwd_input_new_pwd);
		confirmPwdInput = (EditText) findViewById(R.id.modify_pwd_input_new_repwd);

		containerLayout = (LinearLayout) findViewById(R.id.layout_container);
		containerLayout.setOnClickListener(this);

		oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
		confirmPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);

		oldPwdTip = (TextView) findViewById(R.id.modify_pwd_tip_old_pwd);
		newPwdTip = (TextView) findViewById(R.id.modify_pwd_tip_new_pwd);
		confirmPwdTip = (TextView) findViewById(R.id.modify_pwd_tip_new_repwd);

		oldPwdTip.setText(getResources().getText(R.string.text_password_remind));
		newPwdTip.setText("输入密码");
		confirmPwdTip.setText(getResources().getText(R.string.register_confirm_pwd));

		oldPwdInput.setHint(R.string.text_password_remind);
		newPwdInput.setHint(R.string.text_password_remind);
		confirmPwdInput.setHint(R.string.register_confirm_pwd);

		submitButton = (Button) findViewById(R.id.modify_pwd_ok);
		submitButton.setOnClickListener(this);
		getCodeView.setOnClickListener(this);
		googleAuthState = UserSession.getInstance().getRecord().getGoogleAuthState();
		phoneAuthState = UserSession.getInstance().getRecord().getPhoneAuthState();
		// Runs 60000 ms in total with a tick every 1000 ms, so the button counts down for about 60
		// seconds.
		countDownTimer = new SendCodeTimer(60000, 1000);

		// The old-password row and its divider stay hidden on this screen.
		oldPasswordLayout.setVisibility(View.GONE);
		oldPassLine.setVisibility(View.GONE);

		if (googleAuthState == 0) {
			googleLayout.setVisibility(View.GONE);
			googleLine.setVisibility(View.GONE);
		} else {
			googleLayout.setVisibility(View.VISIBLE);
			googleLine.setVisibility(View.VISIBLE);
		}
		if (phoneAuthState == 0) {
			modifyLine.setVisibility(View.GONE);
			identifyLayout.setVisibility(View.GONE);
		} else {
			identifyLayout.setVisibility(View.VISIBLE);
			modifyLine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void initData(Bundle savedInstanceState) {

		activityContext = this;
		loadingDialog = new LoadingDialog(this, R.style.Transparent2);
		setActionBarTitle("设置登录密码");
		initViews();
	}

	/**
	 * The keys go into a TreeMap, so they are kept in sorted key order, and each value passes
	 * through NumberUtil.identity first. An unauthorized reply is handed to LoginRedirect with
	 * request code 10005, and a failure shows its message as a toast.
	 */
	public void submitModifyPassword(String oldPassword, String newPassword, String newPassword2, String phoneCode, String googleCode) {
		requestParams = new TreeMap<>();
		requestParams.put("newpassword", NumberUtil.identity(newPassword));
		requestParams.put("repassword", NumberUtil.identity(newPassword2));
		requestParams.put("phoneCode", NumberUtil.identity(phoneCode));
		requestParams.put("googleCode", NumberUtil.identity(googleCode));
		
		HttpRequestHelper.post("/app/v1/ModifyLoginPassword", requestParams, new ApiCallback() {
			
			@Override
			public void onUnauthorized() {
				LoginRedirect.logoutForResult(activityContext, 10005);
			}
			
			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(activityContext, errorMessage);
			}
			
			@Override
			public void onSuccess(Map<String, Object> response) {
				// Shows the server's msg field. setResult comes before finish so the caller
				// receives RESULT_OK.
				ToastUtil.show(activityContext, response.get("msg").toString());

				UserSession.getInstance().getRecord().setPasswordStatus("pass");
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.user_modify_pwd;
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.get_identify:
            // get_identify passes false and get_msg_voice passes true. In both cases the reply
            // arrives on responseHandler, which starts the countdown on success.
            BaseApplication.getRequestQueue().add(
                    ApiRequests.sendValidateCode(false, 6, responseHandler));
			break;

		case R.id.get_msg_voice:
			BaseApplication.getRequestQueue().add(
					ApiRequests.sendValidateCode(true, 6, responseHandler));
			break;
        case R.id.modify_pwd_ok:
            String oldPassword = oldPwdInput.getText().toString();
            String newPassword = newPwdInput.getText().toString();
            String newPassword2 = confirmPwdInput.getText().toString();
            String phoneCode = phoneCodeInput.getText().toString();
            String googleCode = googleCodeInput.getText().toString();

            // Checks run in order and stop at the first failure with a toast: a blank new
            // password, then a mismatched confirmation, then any required code that is missing.
            if (StringUtil.isBlank(newPassword)) {
            	ToastUtil.show(this, getResources().getString(R.string.login_input_hint_pwd));
            	return;
            }

            if (!newPassword.equals(newPassword2)) {
                ToastUtil.show(this, getResources().getString(R.string.text_pass_notequa));
                return;
            }

            // A blank code is only accepted when that verification is not enabled
            if (StringUtil.isBlank(googleCode)) {
                if (googleAuthState == 0) {
                    googleCode = "";
                } else {
                    ToastUtil.show(activityContext, getResources().getString(R.string.text_insert_googlemodifty));
                    return;
                }
            }
            if (StringUtil.isBlank(phoneCode)) {
                if (phoneAuthState == 0) {
                    phoneCode = "";
                } else {
                    ToastUtil.show(activityContext, getResources().getString(R.string.text_bindbank_identifying_hint));
                    return;
                }
            }

            submitModifyPassword(oldPassword, newPassword, newPassword2, phoneCode, googleCode);
            break;
        case R.id.layout_container:
        	// Tapping the background container hides the soft keyboard.
        	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            
            break;

        default:
            break;
        }
	}
	
    /**
     * Messages with what 0 carry a Bundle holding code and msg. Code 200 starts the resend
     * countdown, 401 or 402 clears the session and opens LoginActivity for result 10005, and any
     * other code shows msg as a toast. Other what values are ignored.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	dismissLoading();
            switch (msg.what) {
            case 0:
                Bundle bundle = msg.getData();
                if (bundle.getInt("code") == 200) {
                    countDownTimer.start();
                } else {
                	if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                		ToastUtil.show(activityContext, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        Intent intent = new Intent(activityContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                	} else {
                		ToastUtil.show(activityContext, bundle.getString("msg"));
                	}
                }
                break;
    
            default:
                break;
            }
        }
    };
	
    @Override
    protected void onDestroy() {
        // Cancels the countdown so its ticks do not update views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so its callbacks can reach the activity's views.
     */
    class SendCodeTimer extends CountDownTimer {
        public SendCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // When the countdown ends, the text button is re-enabled and the voice row becomes
            // visible and clickable, offering the voice code as a second option.
            getCodeView.setText(getResources().getString(R.string.send_again));
            getCodeView.setEnabled(true);
            getCodeView.setPressed(false);

            voiceLayout.setVisibility(View.VISIBLE);
            voiceCodeView.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	getCodeView.setEnabled(false);
        	// Integer division gives the whole seconds left: for example, 45500 ms gives 45, shown
        	// in front of the time_send_again text.
        	getCodeView.setText(millisUntilFinished / 1000
                    + getResources().getString(R.string.time_send_again));
        	// Kept pressed during the countdown to match the disabled state.
        	getCodeView.setPressed(true);

            voiceCodeView.setClickable(false);
        }
    }
    
}
