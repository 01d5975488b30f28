/*
 * Shows the user's charge records for one coin in a pull-to-refresh list, keeping its own records
 * list and page number instead of shared state. The coin id comes from the COIN_ID extra and is
 * sent with every signed page request. The loadRecords callback parses a whole page before it
 * touches records. The handler then refreshes the adapter, toggles the empty view, or sends the
 * user to LoginActivity on 401/402. A login that returns RESULT_OK reloads page 1.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.wallet.adapter.ChargeCoinRecordAdapter;
import com.alrolio.tftc.wallet.model.ChargeCoinModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeCoinRecordActivity extends BaseActivity {

	private PullToRefreshListView recordList;
	private Context context;
	private ChargeCoinRecordAdapter adapter;

	/**
	 * The last page that loaded successfully; pull-up asks for pageNo + 1.
	 */
	private int pageNo = 1;
	private List<ChargeCoinModel> records;
	private String url;
	private View noDataView;
	private LoadingDialog loadingDialog;
	/**
	 * 0 when the COIN_ID extra is absent; sent as coinid on every request.
	 */
	private int coinId = 0;
	private SortedMap<String, String> params;
	private JsonObjectRequest request;
	private Intent loginIntent = null;

	/**
	 * Creates the loading dialog here before showing it, then fetches page 1.
	 */
	private void initViews() {
		if (getIntent() != null) {
			coinId = getIntent().getIntExtra("COIN_ID", 0);
		}
		setTitle(context.getResources().getString(R.string.text_charge_record));

		recordList = (PullToRefreshListView) findViewById(R.id.list_coin_record);
		noDataView = (LinearLayout) findViewById(R.id.trade_coin_show_no_data1);
		loadingDialog = new LoadingDialog(context, R.style.Transparent2);

		// records is owned by this activity and handed to the adapter. Callbacks change it in
		// place, so notifyDataSetChanged picks up the changes.
		records = new ArrayList<>();
		adapter = new ChargeCoinRecordAdapter(context, records);
		recordList.setAdapter(adapter);
		recordList.setMode(PullToRefreshBase.Mode.BOTH);
		recordList.getLoadingLayoutProxy(false, true).setPullLabel(
				context.getResources().getString(R.string.load_more));// 加载提示语
		recordList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				context.getResources().getString(R.string.refresh_load));
		recordList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				context.getResources().getString(R.string.loading));

		recordList.getLoadingLayoutProxy(true, false)
				.setPullLabel(
						context.getResources().getString(R.string.pull_refresh));// 刷新提示语
		recordList.getLoadingLayoutProxy(true, false).setReleaseLabel(
				context.getResources().getString(R.string.refresh_load));
		recordList.getLoadingLayoutProxy(true, false).setRefreshingLabel(
				context.getResources().getString(R.string.refreshing));

		recordList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					/**
					 * 下拉刷新
					 */

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down asks for page 1. Its callback clears records and sets pageNo
						// back to 1 only if that page parses.
						BaseApplication.getRequestQueue().add(loadRecords(1));
					}

					/**
					 * 上拉加载
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pageNo advances only when the next page loads successfully.
						BaseApplication.getRequestQueue().add(loadRecords(pageNo + 1));
					}
				});
		loadingDialog.show();
		BaseApplication.getRequestQueue().add(loadRecords(1));
	}

	/**
	 * 获取用户充币记录
	 */
	public JsonObjectRequest loadRecords(int pageNo) {
		// Captured so the callback knows which page it answers, since this parameter shadows the
		// pageNo field.
		final int requestedPage = pageNo;
		params = new TreeMap<String, String>();
		params.put("currentPage", NumberUtil.intToString(pageNo));
		params.put("pageSize", NumberUtil.identity("10"));
		params.put("type", NumberUtil.intToString(1));
		params.put("coinid", NumberUtil.intToString(coinId));
		String signString = SignUtils.getSign(UserSession.getInstance()
				.getToken(), UserSession.getInstance().getUserId(), params,
				"MD5");
		url = ServerConfig.getInstance().getApiUrl(
				String.format("/app/v1/getUserVWOperationRecord.shtml?%s",
						NumberUtil.buildQueryString(params)));
		request = new SignedJsonObjectRequest(signString,
				UserSession.getInstance().getToken(), Request.Method.POST, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						try {

							Message msg = handler.obtainMessage();
							msg.what = 0;
							Bundle data = new Bundle();
							data.putInt("code", result.getInt("code"));
							if (result.getInt("code") == 200) {
								// A page is parsed into its own list first, so records changes
								// only if every entry parses. An exception leaves the shown list
								// and pageNo as they were.
								List<ChargeCoinModel> pageRecords = new ArrayList<>();
								JSONObject dataArr = new JSONObject(
										result.getString("data"));
								JSONArray dataObj = new JSONArray(
										dataArr.getString("data"));
								for (int i = 0; i < dataObj.length(); i++) {
									JSONObject temp = dataObj.getJSONObject(i);
									ChargeCoinModel chargeCoin = new ChargeCoinModel();
									chargeCoin.setAmount(temp
											.getDouble("famount"));
									chargeCoin.setCreateTime(temp
											.getString("fcreatetime"));
									chargeCoin
											.setFees(temp.getDouble("ffees"));
									chargeCoin.setLastUpdateTime(temp
											.getString("fupdatetime"));
									chargeCoin.setRechargeVirtualAddress(temp
											.getString("frechargeaddress"));
									chargeCoin.setStatus(temp
											.getString("fstatus_s"));
									// org.json returns the text null for a JSON null, so both a
									// blank value and null are stored as 0 confirmations; for
									// example, fconfirmations: null becomes 0.
									String cos = temp.getString("fconfirmations");
									boolean isNullVolume = StringUtil.isBlank(cos);
									boolean isNullStr     = cos.equals("null"); 
									if (isNullVolume || isNullStr) {
										chargeCoin.setFconfirmations("0");
									} else {
										chargeCoin.setFconfirmations(temp
												.getString("fconfirmations"));
									}
									pageRecords.add(chargeCoin);
								}
								// A page-1 response replaces the list and later pages are
								// appended. Example: after pages 1 and 2 of 10 each, there are 20
								// records and pageNo is 2; a pull-down then leaves 10 records and
								// pageNo 1.
								if (requestedPage == 1) {
									records.clear();
								}
								records.addAll(pageRecords);
								ChargeCoinRecordActivity.this.pageNo = requestedPage;
							} else {
								data.putString("msg", result.getString("msg"));
							}
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// Parse failures reuse what 0 with code -1, so the handler falls into
							// its else branch and toasts the generic network error text.
							Message msg = handler.obtainMessage();
							msg.what = 0;
							Bundle data = new Bundle();
							data.putInt("code", -1);
							data.putString("msg", context.getResources().getString(R.string.network_other_error));
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						VolleyErrorHandler.dispatchVolleyError(handler, arg0);

					}

				});
		VolleyErrorHandler.applyLongTimeoutPolicy(request);
		return request;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled; any other value just dismisses the dialog.
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				// The empty view is chosen from records before the code is checked, so it matches
				// the list even after a failed request.
				if (records.size() == 0) {
					noDataView.setVisibility(View.VISIBLE);
				} else {
					noDataView.setVisibility(View.GONE);
				}
				Bundle data = msg.getData();
				recordList.onRefreshComplete();
				if (data.getInt("code") == 200) {
					adapter.notifyDataSetChanged();
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					// 401 and 402 clear the session and open LoginActivity with 10005.
					// onActivityResult reloads page 1 when that screen returns RESULT_OK.
					UserSession.getInstance().reset();
					ToastUtil.show(
							context,
							""
									+ context.getResources().getText(
											R.string.exit_tip));
					loginIntent = new Intent(context, LoginActivity.class);
					startActivityForResult(loginIntent, 10005);
				} else {
					ToastUtil.show(context, data.getString("msg"));
				}
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10005 && resultCode == RESULT_OK) {
			BaseApplication.getRequestQueue().add(loadRecords(1));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_coin_record);
		context = this;
		initViews();
	}
}
