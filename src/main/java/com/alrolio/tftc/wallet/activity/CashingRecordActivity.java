/*
 * Shows the signed-in user's withdrawal records in a pull-to-refresh list and lets a record be
 * cancelled. The records and the page counter live in the shared PagingState singleton, which the
 * adapter, the pull listeners and the response callbacks all read and change. loadRecords and
 * cancelWithdraw each build a signed request that is queued on the application's Volley queue.
 * Each JSON callback packs its outcome into a Message for the handler. The handler updates the
 * list, shows toasts, or sends the user to LoginActivity on 401/402. A successful cancel, or a
 * login that returns RESULT_OK, reloads from page 1.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.wallet.adapter.CrashRecordAdapter;
import com.alrolio.tftc.wallet.model.CrashRecordModel;
import com.alrolio.tftc.wallet.model.PagingState;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashingRecordActivity extends BaseActivity {

	private LoadingDialog loadingDialog;
	/**
	 * Rebuilt by each request builder. A TreeMap iterates its keys in sorted order, so the signer
	 * and the query-string builder walk the parameters in the same order every time.
	 */
	private SortedMap<String, String> params;
	/**
	 * Holds the most recently built request; each builder overwrites it and also returns it, and
	 * callers queue the returned value.
	 */
	private JsonObjectRequest request;
	private CrashRecordAdapter adapter;
	private View noDataView;
	private PullToRefreshListView recordList;
	private Context context;
	private Intent loginIntent = null;

	/**
	 * Builds the adapter on PagingState's own item list, so items the callbacks append show up
	 * without handing the adapter a new list. It must run after loadingDialog is set, because it
	 * ends by showing it.
	 */
	private void initViews() {

		noDataView = this.findViewById(R.id.trade_coin_show_no_data1);
		noDataView.setVisibility(View.INVISIBLE);
		recordList = (PullToRefreshListView) findViewById(R.id.list_crashing_record);
		adapter = new CrashRecordAdapter(context, PagingState.getInstance()
				.getItems());
		recordList.setAdapter(adapter);
		// BOTH turns on pull-down refresh and pull-up load-more. The proxy calls below label the
		// end layout (false, true) and the start layout (true, false) separately.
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
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Resetting to 1 first makes the response callback empty the old items
						// before it adds the new page.
						PagingState.getInstance().setPageNumber(1);
						BaseApplication.getRequestQueue().add(loadRecords(1));
					}

					/**
					 * 上拉加载
					 */
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The counter already names the next page, because each successful load
						// increments it; for example, after page 1 loads it is 2.
						BaseApplication.getRequestQueue().add(
								loadRecords(PagingState.getInstance()
										.getPageNumber()));
					}
				});

		/**
		 * 撤销
		 */
		adapter.setCancelListener(new CrashRecordAdapter.CrashCancelListener() {

			@Override
			public void onCancel(View view, int position) {
				// position indexes the same PagingState list the adapter draws from, so it maps
				// straight to the tapped record and its fid.
				CrashRecordModel model = (CrashRecordModel) PagingState
						.getInstance().getItems().get(position);
				BaseApplication.getRequestQueue().add(
						cancelWithdraw(model.getFid()));

			}

		});

		// Starts from page 1. The loading dialog shown next is dismissed by whichever message the
		// handler receives first.
		BaseApplication.getRequestQueue().add(loadRecords(1));
		PagingState.getInstance().setPageNumber(1);
		loadingDialog.show();
	}

	/**
	 * 获取提现记录
	 */
	public JsonObjectRequest loadRecords(int pageNo) {
		// Asks for one page of 10 records with inouttype 2. The signature is computed from the
		// session token, the user id and the same params that go into the URL.
		params = new TreeMap<String, String>();
		params.put("currentPage", "" + pageNo);
		params.put("pageSize", "10");
		params.put("inouttype", "2");

		String signString = SignUtils.getSign(UserSession.getInstance()
				.getToken(), UserSession.getInstance().getUserId(), params,
				"MD5");
		String url = ServerConfig.getInstance().getApiUrl(
				String.format("/app/v1/getUserWalletOperationRecord.shtml?%s",
						NumberUtil.buildParamString(params)));
		request = new SignedJsonObjectRequest(signString, UserSession.getInstance().getToken(),
				Request.Method.POST, url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						try {
							// Page 1 means a fresh load, so the shared list is emptied before this
							// page's items are appended.
							if(PagingState.getInstance().getPageNumber()==1) {
								PagingState.getInstance().clear();
							}
							Message msg = handler.obtainMessage();
							msg.what = 0;
							Bundle data = new Bundle();
							data.putInt("code", result.getInt("code"));
							// Both nested data levels are read as strings and parsed again: the
							// outer one into an object, and its own data field into the record
							// array.
							if (result.getInt("code") == 200) {
								JSONObject dataArr = new JSONObject(
										result.getString("data"));
								JSONArray dataObj = new JSONArray(
										dataArr.getString("data"));
								for (int i = 0; i < dataObj.length(); i++) {
									JSONObject temp = dataObj.getJSONObject(i);
									CrashRecordModel chargeCoin = new CrashRecordModel(
											temp.getInt("fid"),
											temp.getString("faccount"),
											temp.getDouble("famount"),
											temp.getString("fbank"),
											temp.getString("fcreatetime"),
											temp.getDouble("ffees"),
											temp.getString("fstatus_s")
									);
									// Items are appended one by one, so a parse error partway
									// through leaves this page's earlier records in the list.
									PagingState.getInstance().getItems()
											.add(chargeCoin);
								}
								// no_more is set only for pages after the first, and is 1 when the
								// page came back empty. On page 1 it stays unset, and
								// Bundle.getInt then returns 0.
								if (PagingState.getInstance().getPageNumber() != 1) {
									if (dataObj.length() > 0) {
										data.putInt("no_more", 0);
									} else {
										data.putInt("no_more", 1);
									}
								}
								// The counter advances after every successful response, empty or
								// not, so it names the next page to request.
								PagingState.getInstance().setPageNumber(
										PagingState.getInstance()
												.getPageNumber() + 1);
							} else {
								data.putString("msg", result.getString("msg"));
							}
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
							// A JSON or missing-key error is wrapped as a ParseError and goes
							// through the same dispatch as network errors.
							VolleyErrorHandler.dispatchVolleyError(handler, new ParseError(e));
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

	/**
	 * 撤销
	 */
	public JsonObjectRequest cancelWithdraw(int fid) {
		params = new TreeMap<String, String>();
		params.put("fid", "" + fid);
		String signString = SignUtils.getSign(UserSession.getInstance()
				.getToken(), UserSession.getInstance().getUserId(), params,
				"MD5");
		String url = ServerConfig.getInstance().getApiUrl(
				String.format("/app/v1/CancelWithdrawCny.shtml?%s",
						NumberUtil.buildQueryString(params)));
		request = new SignedJsonObjectRequest(signString,
				UserSession.getInstance().getToken(), Request.Method.POST, url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						try {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							Bundle data = new Bundle();
							data.putInt("code", result.getInt("code"));
							data.putString(
									"msg",
									result.getInt("code") == 200 ? result
											.getString("msg") : result
											.getString("msg"));
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (Exception e) {
							// A malformed cancel response is only logged, and the handler receives
							// no message for it.
							e.printStackTrace();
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

	/**
	 * 请求返回
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message ends the initial loading dialog, whichever request sent it.
			if (null != loadingDialog && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				recordList.onRefreshComplete();
				if (data.getInt("code") == 200) {
					adapter.notifyDataSetChanged();
					// The page number here has already been incremented, so 2 means page 1 just
					// loaded and the end toast never shows for it. Example: page 2 comes back
					// empty, no_more is 1, the counter becomes 3, and the toast shows.
					if (PagingState.getInstance().getPageNumber() != 2) {
						if (data.getInt("no_more") == 1) {
							ToastUtil.show(
									context,
									context.getResources().getString(
											R.string.text_no_txrecord));
						}
					}

				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
					// Codes 401 and 402 clear the session and open LoginActivity with request code
					// 10005, which onActivityResult answers with a reload.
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
			case 1:
				data = msg.getData();
				if (data.getInt("code") == 200) {
					ToastUtil.show(context, data.getString("msg"));
					// After a cancel, the list is fetched again from page 1 rather than patched in
					// place.
					PagingState.getInstance().setPageNumber(1);
					BaseApplication.getRequestQueue().add(loadRecords(1));
				} else if (data.getInt("code") == 401
						|| data.getInt("code") == 402) {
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
			default:
				recordList.onRefreshComplete();
				// The what value itself is passed on as the error code to show.
				ErrorMessages.showNetworkError(context, null, msg.what);
			}
			// 列表为空时显示无数据
			if (PagingState.getInstance().getItems().size() > 0) {
				noDataView.setVisibility(View.INVISIBLE);
			} else {
				noDataView.setVisibility(View.VISIBLE);
			}
		}

	};
	

	/**
	 * Only a successful return from the login screen started with 10005 triggers a page-1 reload;
	 * every result still goes on to the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 10005 && resultCode == RESULT_OK) {
			PagingState.getInstance().setPageNumber(1);
			BaseApplication.getRequestQueue().add(loadRecords(1));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashing_record);
		context = this;
		setTitle(context.getResources().getString(R.string.wallet_tx_records));
		// Must exist before initViews, which calls show() on it.
		loadingDialog = new LoadingDialog(context, R.style.Transparent2);
		initViews();
	}
}
