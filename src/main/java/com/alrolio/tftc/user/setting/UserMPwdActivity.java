/*
 * Lets a signed-in user change the login password. initData creates the loading dialog, sets the
 * title and calls initViews. initViews reads the session record's level and stage values to decide
 * whether the Google-code row and the phone-code row are shown. Tapping the text or voice code
 * link queues a validation-code request whose reply goes to messageHandler, which starts the
 * 60-second SendCodeTimer on code 200 or sends the user to login on 401/402. Tapping OK checks the
 * inputs against the two flags, and if they pass, submitPasswordChange posts the form through
 * HttpRequestHelper.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class UserMPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText oldPwdInput;
	private EditText newPwdInput;
	private EditText newRePwdInput;

	private TextView oldPwdTip;
	private TextView newPwdTip;
	private TextView newRePwdTip;

	private Button okButton;

	private Context context;

	private LinearLayout containerLayout;

	private LinearLayout identifyLayout;
	private EditText initIdentify;

	private TextView getIdentifyText;
	private SendCodeTimer sendCodeTimer;

	private LinearLayout google_identify_lay;
	private EditText GoogleIdentify;

	private View line_gray_google, line_gray_modifty;

	/**
	 * Both are read once in initViews from the session record. Zero means the matching code row is
	 * hidden and that code is not demanded on submit; any other value shows the row and requires
	 * the code.
	 */
	private int googleBind, phonebind;

	private LinearLayout getMsgVoiceLayout;
	private TextView getMsgVoiceText;

	/**
	 * Replaced with a new TreeMap on every submit, so its keys iterate in sorted order and no
	 * value survives from an earlier attempt.
	 */
	private SortedMap<String, String> paramMap;
	private LoadingDialog loadingDialog;

	/**
	 * Receives replies to the validation-code requests queued in onClick. Every message first
	 * dismisses the loading dialog, but only what 0 is acted on; any other what value does nothing
	 * more.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				// A 200 reply starts the countdown, which keeps the send link disabled until the
				// timer finishes.
				if (bundle.getInt("code") == 200) {
					sendCodeTimer.start();
				}else if (bundle.getInt("code") == 401 ||bundle.getInt("code") == 402) {
					// Both 401 and 402 are treated as a lost session: the session is reset and
					// LoginActivity is started with request code 10005.
					ToastUtil.show(context, getResources().getString(R.string.exit_tip));
					UserSession.getInstance().reset();
					Intent intent = new Intent(context,
							LoginActivity.class);
					startActivityForResult(intent, 10005);
				}
				else {
					ToastUtil.show(context, bundle.getString("msg"));
				}
				break;
			}

		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.user_modify_pwd;
	}

	private void initViews() {
		getMsgVoiceLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
		getMsgVoiceText = (TextView)findViewById(R.id.get_msg_voice);
		getMsgVoiceText.setOnClickListener(this);

		google_identify_lay = (LinearLayout) findViewById(R.id.google_identify_lay);
		line_gray_google = (View) findViewById(R.id.line_gray_google);
		line_gray_modifty = (View) findViewById(R.id.line_gray_modifty);
		GoogleIdentify = (EditText) findViewById(R.id.google_identify_code);

		identifyLayout = (LinearLayout) findViewById(R.id.identify_lay);
		initIdentify = (EditText) findViewById(R.id.init_identify);
		getIdentifyText = (TextView) findViewById(R.id.get_identify);
		oldPwdInput = (EditText) findViewById(R.id.modify_pwd_input_old_pwd);
		newPwdInput = (EditText) findViewById(R.id.modify_pwd_input_new_pwd);
		newRePwdInput = (EditText) findViewById(R.id.modify_pwd_input_new_repwd);
		containerLayout = (LinearLayout) findViewById(R.id.layout_container);
		containerLayout.setOnClickListener(this);

		// TYPE_CLASS_TEXT combined with the password variation makes the fields mask typed
		// characters.
		oldPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		newPwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		newRePwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		oldPwdTip = (TextView) findViewById(R.id.modify_pwd_tip_old_pwd);
		newPwdTip = (TextView) findViewById(R.id.modify_pwd_tip_new_pwd);
		newRePwdTip = (TextView) findViewById(R.id.modify_pwd_tip_new_repwd);

		oldPwdTip.setText(getResources().getText(R.string.user_modify_pwd_loginpwd));// 登录密码
		newPwdTip.setText(getResources().getText(R.string.user_modify_pwd_newpwd));
		newRePwdTip.setText(getResources().getText(R.string.user_modify_pwd_renewpwd));
		oldPwdInput.setHint(R.string.user_modify_pwd_login);
		newPwdInput.setHint(R.string.text_password_remind);
		newRePwdInput.setHint(R.string.user_modify_pwd_re_new);

		okButton = (Button) findViewById(R.id.modify_pwd_ok);
		okButton.setOnClickListener(this);
		getIdentifyText.setOnClickListener(this);
		// 绑定谷歌
		googleBind = (UserSession.getInstance().getRecord().getLevel());
		// 绑定电话
		phonebind = (UserSession.getInstance().getRecord().getStage());

		// Runs for 60000 ms with a tick every 1000 ms, so the link counts down in whole seconds
		// before onFinish restores it.
		sendCodeTimer = new SendCodeTimer(60000, 1000);
		if (googleBind == 0) {// equal 0 then doesn't have google identify code
			google_identify_lay.setVisibility(View.GONE);
			line_gray_google.setVisibility(View.GONE);
		} else {
			google_identify_lay.setVisibility(View.VISIBLE);
			line_gray_google.setVisibility(View.VISIBLE);
		}

		// A zero stage hides the phone-code row and its separator line, and onClick then lets an
		// empty phone code pass.
		if (phonebind == 0) {
			line_gray_modifty.setVisibility(View.GONE);
			identifyLayout.setVisibility(View.GONE);
		} else {
			identifyLayout.setVisibility(View.VISIBLE);
			line_gray_modifty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelled here so the timer stops calling back into this activity's views after it is
		// destroyed.
		if (sendCodeTimer != null) {
			sendCodeTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Drives the label and enabled state of the send-code link and the clickability of the voice
	 * link while a sent code is pending.
	 */
	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Ending the countdown re-enables the text link, reveals the voice-code row and makes
			// the voice link clickable again.
			getIdentifyText.setText(getResources().getString(R.string.send_again));
			getIdentifyText.setEnabled(true);
			getIdentifyText.setPressed(false);
			getMsgVoiceLayout.setVisibility(View.VISIBLE);
			getMsgVoiceText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getIdentifyText.setEnabled(false);
			// Integer division truncates. For example, 45300 ms left gives 45 followed by the
			// send-again text.
			String cTime = millisUntilFinished / 1000
					+ getResources()
					.getString(R.string.time_send_again);
			getIdentifyText.setText(cTime);
			getIdentifyText.setPressed(true);
			// The voice link stays unclickable during the countdown, so a second code cannot be
			// requested by voice before it ends.
			getMsgVoiceText.setClickable(false);
		}

	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// context is set before initViews and before any handler or callback can run, because
		// those show toasts and start intents with it.
		context = this;
		loadingDialog = new LoadingDialog(this, R.style.Transparent2);
		setActionBarTitle((String) getResources().getText(R.string.user_modify_login_pwd));
		initViews();
	}

	@Override
	public void onClick(View v) {
		// rq stays null in the keyboard and OK branches, so only the two code-request branches
		// queue anything at the end of this method.
		RequestQueue rq = null;
		JsonObjectRequest request = null;
		switch (v.getId()) {
		case R.id.get_msg_voice:
			rq = BaseApplication.getRequestQueue();
			// The first argument is true for the voice link and false for the text link in the
			// next case; both pass 6 and report to messageHandler.
			request = ApiRequests.sendValidateCode(true, 6, messageHandler);
			break;
			
		case R.id.get_identify:// 获取验证码
			rq = BaseApplication.getRequestQueue();
			request = ApiRequests.sendValidateCode(false, 6, messageHandler);
			break;

		case R.id.layout_container:
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// Tapping the empty container area hides the soft keyboard.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
			
		case R.id.modify_pwd_ok:
			final String old_pwd = oldPwdInput.getText().toString();
			final String new_pwd = newPwdInput.getText().toString();
			final String new_re_pwd = newRePwdInput.getText().toString();
			final String identify = initIdentify.getText().toString();
			final String google_identify = GoogleIdentify.getText().toString();
			// Checks run in order and the first failure shows its toast; a blank old password is
			// reported before anything else.
			if (StringUtil.isBlank(old_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.text_insert_oldpass));
			} else if (StringUtil.isBlank(new_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.text_insert_newpass));
			} else if (!new_pwd.equals(new_re_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.text_pass_notequa));
			}else if (StringUtil.isBlank(google_identify)) {
				if (googleBind != 0) {
					ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
				} else if (phonebind != 0 && StringUtil.isBlank(identify)) {
					ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
				} else {
					submitPasswordChange(old_pwd, new_pwd, new_re_pwd, identify, "");
				}
			} else if(StringUtil.isBlank(identify)){
				// A Google code was entered but no phone code: the form is submitted only when no
				// phone is bound.
				if(phonebind == 0){
					submitPasswordChange(old_pwd, new_pwd, new_re_pwd, "", google_identify);
				}else {
						ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
				}
			}else {
				// Both codes were entered, so both are sent whatever the two flags say.
				submitPasswordChange(old_pwd, new_pwd, new_re_pwd, identify, google_identify);
			}
			break;
		}
		// Only reached with a request when one of the code branches assigned both rq and request.
		if (rq != null)
			rq.add(request);
	}


	/**
	 * Each password is run through NumberUtil.identity and then PasswordEncoder.encode; the two
	 * codes only through NumberUtil.identity. On success the server's msg is shown and the screen
	 * closes. A failure only shows the message, so the user can retry. An unauthorized reply logs
	 * out through LoginRedirect with request code 10005.
	 */
	public void submitPasswordChange(final String old_pwd, final String new_pwd, final String new_re_pwd, final String identify, final String google_identify) {
		paramMap = new TreeMap<String, String>();
		paramMap.put("oldpassword", PasswordEncoder.encode(NumberUtil.identity(old_pwd)));
		paramMap.put("newpassword", PasswordEncoder.encode(NumberUtil.identity(new_pwd)));
		paramMap.put("repassword", PasswordEncoder.encode(NumberUtil.identity(new_re_pwd)));
		paramMap.put("phoneCode", NumberUtil.identity(identify));
		paramMap.put("googleCode", NumberUtil.identity(google_identify));

		HttpRequestHelper.post("/app/v1/ModifyLoginPassword", paramMap, new ApiCallback() {
			@Override
			public void onSuccess(Map<String, Object> response) {
				ToastUtil.show(context, response.get("msg").toString());
                finish();
			}

			@Override
			public void onFailure(String message) {
				ToastUtil.show(context, message);
			}

			@Override
			public void onUnauthorized() {
				LoginRedirect.logoutForResult(context, 10005);
			}
		});
	}

}
