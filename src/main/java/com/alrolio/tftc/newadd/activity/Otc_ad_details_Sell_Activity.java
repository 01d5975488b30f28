/*
 * Shows one OTC sell order: reads an order id from the launching intent, posts it to the
 * order-info endpoint, and fills a set of text views and a payment-method list from the reply.
 * initData runs initViews, which binds the views and attaches the adapter to the shared payments
 * list before starting the request, so the views exist before any callback writes to them. On a
 * reply with code 200 the callback parses otcOrder into an OtcOrder, writes labelled spans and
 * plain texts, appends each entry of fOtcPayments to the list and tells the adapter to redraw.
 * Failures raise a toast, and parse errors only print a stack trace.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.OtcPaymentAdapter;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.OtcPayment;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields stay null until initViews runs, so nothing may touch them before initData.
 */
public class Otc_ad_details_Sell_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Owned by this activity and read by the adapter; entries are only ever appended, in the
     * success callback.
     */
    private ArrayList<OtcPayment> payments;
    private OtcPaymentAdapter paymentAdapter;

    /**
     * Taken from the "fid" intent extra; it is null when the extra is absent and is passed to the
     * request unchanged.
     */
    private String orderId;
    private TextView payTimeView;
    private TextView payDetailView;
    private TextView payCodeView;
    private TextView payStateView;
    private TextView payAmountView;
    private TextView payPriceView;
    private TextView payCountView;
    private TextView payIdView;
    private TextView payRemarkView;
    private RecyclerView paymentList;
    /**
     * Rebuilt on every loadOrderDetail call, so it only ever holds the parameters of the latest
     * request.
     */
    private SortedMap<String, String> params;
    private OtcOrder order;
    private String statusText = "";

    public Otc_ad_details_Sell_Activity() {
        // Created here so the adapter built in initViews and the order filled in onSuccess
        // share this one list instance.
        this.payments = new ArrayList<>();
    }

    /**
     * The order matters here: the adapter must be set on the RecyclerView before loadOrderDetail,
     * because the callback only calls notifyDataSetChanged and never sets an adapter itself.
     */
    private void initViews() {
        this.orderId = this.getIntent().getStringExtra("fid");
        this.payTimeView = findViewById(R.id.otc_pay_time);
        this.payDetailView = findViewById(R.id.otc_pay_detail);
        this.payCodeView = findViewById(R.id.otc_pay_code);
        this.payStateView = findViewById(R.id.otc_pay_state);
        this.payAmountView = findViewById(R.id.otc_pay_amount);
        this.payPriceView = findViewById(R.id.otc_pay_price);
        this.payCountView = findViewById(R.id.otc_pay_count);
        this.payIdView = findViewById(R.id.otc_pay_id);
        this.payRemarkView = findViewById(R.id.otc_pay_remark);
        this.paymentList = findViewById(R.id.r1_otc_detail_payment);
        this.paymentList.setLayoutManager(new LinearLayoutManager(this));
        this.paymentAdapter = new OtcPaymentAdapter(this.payments, this);
        this.paymentList.setAdapter(this.paymentAdapter);
        this.loadOrderDetail(this.orderId);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle("");
        initViews();
    }

    @Override
    protected int getLayoutId() {
        // Layout whose ids initViews looks up with findViewById.
        return R.layout.activity_otc_ad_sell_details;
    }

    @Override
    public void onClick(View view) {
    }

    public void loadOrderDetail(String orderId) {
        // A TreeMap keeps parameter keys in sorted order; with the single "fid" key the order has
        // no visible effect.
        this.params = new TreeMap<String, String>();
        params.put("fid", orderId);
        HttpRequestHelper.post("/app/v1/queryOrderInfo", params, new ApiCallback() {

            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String message) {
                // context is inherited from BaseActivity; the server or transport message is shown
                // as is.
                ToastUtil.show(Otc_ad_details_Sell_Activity.this.context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    // The map constructor wraps the reply, so nested maps and lists become
                    // JSONObject and JSONArray for the lookups below.
                    JSONObject obj = new JSONObject(data);
                    // getInt throws JSONException when "code" is missing. Any code other than 200
                    // falls through silently, so the views keep their layout text and no toast is
                    // shown.
                    int code = obj.getInt("code");
                    if (code == 200) {
                        // getJSONObject is strict: a missing "data" or "otcOrder" throws and skips
                        // all view updates, while the opt calls below fill absent fields with 0,
                        // "" or false.
                        JSONObject dataObj = obj.getJSONObject("data");
                        JSONObject orderObj = dataObj.getJSONObject("otcOrder");
                        Otc_ad_details_Sell_Activity.this.order = new OtcOrder();
                        order.setFid(orderObj.optInt("fid", 0));
                        order.setForderId(orderObj.optString("forderid", ""));
                        order.setFadvertise(orderObj.optInt("fadvertise", 0));
                        order.setFbussinessid(orderObj.optInt("fbussinessid", 0));
                        order.setFuserid(orderObj.optInt("fuserid", 0));
                        order.setFreference(orderObj.optInt("freference", 0));
                        order.setFcoinid(orderObj.optInt("fcoinid", 0));
                        order.setCoinName(orderObj.optString("coinName", ""));
                        order.setFcurrency(orderObj.optInt("fcurrency", 0));
                        order.setCurrencyName(orderObj.optString("currencyName", ""));
                        order.setFtype(orderObj.optInt("ftype", 0));
                        order.setFstatus(orderObj.optInt("fstatus", 0));
                        order.setFstatusbackup(orderObj.optInt("fstatusbackup", 0));
                        // A value here that is not a decimal string throws NumberFormatException
                        // from the BigDecimal constructor, which is caught below with
                        // JSONException. A missing key falls back to "0".
                        order.setFprice(new BigDecimal(orderObj.optString("fprice", "0")));
                        order.setFcount(new BigDecimal(orderObj.optString("fcount", "0")));
                        order.setFamount(new BigDecimal(orderObj.optString("famount", "0")));
                        order.setFcreatetime(orderObj.optString("fcreatetime", ""));
                        order.setFpaytime(orderObj.optString("fpaytime", ""));
                        order.setFcompletetime(orderObj.optString("fcompletetime", ""));
                        order.setFfees(new BigDecimal(orderObj.optString("ffees", "0")));
                        order.setFuid(orderObj.optInt("fuid", 0));
                        order.setUsername(orderObj.optString("username", ""));
                        order.setShowpaid(orderObj.optBoolean("showpaid", false));
                        order.setShowallow(orderObj.optBoolean("showallow", false));
                        order.setCreateTimeStamp(orderObj.optString("createTimeStamp", "0"));
                        order.setCreateTimeLong(orderObj.optLong("createTimeLong", 0));
                        // Each span pairs a grey label with a white value; a leading space sits
                        // inside each font tag. For example, with a paid text of X the time view
                        // reads " X " in grey and then the 20-minute notice in white.
                        Spanned timespan = Html.fromHtml("<font color='#BEBFC4'> " + order.getPaidText()
                                + " </font><font color='#ffffff'>" + Otc_ad_details_Sell_Activity.this.getResources().getString(R.string.string_pay_with_20m) + " </font>");
                        payTimeView.setText(timespan);
                        Spanned detailSapn = Html.fromHtml("<font color='#BEBFC4'> " + Otc_ad_details_Sell_Activity.this.getResources().getString(R.string.string_pay_for_you)
                                + " </font><font color='#ffffff'>" + order.getAmountText() + order.getCurrencyName() + " </font>");
                        payDetailView.setText(detailSapn);
                        Spanned codeSpan = Html.fromHtml("<font color='#BEBFC4'> " + Otc_ad_details_Sell_Activity.this.getResources().getString(R.string.string_pay_code)
                                + " </font><font color='#ffffff'>" + order.getPayCode() + " </font>");
                        payCodeView.setText(codeSpan);
                        // The status strings are looked up and shown in the state view
                        if (order.getStatus() == 2) {
                            payStateView.setText(getResources().getString(R.string.text_otc_order_status2));
                        }
                        if (order.getStatus() == 3) {
                            payStateView.setText(getResources().getString(R.string.text_otc_order_status3));
                        }
                        // Only statuses 2, 3 and 6 set text. Any other value leaves the state view
                        // as the layout defines it, and because the three checks are exclusive at
                        // most one of them applies.
                        if (order.getStatus() == 6) {
                            payStateView.setText(getResources().getString(R.string.text_otc_order_status6));
                        }

                        // This lookup is strict too, and it runs after the time, detail, code and
                        // state views are already written. A reply without "fOtcPayments"
                        // therefore leaves those views filled but the amount, count, id, price,
                        // remark and title unchanged.
                        JSONArray paymentsArray = orderObj.getJSONArray("fOtcPayments");
                        for (int i = 0; i < paymentsArray.length(); i++) {
                            OtcPayment payment = new OtcPayment();
                            JSONObject temp = paymentsArray.getJSONObject(i);
                            payment.setFid(temp.optInt("fid", 0));
                            payment.setFuid(temp.optInt("fuid", 0));
                            payment.setFpayid(temp.optInt("fpayid", 0));
                            payment.setFstatus(temp.optInt("fstatus", 0));
                            payment.setFname(temp.optString("fname", ""));
                            payment.setFaccount(temp.optString("faccount", ""));
                            payment.setFqrcodeaddress(temp.optString("fqrcodeaddress", ""));
                            payment.setFbankname(temp.optString("fbankname", ""));
                            payment.setFbranchinfo(temp.optString("fbranchinfo", ""));
                            payment.setFremittanceinfo(temp.optString("fremittanceinfo", ""));
                            payment.setFcreatetime(temp.optString("fcreatetime", ""));
                            payment.setFlasttime(temp.optString("flasttime", ""));
                            payment.setFpayName(temp.optString("fpayName", ""));
                            // Appending to the shared list means the adapter sees these rows once
                            // notifyDataSetChanged runs.
                            payments.add(payment);
                        }

                        // The order receives the same list instance the adapter reads, not a copy
                        // made here.
                        order.setPayments(payments);
                        payAmountView.setText(order.getAmountText() + order.getCurrencyName());
                        payCountView.setText(order.getCount() + order.getCoinName());
                        payIdView.setText(order.getOrderId());
                        // Price, a space, the currency name, a slash and the coin name; with
                        // currency A and coin B this reads as the price followed by " A/B".
                        payPriceView.setText(order.getPrice() + " " + order.getCurrencyName()
                                + "/" + order.getCoinName());
                        payRemarkView.setText(getResources().getString(R.string.string_receive_address));
                        // The title joins four parts with single spaces: the "to" text, the paid
                        // text, the sale text and the coin name.
                        Otc_ad_details_Sell_Activity.this.setTitleText(Otc_ad_details_Sell_Activity.this.getResources().getText(R.string.text_otc_to) + " " + order.getPaidText() + " "
                                + Otc_ad_details_Sell_Activity.this.getResources().getText(R.string.trade_detail_sale_text) + " " + order.getCoinName());
                        // Run last, so the list redraws only after every payment row has been
                        // appended.
                        paymentAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException | NumberFormatException e) {
                    // The stack trace is the only trace of a bad reply; no message is shown to the
                    // user.
                    e.printStackTrace();
                }
            }
        });
    }
}
