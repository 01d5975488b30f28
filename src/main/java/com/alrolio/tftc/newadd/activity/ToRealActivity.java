/*
 * Collects real-name verification details and submits them: name, ID number, country (defaulting
 * to the localized China string), card type (defaulting to 身份证 with type 0) and an agreement
 * toggle. Country and card type are picked in separate activities and come back through
 * onActivityResult under request codes 1 and 2. Commit checks name, ID and agreement in that order
 * before calling submitRealName. Its success callback marks the session's record as verified,
 * saves it and closes the screen. A date picker starting at today fills the birth date text.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.account.register.ChoiceCardTypeActivity;
import com.alrolio.tftc.account.register.ChoiceCountryActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.wallet.model.PagingState;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 实名认证
 */
public class ToRealActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 实名认证输入框
	 */
	private EditText nameInput, cardIdInput;
	/**
	 * 选择类型
	 */
	private TextView countryText, cardTypeText, birthText;
	/**
	 * 出生日期、同意免责布局
	 */
	private LinearLayout birthLayout, checkLayout;
	/**
	 * 同意免责勾选图标
	 */
	private ImageView checkImage;
	/**
	 * 选择国家、证件类型的请求码
	 */
	private final int requestCountry = 1, requestCardType = 2;
	/**
	 * 是否同意免责
	 */
	private boolean agreed = false;
	/**
	 * 国家名称
	 */
	private String country;
	/**
	 * 证件名称,真实姓名,证件号码
	 */
	private String cardTypeName = "身份证", realName, cardId;
	/**
	 * 证件类型
	 */
	private int cardType = 0;
	private Intent intent = null;
	/**
	 * commit提交按钮
	 */
	private Button commitButton;
	private SortedMap<String, String> params;
	private Context context;
	private int year, month, day;

	/**
	 * Zero-pads values below 10: 5 becomes "05" and 12 stays "12".
	 */
	private String padTwoDigits(int value) {
		String s = "" + value;
		if (value < 10) {
			s = "0" + value;
		}
		return s;
	}

	private void initViews() {
		country = getResources().getString(R.string.china);
		nameInput = (EditText) findViewById(R.id.real_input_name);
		countryText = (TextView) findViewById(R.id.text_country);
		cardTypeText = (TextView) findViewById(R.id.text_card_type);
		cardIdInput = (EditText) findViewById(R.id.real_input_cardid);
		checkImage = (ImageView) findViewById(R.id.real_remind_check);
		checkLayout = (LinearLayout) findViewById(R.id.check_lay);
		birthLayout = (LinearLayout) findViewById(R.id.user_real_birth);
		commitButton = (Button) findViewById(R.id.commit);
		birthText = (TextView) findViewById(R.id.text_user_birth);
		checkImage.setOnClickListener(this);
		checkLayout.setOnClickListener(this);
		birthLayout.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		countryText.setOnClickListener(this);
		cardTypeText.setOnClickListener(this);
		//当前日期
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date());
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		setTitle(getResources().getString(R.string.user_safe_message_real_verify));
		// Tapping the background closes the soft keyboard.
		findViewById(R.id.layout_container).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}

	private void initDefaults() {
	}

	/**
	 * 提交实名认证
	 */
	public void submitRealName() {
		params = new TreeMap<>();
		params.put("idenNo", NumberUtil.identity(cardId));
		params.put("type", NumberUtil.intToString(cardType));
		try {
			// Name and country are URL-encoded before going into the map; the ID number and type
			// are not.
			params.put("name", URLEncoder.encode(realName, "UTF-8"));
			params.put("country", URLEncoder.encode(country, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The path keeps a %s placeholder and is given to HttpRequestHelper.post together with the
		// params.
		HttpRequestHelper.post("/app/v1/realNameAuth.shtml?%s", params, new ApiCallback() {
			@Override
			public void onUnauthorized() {
				// A session the server rejects sends the user to login with request code 10005.
				LoginRedirect.logoutForResult(context, 10005);
			}

			@Override
			public void onFailure(String msg) {
				ToastUtil.show(context, msg);
			}

			@Override
			public void onSuccess(Map<String, Object> data) {
				// PagingState is cleared only when it is on page 1.
				if (PagingState.getInstance().getPageNumber() == 1) {
					PagingState.getInstance().clear();
				}
				ToastUtil.show(context, MapUtil.getStringOrEmpty(data, "msg"));
				// The local record now reflects verification (type 1, name as desc, ID as
				// subtitle) and is persisted with MapUtil.saveUserData before the screen finishes.
				UserSession.getInstance().getRecord().setType(1);
				UserSession.getInstance().getRecord().setDesc(realName);
				UserSession.getInstance().getRecord().setSubtitle(cardId);
				MapUtil.saveUserData();
				finish();
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results count only when the picker returned RESULT_OK; a missing cardtype extra falls
		// back to 0.
		if (requestCode == requestCountry && resultCode == RESULT_OK) {
			country = data.getStringExtra("cnname");
			countryText.setText(country);
		} else if (requestCode == requestCardType && resultCode == RESULT_OK) {
			cardTypeName = data.getStringExtra("cardname");//获取证书类型name
			cardType = data.getIntExtra("cardtype", 0);//获取证书类型ID
			cardTypeText.setText(cardTypeName);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * DatePicker months are zero-based, which is why updateBirthText adds 1.
	 */
	private DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			ToRealActivity.this.year = year;
			ToRealActivity.this.month = month;
			ToRealActivity.this.day = day;
			updateBirthText();
		}
	};

	private void updateBirthText() {
		// For example, year 1990, month 0 and day 7 show "1990-01-07".
		birthText.setText(year + "-" + padTwoDigits(month + 1) + "-" + padTwoDigits(day));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_real);
		context = this;
		initViews();
		initDefaults();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped for every view handled here.
		if (ClickUtil.isRapidClick()) {
			return;
		}
		switch (v.getId()) {
			case R.id.real_remind_check:
			case R.id.check_lay:
				// The icon and its layout toggle the same flag, so a tap on either one flips it.
				if (agreed) {
					agreed = false;
					checkImage.setImageResource(R.mipmap.icon_real_remind_nocheck);
				} else {
					agreed = true;
					checkImage.setImageResource(R.mipmap.icon_real_remind_check);
				}
				break;
			case R.id.text_country:
				intent = new Intent(this, ChoiceCountryActivity.class);
				// The current selection goes out under the same key the result comes back on.
				intent.putExtra("cnname", country);
				startActivityForResult(intent, requestCountry);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
				break;
			case R.id.text_card_type:
				intent = new Intent(this, ChoiceCardTypeActivity.class);
				intent.putExtra("cardname", cardTypeName);
				intent.putExtra("cardtype", cardType);
				startActivityForResult(intent, requestCardType);
				overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
				break;
			case R.id.user_real_birth:
				// The dialog opens at the last picked date, or at today before any pick.
				new DatePickerDialog(this.context, dateListener,
						year, month, day).show();
				break;
			case R.id.commit:
				realName = nameInput.getText().toString();//真实姓名
				countryText.getText().toString();
				cardTypeText.getText().toString();
				cardId = cardIdInput.getText().toString();//证书ID
				if (StringUtil.isBlank(realName)) {
					ToastUtil.show(context, getResources().getString(R.string.input_real_name));
					return;
				}
				if (StringUtil.isBlank(cardId)) {
					ToastUtil.show(context, getResources().getString(R.string.input_your_id));
					return;
				}
				// Agreement is checked last, so a missing name or ID is reported before it.
				if (agreed) {
					submitRealName();  // 提交实名认证
				} else {
					ToastUtil.show(context, getResources().getString(R.string.text_agree_bz));
					return;
				}

				break;
		}
	}
}
