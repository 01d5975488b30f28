/*
 * Shows the logged-in user's asset summary and per-coin asset list, or a login prompt when there
 * is no checked session record. onCreate builds the views and creates a TradePresenter that
 * reports back through the TradeListener callbacks. It then calls refreshAssets, which onResume
 * calls again. refreshAssets starts two loads: the presenter's wallet load, whose onSuccess fills
 * the total and net figures, and a signed Volley request whose result reaches mHandler, where a
 * success redraws the list over PropertyCache's data. The three entry rows open further screens
 * only after binding and real-name checks pass.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.charge.activity.BankListActivity;
import com.alrolio.tftc.hallcoin.trade.TradeDataSource;
import com.alrolio.tftc.hallcoin.trade.TradeListener;
import com.alrolio.tftc.hallcoin.trade.TradePresenter;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.CoinAssetAdapter;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ListViewHelper;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.wallet.model.PropertyCache;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NewUserProperActivity extends BaseActivity implements View.OnClickListener, TradeListener {
	private TextView tvgetMore;
	private TextView totalPro;
	private TextView currentPro;
	private ListView userProListView;
	private TextView tvUserLoginButton;
	private Intent intent = null;
	private AccountRecord userinfo;
	private LinearLayout llShareFirend;
	private LinearLayout llJiaoyi;
	private LinearLayout llYouhuiquan;

	/**
	 * isPhoneBind and isgoogleBind hold the record's stage and level. onClick treats both being 0
	 * as no security binding. They are copied in initViews and again on each refreshAssets that
	 * finds a checked record.
	 */
	private int isPhoneBind;
	private int isgoogleBind;
	private Context mContext;

	/**
	 * Signing parameters for the capital request, rebuilt empty on every call of
	 * requestUserCapital.
	 */
	private SortedMap<String, String> params;
	private ScrollView llContainer;
	private LinearLayout llContainerNoLogin;
	private TextView tvGoLogin;
	private TradeDataSource tradeSdk;
	private CoinAssetAdapter adapter;

	/**
	 * 初始化界面元素内容
	 */
	private void initViews() {

		tvgetMore = (TextView) findViewById(R.id.get_force);
		llShareFirend = (LinearLayout) findViewById(R.id.to_activite);
		llJiaoyi = (LinearLayout) findViewById(R.id.bank_manage);
		llYouhuiquan = (LinearLayout) findViewById(R.id.wallet_address);
		totalPro = (TextView) findViewById(R.id.total_assets);
		currentPro = (TextView) findViewById(R.id.net_assets);
		userProListView = (ListView) findViewById(R.id.proper_list);
		llContainer = (ScrollView) findViewById(R.id.lay_proper_container);
		llContainerNoLogin = (LinearLayout) findViewById(R.id.lay_container_nologin);
		tvGoLogin = (TextView) findViewById(R.id.btn_go_login);
		tvGoLogin.setOnClickListener(this);

		llShareFirend.setOnClickListener(this);
		llJiaoyi.setOnClickListener(this);
		llYouhuiquan.setOnClickListener(this);
		tradeSdk = new TradePresenter(this, mContext);
		setTitle(mContext.getResources().getString(R.string.text_user_mineproper));

		if (UserSession.getInstance().getRecord() != null) {
			isgoogleBind = UserSession.getInstance().getRecord().getLevel();
			isPhoneBind = UserSession.getInstance().getRecord().getStage();
		}
		// The adapter wraps PropertyCache's property list, so a later refresh only needs
		// notifyDataSetChanged. setListViewHeightBasedOnChildren resizes the list to its items and
		// runs again after each successful reply.
		adapter = new CoinAssetAdapter(mContext, PropertyCache.getInstance().getProperties());
		userProListView.setAdapter(adapter);
		ListViewHelper.setListViewHeightBasedOnChildren(userProListView);

		refreshAssets();
	}

	/**
	 * Only what 19 is read as an API reply, using its bundle "code": 200 redraws the list, 401 or
	 * 402 clears the session and opens login for result 10005, and any other code toasts the
	 * reply's "msg". Any other what goes to ErrorMessages.showNetworkError and returns early,
	 * skipping the focus settings at the end.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 19:
				Bundle data = message.getData();
				int code = data.getInt("code");
				switch (code) {
				case 200:
					adapter.notifyDataSetChanged();
					ListViewHelper.setListViewHeightBasedOnChildren(userProListView);
					break;
				case 401:
				case 402:
					ToastUtil.show(mContext, getResources().getString(R.string.exit_tip));
					UserSession.getInstance().reset();
					intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 10005);
					break;
				default:
					ToastUtil.show(mContext, data.getString("msg"));
				}
				break;
			default:
				ErrorMessages.showNetworkError(mContext, null, message.what);
				return;
			}

			tvgetMore.setFocusable(true);
			tvgetMore.setFocusableInTouchMode(true);
		}
	};

	/**
	 * 获取用户资产信息
	 */
	public JsonObjectRequest requestUserCapital(final Handler mHandler) {
		// The same empty map feeds both the signature and the query string, so the signed and sent
		// parameters match.
		params = new TreeMap<String, String>();
		// 生成签名
		String sig = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
		// 请求地址
		ServerConfig.getInstance();
		String url = ServerConfig.getApiUrl(String.format("/app/v1/getUserCapital.shtml?%s", NumberUtil.buildQueryString(params)));

		// 获取请求Json对象
		SignedJsonObjectRequest jsObjRequest = new SignedJsonObjectRequest(sig, UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ApiResponseHandler.handleWalletJson(mHandler, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG", error.getMessage(), error);

				VolleyErrorHandler.dispatchVolleyError(mHandler, error);
			}
		});

		// The request is returned, not queued; the caller must add it to the Volley queue, as
		// refreshAssets does.
		VolleyErrorHandler.applyLongTimeoutPolicy(jsObjRequest);
		return jsObjRequest;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_proper);
		mContext = this;
		initViews();

	}

	@Override
	public void onResume() {
		// refreshAssets also runs at the end of initViews, so a first start sends the requests
		// once from onCreate and again here.
		refreshAssets();
		tvgetMore.setFocusable(true);
		tvgetMore.setFocusableInTouchMode(true);
		super.onResume();
	}

	public void refreshAssets() {
		userinfo = UserSession.getInstance().getRecord();
		// A record that exists but is not checked counts as not logged in: the asset container is
		// hidden and the login prompt is shown.
		if (userinfo == null || !UserSession.getInstance().getRecord().isChecked()) {
			if (llContainer != null) {
				llContainer.setVisibility(View.GONE);
			}

			if (llContainerNoLogin != null) {
				llContainerNoLogin.setVisibility(View.VISIBLE);
			}
		} else {
			// Re-reads the binding flags so onClick sees changes made on other screens since
			// onCreate.
			isgoogleBind = userinfo.getLevel();
			isPhoneBind = userinfo.getStage();
			// loadWallet(1) reports through onSuccess, which fills the two summary figures; the
			// capital request below separately updates the list.
			tradeSdk.loadWallet(1);
			llContainer.setVisibility(View.VISIBLE);
			llContainerNoLogin.setVisibility(View.GONE);
			JsonObjectRequest jsObjRequest = requestUserCapital(mHandler);
			BaseApplication.getRequestQueue().add(jsObjRequest);
		}
	}

	@Override
	public void onClick(View v) {

		// Repeated taps in quick succession are dropped, so a double tap does not open two
		// screens.
		if (ClickUtil.isRapidClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.btn_go_login:
			intent = new Intent(mContext, LoginActivity.class);

			startActivity(intent);
			break;
		case R.id.to_activite:
			// Each of the three entry rows needs at least one of stage or level to be nonzero,
			// then a record type of 1. Otherwise it shows the matching reminder toast instead of
			// navigating.
			if (isgoogleBind == 0 && isPhoneBind == 0) {
				ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_user_safe_remind));
			} else {
				if (UserSession.getInstance().getRecord().getType() == 1) {
					intent = new Intent(mContext, HuoDongNewActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_real_name_rz));
				}
			}
			break;
		case R.id.bank_manage:
			if (isgoogleBind == 0 && isPhoneBind == 0) {
				ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_user_safe_remind));
			} else {
				if (UserSession.getInstance().getRecord().getType() == 1) {
					intent = new Intent(mContext, BankListActivity.class);
					// BankListActivity is opened with a "type" extra of 1.
					intent.putExtra("type", 1);
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_real_name_rz));
				}
			}
			break;
		case R.id.wallet_address:
			if (isgoogleBind == 0 && isPhoneBind == 0) {
				ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_user_safe_remind));
			} else {
				if (UserSession.getInstance().getRecord().getType() == 1) {
					intent = new Intent(mContext, NewCoinAddressActivity.class);
					startActivity(intent);
				} else {
					ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_real_name_rz));
				}
			}
			break;

		}
	}

	@Override
	public void onSuccess(Bundle bundle) {

		// Net assets are total minus borrowed; for example, a total of 1500 with 200 borrowed
		// shows 1300. Both figures are passed through NumberUtil.formatLargeNumber and read from
		// the presenter's wallet info filled by loadWallet.
		totalPro.setText("" + NumberUtil.formatLargeNumber(tradeSdk.getWalletInfo().getTotal()));
		currentPro.setText("" + NumberUtil.formatLargeNumber(tradeSdk.getWalletInfo().getTotal() - tradeSdk.getWalletInfo().getBorrowed()));
	}

	/**
	 * Warnings, errors and auth failures from the presenter change nothing here, so the summary
	 * keeps its previous text.
	 */
	@Override
	public void onWarning(Bundle bundle) {

	}

	@Override
	public void onError(VolleyError error) {

	}

	@Override
	public void onAuthError(Bundle bundle) {

	}
}
