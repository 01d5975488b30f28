/*
 * Lets a signed-in user change the trade password, reusing the login-password layout with
 * trade-specific labels. onCreate sets the layout, loading dialog and title, then calls initViews,
 * which reads the session record's level and stage values to show or hide the Google-code and
 * phone-code rows. Code-link taps queue a validation-code request answered on sendCodeHandler,
 * which starts TradeSendCodeTimer on 200. Tapping OK validates the fields and the new password's
 * format, then builds a signed Volley request with requestTradePwdChange. Its reply is posted as
 * message 22 to changeHandler, while parse and network errors go through VolleyErrorHandler to the
 * same handler.
 */
package com.alrolio.tftc.user.setting;

import com.android.volley.Request;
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

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class UserMTrdPwdActivity extends BaseActivity implements View.OnClickListener {

	private EditText old_pwd_trade;
	private EditText new_pwd_trade;
	private EditText new_Repwd_trade;

	private TextView proinfo_remind_tip_tv1, proinfo_remind_tip_tv2, proinfo_remind_tip_tv3;

	private Button ok_bt;

	/**
	 * Reused by changeHandler to start LoginActivity when the session is rejected.
	 */
	private Intent intent = null;

	private Context context;

	private LoadingDialog loadingDialog;

	private LinearLayout identifyLayout;

	private EditText initIdentify;

	private TextView getIdentifyText;
	private TradeSendCodeTimer sendCodeTimer;

	private LinearLayout google_identify_lay;
	private EditText googleIdentify;

	private View line_gray_google, line_gray_modifty;

	/**
	 * Both are read once in initViews from the session record. Zero hides the matching code row
	 * and lets that code be empty on submit.
	 */
	private int googleBind, phonebind;

	private LinearLayout getMsgVoiceLayout;
	private TextView getMsgVoiceText;

	private SortedMap<String, String> paramMap;
	/**
	 * Holds the last request built by requestTradePwdChange. onClick uses its own local variable
	 * to queue it.
	 */
	private JsonObjectRequest request;

	/**
	 * what 22 is the value onResponse sets for a parsed server reply. Any other what value comes
	 * through VolleyErrorHandler and is shown by ErrorMessages.showNetworkError.
	 */
	private Handler changeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 22:
				Bundle bundle = msg.getData();
				// A 200 reply shows the server's msg and closes the screen. 401 and 402 reset the
				// session and open login with request code 10005. Any other code shows msg and
				// leaves the form open.
				if (bundle.getInt("code") == 200) {
					ToastUtil.show(UserMTrdPwdActivity.this, bundle.getString("msg"));
					finish();
				}else if (bundle.getInt("code") == 401 ||bundle.getInt("code") == 402) {
					UserSession.getInstance().reset();
					ToastUtil.show(UserMTrdPwdActivity.this, ""+getResources().getText(R.string.exit_tip));
					intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 10005);
				}
				else {
					ToastUtil.show(context, bundle.getString("msg"));
				}
				break;
			default:
				ErrorMessages.showNetworkError(context, loadingDialog, msg.what);
				break;
			}
		}
	};

	/**
	 * Same handling as for the login-password screen: the loading dialog is dismissed, then a 200
	 * reply to a code request starts the countdown and 401/402 sends the user to login.
	 */
	private Handler sendCodeHandler = new Handler(){
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				if (bundle.getInt("code") == 200) {
					sendCodeTimer.start();
				} else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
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
		};
};

	/**
	 * The two lookaheads reject strings of only digits or only letters, and the class allows only
	 * ASCII letters and digits, 6 to 20 characters long. For example, abc123 passes, while 123456,
	 * abcdef, abc12 (five characters) and abc_123 fail. A null argument throws
	 * NullPointerException from matches.
	 */
	public static boolean isValidTradePassword(String password) {
		String PATTERN = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
		return password.matches(PATTERN);
	}

	private void initViews() {
		getMsgVoiceLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
		getMsgVoiceText = (TextView)findViewById(R.id.get_msg_voice);
		getMsgVoiceText.setOnClickListener(this);

		google_identify_lay = (LinearLayout) findViewById(R.id.google_identify_lay);
		line_gray_google = (View) findViewById(R.id.line_gray_google);
		line_gray_modifty = (View) findViewById(R.id.line_gray_modifty);
		googleIdentify = (EditText) findViewById(R.id.google_identify_code);

		identifyLayout = (LinearLayout) findViewById(R.id.identify_lay);
		initIdentify = (EditText) findViewById(R.id.init_identify);
		getIdentifyText = (TextView) findViewById(R.id.get_identify);
		old_pwd_trade = (EditText) findViewById(R.id.modify_pwd_input_old_pwd);
		new_pwd_trade = (EditText) findViewById(R.id.modify_pwd_input_new_pwd);
		new_Repwd_trade = (EditText) findViewById(R.id.modify_pwd_input_new_repwd);
		
		old_pwd_trade.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		new_pwd_trade.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		new_Repwd_trade.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		proinfo_remind_tip_tv1 = (TextView) findViewById(R.id.modify_pwd_tip_old_pwd);
		proinfo_remind_tip_tv2 = (TextView) findViewById(R.id.modify_pwd_tip_new_pwd);
		proinfo_remind_tip_tv3 = (TextView) findViewById(R.id.modify_pwd_tip_new_repwd);
		// 60000 ms with one-second ticks, so the send link counts down in whole seconds.
		sendCodeTimer = new TradeSendCodeTimer(60000, 1000);

		proinfo_remind_tip_tv1.setText(getResources().getText(R.string.user_modify_pwd_tradepwd));
		proinfo_remind_tip_tv2.setText(getResources().getText(R.string.user_modify_pwd_newpwd));
		proinfo_remind_tip_tv3.setText(getResources().getText(R.string.user_modify_pwd_renewpwd));
		// The old-password field shows trade-password text here, while the new and repeat fields
		// share the login-password screen's hints.
		old_pwd_trade.setHint(R.string.user_modify_pwd_trade);// 原交易密码
		new_pwd_trade.setHint(R.string.text_password_remind);//密码由6-20位 数字和字母组成
		new_Repwd_trade.setHint(R.string.user_modify_pwd_re_new);
		ok_bt = (Button) findViewById(R.id.modify_pwd_ok);
		ok_bt.setOnClickListener(this);
		getIdentifyText.setOnClickListener(this);
		// 绑定谷歌
		googleBind = (UserSession.getInstance().getRecord().getLevel());
		// 绑定电话
		phonebind = (UserSession.getInstance().getRecord().getStage());

		sendCodeTimer = new TradeSendCodeTimer(60000, 1000);
		if (googleBind == 0) {
			google_identify_lay.setVisibility(View.GONE);
			line_gray_google.setVisibility(View.GONE);
		} else {
			google_identify_lay.setVisibility(View.VISIBLE);
			line_gray_google.setVisibility(View.VISIBLE);
		}

		if (phonebind == 0) {
			line_gray_modifty.setVisibility(View.GONE);
			identifyLayout.setVisibility(View.GONE);
		} else {
			identifyLayout.setVisibility(View.VISIBLE);
			line_gray_modifty.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds but does not queue the request; the caller must add it to a RequestQueue. The
	 * passwords and codes are only run through NumberUtil.identity before going into paramMap. The
	 * long-timeout policy is applied before the request is returned.
	 */
	public JsonObjectRequest requestTradePwdChange(final String old_pwd_trade, final String new_pwd_trade, final String new_Repwd_trade, final String identify, final String google_identify, final Handler handler) {
		paramMap = new TreeMap<String, String>();
		paramMap.put("oldpassword", NumberUtil.identity(old_pwd_trade));
		paramMap.put("newpassword", NumberUtil.identity(new_pwd_trade));
		paramMap.put("repassword", NumberUtil.identity(new_Repwd_trade));
		paramMap.put("phoneCode", NumberUtil.identity(identify));
		paramMap.put("googleCode", NumberUtil.identity(google_identify));

		String url = ServerConfig.getInstance().getApiUrl("/app/v1/ModifyTradePassword.shtml");
		// The TreeMap iterates keys in sorted order (googleCode, newpassword, oldpassword,
		// phoneCode, repassword), so the signature and the query-string body see the parameters in
		// the same order.
		String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), paramMap, "MD5");
		request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign,
				UserSession.getInstance().getToken(), Request.Method.POST, url, NumberUtil.buildQueryString(paramMap),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A reply missing code or msg throws JSONException, which is wrapped in a
						// VolleyError and dispatched like a network failure, so changeHandler
						// always gets a message.
						try {
							Message msg = handler.obtainMessage();
							// 22 must match the case in changeHandler, or the reply would be
							// treated as a network error.
							msg.what = 22;
							Bundle bundle = new Bundle();
							bundle.putInt("code", response.getInt("code"));
							if (response.getInt("code") == 200) {
								response.getString("msg");
							} else {
								bundle.putString("msg", response.getString("msg"));
							}
							bundle.putString("msg", response.getString("msg"));
							msg.setData(bundle);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							VolleyErrorHandler.dispatchVolleyError(handler, new VolleyError(e));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.getMessage(), error);
						VolleyErrorHandler.dispatchVolleyError(handler, error);
					}
				});

		// Applied before the request is returned, so the longer timeout holds for whichever queue
		// the caller adds it to.
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
			
		return request;
	}

	@Override
	public void onClick(View v) {
		// Left unassigned on purpose: every path that reaches rq.add assigns both, and every other
		// path returns first, which Java's definite-assignment check enforces.
		RequestQueue rq;
		JsonObjectRequest request;
		switch (v.getId()) {
		case R.id.get_msg_voice:
			rq = BaseApplication.getRequestQueue();
			// true is passed for the voice link and false for the text link below; both pass 7 and
			// report to sendCodeHandler.
			request = ApiRequests.sendValidateCode(true, 7, sendCodeHandler);
			break;

		case R.id.get_identify:// 获取验证码
			rq = BaseApplication.getRequestQueue();
			request = ApiRequests.sendValidateCode(false, 7, sendCodeHandler);
			break;
			
		case R.id.modify_pwd_ok:
			String old_pwd = old_pwd_trade.getText().toString();
			String new_pwd = new_pwd_trade.getText().toString();
			String new_re_pwd = new_Repwd_trade.getText().toString();
			String identify = initIdentify.getText().toString();
			String google_identify = googleIdentify.getText().toString();
			// Each check returns early, so only the first problem is reported. A mismatched pair
			// is reported before the format check runs.
			if (StringUtil.isBlank(old_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.text_insert_oldpass));
				return;
			}
			if (StringUtil.isBlank(new_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.text_insert_newpass));
				return;
			}
			if (StringUtil.isBlank(new_re_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.register_confirm_pwd));
				return;
			}
			if (!new_re_pwd.equals(new_pwd)) {
				ToastUtil.show(this, getResources().getString(R.string.text_pass_notequal));
				return;
			}
			if (!isValidTradePassword(new_pwd)) {// 密码需6-20位,数字和字母的组合
				ToastUtil.show(context, ""+getResources().getText(R.string.text_password_remind));
				return;
			}
			// Without a Google code, the form is sent only if Google is unbound and either no
			// phone is bound or a phone code was given. It is then sent with an empty Google code.
			if (StringUtil.isBlank(google_identify)) {
				if(googleBind == 0){
					if (phonebind != 0 && StringUtil.isBlank(identify)) {
						ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
						return;
					}
					rq = BaseApplication.getRequestQueue();
					request = requestTradePwdChange(old_pwd, new_pwd, new_re_pwd, identify, "", changeHandler);
				}else {
					ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
					return;
				}
			}else if(StringUtil.isBlank(identify)){
				// A Google code was entered but no phone code: the form is sent with an empty
				// phone code only when no phone is bound.
				if(phonebind == 0){
					rq = BaseApplication.getRequestQueue();
					request = requestTradePwdChange(old_pwd, new_pwd, new_re_pwd, "", google_identify, changeHandler);
				}else {
					ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
					return;
				}
			}else {
				// Both codes were entered, so both are sent whatever the flags say.
				rq = BaseApplication.getRequestQueue();
				request = requestTradePwdChange(old_pwd, new_pwd, new_re_pwd, identify, google_identify, changeHandler);
			}
			break;
		default:
			return;
		}
		// Reached only after one of the branches above assigned both rq and request.
		rq.add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modify_pwd);
		context = this;
		loadingDialog = new LoadingDialog(this, R.style.Transparent2);
		setTitle((String) getResources().getText(R.string.user_modify_trade_pwd));
		initViews();
	}

	@Override
	protected void onDestroy() {
		// Cancelled so no tick or finish callback touches this activity's views after destruction.
		if (sendCodeTimer != null) {
			sendCodeTimer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Unlike the login screen's timer, this one never changes the voice link's clickability. It
	 * only reveals the voice row when the countdown ends.
	 */
	class TradeSendCodeTimer extends CountDownTimer {
		public TradeSendCodeTimer(long millisInFuture, long countDownInterval) {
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
			// Integer division truncates; for example, 12800 ms left shows 12 followed by the
			// send-again text.
			String cTime = millisUntilFinished / 1000
					+ getResources().getString(R.string.time_send_again);
			getIdentifyText.setText(cTime);
			getIdentifyText.setPressed(true);
		}
	}
}
