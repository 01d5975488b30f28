/*
 * Completes a WeChat or QQ sign-in by linking the third-party identity to an account, taking the
 * identity and nickname from the launching intent's extras. The cancel button sends isbind 0 with
 * only the openid and nickname; the bind button also sends an existing account name, its type and
 * the password. A 200 reply is parsed into an AccountRecord and stored, together with the token
 * and secret key, in UserSession before the handler is told. The handler then finishes the
 * activity, first opening real-name verification when the record's type is 0 or 3. Any other code,
 * parse failure or transport error ends in a toast.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.FormJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.BaseLoginActivity;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 第三方登录绑定
 */
public class ThirdLoginBindActivity extends BaseLoginActivity implements View.OnClickListener {
	/**
	 * 第三方应用id
	 */
	private String openId;
	/**
	 * 第三方登录类型 1-微信，其余为QQ，默认为微信
	 */
	private int thirdLoginType;
	/**
	 * 第三方昵称
	 */
	private String nickname;
	/**
	 * url
	 */
	private String url;
	private Intent intent = null;
	/**
	 * 账号输入框
	 */
	private EditText accountInput;
	/**
	 * 密码输入框
	 */
	private EditText passwordInput;
	/**
	 * 提示
	 */
	private TextView remindText;
	/**
	 * 绑定按钮
	 */
	private Button bindButton;
	/**
	 * 取消按钮
	 */
	private Button cancelButton;
	/**
	 * 网络请求
	 */
	private JsonObjectRequest request;
	/**
	 * 请求参数
	 */
	private SortedMap<String, String> params;
	/**
	 * 上下文变量
	 */
	private Context context;
	/**
	 * 账号类型
	 */
	private int accountType = 0;

	/**
	 * Static, so the 500 ms window is shared by every instance of this activity.
	 */
	private static long lastClickTime;

	/**
	 * Debounce check: returns true when called within 500 ms of the last accepted call, without
	 * moving the timestamp. Accepted at 1000 ms, a call at 1300 is rejected and one at 1600 is
	 * accepted. A zero or negative gap, as after a clock change, counts as accepted.
	 */
	public static boolean initActionBar() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/**
	 * 绑定第三方账号
	 *
	 * @param isReg     是否绑定已有账号
	 * @param nick      第三方昵称
	 * @param openid    第三方id
	 * @param thirdType 第三方类型
	 * @param regType   注册类型
	 * @param login     账号
	 * @param password  密码
	 * @return 请求
	 */
	private JsonObjectRequest bindThirdAccount(boolean isReg, String nick, String openid, int thirdType, String regType, String login, String password) {
		params = new TreeMap<>();
		int type = thirdType;
		try {
			// Only the nickname is URL-encoded; the openid and the login fields are added as they
			// are.
			params.put("nickname", URLEncoder.encode(nick, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Concatenating with "" turns a null id into the text "null" rather than leaving the key
		// out.
		params.put("openid", "" + openid);
		// Type 1 maps to "wx"; every other value is sent as "qq".
		params.put("thirdtype", type == 1 ? "wx" : "qq");
		// isbind is 1 only on the existing-account path, and only that path adds regtype,
		// loginname and password.
		params.put("isbind", "" + (isReg ? 1 : 0));
		if (isReg) {
			params.put("regtype", "" + regType);
			params.put("loginname", "" + login);
			params.put("password", "" + password);
		}
		url = ServerConfig.getInstance().getApiUrl("/app/v1/thirdlogin.shtml");
		// The sorted params are flattened by NumberUtil.buildQueryString and handed to
		// FormJsonObjectRequest instead of going into the URL.
		request = new FormJsonObjectRequest(Request.Method.POST,
				url, NumberUtil.buildQueryString(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Message msg = handler.obtainMessage();
					msg.what = 1;
					Bundle bd = new Bundle();
					bd.putInt("code", response.getInt("code"));
					if (response.getInt("code") == 200) {
						JSONObject data = new JSONObject(response.getString("data"));
						JSONObject info = new JSONObject(data.getString("userinfo"));
						int fid = info.getInt("fid");
						String nickname = URLDecoder.decode(info.getString("fnickname"), "UTF-8");
						String telephone = info.getString("ftelephone");
						String eMail = info.getString("femail");
						int level = info.getInt("level");
						// On Android a JSON null read with getString comes back as the text
						// "null", so these checks map it to an empty string.
						if (eMail == null || eMail.equals("null")) {
							eMail = "";
						}
						String cardId = info.getString("fidentityno");
						if (cardId == null || cardId.equals("null")) {
							cardId = "";
						}
						// Boolean flags are stored as 0/1 ints in AccountRecord.
						int hasReal = info.getBoolean("fhasrealvalidate") ? 1 : 0;
						String realName = "";
						int googleBind = info.getBoolean("fgooglebind") ? 1 : 0;
						int phoneBind = info.getBoolean("fistelephonebind") ? 1 : 0;
						String key = info.getString("ftradepassword");
						// tradeKey is 1 only when a non-blank trade password other than "null" is
						// present.
						int tradeKey = (StringUtil.isBlank(key) ||
								key == null || key.equals("null")) ? 0 : 1;
						realName = URLDecoder.decode(info.getString("frealname"), "utf-8");
						if (realName == null || realName.equals("null")) {
							realName = "";
						}
						String loginPw = info.getString("floginpassword");
						if (loginPw == null || loginPw.equals("null")) {
							loginPw = "";
						}
						// optInt defaults these two counts to 0 when the server omits them, while
						// the getters above throw on a missing field.
						int inviteCount = info.optInt("finvalidateintrocount", 0);
						int realValidateType = data.optInt("realValidateType", 0);
						AccountRecord record = new AccountRecord(inviteCount, loginPw, fid, nickname,
								telephone, eMail, hasReal, googleBind, phoneBind,
								tradeKey, realName, cardId, level,realValidateType);
						// The session is filled before the message is sent, because the handler
						// reads the record's type as soon as it gets code 200.
						UserSession.getInstance().setRecord(record);
						UserSession.getInstance().setToken(data.getString("token"));
						UserSession.getInstance().setUserId(data.getString("secretKey"));
						UserSession.getInstance().setRecordFlag(true);
						UserSession.getInstance().setAccount(nickname);
					} else {
						// Non-200 replies must carry msg; getString throws if it is missing, and
						// the catch below turns that into an error message.
						bd.putString("msg", response
								.getString("msg"));
					}
					msg.setData(bd);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// A parse error is wrapped as a VolleyError, so the handler reports it like a
					// network failure through its default branch.
					VolleyErrorHandler.dispatchVolleyError(handler, new VolleyError(e));
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				VolleyErrorHandler.dispatchVolleyError(handler, error);
			}
		});
		/**
		 *设置超时时间
		 */
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	private void initViews() {
		remindText = (TextView) findViewById(R.id.text_remind);
		accountInput = (EditText) findViewById(R.id.login_account);
		passwordInput = (EditText) findViewById(R.id.login_password);
		bindButton = (Button) findViewById(R.id.sure_bind);
		cancelButton = (Button) findViewById(R.id.no_bind);
		//点击事件
		bindButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		//密码不可见
		passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD |
				InputType.TYPE_CLASS_TEXT);
		setTitleText(context.getResources().getString(R.string.text_third_bind_title));
		if (getIntent() != null) {
			// A missing thirdlogintype extra defaults to 1, so it is treated as WeChat, and the
			// hint text is chosen the same way.
			thirdLoginType = getIntent().getIntExtra("thirdlogintype", 1);
			nickname = getIntent().getStringExtra("nickname");
			openId = getIntent().getStringExtra("id");
			remindText.setText(thirdLoginType == 1 ? context.getResources().
					getString(R.string.text_third_bind_remind_wx) : context.getResources().
					getString(R.string.text_third_bind_remind));
		}
	}

	/**
	 * 加载后台数据
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				// Only what 1 comes from the success listener; every other what value is passed to
				// ErrorHandler as an error code.
				case 1:
					Bundle get = msg.getData();
					if (get.getInt("code") == 200) {
						ToastUtil.show(context, "登录成功");
						Intent intent = new Intent();
						intent.putExtra("result", 10000);
						AccountRecord accountRecord = UserSession.getInstance().getRecord();
						// Record types 0 and 3 go on to the real-name screen; every 200 reply
						// finishes this activity.
						if (accountRecord.getType() == 0 || accountRecord.getType() == 3) {
							ThirdLoginBindActivity.this.intent = new Intent(context, ToRealActivity.class);
							startActivity(ThirdLoginBindActivity.this.intent);
						}
						finish();
					} else {
						ToastUtil.show(context, get.getString("msg"));
					}
					break;
				default:
					ErrorHandler.showErrorToast(context, msg.what);
					break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		// The loading indicator is dismissed before the default back handling closes the activity.
		dismissLoading();
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		//友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so analytics sees each period the screen is visible.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdlogin_bind);
		// ShareSDK is initialised here and stopped in onDestroy.
		ShareSDK.initSDK(this);
		context = this;
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		// The shared 500 ms debounce applies to every view handled here.
		if (initActionBar()) {
			return;
		}
		switch (v.getId()) {
			case R.id.no_bind:
				// Skip path: no account details, so isbind is 0 and empty strings fill the unused
				// arguments.
				request = bindThirdAccount(false, nickname, openId, thirdLoginType, "", "", "");
				BaseApplication.getRequestQueue().add(request);
				break;
			case R.id.sure_bind:
				String account = accountInput.getText().toString();
				String pass = passwordInput.getText().toString();
				if (StringUtil.isBlank(account)) {
					ToastUtil.show(context, context.getResources().getString(R.string.text_input_account_remind));
					return;
				}
				if (StringUtil.isBlank(pass)) {
					ToastUtil.show(context, context.getResources().getString(R.string.text_input_pass_remind));
					return;
				}
				accountType = 0;
				/**邮箱账号类型*/
				if (NumberUtil.isEmail(account)){
					accountType = 1;
				/**手机账号类型*/
				}else if (NumberUtil.isMobileNumber(account)){
					accountType = 0;
				}
				request = bindThirdAccount(true, nickname, openId, thirdLoginType, accountType + "", account, pass);
				BaseApplication.getRequestQueue().add(request);
				break;
			case R.id.layout_container:
				// Hides the soft keyboard when a click on the container is routed to this
				// listener.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				break;

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The back key finishes the activity directly and returns false, without calling
				// the superclass handler.
				finish();
				return false;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
}
