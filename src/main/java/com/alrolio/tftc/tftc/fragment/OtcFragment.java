/*
 * Shows two paged lists of trade advertisements fetched from the server: a buy side and a sale
 * side. It lets the user pick a coin, filter either list by payment type and limit price, and open
 * an order form against one advertisement. The quick-trade box at the top follows a separate path:
 * btn_buy validates the input and stores it in coinAmount or buyAmount. flashTrade then asks the
 * server for a matching advertisement and stores it in advertisement, showConfirmDialog shows the
 * totals, and submitFlashOrder places the order from those stored fields. tradeType decides which
 * list pull-to-refresh, load-more and the filter button act on. tradeMode decides whether the
 * quick-trade amount is a coin count or a money amount.
 */
package com.alrolio.tftc.tftc.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.OtcAdapter;
import com.alrolio.tftc.newadd.adapter.SelectOtcTradeAdapter;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.newadd.activity.Otc_order_Activity;
import com.alrolio.tftc.newadd.model.Advertisement;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.MerchantInfo;
import com.alrolio.tftc.newadd.model.OtcCoinItem;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtcFragment extends BaseFragment {
	/**
	 * Coin shown in tv_coin_name (and in tv_name_buy in coin mode), and sent as the coin id on
	 * every list and quick-trade request; both are replaced together when a coin is picked in the
	 * coin dialog.
	 */
	private String coinName = "BTC";
	private String coinId = "9";
	/**
	 * "0" means the buy list is showing and "1" the sale list; it is set by rg_otc and also by a
	 * click on a list item, and the refresh, load-more and filter handlers branch on it.
	 */
	private String tradeType = "0";
	/**
	 * True after the buy filter dialog was confirmed with a non-blank limit price or a pay type
	 * other than "3"; it decides whether refresh and load-more reuse buyPayType and limitPrice,
	 * and how the filter indicator is drawn.
	 */
	private boolean buyFilterApplied = false;
	private boolean saleFilterApplied = false;
	/**
	 * Pay-type codes for the filter dialogs: "3" is the "all" button and makes
	 * loadBuyAds/loadSaleAds omit the pay-type parameters, while "0", "1" and "2" come from the
	 * bank, wechat and ali buttons.
	 */
	private String buyPayType = "3";
	private String salePayType = "3";
	/**
	 * Limit price of the buy filter. "false" means no limit price.
	 */
	private String limitPrice;
	/**
	 * Same "false" convention as limitPrice. It is null until the sale filter is first confirmed,
	 * but it is only read while saleFilterApplied is true, and only that confirm sets the flag,
	 * right after assigning this field.
	 */
	private String saleLimitPrice;
	/**
	 * Set by btn_buy only in coin mode (tradeMode 0); showConfirmDialog and submitFlashOrder read
	 * it later in that mode.
	 */
	private BigDecimal coinAmount; //点币数量
	/**
	 * The typed money amount cut to two decimals, e.g. "123.456" becomes 123.45; used by the
	 * confirm dialog and submitFlashOrder in money mode.
	 */
	private double buyAmount; //法币金额



	@BindView(R.id.et_otc_buy)
	EditText et_otc_buy;
	/**
	 * Starts in money mode; each tap on tv_type_buy flips it and relabels the input.
	 */
	private int tradeMode = 1;//0：点币交易，1：法币交易
	/**
	 * 支付方式
	 * 0银行卡，1微信，2支付宝
	 */
	private int payType = 0;
	@BindView(R.id.rg_otc)
	RadioGroup rg_otc;//交易类型

	@BindView(R.id.tv_type_buy)
	TextView tv_type_buy;
	@BindView(R.id.ll_otc_buy)
	LinearLayout ll_otc_buy;
	@BindView(R.id.tv_otc_buy_limit)
	TextView tv_otc_buy_limit;
	@BindView(R.id.tv_name_buy)
	TextView tv_name_buy;
	@BindView(R.id.ll_title)
	LinearLayout ll_title;
	@BindView(R.id.tv_coin_name)
	TextView tv_coin_name;
	@BindView(R.id.rg_pay_type)
	RadioGroup rg_pay_type;//支付方式
	@BindView(R.id.tv_otc_order)
	TextView tv_otc_order;
	@BindView(R.id.btn_buy)
	Button btn_buy;

	@BindView(R.id.rl_otc_sale_list)
	RecyclerView rl_otc_sale_list;
	@BindView(R.id.rl_otc_buy_list)
	RecyclerView rl_otc_buy_list;//买单
	@BindView(R.id.refreshLayout)
	SmartRefreshLayout refreshLayout;
	@BindView(R.id.otc_select)
	TextView otc_select;
	@BindView(R.id.iv_select)
	ImageView iv_select;


	/**
	 * The adapters hold these same list objects, so the loaders change them in place and then call
	 * notifyDataSetChanged instead of handing over new lists.
	 */
	private ArrayList<Advertisement> buyList = new ArrayList<>();
	private ArrayList<Advertisement> saleList = new ArrayList<>();
	private OtcAdapter buyAdapter;
	private OtcAdapter saleAdapter;
	/**
	 * 1-based page numbers sent as pageNumber. The loaders' callbacks read them to tell a refresh
	 * (page 1) from a load-more (page above 1).
	 */
	private int buyPage = 1;
	private int salePage = 1;

	/**
	 * coinDialog and the two filter dialogs are built once and reused; resetFilters nulls the
	 * filter dialogs so their next opening starts from fresh views. buyOrderDialog and
	 * confirmDialog are rebuilt on every opening.
	 */
	private Dialog coinDialog;
	private Dialog buyFilterDialog;
	private Dialog saleFilterDialog;
	private Dialog buyOrderDialog;
	/**
	 * The advertisement matched by the last successful flashTrade; showConfirmDialog reads its
	 * price and submitFlashOrder sends its fid.
	 */
	private Advertisement advertisement;
	private Dialog confirmDialog;


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_otc;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// Only wiring happens here and no request is sent; the lists are first filled by
		// resetFilters (coin pick, or the checkOtc/loginSuccess events) or by a pull to refresh.
		bindTradeTypeListener();
		initLists();
		bindPayTypeListener();
	}

	/**
	 * 结束后刷新整个界面数据
	 */
	private void resetFilters() {
		// Called after a coin change and on the checkOtc and loginSuccess events. It clears both
		// sides' filters and reloads both lists unfiltered from page 1 whatever tradeType is, so
		// switching sides afterwards already shows data for the current coin.
		tv_coin_name.setText(coinName);
		if (tradeMode == 0) {
			// tv_name_buy shows the coin only in coin mode; in money mode it holds the currency
			// label set by tv_type_buy, so it is left alone.
			tv_name_buy.setText(coinName);
		}
		buyFilterApplied = false;
		saleFilterApplied = false;
		buyPayType = "3";
		salePayType = "3";
		// Dropping the dialogs, rather than resetting their views, discards the old pay-button
		// highlight and limit text, which would otherwise disagree with the "3"/unfiltered state
		// set here.
		buyFilterDialog = null;
		saleFilterDialog = null;
		otc_select.setTextColor(getResources().getColor(R.color.black));
		iv_select.setImageResource(R.mipmap.select_icon_no);
		// Page 1 makes each loader's success handler clear its list before adding the new rows.
		buyPage = 1;
		salePage = 1;
		loadBuyAds(coinId, "0", "3", "false");
		loadSaleAds(coinId, "0", "3", "false");
	}


	/**
	 * 选择币种
	 */
	private void showCoinDialog() {
		// The coin list is fetched only while the dialog is being built, so later openings reuse
		// the list from the first fetch.
		if (coinDialog == null) {
			coinDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
			View layout = LayoutInflater.from(getContext()).inflate(R.layout.otc_select_coin_dialog, null);
			ArrayList<OtcCoinItem> otcCoinItems = new ArrayList<>();
			RecyclerView r1_otc_trading_select = (RecyclerView) layout.findViewById(R.id.r1_otc_trading_select);
			r1_otc_trading_select.setLayoutManager(new LinearLayoutManager(context));

			SelectOtcTradeAdapter selectOtcTradeAdapter = new SelectOtcTradeAdapter(otcCoinItems, context);
			r1_otc_trading_select.setAdapter(selectOtcTradeAdapter);
			selectOtcTradeAdapter.setItemClickListener(new SelectOtcTradeAdapter.OnOtcTradeSelectListener() {
				@Override
				public void onTradeSelected(String fid, String fName) {
					// coinId and coinName must be set before resetFilters, which reads both to
					// relabel the views and reload the lists.
					coinId = fid;
					coinName = fName;
					resetFilters();
					coinDialog.cancel();
				}
			});
			// The adapter was given otcCoinItems itself, so the asynchronous fill shows up once
			// loadTradeSettings calls notifyDataSetChanged.
			loadTradeSettings(otcCoinItems, selectOtcTradeAdapter);
			coinDialog.setContentView(layout);
			Window dialogWindow = coinDialog.getWindow();
			// The coin picker drops from the top at full screen width, while the other dialogs
			// here open at the bottom.
			dialogWindow.setGravity(Gravity.TOP);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			dialogWindow.setAttributes(lp);
		}
		coinDialog.show();
	}

	/**
	 * 查询交易设置
	 *
	 * @param otcCoinItems
	 * @param selectOtcTradeAdapter
	 */
	private void loadTradeSettings(ArrayList<OtcCoinItem> otcCoinItems, SelectOtcTradeAdapter selectOtcTradeAdapter) {
		// The request carries no parameters; the server answers with data keyed "0" and "1".
		SortedMap<String, String> params = new TreeMap<>();
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onUnauthorized() {
			}

			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(context, errorMessage);
			}

			@Override
			public void onSuccess(Map responses) {
				try {
					// Only code 200 is handled. Any other code leaves the coin list empty with no
					// message.
					JSONObject response = new JSONObject(responses);
					if (response.getInt("code") == 200) {
						JSONObject data = response.getJSONObject("data");
						// Only the entries under "0" become coin items. "1" is merely fetched, but
						// if it is missing, getJSONArray throws before the loop, so no item is
						// added.
						JSONArray jsonArray = data.getJSONArray("0");
						data.getJSONArray("1");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							OtcCoinItem item = new OtcCoinItem();
							// optInt and optString fall back to 0 or "" when a key is missing, so
							// a partial entry still becomes an item.
							item.setFid(jsonObject.optInt("fid", 0));
							item.setTradeId(jsonObject.optInt("ftradeid", 0));
							item.setCoinId(jsonObject.optInt("fcoinid", 0));
							item.setCoinName(jsonObject.optString("coinName", ""));
							item.setType(jsonObject.optInt("ftype", 0));
							item.setStatus(jsonObject.optInt("fstatus", 0));
							otcCoinItems.add(item);
						}
						selectOtcTradeAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		HttpRequestHelper.post("/app/v1/getTradeSetting", params, callback);
	}

	/**
	 * 选择交易类型
	 */
	private void bindTradeTypeListener() {
		// Both sides share otc_select and iv_select, so each switch redraws the indicator from
		// that side's own applied flag and swaps which container is visible.
		rg_otc.setOnCheckedChangeListener((radioGroup, checkId) -> {
			switch (checkId) {
				case R.id.rb_buy:
					tradeType = "0";
					ll_otc_buy.setVisibility(View.VISIBLE);
					rl_otc_sale_list.setVisibility(View.GONE);
					if (buyFilterApplied) {
						otc_select.setTextColor(getResources().getColor(R.color.color_tftc_blue));
						iv_select.setImageResource(R.mipmap.select_icon_yes);
					} else {
						otc_select.setTextColor(getResources().getColor(R.color.black));
						iv_select.setImageResource(R.mipmap.select_icon_no);
					}
					break;
				case R.id.rb_sell:
					tradeType = "1";
					ll_otc_buy.setVisibility(View.GONE);
					rl_otc_sale_list.setVisibility(View.VISIBLE);
					if (saleFilterApplied) {
						otc_select.setTextColor(getResources().getColor(R.color.color_tftc_blue));
						iv_select.setImageResource(R.mipmap.select_icon_yes);
					} else {
						otc_select.setTextColor(getResources().getColor(R.color.black));
						iv_select.setImageResource(R.mipmap.select_icon_no);
					}
					break;
			}
		});
	}

	/**
	 * 选择支付方式
	 */
	private void bindPayTypeListener() {
		rg_pay_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the radio ids to the codes 2, 0 and 1; an id outside these three leaves
				// payType as it was.
				switch (checkedId) {
					case R.id.rb_ali:
						payType = 2;
						break;
					case R.id.rb_bank:
						payType = 0;
						break;
					case R.id.rb_wechat:
						payType = 1;
						break;
				}
			}
		});
	}

	/**
	 * 初始化数据
	 */
	private void initLists() {
		rl_otc_sale_list.setLayoutManager(new LinearLayoutManager(getContext()));
		rl_otc_buy_list.setLayoutManager(new LinearLayoutManager(getContext()));
		buyAdapter = new OtcAdapter(getContext(), buyList);
		saleAdapter = new OtcAdapter(getContext(), saleList);
		rl_otc_buy_list.setAdapter(buyAdapter);
		rl_otc_sale_list.setAdapter(saleAdapter);
		// With nested scrolling off, the lists do not take part in their parent's nested-scroll
		// handling.
		rl_otc_buy_list.setNestedScrollingEnabled(false);
		rl_otc_sale_list.setNestedScrollingEnabled(false);
		// Starts with the buy container showing, which matches the initial tradeType "0".
		rl_otc_sale_list.setVisibility(View.GONE);
		rl_otc_buy_list.setVisibility(View.VISIBLE);
		buyAdapter.setItemClickListener(new OtcAdapter.OnOtcItemClickListener() {
			@Override
			public void onOtcItemClick(String action, int position) {
				// The item click sets tradeType to the clicked list's side, and showOrderDialog's
				// second argument says which list the position belongs to.
				tradeType = "0";
				showOrderDialog(position, 0);
			}
		});
		saleAdapter.setItemClickListener(new OtcAdapter.OnOtcItemClickListener() {
			@Override
			public void onOtcItemClick(String action, int position) {
				tradeType = "1";
				showOrderDialog(position, 1);
			}
		});

		refreshLayout.setOnRefreshListener(new com.scwang.smart.refresh.layout.listener.OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Both callbacks act on the list named by tradeType. The filtered branch uses the
				// limit price last confirmed in that side's filter dialog.
				if (tradeType.equals("0")) {
					// Resetting to page 1 makes the success handler replace the list rather than
					// append to it.
					buyPage = 1;

					if (buyFilterApplied) {
						loadBuyAds(coinId, "0", buyPayType, limitPrice);
					} else {
						loadBuyAds(coinId, "0", "3", "false");
					}
				} else {
					salePage = 1;

					if (saleFilterApplied) {
						loadSaleAds(coinId, "0", salePayType, saleLimitPrice);

					} else {
						loadSaleAds(coinId, "0", "3", "false");

					}

				}

			}
		});
		refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshLayout) {
				if (tradeType.equals("0")) {
					// The page is advanced before the request. If it fails, the failure callback
					// steps it back, so the next load-more asks for the same page again.
					buyPage++;
					if (buyFilterApplied) {
						loadBuyAds(coinId, "0", buyPayType, limitPrice);
					} else {
						loadBuyAds(coinId, "0", "3", "false");
					}
				} else {
					salePage++;
					if (saleFilterApplied) {
						loadSaleAds(coinId, "0", salePayType, saleLimitPrice);

					} else {
						loadSaleAds(coinId, "0", "3", "false");

					}
				}

			}
		});

	}

	/**
	 * 获取买单数据
	 *
	 * @param coinId
	 * @param currency
	 * @param payType
	 * @param limitPrice
	 */
	public void loadBuyAds(String coinId, String currency, String payType, String limitPrice) {
		// Same parameter scheme for both sides. currenyid is whatever the caller passes; every
		// caller in this class passes "0".
		SortedMap<String, String> params = new TreeMap<>();
		params.put("coinid", coinId);
		params.put("currenyid", currency);
		// A pay type other than "3" is sent under both payTypeId and payType; "3" sends neither,
		// which leaves the list unfiltered by payment.
		if (!payType.equals("3")) {
			params.put("payTypeId", payType);
			params.put("payType", payType);
		}

		// The "false" sentinel leaves limitPrice out of the request; any other string, such as
		// "500", is sent as typed.
		if (!limitPrice.equals("false")) {
			params.put("limitPrice", limitPrice);
		}
		// type "0" asks for the buy-side ads, ten per page.
		params.put("type", "0");
		params.put("pageNumber", buyPage + "");
		params.put("pageSize", "10");

		ApiCallback callback = new ApiCallback() {
			@Override
			public void onUnauthorized() {
				// buyPage is read when the callback runs. A value above 1 means a load-more was
				// pending, so that indicator is the one stopped before redirecting to login.
				if (buyPage == 1) {
					refreshLayout.finishRefresh(false);
				} else {
					refreshLayout.finishLoadMore(false);
				}
				LoginRedirect.logoutAndRedirect(context);
			}

			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(context, errorMessage);
				if (buyPage == 1) {
					refreshLayout.finishRefresh(false);
				} else {
					// Rolls back the increment made by load-more, e.g. a failed page 3 leaves
					// buyPage at 2, so the next load-more asks for page 3 again.
					buyPage--;
					refreshLayout.finishLoadMore(false);
				}
			}

			@Override
			public void onSuccess(Map responses) {
				// The refresh or load-more indicator is stopped before parsing, so it stops even
				// when parsing throws; a page-1 success clears old rows first.
				if (buyPage == 1) {
					buyList.clear();
					refreshLayout.finishRefresh();
				} else {
					refreshLayout.finishLoadMore();
				}
				try {
					JSONObject response = new JSONObject(responses);
					if (response.getInt("code") == 200) {
						JSONObject data = response.getJSONObject("data");
						// Each entry has top-level id and limitPrice fields and a nested supData
						// object that carries the other advertisement fields.
						JSONArray advertiseArray = data.getJSONArray("jsonArray");
						for (int i = 0; i < advertiseArray.length(); i++) {
							JSONObject advertiseData = advertiseArray.getJSONObject(i);

							JSONObject advertiseInfo = advertiseData.getJSONObject("supData");
							Advertisement advertisement = new Advertisement();
							advertisement.setId(advertiseData.optInt("id", 0));
							advertisement.setLimitPrice(advertiseData.optString("limitPrice"));
							advertisement.setFid(advertiseInfo.optInt("fid", 0));
							advertisement.setUid(advertiseInfo.optInt("fuid", 0));
							advertisement.setStatus(advertiseInfo.optInt("fstatus", 0));
							advertisement.setCoinId(advertiseInfo.optInt("fcoinid", 0));
							advertisement.setCoinName(advertiseInfo.optString("fcoinName", ""));
							advertisement.setCurrency(advertiseInfo.optInt("fcurrency", 0));
							advertisement.setCurrencyName(advertiseInfo.optString("currencyName", ""));
							advertisement.setType(advertiseInfo.optInt("ftype", 0));
							// Missing numeric fields default to "0". A present but non-numeric
							// string makes the BigDecimal constructor throw NumberFormatException,
							// which the JSONException handler does not catch.
							advertisement.setAmount(new BigDecimal(advertiseInfo.optString("famount", "0")));
							advertisement.setPrice(new BigDecimal(advertiseInfo.optString("fprice", "0")));
							advertisement.setMaxNum(new BigDecimal(advertiseInfo.optString("fmaxnum", "0")));
							advertisement.setMinNum(new BigDecimal(advertiseInfo.optString("fminnum", "0")));
							advertisement.setSuccessAmount(new BigDecimal(advertiseInfo.optString("fsuccessamount", "0")));
							advertisement.setLockedAmount(new BigDecimal(advertiseInfo.optString("flockedamount", "0")));
							advertisement.setSuccessCount(advertiseInfo.optInt("fsuccesscouont", 0));
							advertisement.setLeftCount(new BigDecimal(advertiseInfo.optString("fleftcount", "0")));
							advertisement.setRemark(advertiseInfo.optString("fremark", ""));
							advertisement.setCreateTime(advertiseInfo.optString("fcreatetime", ""));
							advertisement.setLastUpdateTime(advertiseInfo.optString("flastupdatetime", ""));
							advertisement.setTradePass(advertiseInfo.optString("tradePass", ""));
							advertisement.setIp(advertiseInfo.optString("ip", ""));
							advertisement.setAuthType(advertiseInfo.optInt("fauthType", 0));
							advertisement.setAccountName(advertiseInfo.optString("accountName", ""));
							advertisement.setNickName(advertiseInfo.optString("nickName", ""));


							MerchantInfo merchantInfo = new MerchantInfo();
							// fOtcAccount is read with getJSONObject, so an entry without it
							// throws. The loop then ends: rows added before it stay in buyList,
							// but notifyDataSetChanged is skipped.
							JSONObject merchantObject = advertiseInfo.getJSONObject("fOtcAccount");
							merchantInfo.setCompletionRate(merchantObject.optInt("completioinrate", 0));
							merchantInfo.setTrades(merchantObject.optInt("ftrades", 0));
							advertisement.setOtcAccount(merchantInfo);

							// Each element of the payType array turns on one flag (0 bank, 1
							// wechat, 2 ali), so one ad can carry several. A non-integer element
							// reads as 3 and sets nothing.
							JSONArray jsonArray1 = advertiseData.getJSONArray("payType");
							for (int j = 0; j < jsonArray1.length(); j++) {
								int payStatus = jsonArray1.optInt(j, 3);
								if (0 == payStatus) {
									advertisement.setBankPay(true);
								}
								if (1 == payStatus) {
									advertisement.setWechatPay(true);
								}
								if (2 == payStatus) {
									advertisement.setAliPay(true);
								}
							}

							buyList.add(advertisement);

						}


						// The adapter is notified once, after the whole page has been added.
						buyAdapter.notifyDataSetChanged();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		HttpRequestHelper.post("/app/v1/listAdvertise", params, callback);
	}

	/**
	 * 下单
	 *
	 * @param fprice
	 * @param fcount
	 * @param famount
	 * @param fcurrency
	 * @param advertiseId
	 * @param businessId
	 * @param ftype       广告类型
	 * @param coinIdID
	 */
	public void createOrder(BigDecimal fprice, BigDecimal fcount, BigDecimal famount, int fcurrency, int advertiseId, int businessId, int ftype, int coinIdID) {
		// Sends one order against an advertisement chosen in the order dialog, then opens a detail
		// screen for the order the server creates.
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onUnauthorized() {
				// Unlike the other handlers, this one asks LoginRedirect for a result with request
				// code 10005 instead of a plain redirect.
				LoginRedirect.logoutForResult(context, 10005);
			}

			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(context, errorMessage);
			}

			@Override
			public void onSuccess(Map responses) {
				try {
					// As in the other handlers, the JSONObject is built from the map directly.
					JSONObject response = new JSONObject(responses);
					if (response.getInt("code") == 200) {
						// ftype is the advertisement's own type. 0 opens Otc_ad_details_Activity
						// with a type extra of 0, 1 opens Otc_ad_details_Sell_Activity without
						// that extra, and any other value opens nothing.
						if (ftype == 0) {
							Intent intent = new Intent(context, Otc_ad_details_Activity.class);
							// The new order's fid sits two levels down, at data.data.fid; "0" is
							// sent when it is missing.
							intent.putExtra("fid", response.getJSONObject("data").getJSONObject("data").optString("fid", "0"));
							intent.putExtra("type", 0);
							getContext().startActivity(intent);
						} else if (ftype == 1) {
							Intent intent = new Intent(context, Otc_ad_details_Sell_Activity.class);
							intent.putExtra("fid", response.getJSONObject("data").getJSONObject("data").optString("fid", "0"));
							getContext().startActivity(intent);
						}
					}
					// The order dialog closes after any response that parses, even one with a code
					// other than 200. It stays open only when parsing throws.
					buyOrderDialog.cancel();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		SortedMap<String, String> params = new TreeMap<>();
		// Every value is sent as a string; fbussinessid carries the advertisement owner's uid
		// passed in by showOrderDialog.
		params.put("fprice", String.valueOf(fprice));
		params.put("fcount", String.valueOf(fcount));
		params.put("famount", String.valueOf(famount));
		params.put("fcurrency", String.valueOf(fcurrency));
		params.put("advertiseId", String.valueOf(advertiseId));
		params.put("fbussinessid", String.valueOf(businessId));
		params.put("ftype", String.valueOf(ftype));
		params.put("fcoinid", String.valueOf(coinIdID));

		HttpRequestHelper.post("/app/v1/createOrder", params, callback);
	}

	/**
	 * 卖单数据
	 *
	 * @param coinId
	 * @param currency
	 * @param payType
	 * @param limitPrice
	 */
	public void loadSaleAds(String coinId, String currency, String payType, String limitPrice) {
		// Mirror of loadBuyAds for the sale side: it uses salePage, saleList and saleAdapter and
		// sends type "1", with the same parameter rules and the same per-entry parsing.
		SortedMap<String, String> params = new TreeMap<>();
		params.put("coinid", coinId);
		params.put("currenyid", currency);
		if (payType != "3") {
			params.put("payTypeId", payType);
			params.put("payType", payType);
		}
		if (!limitPrice.equals("false")) {
			params.put("limitPrice", limitPrice);
		}

		params.put("type", "1");
		params.put("pageNumber", salePage + "");
		params.put("pageSize", "10");

		ApiCallback callback = new ApiCallback() {
			@Override
			public void onUnauthorized() {
				// salePage above 1 means a load-more was pending, so that indicator is the one
				// stopped before the login redirect.
				if (salePage == 1) {
					refreshLayout.finishRefresh(false);
				} else {
					refreshLayout.finishLoadMore(false);
				}
				LoginRedirect.logoutAndRedirect(context);
			}

			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(context, errorMessage);
				if (salePage == 1) {
					refreshLayout.finishRefresh(false);
				} else {
					// Rolls back the page advanced by load-more so a retry asks for the same page.
					salePage--;
					refreshLayout.finishLoadMore(false);
				}
			}

			@Override
			public void onSuccess(Map responses) {
				// The sale list is cleared only for a page-1 response; later pages are appended.
				if (salePage == 1) {
					saleList.clear();
					refreshLayout.finishRefresh();
				} else {
					refreshLayout.finishLoadMore();
				}
				try {
					JSONObject response = new JSONObject(responses);
					if (response.getInt("code") == 200) {
						JSONObject data = response.getJSONObject("data");
						JSONArray advertiseArray = data.getJSONArray("jsonArray");
						for (int i = 0; i < advertiseArray.length(); i++) {
							JSONObject advertiseData = advertiseArray.getJSONObject(i);
							// Entries have the same shape as on the buy side, with supData
							// required and fOtcAccount read with getJSONObject.
							JSONObject advertiseInfo = advertiseData.getJSONObject("supData");
							Advertisement advertisement = new Advertisement();
							advertisement.setId(advertiseData.optInt("id", 0));
							advertisement.setLimitPrice(advertiseData.optString("limitPrice"));
							advertisement.setFid(advertiseInfo.optInt("fid", 0));
							advertisement.setUid(advertiseInfo.optInt("fuid", 0));
							advertisement.setStatus(advertiseInfo.optInt("fstatus", 0));
							advertisement.setCoinId(advertiseInfo.optInt("fcoinid", 0));
							advertisement.setCoinName(advertiseInfo.optString("fcoinName", ""));
							advertisement.setCurrency(advertiseInfo.optInt("fcurrency", 0));
							advertisement.setCurrencyName(advertiseInfo.optString("currencyName", ""));
							advertisement.setType(advertiseInfo.optInt("ftype", 0));
							advertisement.setAmount(new BigDecimal(advertiseInfo.optString("famount", "0")));
							advertisement.setPrice(new BigDecimal(advertiseInfo.optString("fprice", "0")));
							advertisement.setMaxNum(new BigDecimal(advertiseInfo.optString("fmaxnum", "0")));
							advertisement.setMinNum(new BigDecimal(advertiseInfo.optString("fminnum", "0")));
							advertisement.setSuccessAmount(new BigDecimal(advertiseInfo.optString("fsuccessamount", "0")));
							advertisement.setLockedAmount(new BigDecimal(advertiseInfo.optString("flockedamount", "0")));
							advertisement.setSuccessCount(advertiseInfo.optInt("fsuccesscouont", 0));
							advertisement.setLeftCount(new BigDecimal(advertiseInfo.optString("fleftcount", "0")));
							advertisement.setRemark(advertiseInfo.optString("fremark", ""));
							advertisement.setCreateTime(advertiseInfo.optString("fcreatetime", ""));
							advertisement.setLastUpdateTime(advertiseInfo.optString("flastupdatetime", ""));
							advertisement.setTradePass(advertiseInfo.optString("tradePass", ""));
							advertisement.setIp(advertiseInfo.optString("ip", ""));
							advertisement.setAuthType(advertiseInfo.optInt("fauthType", 0));
							advertisement.setAccountName(advertiseInfo.optString("accountName", ""));
							advertisement.setNickName(advertiseInfo.optString("nickName", ""));

							MerchantInfo merchantInfo = new MerchantInfo();
							JSONObject merchantObject = advertiseInfo.getJSONObject("fOtcAccount");
							merchantInfo.setCompletionRate(merchantObject.optInt("completioinrate", 0));
							merchantInfo.setTrades(merchantObject.optInt("ftrades", 0));
							advertisement.setOtcAccount(merchantInfo);

							// Sets the same bank, wechat and ali flags from the payType array as
							// on the buy side.
							JSONArray jsonArray1 = advertiseData.getJSONArray("payType");
							for (int j = 0; j < jsonArray1.length(); j++) {
								int payStatus = jsonArray1.optInt(j, 3);
								if (0 == payStatus) {
									advertisement.setBankPay(true);
								}
								if (1 == payStatus) {
									advertisement.setWechatPay(true);
								}
								if (2 == payStatus) {
									advertisement.setAliPay(true);
								}
							}

							saleList.add(advertisement);
						}

						// One notification after the whole sale page is added.
						saleAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		HttpRequestHelper.post("/app/v1/listAdvertise", params, callback);
	}


	@OnClick({R.id.tv_coin_name, R.id.tv_otc_order, R.id.btn_buy, R.id.tv_type_buy, R.id.otc_select, R.id.iv_select})
	public void onClick(View view) {
		// Butter Knife routes the six bound views listed above to this single handler.
		switch (view.getId()) {
			case R.id.tv_coin_name:
				showCoinDialog();
				break;
			case R.id.tv_otc_order:
				startActivity(new Intent(context, Otc_order_Activity.class));


				break;

			case R.id.tv_type_buy:
				// The input is cleared because its meaning changes with the mode, between a coin
				// count and a money amount.
				et_otc_buy.setText("");
				if (tradeMode == 0) { //法币交易模式
					// Switching to money mode shows tv_otc_buy_limit and the currency label.
					// Switching to coin mode hides that limit text and shows the coin name
					// instead.
					tradeMode = 1;
					tv_type_buy.setText(R.string.string_buy_money);
					et_otc_buy.setHint(R.string.string_please_input_count);
					tv_name_buy.setText(R.string.text_rmb_cny);
					tv_otc_buy_limit.setVisibility(View.VISIBLE);
				} else {
					tradeMode = 0;
					tv_type_buy.setText(R.string.string_otc_buy_count);
					et_otc_buy.setHint(R.string.text_icon_input_num);
					tv_name_buy.setText(coinName);
					tv_otc_buy_limit.setVisibility(View.GONE);

				}//点币交易


				break;


			case R.id.btn_buy:
				// The input is trimmed, then must be non-blank and pass NumberUtil.isNumber before
				// either mode goes on.
				String textMoney = et_otc_buy.getText().toString().trim();
				if (!StringUtil.isBlank(textMoney) && NumberUtil.isNumber(textMoney)) {
					if (tradeMode == 0) { //点币买入
						// Coin mode applies no range check. The exact count is kept for the
						// confirm dialog and submitFlashOrder.
						coinAmount = new BigDecimal(textMoney);
						flashTrade(textMoney, payType);
					} else {
						// Money mode cuts the amount to two decimals and accepts 100 to 50000
						// inclusive. E.g. "99.999" becomes 99.99 and is refused, while "100.009"
						// becomes 100.0 and passes. flashTrade still receives the untrimmed text,
						// and buyAmount keeps the cut value.
						buyAmount = new BigDecimal(textMoney).setScale(2, BigDecimal.ROUND_DOWN).doubleValue();
						if (buyAmount < 100 || buyAmount > 50000) {
							ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_please_input_right_money));
						} else {
							flashTrade(textMoney, payType);
						}//法币交易
					}
				} else {
					ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_input_current));

				}
				break;


			/**
			 * 实现买单和卖单的条件筛选
			 */
			case R.id.iv_select:
			case R.id.otc_select:
				//显示买单筛选内容

				if (tradeType.equals("0")) {
					showBuyFilterDialog();
				} else {
					showSaleFilterDialog();
				}
				break;
			default:
		}

	}

	@Override
	public void onEvent(EventMessage message) {
		super.onEvent(message);
		if (message.getMessage().equals("checkOtc")) {
			resetFilters();
		}
		if (message.getMessage().equals("loginSuccess")) {
			resetFilters();
		}
	}

	/**
	 * 获取订单信息
	 *
	 * @param amount    点币数量或法币金额
	 * @param payTypeId 支付方式
	 */
	private void flashTrade(String amount, int payTypeId) {
		// Asks the server for one advertisement that can serve the quick-trade amount. On success
		// it stores that ad and opens the confirm dialog; nothing is ordered yet.
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onUnauthorized() {
				LoginRedirect.logoutAndRedirect(context);
			}

			@Override
			public void onFailure(String errorMessage) {
				// The server's error text is not shown; every failure shows the same no-match
				// message.
				ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_no_match));

			}

			@Override
			public void onSuccess(Map responses) {
				// This handler checks no code. It reads the raw "data" entry as a Map and builds
				// the advertisement from it directly.
				JSONObject data = new JSONObject((Map) responses.get("data"));
				Advertisement result = new Advertisement();

				result.setFid(data.optInt("fid", 0));
				result.setUid(data.optInt("fuid", 0));
				result.setStatus(data.optInt("fstatus", 0));
				result.setCoinId(data.optInt("fcoinid", 0));
				result.setCoinName(data.optString("fcoinName", ""));
				result.setCurrency(data.optInt("fcurrency", 0));
				result.setCurrencyName(data.optString("currencyName", ""));
				result.setType(data.optInt("ftype", 0));
				result.setAmount(new BigDecimal(data.optString("famount", "0")));
				result.setPrice(new BigDecimal(data.optString("fprice", "0")));
				result.setMaxNum(new BigDecimal(data.optString("fmaxnum", "0")));
				result.setMinNum(new BigDecimal(data.optString("fminnum", "0")));
				result.setSuccessAmount(new BigDecimal(data.optString("fsuccessamount", "0")));
				result.setLockedAmount(new BigDecimal(data.optString("flockedamount", "0")));
				result.setSuccessCount(data.optInt("fsuccesscouont", 0));
				result.setLeftCount(new BigDecimal(data.optString("fleftcount", "0")));
				result.setRemark(data.optString("fremark", ""));
				result.setCreateTime(data.optString("fcreatetime", ""));
				result.setLastUpdateTime(data.optString("flastupdatetime", ""));
				result.setTradePass(data.optString("tradePass", ""));
				result.setIp(data.optString("ip", ""));
				result.setAuthType(data.optInt("fauthType", 0));
				result.setAccountName(data.optString("accountName", ""));
				result.setNickName(data.optString("nickName", ""));


				// Here fOtcAccount is optional: if it is missing, the exception is swallowed and
				// the ad keeps no merchant info.
				MerchantInfo merchantInfo = new MerchantInfo();
				try {
					JSONObject merchantObject = data.getJSONObject("fOtcAccount");
					merchantInfo.setCompletionRate(merchantObject.optInt("completioinrate", 0));
					merchantInfo.setTrades(merchantObject.optInt("ftrades", 0));
					result.setOtcAccount(merchantInfo);
				} catch (JSONException e) {
				}
				// The match carries one payTypeId, not an array, and a missing value reads as 0,
				// which sets the bank flag.
				int payStatus = data.optInt("payTypeId", 0);

				if (0 == payStatus) {
					result.setBankPay(true);
				}
				if (1 == payStatus) {
					result.setWechatPay(true);
				}
				if (2 == payStatus) {
					result.setAliPay(true);
				}
				// Must be stored before showConfirmDialog runs, because that dialog and
				// submitFlashOrder both read this field.
				advertisement = result;
				showConfirmDialog(payTypeId);


			}


		};
		TreeMap<String, String> params = new TreeMap<String, String>();
		// type here names the amount kind, not the list side: "0" sends the coin count as fcount,
		// and "1" sends the money amount as famount.
		if (tradeMode == 0) {   //点币交易模式 type=0
			params.put("type", "0");
			params.put("fcount", amount);
		} else {
			params.put("type", "1"); //法币交易模式
			params.put("famount", amount);

		}
		params.put("coinId", coinId);
		params.put("payTypeId", payTypeId + "");
		HttpRequestHelper.post("/app/v1/otc/flashTradeV2", params, callback);

	}

	/**
	 * 确认下单提示框
	 *
	 * @param payTypeId 支付方式：0银行卡，1微信，2支付宝
	 */
	private void showConfirmDialog(int payTypeId) {
		// A new dialog is built for each match and replaces the field, so the cancel buttons and
		// submitFlashOrder always act on the newest one.
		confirmDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);

		View layout = LayoutInflater.from(getContext()).inflate(R.layout.otc_buy_confirm_dialog, null);


		TextView tv_pay_moeny = (TextView) layout.findViewById(R.id.tv_pay_moeny); //下单金额
		TextView tv_pay_type = (TextView) layout.findViewById(R.id.tv_pay_type);//支付方式
		TextView tv_perprize = (TextView) layout.findViewById(R.id.tv_perprize); //每一个币的价格
		TextView tv_count = (TextView) layout.findViewById(R.id.tv_count);  //点币数量


		// Codes 0, 1 and 2 pick the label; any other code leaves the layout's default text.
		if (payTypeId == 0) {
			tv_pay_type.setText(R.string.text_bank_card);
		} else if (payTypeId == 1) {
			tv_pay_type.setText(R.string.text_wechat);
		} else if (payTypeId == 2) {
			tv_pay_type.setText(R.string.text_zfb);
		}
		if (tradeMode == 0) {
			// Coin mode computes the total as count × price through a double, then rounds half up
			// to two places. E.g. 1.5 × 7.25 = 10.875 shows as 10.88.
			BigDecimal money = new BigDecimal(coinAmount.multiply(advertisement.getPrice()).doubleValue());
			tv_pay_moeny.setText(money.setScale(2, BigDecimal.ROUND_HALF_UP) + "");  //总价
			tv_perprize.setText(advertisement.getPrice() + "");  //单价
			tv_count.setText(coinAmount.doubleValue() + "");  //点币数量
		} else {
			tv_pay_moeny.setText(buyAmount + "");  //总价

			tv_perprize.setText(advertisement.getPrice().toPlainString());  //单价
			// Money mode shows the coin count as money ÷ price to six places. The rounding
			// argument 4 is BigDecimal.ROUND_HALF_UP, e.g. 100 ÷ 7 shows 14.285714.
			tv_count.setText(new BigDecimal(buyAmount).divide(advertisement.getPrice(), 6, 4) + "");
		}


		//取消
		layout.findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}
		});

		//关闭
		layout.findViewById(R.id.tv_colse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.cancel();
			}
		});

		//购买
		layout.findViewById(R.id.btn_buy_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping confirm sends the order; the dialog closes only when submitFlashOrder
				// gets code 200.
				submitFlashOrder();

			}
		});


		confirmDialog.setContentView(layout);
		Window dialogWindow = confirmDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
		dialogWindow.setAttributes(lp);
		confirmDialog.show();
	}

	/**
	 * 确认下单
	 */
	private void submitFlashOrder() {
		// Places the quick-trade order against the advertisement that flashTrade matched.
		ApiCallback callback = new ApiCallback() {
			@Override
			public void onUnauthorized() {
				LoginRedirect.logoutAndRedirect(context);
			}

			@Override
			public void onFailure(String errorMessage) {
				ToastUtil.show(context, errorMessage);
			}

			@Override
			public void onSuccess(Map responses) {
				try {
					JSONObject response = new JSONObject(responses);
					if (response.getInt("code") == 200) {
						confirmDialog.cancel();
						ToastUtil.show(getContext(), getContext().getResources().getString(R.string.string_order_success));
						Intent intent = new Intent(context, Otc_ad_details_Activity.class);
						// Unlike createOrder, the order's fid is read one level down at data.fid,
						// and the detail screen always opens with type 0.
						intent.putExtra("fid", response.getJSONObject("data").optString("fid", "0"));
						intent.putExtra("type", 0);
						getContext().startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		};
		TreeMap<String, String> params = new TreeMap<String, String>();

		// Uses the same type/fcount/famount scheme as flashTrade, but from the stored fields: e.g.
		// buyAmount 100.0 is sent as "100.0", not as the text the user typed.
		if (tradeMode == 0) {
			params.put("type", "0");
			params.put("fcount", coinAmount.doubleValue() + "");
		} else {
			params.put("type", "1"); //法币交易模式
			params.put("famount", buyAmount + "");

		}
		// The matched advertisement is named by its fid, sent as advertiseId.
		params.put("advertiseId", advertisement.getFid() + "");
		HttpRequestHelper.post("/app/v1/otc/creatFlashOrder", params, callback);
	}


	/**
	 * Built once and then only hidden, so the highlighted pay button and the limit text survive
	 * reopening until resetFilters drops the dialog. The four pay buttons act as one exclusive
	 * choice that writes buyPayType at once; nothing is loaded until the confirm button.
	 */
	private void showBuyFilterDialog() {
		if (buyFilterDialog == null) {
			buyFilterDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);

			View layout = LayoutInflater.from(getContext()).inflate(R.layout.otc_select_dialog, null);
			TextView payment_all = (TextView) layout.findViewById(R.id.payment_all);
			TextView payment_wechat = (TextView) layout.findViewById(R.id.payment_wechat);
			TextView payment_ali = (TextView) layout.findViewById(R.id.payment_ali);
			TextView payment_bank = (TextView) layout.findViewById(R.id.payment_bank);
			TextView currency_coin1 = (TextView) layout.findViewById(R.id.currency_coin1);
			TextView select_sure = (TextView) layout.findViewById(R.id.select_sure);
			EditText limit_edit = (EditText) layout.findViewById(R.id.limit_edit);
			payment_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
					payment_all.setTextColor(getResources().getColor(R.color.white));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_wechat.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_ali.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_bank.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					buyPayType = "3";
				}
			});

			payment_wechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_all.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
					payment_wechat.setTextColor(getResources().getColor(R.color.white));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_ali.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_bank.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					buyPayType = "1";
				}
			});

			payment_ali.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_all.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_wechat.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
					payment_ali.setTextColor(getResources().getColor(R.color.white));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_bank.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					buyPayType = "2";
				}
			});
			payment_bank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_all.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_wechat.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.shape_button_hollow_gray));
					payment_ali.setTextColor(getResources().getColor(R.color.color_tftc_otc_text_gray));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
					payment_bank.setTextColor(getResources().getColor(R.color.white));
					buyPayType = "0";

				}
			});


			//确定
			select_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//限价金额
					limitPrice = limit_edit.getText().toString();
					if (StringUtil.isBlank(limitPrice)) {
						limitPrice = "false";
						buyFilterApplied = !(buyPayType.equals("3") ? true : false);
					} else {
						buyFilterApplied = true;
					}
					// Resets to page 1 so the filtered result replaces the buy list instead of
					// being appended.
					buyPage = 1;//初始化为第一页面
					//获取买单数据
					loadBuyAds(coinId, "0", buyPayType, limitPrice);
					//选择不为空
					if (buyFilterApplied) {
						otc_select.setTextColor(getResources().getColor(R.color.color_tftc_blue));
						iv_select.setImageResource(R.mipmap.select_icon_yes);
					} else {
						otc_select.setTextColor(getResources().getColor(R.color.black));
						iv_select.setImageResource(R.mipmap.select_icon_no);

					}
					// hide keeps the dialog and its views for the next opening, which dismiss
					// would discard.
					buyFilterDialog.hide();

				}
			});

			buyFilterDialog.setContentView(layout);
			Window dialogWindow = buyFilterDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
			dialogWindow.setAttributes(lp);
		}
		buyFilterDialog.show();
	}

	/**
	 * 卖单的选择显示
	 */
	private void showSaleFilterDialog() {

		// Works like the buy filter dialog but writes salePayType, saleLimitPrice and
		// saleFilterApplied, and uses otc_select_bg colours. It highlights the all button and
		// currency_coin1 when built, so a fresh dialog matches the "3" default.
		if (saleFilterDialog == null) {
			saleFilterDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
			View layout = LayoutInflater.from(getContext()).inflate(R.layout.otc_select_dialog, null);
			TextView payment_all = (TextView) layout.findViewById(R.id.payment_all);
			TextView payment_wechat = (TextView) layout.findViewById(R.id.payment_wechat);
			TextView payment_ali = (TextView) layout.findViewById(R.id.payment_ali);
			TextView payment_bank = (TextView) layout.findViewById(R.id.payment_bank);
			TextView currency_coin1 = (TextView) layout.findViewById(R.id.currency_coin1);
			TextView select_sure = (TextView) layout.findViewById(R.id.select_sure);
			EditText limit_edit = (EditText) layout.findViewById(R.id.limit_edit);
			payment_all.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
			payment_all.setTextColor(getResources().getColor(R.color.white));
			currency_coin1.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
			currency_coin1.setTextColor(getResources().getColor(R.color.white));
			//全部
			payment_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
					payment_all.setTextColor(getResources().getColor(R.color.white));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_wechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_ali.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_bank.setTextColor(getResources().getColor(R.color.otc_select_bg));
					salePayType = "3";
				}
			});
			//微信
			payment_wechat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_all.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_wechat.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
					payment_wechat.setTextColor(getResources().getColor(R.color.white));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_ali.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_bank.setTextColor(getResources().getColor(R.color.otc_select_bg));
					salePayType = "1";
				}
			});
			//支付宝
			payment_ali.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_all.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_wechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_ali.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
					payment_ali.setTextColor(getResources().getColor(R.color.white));
					payment_bank.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_bank.setTextColor(getResources().getColor(R.color.otc_select_bg));
					salePayType = "2";
				}
			});
			//银行卡
			payment_bank.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payment_all.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_all.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_wechat.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_wechat.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_ali.setBackground(getResources().getDrawable(R.drawable.otc_payment_bg));
					payment_ali.setTextColor(getResources().getColor(R.color.otc_select_bg));
					payment_bank.setBackgroundColor(getResources().getColor(R.color.otc_select_bg));
					payment_bank.setTextColor(getResources().getColor(R.color.white));
					salePayType = "0";
				}
			});

			//确认选择
			select_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//限价金额
					saleLimitPrice = limit_edit.getText().toString();
					if (StringUtil.isBlank(saleLimitPrice)) {
						saleLimitPrice = "false";
						// A blank limit becomes "false", and the filter is applied only if a pay
						// type other than "3" was chosen.
						saleFilterApplied = !(salePayType.equals("3") ? true : false);
					} else {
						saleFilterApplied = true;
					}
					// Page 1 so the filtered sale rows replace the current list.
					salePage = 1;//初始化为第一页面
					//获取卖单数据
					loadSaleAds(coinId, "0", salePayType, saleLimitPrice);
					//选择不为空

					if (saleFilterApplied) {
						otc_select.setTextColor(getResources().getColor(R.color.color_tftc_blue));
						iv_select.setImageResource(R.mipmap.select_icon_yes);
					} else {

						otc_select.setTextColor(getResources().getColor(R.color.black));
						iv_select.setImageResource(R.mipmap.select_icon_no);

					}
					// Hiding keeps this side's selection for reuse until resetFilters drops the
					// dialog.
					saleFilterDialog.hide();
				}
			});


			saleFilterDialog.setContentView(layout);
			Window dialogWindow = saleFilterDialog.getWindow();
			dialogWindow.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
			dialogWindow.setAttributes(lp);
		}
		saleFilterDialog.show();
	}


	/**
	 * Opens an order form for one advertisement; listType 0 reads from buyList and any other value
	 * from saleList. selected is captured when the form opens, so the watchers and the pay button
	 * keep using that ad even if the list reloads meanwhile.
	 */
	private void showOrderDialog(int position, int listType) {

		String type;
		final Advertisement selected;
		if (listType == 0) {
			selected = buyList.get(position);
			type = context.getResources().getString(R.string.trade_buy);
		} else {
			selected = saleList.get(position);
			type = context.getResources().getString(R.string.trade_sale);
		}

		buyOrderDialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
		View layout = LayoutInflater.from(getContext()).inflate(R.layout.otc_buy_dialog, null);
		TextView otc_buy_status = (TextView) layout.findViewById(R.id.otc_buy_status);//买入，卖出
		TextView otc_buy_limit = (TextView) layout.findViewById(R.id.otc_buy_limit); //买入限额
		TextView otc_curreny = (TextView) layout.findViewById(R.id.otc_curreny);//定价单位
		TextView otc_coin = (TextView) layout.findViewById(R.id.otc_coin);  //币种
		TextView otc_buy_price = (TextView) layout.findViewById(R.id.otc_buy_price); //价格
		TextView tv_min20 = (TextView) layout.findViewById(R.id.tv_min20);
		EditText otc_coin_amount = (EditText) layout.findViewById(R.id.otc_coin_amount);//金额
		EditText otc_coin_count = (EditText) layout.findViewById(R.id.otc_coin_count);//份数

		otc_buy_status.setText(type + " " + selected.getCoinName());

		otc_buy_price.setText("\u00a5" + selected.getPrice() + " " + selected.getCurrencyName());
		otc_buy_limit.setText("\u00a5" + selected.getMinNum() + "-\u00a5" + selected.getMaxNum() + " " + selected.getCurrencyName());
		// The caps are the remaining count and its value, price × leftCount cut to two places.
		// E.g. price 6.83 × left 10.5 = 71.715 gives 71.71.
		final BigDecimal hManMoney = selected.getPrice().multiply(selected.getLeftCount()).setScale(2, BigDecimal.ROUND_DOWN);
		final BigDecimal hManCount = selected.getLeftCount();
		// The buy side shows tv_min20 and the buy-max hints; the sale side hides tv_min20 and uses
		// the sell-max hints.
		if (listType == 0) {
			tv_min20.setVisibility(View.VISIBLE);
			otc_coin_amount.setHint(context.getResources().getString(R.string.string_otc_buy_max) + "\u00a5" + hManMoney); //设置最高能买多少金额
			otc_coin_count.setHint(context.getResources().getString(R.string.string_otc_buy_max) + hManCount); //设置最高能买多少个币
		} else {
			tv_min20.setVisibility(View.GONE);
			otc_coin_amount.setHint(context.getResources().getString(R.string.string_otc_sell_max) + "\u00a5" + hManMoney); //设置最高能卖多少金额
			otc_coin_count.setHint(context.getResources().getString(R.string.string_otc_sell_max) + hManCount); //设置最高能卖多少个币
		}

		final TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {//总金额改变时
				String editable = s.toString();
				if (!TextUtils.isEmpty(editable) && NumberUtil.isNumber(editable)) {
					BigDecimal money = new BigDecimal(editable);
					//总金额 / 定价 = 全部购买点币数量
					BigDecimal allCoinCount = money.divide(selected.getPrice(), 8, BigDecimal.ROUND_HALF_DOWN);
					otc_coin_count.setText(allCoinCount.toPlainString());
				}
			}
		};

		final TextWatcher textWatcher1 = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {//总数量改变时
				String editable = s.toString();
				if (!TextUtils.isEmpty(editable) && NumberUtil.isNumber(editable)) {
					//数量 * 定价 = 总金额
					BigDecimal count = new BigDecimal(editable);
					// Fills the amount from the count with no rounding, e.g. 2.5 × 6.83 gives
					// 17.075.
					BigDecimal money = count.multiply(selected.getPrice());

					otc_coin_amount.setText(money.toPlainString());
				}
			}
		};
		// Only the focused field's watcher is attached, and the other one is removed, so the
		// setText it makes on the other field does not fire the reverse watcher back into the
		// first field.
		otc_coin_amount.setOnFocusChangeListener(
				new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							otc_coin_amount.addTextChangedListener(textWatcher);
							otc_coin_count.removeTextChangedListener(textWatcher1);
						} else {
							otc_coin_amount.removeTextChangedListener(textWatcher);
						}
					}
				}
		);
		otc_coin_count.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					otc_coin_count.addTextChangedListener(textWatcher1);
					otc_coin_amount.removeTextChangedListener(textWatcher);

				} else {
					otc_coin_count.removeTextChangedListener(textWatcher1);
				}
			}
		});

		otc_coin.setText(selected.getCoinName()); //币种
		otc_curreny.setText(selected.getCurrencyName()); //定价单位

		TextView tv_pay = (TextView) layout.findViewById(R.id.tv_pay);
		// Checks run in order and only the first failure is shown: count (present and numeric,
		// above 0, at most hManCount), then amount (present and numeric, above 0, at most
		// hManMoney), then that the ad's uid is not the logged-in user's uid.
		tv_pay.setOnClickListener(view -> {
			String moneyCount = otc_coin_amount.getText().toString();
			String countP = otc_coin_count.getText().toString();
			if (TextUtils.isEmpty(countP) || !NumberUtil.isNumber(countP)) {
				ToastUtil.show(context, getResources().getString(R.string.pls_enter_amount));
			} else if (Double.valueOf(countP) <= 0) {
				ToastUtil.show(context, getResources().getString(R.string.string_amount_not_zero));
			} else if (Double.valueOf(countP) > hManCount.doubleValue()) { //判断最限制额
				ToastUtil.show(context, getResources().getString(R.string.string_amount_not_more_than_max));

			} else if (TextUtils.isEmpty(moneyCount) || !NumberUtil.isNumber(moneyCount)) {
				ToastUtil.show(context, getResources().getString(R.string.pls_enter_count));

			} else if (Double.valueOf(moneyCount) <= 0) { //金额不能小于等于0
				ToastUtil.show(context, getResources().getString(R.string.string_count_not_zero));
			} else if (Double.valueOf(moneyCount) > hManMoney.doubleValue()) { //判断最限额
				ToastUtil.show(context, getResources().getString(R.string.string_more_than_max_count));
			} else if (selected.getUid() == UserSession.getInstance().getRecord().getUid()) {
				ToastUtil.show(context, getResources().getString(R.string.text_order_uid_error));
			} else {
				//下单
				BigDecimal fPrice = selected.getPrice();
				// The order uses the count cut to six places and recomputes the money from it, so
				// the typed amount is not sent. E.g. "1.2345678" at 6.83 sends count 1.234567 and
				// money 8.43209261.
				BigDecimal fCount = new BigDecimal(countP).setScale(6, BigDecimal.ROUND_DOWN);
				BigDecimal fMoney = fCount.multiply(fPrice);
				// The order is sent only if the money is within maxNum and the count within
				// leftCount; otherwise the tap does nothing and shows no message.
				if (fMoney.compareTo(selected.getMaxNum()) <= 0 && fCount.compareTo(selected.getLeftCount()) <= 0) {
					createOrder(fPrice, fCount, fMoney, selected.getCurrency(), selected.getFid(), selected.getUid(), selected.getType(), selected.getCoinId());
				}
			}

		});

		// Bottom-anchored at full width, like the filter and confirm dialogs.
		buyOrderDialog.setContentView(layout);
		Window dialogWindow = buyOrderDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置宽度
		dialogWindow.setAttributes(lp);
		buyOrderDialog.show();
	}
}
