/*
 * Shows one OTC order fetched from /app/v1/queryOrderInfo by the "fid" in the launching intent,
 * and counts down the 20-minute payment window measured from the order's creation time. initViews
 * reads the intent extras, binds the views and the payment list adapter, then calls loadOrder. On
 * success, loadOrder parses the JSON into an OtcOrder and its OtcPayment list, fills the text
 * views and, when type is 0, computes remainingTime and calls updateTime. A timer task then lowers
 * remainingTime each second and posts message 1, whose handler calls updateTime again until the
 * time runs out and the timer stops. The appeal button reads the same remainingTime and opens the
 * appeal screen only after it reaches zero.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.OtcPaymentAdapter;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.OtcPayment;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Otc_ad_wait_Activity extends BaseActivity implements View.OnClickListener {

    //倒计时 计时器
    private Timer timer;
    //倒计时 任务
    private TimerTask task;
    //倒计时 是否已启动
    private boolean isCutDownTimerRun = false;
    //倒计时 开始时间 已用时间 剩余时间
    private long startTime, elapsedTime, remainingTime;
    //倒计时 handler
    private CutDownHandler handler = new CutDownHandler(this);
    //倒计时 hander
    static class CutDownHandler extends Handler {
        /**
         * Holds the activity weakly, so queued tick messages do not keep a destroyed activity
         * reachable; onDestroy also clears the queue.
         */
        WeakReference<Activity> mActivity;
        public CutDownHandler (Activity activity) {
            mActivity = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // What 1 is the only message, sent by the timer task from its background thread;
            // handling it here runs updateTime on the thread whose Looper this handler was built
            // with, the one that constructs the activity.
            switch (msg.what) {
                case 1:
                    //倒计时
                    ((Otc_ad_wait_Activity) mActivity.get()).updateTime();
                    break;
            }
        }
    }

    private String apiUrl = "";
    private SortedMap<String, String> params;
    private String orderFid;
    /**
     * Handed to the adapter at creation; loadOrder appends to this same instance without clearing
     * it and then calls notifyDataSetChanged.
     */
    private ArrayList<OtcPayment> payments = new ArrayList<>();
    private TextView allneedpay1;
    private TextView allneedpay2;
    private TextView pay_code;
    private TextView order_wait_amount;
    private TextView order_wait_price;
    private TextView order_wait_count;
    private TextView order_wait_num;
    private TextView tv_wait;
    private RecyclerView paymentRecyclerView;
    private OtcOrder order;
    private TextView pay_remark;
    private OtcPaymentAdapter paymentAdapter;
    /**
     * Comes from the "type" extra; 1 hides the waiting text and the appeal button and skips the
     * countdown, while 0 runs it.
     */
    private int type;
    private TextView otc_order_appeal;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_ad_wait;
    }

    @Override
    public void initData(Bundle bundle) {
        setActionBarTitle("");
        initViews();
    }

    private void initViews() {
        // A missing extra yields 0, so by default the countdown runs.
        type = getIntent().getIntExtra("type",0);
        orderFid = getIntent().getStringExtra("fid");
        allneedpay1 = findViewById(R.id.order_wait_detail1);
        allneedpay2 = findViewById(R.id.order_wait_detail2);
        pay_code = findViewById(R.id.otc_pay_code);
        order_wait_amount = findViewById(R.id.order_wait_amount);
        order_wait_price = findViewById(R.id.order_wait_price);
        order_wait_count = findViewById(R.id.order_wait_count);
        order_wait_num = findViewById(R.id.order_wait_num);
        pay_remark = findViewById(R.id.otc_pay_remark);
        tv_wait = findViewById(R.id.tv_wait);
        otc_order_appeal = findViewById(R.id.otc_order_appeal);
        otc_order_appeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // order stays null until loadOrder has parsed a response, so taps before that do
                // nothing.
                if (order == null) {
                    return;
                }
                // Still inside the window: for an order created 5 minutes ago remainingTime is
                // about 900000, so only a toast is shown.
                if (remainingTime > 0){
                    ToastUtil.show(context,getResources().getString(R.string.string_wait_20m));
                }else {
                    Intent intent = new Intent(Otc_ad_wait_Activity.this,Otc_create_appeal_Activity.class);
                    intent.putExtra("fid",order.getFid()+"");
                    intent.putExtra("type",order.getType()+"");
                    // Request code 1000 is what onActivityResult checks before closing this
                    // screen.
                    startActivityForResult(intent,1000);
                }
            }
        });
        paymentRecyclerView = findViewById(R.id.r1_otc_detail_payment);
        paymentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        paymentRecyclerView.setNestedScrollingEnabled(false);
        paymentAdapter = new OtcPaymentAdapter(payments, this);
        paymentRecyclerView.setAdapter(paymentAdapter);
        if (type == 1){
            tv_wait.setVisibility(View.GONE);
            otc_order_appeal.setVisibility(View.GONE);
        }
        loadOrder(orderFid);
    }

    public void loadOrder(String orderId){
        apiUrl = ServerConfig.getApiUrl("/app/v1/queryOrderInfo");
        // 创建post参数
        params = new TreeMap<>();
        params.put("fid", orderId);
        HttpRequestHelper.post("/app/v1/queryOrderInfo", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onSuccess(Map<String, Object> body) {
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Any code other than 200 is ignored, leaving the views empty and order null.
                    if (code == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject otcOrder = data.getJSONObject("otcOrder");
                        order = new OtcOrder();
                        // The opt getters fall back to 0, "" or false for missing fields; only
                        // getJSONObject and getJSONArray throw the JSONException caught below.
                        order.setFid(otcOrder.optInt("fid", 0));
                        order.setOrderId(otcOrder.optString("forderid", ""));
                        order.setAdvertiseId(otcOrder.optInt("fadvertise", 0));
                        order.setBusinessId(otcOrder.optInt("fbussinessid", 0));
                        order.setUserId(otcOrder.optInt("fuserid", 0));
                        order.setReference(otcOrder.optInt("freference", 0));
                        order.setCoinId(otcOrder.optInt("fcoinid", 0));
                        order.setCoinName(otcOrder.optString("coinName", ""));
                        order.setCurrencyId(otcOrder.optInt("fcurrency", 0));
                        order.setCurrencyName(otcOrder.optString("currencyName", ""));
                        order.setTradeType(otcOrder.optInt("ftype", 0));
                        order.setStatus(otcOrder.optInt("fstatus", 0));
                        order.setStatusBackup(otcOrder.optInt("fstatusbackup",0));
                        // BigDecimal is built from the string to keep the exact decimal digits; a
                        // non-numeric value throws NumberFormatException, which the JSONException
                        // catch does not handle.
                        order.setPrice(new BigDecimal(otcOrder.optString("fprice", "0")));
                        order.setCount(new BigDecimal(otcOrder.optString("fcount", "0")));
                        order.setAmount(new BigDecimal(otcOrder.optString("famount", "0")));
                        order.setCreateTime(otcOrder.optString("fcreatetime", ""));
                        order.setPayTime(otcOrder.optString("fpaytime", ""));
                        order.setCompleteTime(otcOrder.optString("fcompletetime", ""));
                        order.setFees(new BigDecimal(otcOrder.optString("ffees", "0")));
                        order.setUid(Integer.valueOf(otcOrder.optInt("fuid", 0)));
                        order.setUsername(otcOrder.optString("username", ""));
                        order.setShowPaid(otcOrder.optBoolean("showpaid", false));
                        order.setShowAllow(otcOrder.optBoolean("showallow", false));
                        order.setCreateTimeStamp(otcOrder.optString("createTimeStamp", "0"));
                        order.setCreateTimeLong(otcOrder.optLong("createTimeLong", 0));
                        int status = order.getStatus();
                        if (status == 2) {
                            getResources().getString(R.string.text_otc_order_status2);
                        }
                        if (status == 3) {
                            getResources().getString(R.string.text_otc_order_status3);
                        }
                        if (status == 6) {
                            getResources().getString(R.string.text_otc_order_status6);
                        }
                        // 解析payment
                        JSONArray paymentArray = otcOrder.getJSONArray("fOtcPayments");
                        // getJSONArray throws if "fOtcPayments" is absent; order is already
                        // assigned by then, but none of the views below get filled.
                        for (int i = 0; i < paymentArray.length(); i++) {
                            OtcPayment payment = new OtcPayment();
                            JSONObject paymentObj = paymentArray.getJSONObject(i);
                            payment.setFid(paymentObj.optInt("fid",0));
                            payment.setUid(paymentObj.optInt("fuid", 0));
                            payment.setPayId(paymentObj.optInt("fpayid", 0));
                            payment.setStatus(paymentObj.optInt("fstatus", 0));
                            payment.setName(paymentObj.optString("fname", ""));
                            payment.setAccount(paymentObj.optString("faccount", ""));
                            payment.setQrCodeAddress(paymentObj.optString("fqrcodeaddress", ""));
                            payment.setBankName(paymentObj.optString("fbankname", ""));
                            payment.setBranchInfo(paymentObj.optString("fbranchinfo", ""));
                            payment.setRemittanceInfo(paymentObj.optString("fremittanceinfo", ""));
                            payment.setCreateTime(paymentObj.optString("fcreatetime", ""));
                            payment.setLastTime(paymentObj.optString("flasttime", ""));
                            payment.setPayName(paymentObj.optString("fpayName", ""));
                            payments.add(payment);
                        }
                        // The order refers to the same list the adapter shows.
                        order.setPayments(payments);
                        // The font tags color the label grey and the amount white; Html.fromHtml
                        // turns them into styled spans.
                        String string_status = "<font color='#BEBFC4'> " + getResources().getText(R.string.text_otc_todo) + order.getTraderName() + getResources().getText(R.string.text_otc_pay) + " </font>"
                                +"<font color='#ffffff'>" + order.getAmount() + order.getCurrencyName() + " </font>";
                        allneedpay1.setText(Html.fromHtml(string_status));
                        string_status = getResources().getText(R.string.text_otc_order_after) + order.getCoinName() + " " + getResources().getText(R.string.text_otc_order_after_pay);
                        allneedpay2.setText(string_status);
                        string_status = "<font color='#BEBFC4'> " + getResources().getText(R.string.string_pay_code) + " </font>"
                                +"<font color='#ffffff'>" + order.getPayCode() + " </font>";
                        pay_code.setText(Html.fromHtml(string_status));
                        // BigDecimal keeps the scale it was parsed with, so "100.50" and currency
                        // "CNY" display as "100.50CNY".
                        order_wait_amount.setText(order.getAmount() + order.getCurrencyName());
                        // For example price 6.9, currency "CNY" and coin "COIN" show as "6.9
                        // CNY/COIN".
                        order_wait_price.setText(order.getPrice() + " " + order.getCurrencyName() + "/" + order.getCoinName());
                        order_wait_count.setText(order.getCount() + order.getCoinName());
                        order_wait_num.setText(order.getOrderId());
                        pay_remark.setText(getResources().getString(R.string.string_pay_account_offer));
                        setTitleText(getResources().getText(R.string.text_from) + " " + order.getTraderName() + " " + getResources().getText(R.string.trade_detail_buy_text) + " "
                                + order.getCoinName());
                        paymentAdapter.notifyDataSetChanged();
                        if (type == 0){
                            startTime = System.currentTimeMillis();
                            // createTimeStamp is read as epoch milliseconds; created 5 minutes ago
                            // gives elapsedTime 300000 and remainingTime 900000. The "0" default
                            // makes elapsedTime huge and remainingTime negative, so the expired
                            // text shows at once.
                            elapsedTime = startTime - Long.valueOf(order.getCreateTimeStamp());
                            // 20分钟付款时限
                            remainingTime = 1200000L - elapsedTime;
                            // The first call draws the initial text and starts the timer; later
                            // calls come from the handler on each tick.
                            updateTime();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error) {
                // The error text from the callback is shown as is.
                ToastUtil.show(context, error);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 将毫秒格式化为 (X分Y秒)
     */
    private String formatRemainingTime(long ms) {
        // Integer division truncates: 125500 ms gives 125 s, 2 minutes and 5 seconds, so "(2分5秒)";
        // minutes are not wrapped at 60.
        long seconds = ms / 1000;
        long minutes = seconds / 60;
        seconds = seconds - (minutes * 60);
        String showTime = "(" + minutes + "分" + seconds + "秒)";
        return showTime;
    }

    /**
     * 刷新等待提示文案，并根据剩余时间启动或停止倒计时
     */
    private void updateTime() {
        // Called on every tick, so startCutDownTimer must do nothing once running; its
        // isCutDownTimerRun flag ensures that.
        if (remainingTime > 0) {
            tv_wait.setText(getResources().getString(R.string.string_otc_wait_1) + formatRemainingTime(remainingTime) +getResources().getString(R.string.string_otc_wait_2));
            startCutDownTimer();
        } else {
            // remainingTime can be at or below zero here because each tick subtracts a whole 1000
            // ms.
            tv_wait.setText(R.string.string_otc_wait_3);
            stopCutDownTimer();
        }
    }

    /**
     * 开始倒计时 timer
     */
    private void startCutDownTimer() {
        // Created lazily because stopCutDownTimer cancels and nulls both objects, and a cancelled
        // Timer or TimerTask cannot be scheduled again.
        if (timer == null) {
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // 每一个时间间隔需要处理的事件
                    remainingTime -= 1000;
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
        }
        // Scheduling a TimerTask that is already scheduled throws IllegalStateException, so the
        // flag keeps this to one schedule per timer.
        if (timer != null && !isCutDownTimerRun) {
            // Zero delay makes the first tick immediate, so 900000 becomes 899000 right after
            // starting, then drops by 1000 each second.
            timer.schedule(task, 0, 1000);
            isCutDownTimerRun = true;
        }
    }

    /**
     * 停止倒计时 timer
     */
    private void stopCutDownTimer() {
        // Both are nulled after cancelling so that a later start builds fresh ones.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
        // Resetting the flag lets startCutDownTimer schedule the new task.
        isCutDownTimerRun = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the appeal screen closes this screen; other results leave
        // it open.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer stops first so no new ticks are posted, then pending ones are removed so none
        // reaches updateTime after destruction.
        stopCutDownTimer();
        handler.removeCallbacksAndMessages(null);
    }
}
