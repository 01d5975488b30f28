/*
 * Runs a screen for topping up an RMB balance through one of three channels: bank transfer, Alipay
 * or WeChat. Each of the four request builders fills a TreeMap of parameters and signs it with the
 * session token and user id. Each one posts a SignedJsonObjectRequest through the shared Volley
 * queue. Its listener stores parsed fields on the activity and then posts a Message whose what
 * code (0 index data, 1 bank order, 3 wallet order, 4 limits) the handler switches on to update
 * views or open the next screen. Because listeners write fields such as randomMoney, bankInfosList
 * and the account and QR strings before posting, the handler always sees the values of the reply
 * that triggered it. onCreate must run initViews before loadRechargeData, since the latter uses
 * the bound views, and onResume fetches the index data again every time the screen comes back.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ImageLoaderHelper;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.SessionState;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.wallet.activity.ChoiceBankActivity;
import com.alrolio.tftc.wallet.activity.RechargeRecordActivity;
import com.alrolio.tftc.wallet.activity.RemittanceActivity;
import com.alrolio.tftc.wallet.model.BankMessageModel;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人民币充值
 */
public class NewRmbChargeActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Built with no Looper argument in a field initializer, so it binds to the main thread that
	 * creates the activity and every view change below runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first closes the loading dialog that onClick may have shown, whether the
			// request succeeded or not.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// The four listeners in this class always put "code" in this bundle, and put "msg" on
			// every non-200 path, so the fallback toasts below have text to show.
			Bundle data = msg.getData();
			switch (msg.what) {
			// Posted by requestRechargeIndex once bankInfosList, randomMoney and the wallet
			// accounts and QR codes have been stored.
			case 0:
				if (data.getInt("code") == 200) {
					if (chargeType == TYPE_BANK) {
						// With no banks the confirm button and the bank picker are disabled;
						// otherwise the first bank is preselected, unless the bank already chosen is
						// still listed, and its id becomes the one sent on confirm.
						if (bankInfosList.size() <= 0) {
							bankName.setText("");
							buttonSureCharge.setEnabled(false);
							bankName.setEnabled(false);
						} else {
							if (!hasBank(selectedBankId)) {
								selectedBankId = bankInfosList.get(0).getId() + "";
								bankName.setText(bankInfosList.get(0).getBankName());
							}
							buttonSureCharge.setEnabled(true);
							bankName.setEnabled(true);
						}
					}
					// The receiving account shown depends on the channel currently selected; in
					// bank mode the text is left as it was.
					if (chargeType == TYPE_ALIPAY) {
						bcGetAccount.setText(alipayAccount);
					} else if (chargeType == TYPE_WECHAT) {
						bcGetAccount.setText(wechatAccount);
					}
					// Both QR images are reloaded on every index reply, even though only one of
					// them is visible in a wallet mode; the default image is used until loading
					// finishes.
					ImageLoaderHelper.displayImage(context, alipayCode
							+ "", chargeEwm, R.mipmap.ewm_default);
					ImageLoaderHelper.displayImage(context, wechatCode
							+ "", chargeEwmWx, R.mipmap.ewm_default);
					// The random cents are shown as a suffix after a dot, for example randomMoney
					// 37 shows ".37".
					textAccountNum.setText("." + randomMoney);
					// The TextWatcher only reacts to edits, so an amount typed before this reply
					// arrived is rebuilt here with the new suffix, for example "500" and 37 give
					// the prompt for 500.37.
					String inputAmount = editMoney.getText().toString();
					if (!StringUtil.isBlank(inputAmount)) {
						chargeRemindLay.setVisibility(View.GONE);
						chargeInputRemindLay.setVisibility(View.VISIBLE);
						textChargeRemind.setText("转账时请按照金额" + inputAmount
								+ "." + randomMoney + "进行转账");
					}
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					// Codes 401 and 402 end the session: it is reset, a notice is shown and the
					// login screen is opened; when the user comes back, onResume issues a fresh
					// index request.
					UserSession.getInstance().reset();
					ToastUtil.show(context, getResources().getText(R.string.exit_tip)
							+ "");
					targetIntent = new Intent(context,
							LoginActivity.class);
					startActivityForResult(targetIntent, 10005);
				} else {
					ToastUtil.show(context, data.getString("msg"));
				}
				break;
			// Posted by requestBankRecharge after its listener has filled bankMessage, so the
			// model handed to RemittanceActivity is complete, together with chargeType as the card
			// type.
			case 1:
				if (data.getInt("code") == 200) {
					targetIntent = new Intent(context,
							RemittanceActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable(EXTRA_CARD_MSG, bankMessage);
					targetIntent.putExtras(bundle);
					targetIntent.putExtra(EXTRA_CARD_TYPE, chargeType);
					startActivity(targetIntent);
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					UserSession.getInstance().reset();
					ToastUtil.show(context, getResources().getText(R.string.exit_tip)
							+ "");
					targetIntent = new Intent(context,
							LoginActivity.class);
					startActivityForResult(targetIntent, 10005);
				} else {
					ToastUtil.show(context, data.getString("msg"));
				}
				break;
			// Refreshes only the receiving account and both QR images, leaving the bank list and
			// the random suffix untouched.
			case 2:
				if (data.getInt("code") == 200) {
					bcGetAccount.setText(alipayAccount);
					ImageLoaderHelper.displayImage(context, alipayCode + "", chargeEwm,
									R.mipmap.ewm_default);
					ImageLoaderHelper.displayImage(context,
							wechatCode + "", chargeEwmWx,
							R.mipmap.ewm_default);
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					UserSession.getInstance().reset();
					ToastUtil.show(context, getResources().getText(R.string.exit_tip)
							+ "");
					targetIntent = new Intent(context,
							LoginActivity.class);
					startActivityForResult(targetIntent, 10005);
				} else {
					ToastUtil.show(context, data.getString("msg"));
				}
				break;
			// Posted by requestAccountRecharge; success shows the charge reminder and opens the
			// recharge records list.
			case 3:
				if (data.getInt("code") == 200) {
					ToastUtil.show(context, context.getResources().
							getString(R.string.text_charge_remind));
					targetIntent = new Intent(context,
							RechargeRecordActivity.class);
					startActivity(targetIntent);
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					UserSession.getInstance().reset();
					ToastUtil.show(context, getResources().getText(R.string.exit_tip)
							+ "");
					targetIntent = new Intent(context,
							LoginActivity.class);
					startActivityForResult(targetIntent, 10005);
				} else {
					ToastUtil.show(context, data.getString("msg"));
				}
				break;
			case 4:
				if (data.getInt("code") == 200) {
					// requestCnyLimit stored minRecharge in SessionState's total before posting, so
					// it is read back from there.
					minRecharge = SessionState.getInstance().getTotal();
					textMinCharge.setText(minRecharge + "元");
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					UserSession.getInstance().reset();
					ToastUtil.show(context, getResources().getText(R.string.exit_tip)
							+ "");
					targetIntent = new Intent(context,
							LoginActivity.class);
					startActivityForResult(targetIntent, 10005);
				} else {
					ToastUtil.show(context, data.getString("msg"));
				}
				break;
			}
		}
	};
	/**
	 * Set to this activity in onCreate before initViews, which already uses it for resources.
	 */
	private Context context;
	private TextView textMinCharge;
	private LinearLayout chargeRemindLay;
	private LinearLayout chargeInputRemindLay;
	private RelativeLayout chargeEwmGrayLay;
	private View bankInvisLay;
	private TextView textZfbCharge;
	private TextView textAccountNum;
	private TextView textChargeRemind;
	private LinearLayout layChoiceBank;
	private TextView bankName;
	private TextView buttonSureCharge;
	private TextView chargeJc;
	private LinearLayout zfbCheckLay;
	private LinearLayout bankCheckLay;
	private ImageView imgZfb;
	private ImageView imgBank;
	private TextView choiceBank;
	private TextView accountCharge;
	private LinearLayout wxCheckLay;
	private ImageView imgWx;
	private TextView textRmbChargeWx;
	private TextView textRmbCharge;
	private EditText editMyPayAccount;
	private LinearLayout getAccountLay;
	private TextView bcGetAccountRemind;
	private TextView bcGetAccount;
	private TextView textPaycount;
	private Button copyAddress;
	private LinearLayout payAccountLay;
	private View viewLine1;
	private View viewLine2;
	private ImageView chargeEwmWx;
	private ImageView chargeEwm;
	private RelativeLayout chargeEwmLay;
	private ImageView arrowZfb;
	private ImageView arrowWx;
	private ImageView arrowBank;
	private TextView accountZh;
	private EditText editMoney;
	private TextView textEwmRemind;
	/**
	 * Request code for ChoiceBankActivity, matched in onActivityResult to read the chosen bank.
	 */
	public static int REQUEST_CHOICE_BANK = 100;
	private Intent targetIntent;
	/**
	 * Replaced by a fresh list on every successful index reply, and passed to ChoiceBankActivity
	 * as a Serializable, which works because it is an ArrayList.
	 */
	private List<BankMessageModel> bankInfosList;
	private LoadingDialog loadingDialog;
	/**
	 * Holds the chosen bank's int id in string form, as hasBank compares it with id + "".
	 */
	private String selectedBankId;
	private String selectedBankName;
	private String amountText;
	/**
	 * One of TYPE_BANK (0), TYPE_ALIPAY (3) or TYPE_WECHAT (4); it decides which fields the
	 * confirm button checks and which account an index reply shows.
	 */
	private int chargeType = 0;
	public static int TYPE_BANK = 0;
	public static int TYPE_ALIPAY = 3;
	public static int TYPE_WECHAT = 4;
	/**
	 * Sent as the "type" parameter of the wallet order; it is set to "alipay" or "wechat" together
	 * with chargeType.
	 */
	private String payType = "alipay";
	/**
	 * Server-supplied number appended after a decimal point to the typed amount, so 100 with
	 * randomMoney 12 is sent as "100.12".
	 */
	private int randomMoney = 0;
	private boolean pendingFlag = false;
	/**
	 * Intent keys read by RemittanceActivity for the channel and the bank transfer details.
	 */
	public static String EXTRA_CARD_TYPE = "CARD_TYPE";
	public static String EXTRA_CARD_MSG = "CARD_MSG";
	private BankMessageModel bankMessage;
	private Bundle requestBundle;
	/**
	 * Scratch fields overwritten by each request builder, so they always describe the most
	 * recently built request.
	 */
	private SortedMap<String, String> requestParams;
	private String requestUrl;
	private JsonObjectRequest request;
	/**
	 * Filled by the index listener; they stay empty, and the copy button does nothing, until the
	 * first successful reply.
	 */
	private String alipayAccount = "";
	private String alipayCode = "";
	private String wechatAccount = "";
	private String wechatCode = "";
	/**
	 * The payer's own wallet account, read from editMyPayAccount when confirm is pressed.
	 */
	private String payAccount = "";

	/**
	 * Binds every view, attaches this activity as the shared click listener and sets the starting
	 * state before any data is loaded.
	 */
	private void initViews() {
		textMinCharge = (TextView) findViewById(R.id.text_min_charge);
		chargeRemindLay = (LinearLayout) findViewById(R.id.charge_remind_lay);
		chargeInputRemindLay = (LinearLayout) findViewById(R.id.charge_input_remind_lay);
		chargeEwmGrayLay = (RelativeLayout) findViewById(R.id.charge_ewm_gray_lay);
		bankInvisLay = findViewById(R.id.bank_invis_lay);
		textEwmRemind = (TextView) findViewById(R.id.text_ewm_remind);
		chargeEwmLay = (RelativeLayout) findViewById(R.id.charge_ewm_lay);
		wxCheckLay = (LinearLayout) findViewById(R.id.wx_check_lay);
		imgWx = (ImageView) findViewById(R.id.img_wx);
		textRmbChargeWx = (TextView) findViewById(R.id.text_rmb_charge_wx);
		textPaycount = (TextView) findViewById(R.id.text_paycount);
		editMyPayAccount = (EditText) findViewById(R.id.edit_my_payaccount);
		getAccountLay = (LinearLayout) findViewById(R.id.get_account_lay);
		bcGetAccountRemind = (TextView) findViewById(R.id.bc_get_account_remind);
		bcGetAccount = (TextView) findViewById(R.id.bc_get_account);
		copyAddress = (Button) findViewById(R.id.copy_address);
		payAccountLay = (LinearLayout) findViewById(R.id.pay_account_lay);
		viewLine1 = findViewById(R.id.view_line1);
		viewLine2 = findViewById(R.id.view_line2);
		chargeEwmWx = (ImageView) findViewById(R.id.charge_ewm_wx);
		arrowZfb = (ImageView) findViewById(R.id.arrow_zfb);
		arrowWx = (ImageView) findViewById(R.id.arrow_wx);
		arrowBank = (ImageView) findViewById(R.id.arrow_bank);
		accountZh = (TextView) findViewById(R.id.account_zh);
		accountCharge = (EditText) findViewById(R.id.account_charge);
		chargeEwm = (ImageView) findViewById(R.id.charge_ewm);
		choiceBank = (TextView) findViewById(R.id.choice_bank);
		textZfbCharge = (TextView) findViewById(R.id.text_zfb_charge);
		textRmbCharge = (TextView) findViewById(R.id.text_rmb_charge);
		editMoney = (EditText) findViewById(R.id.edit_money);
		textAccountNum = (TextView) findViewById(R.id.text_acconut_num);
		layChoiceBank = (LinearLayout) findViewById(R.id.lay_choice_bank);
		textChargeRemind = (TextView) findViewById(R.id.text_charge_remind);
		bankName = (TextView) findViewById(R.id.bank_name);
		buttonSureCharge = (TextView) findViewById(R.id.button_sure_charge);
		chargeJc = (TextView) findViewById(R.id.charge_jc);
		zfbCheckLay = (LinearLayout) findViewById(R.id.zfb_check_lay);
		bankCheckLay = (LinearLayout) findViewById(R.id.bank_check_lay);
		imgZfb = (ImageView) findViewById(R.id.img_zfb);
		imgBank = (ImageView) findViewById(R.id.img_bank);

		zfbCheckLay.setOnClickListener(this);
		wxCheckLay.setOnClickListener(this);
		bankCheckLay.setOnClickListener(this);
		bankName.setOnClickListener(this);
		buttonSureCharge.setOnClickListener(this);
		chargeJc.setOnClickListener(this);
		copyAddress.setOnClickListener(this);
		bankInvisLay.setOnClickListener(this);
		setTitle(context.getResources().getString(
				R.string.text_money_recharge));

		// Keeps the typed amount to digits, which the BigInteger parse on confirm and the single
		// decimal point in the amount sent both expect.
		editMoney.setInputType(InputType.TYPE_CLASS_NUMBER);

		zfbCheckLay.setSelected(true);
		wxCheckLay.setSelected(false);
		bankCheckLay.setSelected(false);
		// A limit reply stores minRecharge in SessionState's total; 0 means it has not been
		// fetched yet, so requestCnyLimit is queued and handler case 4 updates the label later.
		minRecharge = SessionState.getInstance().getTotal();
		textMinCharge.setText(minRecharge + "元");
		if (minRecharge == 0) {
			BaseApplication.getRequestQueue().add(requestCnyLimit());
		}
		// Starts empty so hasBank and the bank picker see no banks before the first index reply.
		bankInfosList = new ArrayList<BankMessageModel>();
		loadingDialog = new LoadingDialog(context,
				R.style.Transparent2);
		// The title-bar option button opens the recharge records list.
		setOptionVisible(true);
		setOptionButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				targetIntent = new Intent(
						context, RechargeRecordActivity.class);
				startActivity(targetIntent);
			}
		}, getResources().getDrawable(R.mipmap.option));

		// Tapping the page background hides the soft keyboard.
		findViewById(R.id.layout_container).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) context
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				});
	}

	/**
	 * Queues the first index request and attaches the amount watcher; the watcher is attached only
	 * here, so attaching it again elsewhere would update the prompt twice per edit.
	 */
	private void loadRechargeData() {
		BaseApplication
				.getRequestQueue()
				.add(requestRechargeIndex(1));
		editMoney.addTextChangedListener(new AmountTextWatcher());
		// Switches the page to bank mode, the starting channel, despite the Alipay row being
		// marked selected in initViews.
		showBankMode();
	}

	/**
	 * Sets the same views as the bank_check_lay branch of onClick, but queues no request of its
	 * own.
	 */
	private void showBankMode() {
		textZfbCharge.setSelected(false);
		zfbCheckLay.setSelected(false);
		textRmbChargeWx.setSelected(false);
		wxCheckLay.setSelected(false);
		textRmbCharge.setSelected(true);
		bankCheckLay.setSelected(true);
		choiceBank.setText(getResources().getString(R.string.text_choce_bank));
		imgZfb.setBackgroundResource(R.mipmap.zfb_nocheck);
		imgWx.setBackgroundResource(R.mipmap.icon_wx_nocheck);
		imgBank.setBackgroundResource(R.mipmap.icon_bank_charge);
		chargeEwm.setBackgroundResource(R.mipmap.ewm_default);
		payAccountLay.setVisibility(View.GONE);
		chargeEwm.setVisibility(View.GONE);
		chargeEwmWx.setVisibility(View.GONE);
		getAccountLay.setVisibility(View.GONE);
		layChoiceBank.setVisibility(View.VISIBLE);
		viewLine1.setVisibility(View.GONE);
		viewLine2.setVisibility(View.GONE);
		textEwmRemind.setVisibility(View.GONE);
		chargeEwmLay.setVisibility(View.GONE);
		bankInvisLay.setVisibility(View.GONE);
		chargeEwmGrayLay.setVisibility(View.VISIBLE);
		arrowZfb.setVisibility(View.GONE);
		arrowWx.setVisibility(View.GONE);
		arrowBank.setVisibility(View.VISIBLE);
		// Clearing editMoney fires AmountTextWatcher, which brings back the general reminder and
		// hides the amount-specific one.
		clearInputs();
		chargeType = TYPE_BANK;
		accountZh
				.setText(getResources().getString(R.string.text_account_wxstr));
	}

	/**
	 * Rebuilds the transfer reminder on every edit of editMoney, reading the field itself rather
	 * than the passed text, and always uses the randomMoney value current at that moment.
	 */
	class AmountTextWatcher implements TextWatcher {
		String s1 = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			s1 = editMoney.getText().toString();
			// An empty field switches back to the general reminder, so the amount-specific text is
			// never shown for a blank amount.
			if (StringUtil.isBlank(s1)) {
				chargeRemindLay.setVisibility(View.VISIBLE);
				chargeInputRemindLay.setVisibility(View.GONE);
				return;
			}
			chargeRemindLay.setVisibility(View.GONE);
			chargeInputRemindLay.setVisibility(View.VISIBLE);
			// For example typing "200" with randomMoney 8 shows the prompt for 200.8.
			textChargeRemind.setText("转账时请按照金额" + s1 + "." + randomMoney
					+ "进行转账");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Empties both inputs when the channel changes, so an amount or account typed for one channel
	 * is never sent for another.
	 */
	private void clearInputs() {
		editMoney.setText("");
		editMyPayAccount.setText("");
	}

	/**
	 * Linear search over bankInfosList by id; a null bankId never matches, so on the first index
	 * reply the first bank is always selected.
	 */
	private boolean hasBank(String bankId) {
		for (BankMessageModel bm : bankInfosList) {
			if ((bm.getId() + "").equals(bankId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the bank-transfer order; the TreeMap keeps keys sorted ("money", "sbank", "type"), so
	 * the signature input and the query string list them in the same order.
	 */
	public JsonObjectRequest requestBankRecharge(String amount, String bankId) {
		requestParams = new TreeMap<String, String>();
		requestParams.put("money", NumberUtil.identity("" + (amount)));
		requestParams.put("sbank", NumberUtil.identity("" + (bankId)));
		requestParams.put("type", NumberUtil.identity("bank"));
		String sign = SignUtils.sign(UserSession.getInstance().getToken(),
				UserSession.getInstance().getUserId(), requestParams,
				"MD5");
		ServerConfig.getInstance();
		// The parameters travel in the URL query string even though the method is POST.
		requestUrl = ServerConfig.getApiUrl(String.format(
				"/app/v1/userRecharge.shtml?%s",
				NumberUtil.buildQueryString(requestParams)));
		request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign,
				UserSession.getInstance().getToken(),
				Request.Method.POST, requestUrl,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							Message message = handler
									.obtainMessage();
							message.what = 1;
							Bundle b = new Bundle();
							b.putInt("code", jo.getInt("code"));
							// On success the listener shows the server message itself and fills
							// bankMessage before posting what 1, so handler case 1 never sees a
							// half-built model.
							if (jo.getInt("code") == 200) {
								String msg = jo.getString("msg");
								JSONObject data = new JSONObject(jo
										.getString("data"));
								if (msg != null && !"".equals(msg)) {
									ToastUtil.show(context, msg);
								}
								bankMessage = new BankMessageModel();
								bankMessage.setFbankAddress(data
										.getString("fbankaddress"));
								bankMessage.setFbankName(data
										.getString("fbankname"));
								bankMessage.setFbankNumber(data
										.getString("fbanknumber"));
								bankMessage.setFownerName(data
										.getString("fownername"));
								bankMessage.setMoney(data
										.getString("money"));
								bankMessage.setTradeId(data
										.getInt("tradeid"));
								bankMessage.setUserId(data
										.getInt("userid"));
							} else {
								b.putString("msg", jo.getString("msg"));
							}
							message.setData(b);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						VolleyErrorHandler.dispatchVolleyError(
								handler, e);
					}
				});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	/**
	 * Builds the Alipay or WeChat order from the amount with its suffix, the payer's account and
	 * the wallet type; it is signed and sent the same way as the bank order.
	 */
	public JsonObjectRequest requestAccountRecharge(String amount,
									String accountNum, String payType) {
		requestParams = new TreeMap<String, String>();
		requestParams.put("account", NumberUtil.identity("" + (accountNum)));
		requestParams.put("type", NumberUtil.identity("" + (payType)));
		requestParams.put("money", NumberUtil.identity("" + (amount)));
		String sign = SignUtils.sign(UserSession.getInstance().getToken(),
				UserSession.getInstance().getUserId(), requestParams,
				"MD5");
		ServerConfig.getInstance();
		requestUrl = ServerConfig.getApiUrl(String.format(
				"/app/v1/userRecharge.shtml?%s",
				NumberUtil.buildQueryString(requestParams)));
		request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign,
				UserSession.getInstance().getToken(),
				Request.Method.POST, requestUrl,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							Message message = handler
									.obtainMessage();
							// Only code and msg are forwarded; handler case 3 needs nothing more.
							message.what = 3;
							Bundle b = new Bundle();
							b.putInt("code", jo.getInt("code"));
							b.putString("msg", jo.getString("msg"));
							message.setData(b);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						VolleyErrorHandler.dispatchVolleyError(
								handler, e);
					}
				});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	/**
	 * Fetches the page's index data with an empty, but still signed, parameter map.
	 */
	public JsonObjectRequest requestRechargeIndex(int payType) {
		requestParams = new TreeMap<String, String>();
		String sign = SignUtils.sign(UserSession.getInstance().getToken(),
				UserSession.getInstance().getUserId(), requestParams,
				"MD5");
		ServerConfig.getInstance();
		requestUrl = ServerConfig.getApiUrl(String.format(
				"/app/v1/getRechargeIndexArgs.shtml?%s",
				NumberUtil.buildQueryString(requestParams)));
		request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign,
				UserSession.getInstance().getToken(),
				Request.Method.POST, requestUrl,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							Message message = handler
									.obtainMessage();
							message.what = 0;
							Bundle b = new Bundle();
							b.putInt("code", jo.getInt("code"));
							if (jo.getInt("code") == 200) {
								JSONObject data = new JSONObject(jo
										.getString("data"));
								JSONArray array1 = new JSONArray(data
										.getString("bankinfos"));
								// These fields are written here, off the handler, before the
								// message is sent; the handler and the amount watcher then read
								// them.
								randomMoney = data
										.getInt("randomMoney");
								alipayAccount = data
										.getString("alipayaccount");
								alipayCode = data
										.getString("alipaycode");
								wechatAccount = data
										.getString("wechataccount");
								wechatCode = data
										.getString("wechatcode");
								// A new list is built instead of clearing the old one, so a list
								// already passed to ChoiceBankActivity is not changed under it.
								bankInfosList = new ArrayList<BankMessageModel>();
								for (int i = 0; i < array1.length(); i++) {
									JSONObject jso = array1
											.getJSONObject(i);
									BankMessageModel bm = new BankMessageModel();
									bm.setBankName(jso
											.getString("fbankname"));
									bm.setId(jso.getInt("fid"));
									bankInfosList.add(bm);
								}
							} else {
								b.putString("msg", jo.getString("msg"));
							}
							message.setData(b);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						// Logs the failure before passing it to the shared error dispatcher like
						// the other builders.
						Log.e("TAG", e.getMessage(), e);
						VolleyErrorHandler.dispatchVolleyError(
								handler, e);
					}
				});
		return request;
	}

	/**
	 * Minimum top-up in whole yuan; 0 means it is not known yet.
	 */
	private int minRecharge = 0;

	/**
	 * Fetches the deposit and withdrawal limits and stores them in SessionState's generic fields:
	 * count holds maxWithdraw, index holds minWithdraw, total holds minRecharge and ratio holds
	 * cnyWithdrawFees.
	 */
	public JsonObjectRequest requestCnyLimit() {
		requestParams = new TreeMap<String, String>();
		String sign = SignUtils.sign(UserSession.getInstance().getToken(),
				UserSession.getInstance().getUserId(), requestParams,
				"MD5");
		ServerConfig.getInstance();
		requestUrl = ServerConfig.getApiUrl(String.format(
				"/app/v1/cnyLimit.shtml?%s",
				NumberUtil.buildQueryString(requestParams)));
		request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign,
				UserSession.getInstance().getToken(),
				Request.Method.POST, requestUrl,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						try {
							Message message = handler
									.obtainMessage();
							message.what = 4;
							Bundle b = new Bundle();
							b.putInt("code", jo.getInt("code"));
							if (jo.getInt("code") == 200) {
								JSONObject data = new JSONObject(jo
										.getString("data"));
								SessionState
										.getInstance()
										.setCount(
												Integer.parseInt(data
														.getString("maxWithdraw")));
								SessionState
										.getInstance()
										.setIndex(
												Integer.parseInt(data
														.getString("minWithdraw")));
								// The value is parsed with Integer.parseInt, so a minRecharge with
								// a fractional part throws, the catch below prints it and handler
								// case 4 does not run.
								SessionState
										.getInstance()
										.setTotal(
												Integer.parseInt(data
														.getString("minRecharge")));
								SessionState
										.getInstance()
										.setRatio(
												Double.parseDouble(data
														.getString("cnyWithdrawFees")));
								b.putString("msg", jo.getString("msg"));
							} else {
								b.putString("msg", jo.getString("msg"));
							}
							message.setData(b);
							handler.sendMessage(message);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						VolleyErrorHandler.dispatchVolleyError(
								handler, e);
					}
				});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	/**
	 * A bank chosen in ChoiceBankActivity replaces both the shown name and the id sent on confirm;
	 * a null result intent leaves the current choice in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHOICE_BANK && resultCode == RESULT_OK) {
			if (data != null) {
				selectedBankName = data.getStringExtra("bankname");
				selectedBankId = data.getStringExtra("bankid");
				bankName.setText(selectedBankName);
			}
		} else if (requestCode == 402) {
			if (resultCode == RESULT_OK) {
				BaseApplication.getRequestQueue().add(
						requestRechargeIndex(chargeType));
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Drops the tap when ClickUtil reports it as a rapid repeat, so one double tap cannot
		// queue two orders.
		if (ClickUtil.isRapidClick()) {
			return;
		}
		switch (v.getId()) {
		// Switches to Alipay: only the Alipay QR and the payer-account row show, the bank picker
		// hides, the cached account is shown at once and an index request refreshes it.
		case R.id.zfb_check_lay:
			textZfbCharge.setSelected(true);
			zfbCheckLay.setSelected(true);
			textRmbCharge.setSelected(false);
			bankCheckLay.setSelected(false);
			textRmbChargeWx.setSelected(false);
			wxCheckLay.setSelected(false);
			imgZfb.setBackgroundResource(R.mipmap.zfb_check);
			imgWx.setBackgroundResource(R.mipmap.icon_wx_nocheck);
			imgBank.setBackgroundResource(R.mipmap.icon_bank_nocheck);
			chargeEwm.setBackgroundResource(R.mipmap.ewm_default);
			textPaycount.setText(this.context.getResources().getText(
					R.string.string_text_charge_myzfb));
			editMyPayAccount.setHint(this.context.getResources().getString(
					R.string.string_text_charge_zfb_remind));
			bcGetAccountRemind.setText(this.context.getResources().getText(
					R.string.string_text_charge_zfb_bc));
			layChoiceBank.setVisibility(View.GONE);
			payAccountLay.setVisibility(View.VISIBLE);
			chargeEwm.setVisibility(View.VISIBLE);
			chargeEwmWx.setVisibility(View.GONE);
			getAccountLay.setVisibility(View.VISIBLE);
			viewLine1.setVisibility(View.VISIBLE);
			viewLine2.setVisibility(View.VISIBLE);
			chargeEwmLay.setVisibility(View.VISIBLE);
			bankInvisLay.setVisibility(View.VISIBLE);
			chargeEwmGrayLay.setVisibility(View.GONE);
			textEwmRemind.setVisibility(View.VISIBLE);
			textEwmRemind.setText(this.context.getResources().getString(
					R.string.text_add_ewm_zfb));
			arrowZfb.setVisibility(View.VISIBLE);
			arrowWx.setVisibility(View.GONE);
			arrowBank.setVisibility(View.GONE);
			buttonSureCharge.setEnabled(true);
			bankName.setEnabled(true);
			bcGetAccount.setText(alipayAccount);
			payType = "alipay";
			clearInputs();
			chargeType = TYPE_ALIPAY;
			BaseApplication.getRequestQueue().add(
					requestRechargeIndex(chargeType));
			break;
		// Same layout as the Alipay branch, but shows the WeChat QR and account and sets payType
		// to "wechat".
		case R.id.wx_check_lay:
			textZfbCharge.setSelected(false);
			zfbCheckLay.setSelected(false);
			textRmbChargeWx.setSelected(true);
			wxCheckLay.setSelected(true);
			textRmbCharge.setSelected(false);
			bankCheckLay.setSelected(false);
			imgZfb.setBackgroundResource(R.mipmap.zfb_nocheck);
			imgWx.setBackgroundResource(R.mipmap.icon_wx_check);
			imgBank.setBackgroundResource(R.mipmap.icon_bank_nocheck);
			chargeEwm.setBackgroundResource(R.mipmap.ewm_default);
			textPaycount.setText(this.context.getResources().getText(
					R.string.string_text_charge_mywx));
			editMyPayAccount.setHint(this.context.getResources().getString(
					R.string.string_text_charge_wx_remind));
			bcGetAccountRemind.setText(this.context.getResources().getText(
					R.string.string_text_charge_wx_bc));
			layChoiceBank.setVisibility(View.GONE);
			payAccountLay.setVisibility(View.VISIBLE);
			chargeEwm.setVisibility(View.GONE);
			chargeEwmWx.setVisibility(View.VISIBLE);
			getAccountLay.setVisibility(View.VISIBLE);
			viewLine1.setVisibility(View.VISIBLE);
			viewLine2.setVisibility(View.VISIBLE);
			chargeEwmLay.setVisibility(View.VISIBLE);
			bankInvisLay.setVisibility(View.VISIBLE);
			chargeEwmGrayLay.setVisibility(View.GONE);
			textEwmRemind.setVisibility(View.VISIBLE);
			textEwmRemind.setText(this.context.getResources().getString(
					R.string.text_add_ewm));
			arrowZfb.setVisibility(View.GONE);
			arrowWx.setVisibility(View.VISIBLE);
			arrowBank.setVisibility(View.GONE);
			buttonSureCharge.setEnabled(true);
			bankName.setEnabled(true);
			bcGetAccount.setText(wechatAccount);
			payType = "wechat";
			chargeType = TYPE_WECHAT;
			clearInputs();
			BaseApplication.getRequestQueue().add(
					requestRechargeIndex(chargeType));
			break;
		// Back to bank mode, laid out like showBankMode, and also refetches the index so the bank
		// list is current.
		case R.id.bank_check_lay:
			textZfbCharge.setSelected(false);
			zfbCheckLay.setSelected(false);
			textRmbChargeWx.setSelected(false);
			wxCheckLay.setSelected(false);
			textRmbCharge.setSelected(true);
			bankCheckLay.setSelected(true);
			choiceBank.setText(getResources().getString(
					R.string.text_choce_bank));
			imgZfb.setBackgroundResource(R.mipmap.zfb_nocheck);
			imgWx.setBackgroundResource(R.mipmap.icon_wx_nocheck);
			imgBank.setBackgroundResource(R.mipmap.icon_bank_charge);
			chargeEwm.setBackgroundResource(R.mipmap.ewm_default);
			payAccountLay.setVisibility(View.GONE);
			chargeEwm.setVisibility(View.GONE);
			chargeEwmWx.setVisibility(View.GONE);
			getAccountLay.setVisibility(View.GONE);
			layChoiceBank.setVisibility(View.VISIBLE);
			viewLine1.setVisibility(View.GONE);
			viewLine2.setVisibility(View.GONE);
			textEwmRemind.setVisibility(View.GONE);
			chargeEwmLay.setVisibility(View.GONE);
			bankInvisLay.setVisibility(View.GONE);
			chargeEwmGrayLay.setVisibility(View.VISIBLE);
			arrowZfb.setVisibility(View.GONE);
			arrowWx.setVisibility(View.GONE);
			arrowBank.setVisibility(View.VISIBLE);
			clearInputs();
			chargeType = TYPE_BANK;
			accountZh.setText(getResources().getString(
					R.string.text_account_wxstr));
			BaseApplication.getRequestQueue().add(
					requestRechargeIndex(chargeType));
			break;
		// Copies the shown receiving account; a blank value copies nothing, and the early return
		// skips the loading dialog.
		case R.id.copy_address:
			String s = bcGetAccount.getText().toString();
			if (StringUtil.isBlank(s)) {
				return;
			}
			ClipboardManager cmb = (ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(s);
			ToastUtil.show(this.context,
					getResources().getString(R.string.text_copy_sucess));
			return;
		case R.id.button_sure_charge:
			amountText = editMoney.getText().toString();
			selectedBankName = bankName.getText().toString();
			payAccount = editMyPayAccount.getText().toString();
			int bank = 0;
			// The amount sent is the typed whole number plus the random suffix, for example "300"
			// and 45 give "300.45".
			String chargeMoney = amountText + "." + randomMoney;
			if (chargeType == TYPE_WECHAT || chargeType == TYPE_ALIPAY) {
				if ("".equals(amountText) || amountText == null) {
					ToastUtil.show(
							context,
							getResources().getString(
									R.string.text_insert_rnb));
					return;
				}
				// Wallet orders also need the payer's own account; without it a hint for the
				// selected channel is shown.
				if (!StringUtil.isBlank(payAccount)) {
					if (StringUtil.isBlank(payAccount))
						return;
					// Only the typed whole part is compared with the minimum, for example with a
					// minimum of 100, "100" passes and sends "100.45" while "99" is refused;
					// BigInteger lets very long digit strings parse without overflow.
					if (new BigInteger(amountText).compareTo(BigInteger.valueOf(minRecharge)) >= 0) {
						BaseApplication.getRequestQueue().add(
								requestAccountRecharge(chargeMoney,
										payAccount, "" + payType));
					} else {
						ToastUtil.show(context, "充值金额不能小于" + minRecharge);
					}
					// Returns instead of breaking, so the loading dialog is not shown for wallet
					// orders.
					return;
				} else {
					if (chargeType == TYPE_WECHAT) {
						ToastUtil.show(
								context,
								getResources()
										.getString(
												R.string.string_text_charge_wx_remind));
					} else {
						ToastUtil.show(
								context,
								getResources()
										.getString(
												R.string.string_text_charge_zfb_remind));
					}
					return;
				}
			} else {
				if ("".equals(amountText) || amountText == null) {
					ToastUtil.show(
							context,
							getResources().getString(
									R.string.text_insert_rnb));
					return;
				}
				// A bank order needs both a shown bank name and a non-null selectedBankId, which
				// is set by an index reply or by ChoiceBankActivity.
				if (StringUtil.isBlank(selectedBankName) || selectedBankId == null) {
					ToastUtil.show(
							context,
							getResources().getString(
									R.string.text_please_choice_bank));
					return;
				}
				for (int i = 0; i < bankInfosList.size(); i++) {
					if (bankInfosList.get(i).getBankName()
							.equals(bankName)) {
						bank = bankInfosList.get(i).getId();
						selectedBankId = bank + "";
					}
				}
				if (new BigInteger(amountText).compareTo(BigInteger.valueOf(minRecharge)) >= 0) {
					BaseApplication.getRequestQueue().add(
							requestBankRecharge(chargeMoney, selectedBankId));
					// the bank request shows the loading dialog below
					break;
				}
				// Amounts below the minimum never queue a request, and the user sees the minimum
				// value.
				ToastUtil.show(context, "充值金额不能小于" + minRecharge);
				return;
			}
		// Opens the bank picker with the current list and the chosen id; its choice comes back
		// through onActivityResult under REQUEST_CHOICE_BANK.
		case R.id.bank_name:
			targetIntent = new Intent(this.context,
					ChoiceBankActivity.class);
			requestBundle = new Bundle();
			requestBundle.putSerializable("data",
					(Serializable) bankInfosList);
			targetIntent.putExtras(requestBundle);
			targetIntent.putExtra("bankid", selectedBankId);
			startActivityForResult(targetIntent, REQUEST_CHOICE_BANK);
			return;
		// Opens the recharge help page in whatever app handles ACTION_VIEW links.
		case R.id.charge_jc:
			Uri uri = Uri.parse("https://www.site.example/about/about.html?id=44");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			return;
		default:
			return;
		}
		// Only the three channel-switch branches and a valid bank order get here; the handler
		// closes the dialog when their reply arrives.
		loadingDialog.show();
	}

	/**
	 * Assigns context and binds the views before loadRechargeData touches them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rmb_charge_new);
		context = this;
		initViews();
		loadRechargeData();
	}

	/**
	 * Runs after onCreate and after returning from any other screen, including login and the bank
	 * picker, so the bank list, accounts and random suffix are fetched again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		BaseApplication.getRequestQueue().add(
				requestRechargeIndex(1));
	}

}
