/*
 * Lets the user set a trade password. The form shows or hides the phone-code row and the
 * Google-code row based on the session record's stage and level. The get-code button asks the
 * server to send a code, and messageHandler starts a 60-second SendCodeTimer only when the reply
 * code is 200. The sure button validates the inputs and posts the encoded passwords and codes. On
 * success the record's rank is set to 1, user data is saved, and the activity finishes with
 * RESULT_OK. initData must create the timer before any send can succeed, because the handler calls
 * timer.start() without a null check.
 */
package com.alrolio.tftc.user.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetTradePwdActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private Button sureButton;
	private Button getCodeButton;
	private EditText codeInput;
	private EditText tradePwdInput;
	private EditText reTradePwdInput;
	private LoadingDialog loadingDialog;
	private boolean codeExpired = false;
	private SendCodeTimer timer;
	/**
	 * Rebuilt on every submit; being a TreeMap, its keys are kept in sorted order.
	 */
	private SortedMap<String, String> paramMap;
	private String tradeCodeTag = "tradecode";
	
	/**
	 * Level and stage copied from the session record in initViews; a value of 0 hides the matching
	 * row and makes that code optional on submit.
	 */
	private int googleStatus;
	private int phoneCodeStatus;
	
	private EditText googleCodeInput;
	private LinearLayout googleLay;
	private LinearLayout phoneCodeLay;
	private View googleLine;
	private View phoneLine;
	
	private TextView voiceText;
	private LinearLayout voiceLay;
	
	private Intent intent = null;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_setting_trade_pwd;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setActionBarTitle((String) getResources().getText(R.string.set_trade_pwd));
		context = this;
		loadingDialog = new LoadingDialog(this, R.style.Transparent2);
		initViews();
		// The countdown lasts 60000 ms and ticks every 1000 ms; each tick shows whole seconds
		// left, e.g. 45500 ms / 1000 = 45.
		timer = new SendCodeTimer(60000, 1000);
	}

	private void initViews() {
		googleCodeInput = (EditText)findViewById(R.id.google_identify_code);
		googleLine = (View)findViewById(R.id.line_gray_google);
		googleLay = (LinearLayout)findViewById(R.id.google_identify_lay);
		phoneLine = (View)findViewById(R.id.phonecode_line);
		phoneCodeLay = (LinearLayout)findViewById(R.id.phonecode_lay);
		voiceLay = (LinearLayout)findViewById(R.id.get_msg_voice_lay);
		voiceText = (TextView)findViewById(R.id.get_msg_voice);
		voiceText.setOnClickListener(this);

		codeInput = (EditText) findViewById(R.id.setting_trade_pwd_input_code);
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeInput.setHint(getResources().getString(R.string.set_trade_tip_code));
		getCodeButton = (Button) findViewById(R.id.setting_trade_pwd_get_code);
		tradePwdInput = (EditText) findViewById(R.id.setting_trade_pwd_input_trdpwd);
		tradePwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		tradePwdInput.setHint(getResources().getString(R.string.text_password_remind));
		reTradePwdInput = (EditText) findViewById(R.id.setting_trade_pwd_input_retrdpwd);
		reTradePwdInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		reTradePwdInput.setHint(getResources().getString(R.string.set_trade_tip_repwd));
		sureButton = (Button) findViewById(R.id.setting_trade_pwd_sure);
		sureButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		
		
		googleStatus = UserSession.getInstance().getRecord().getLevel();
		phoneCodeStatus = UserSession.getInstance().getRecord().getStage();
		
		// With stage 0 the phone-code row is hidden, and onClick then accepts an empty phone code.
		if(phoneCodeStatus ==0){
			phoneCodeLay.setVisibility(View.GONE);
			phoneLine.setVisibility(View.GONE);
		}
		else{
			phoneLine.setVisibility(View.VISIBLE);
			phoneCodeLay.setVisibility(View.VISIBLE);
		}
		
		if(googleStatus ==0){
			googleLine.setVisibility(View.GONE);
			googleLay.setVisibility(View.GONE);
		}else{
			googleLine.setVisibility(View.VISIBLE);
			googleLay.setVisibility(View.VISIBLE);
		}
	}
	

	@Override
	public void onClick(View v) {

		String inputCode;
		String pwd;
		String rePwd;
		String googleCode;
		
		switch (v.getId()) {
		case R.id.setting_trade_pwd_get_code:
			// The send result arrives in messageHandler with what 0, and the countdown starts only
			// on code 200.
			BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false,7, messageHandler));
			break;
		case R.id.setting_trade_pwd_sure:
			// 提交修改
			inputCode = codeInput.getText().toString();
			pwd = tradePwdInput.getText().toString();
			rePwd = reTradePwdInput.getText().toString();
			googleCode = googleCodeInput.getText().toString();
			
			// Checks run in order: blank password, blank repeat, then the pattern rule; only the
			// first failure is toasted. Both fields are sent to the server as newpassword and
			// repassword.
			if (StringUtil.isBlank(pwd)) {
				ToastUtil.show(this,
						getResources().getString(R.string.trade_input_pwd));
			} else if (StringUtil.isBlank(rePwd)) {
				ToastUtil.show(this, getResources().getString(R.string.real_confirm_trade_pwd));
			} else if(!isValidPassword(pwd)){
				ToastUtil.show(context,""+getResources().getText(R.string.text_password_remind));
				
			}else {
				// A blank phone code is allowed only when the phone row is hidden. Example: stage
				// 0, level 1, phone blank, Google "123456" submits with "" and "123456".
				if(StringUtil.isBlank(inputCode)){
					if(phoneCodeStatus==0){
						submitModifyTradePwd(pwd, rePwd, "", googleCode);
					}else{
						ToastUtil.show(context,getResources().getString(R.string.text_bindbank_identifying_hint));
					}
				}else if(StringUtil.isBlank(googleCode)){
					if(googleStatus==0){
						submitModifyTradePwd(pwd, rePwd, inputCode, "");
					}else{
						ToastUtil.show(context,getResources().getString(R.string.text_insert_googlemodifty));
					}
				}else{
					submitModifyTradePwd(pwd, rePwd, inputCode, googleCode);
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick/onFinish calls, which would otherwise touch the button
		// and voice views after the activity is gone.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	//开启计时器 
	private class SendCodeTimer extends CountDownTimer {
		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {

			codeExpired = true;
			getCodeButton.setText(getResources().getString(R.string.send_again));
			getCodeButton.setEnabled(true);
			getCodeButton.setPressed(false);
			voiceLay.setVisibility(View.VISIBLE);
			voiceText.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setEnabled(false);
			getCodeButton.setText((millisUntilFinished / 1000)+getResources().getString(R.string.time_send_again));
			getCodeButton.setPressed(true);
			voiceText.setClickable(false);
		}

	}
	   
	/**  
	 * 验证6-20个字符：必须同时含有数字和字母   
	 * @param pwd 密码  
	 * @return 是否验证通过  
	 */  
	public static boolean isValidPassword(String pwd){  
		// Accepts 6 to 20 characters made only of ASCII digits and letters; the two lookaheads
		// reject strings that are all digits or all letters. "abc123" passes, while "123456" and
		// "abc12!" fail.
		Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$");  
		Matcher m = pattern.matcher(pwd);  
		return m.matches();  
	}  
	   
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				Bundle b = msg.getData();
				// The send-code reply puts its status in the Bundle under "code" and an error text
				// under "msg".
				if (b.getInt("code") == 200) {
					timer.start();
				} else if (b.getInt("code") == 401
						|| b.getInt("code") == 402) {
					// 需要重新登录
					ToastUtil.show(context, getResources().getString(R.string.exit_tip));
					// Codes 401 and 402 clear the session and open LoginActivity with request code
					// 10005, the same code used by the submit path's onUnauthorized.
					UserSession.getInstance().reset();

					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 10005);
				} else {
					ToastUtil.show(context, b.getString("msg"));
				}
				break;

			}
		}
	};

	public void submitModifyTradePwd(String pwd, String newPwd, String phoneCode, String googleCode) {
		Log.i("TAG", "resetPwd");
		paramMap = new TreeMap<String, String>();
		paramMap.put("newpassword", PasswordEncoder.encode(pwd));
		paramMap.put("repassword", PasswordEncoder.encode(newPwd));
		paramMap.put("phoneCode", NumberUtil.identity(phoneCode));
		paramMap.put("googleCode", NumberUtil.identity(googleCode));
		// Results come back through ApiCallback: unauthorized redirects to login, failure toasts
		// the server message, and success finishes the screen.
		HttpRequestHelper.post("/app/v1/ModifyTradePassword", paramMap,
		new ApiCallback() {
			@Override
			public void onUnauthorized() {
				LoginRedirect.logoutForResult(context, 10005);
			}

			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(context, errorMessage);
			}

			@Override
			public void onSuccess(Map<String, Object> responseMap) {
				ToastUtil.show(SetTradePwdActivity.this,getResources().getString(R.string.text_setting_sucess));
				// The record's rank is set and persisted before setResult, so the caller sees
				// RESULT_OK only after the saved data has been updated.
				UserSession.getInstance().getRecord().setRank(1);
				MapUtil.saveUserData();
				setResult(RESULT_OK);
				SetTradePwdActivity.this.finish();
			}
		});
	}
	   

}
