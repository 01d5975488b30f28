/*
 * Shows the details of one over-the-counter order and lets the seller confirm that payment
 * arrived. initViews reads the order fid and a type flag from the Intent, wires the buttons and
 * calls queryOrderInfo, whose success callback parses the order and its payment methods, fills the
 * views and, for type 0, starts a countdown from the order's creation timestamp. A java.util.Timer
 * thread subtracts one second from remainingMillis per tick and posts message 1 to
 * CountdownHandler, which calls updateCountdown on the main thread to redraw the text or stop the
 * timer. The pay dialog needs a trade password and a ticked checkbox before commitOrder posts the
 * order with fstatus 2 and moves to the completion screen. The appeal button opens the appeal
 * screen only once the countdown has reached zero.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.OtcPaymentAdapter;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.OtcPayment;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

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

public class Otc_wait_details_Activity extends BaseActivity implements View.OnClickListener {
    private TextView payTimeView;
    private TextView payDetailView;
    private TextView payCodeView;
    private TextView payStateView;
    private TextView amountView;
    private TextView priceView;
    private TextView countView;
    private TextView orderIdView;
    //收款方式列表
    private RecyclerView paymentList;
    /**
     * Shares the same payments list instance with the activity, so the list must be filled in
     * place and followed by notifyDataSetChanged for rows to appear.
     */
    private OtcPaymentAdapter paymentAdapter;
    private TextView remarkView;
    //申诉
    private TextView applyButton;
    private TextView payButton;
    //倒计时提示
    private TextView waitView;
    //按钮
    private LinearLayout buttonLayout;
    //类型  0 时启动倒计时， 1 时隐藏提示信息和按钮
    private int type;
    //网络
    private String requestUrl = "";
    //订单详情
    private OtcOrder order;
    //付款方式列表
    private ArrayList<OtcPayment> payments = new ArrayList<>();
    /*****************dialog控件对象********************************************/
    private Dialog dialog;
    private View dialogView;
    private EditText passwordInput;
    private CheckBox payCheckBox;
    private Button exitButton;
    private Button confirmButton;
    /*****************倒计时相关变量**********************************************/
    //订单id
    private String orderFid;
    //当前时间
    private long startTime;
    //距离下单多久了
    private long elapsedTime;
    //剩余毫秒时间
    private long remainingMillis;
    //定时器
    private Timer countdownTimer;
    //定时任务
    private TimerTask countdownTask;
    //定时任务消息处理
    private CountdownHandler handler = new CountdownHandler(this);
    //定时器是否已启动
    private boolean running = false;
    //网络query
    private SortedMap<String, String> params;


    //自定义线程通知
    static class CountdownHandler extends Handler {
        /**
         * Holding the activity weakly means a queued message does not keep a destroyed activity in
         * memory; the result of get() is cast back to this class before use.
         */
        WeakReference activityRef;
        public CountdownHandler(Activity activity){
            activityRef = new WeakReference(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled; it is the only code the countdown TimerTask sends.
            switch (msg.what) {
                case 1:
                    Otc_wait_details_Activity activity = (Otc_wait_details_Activity) activityRef.get();
                    // The activity may already be collected or closing when a late tick arrives,
                    // and touching its views then is skipped.
                    if (activity == null || activity.isFinishing()) {
                        break;
                    }
                    activity.updateCountdown();
                    break;
            }
        }
    }

    //剩余时间
    private String formatCountdown(long millis) {
        // Integer division truncates, e.g. 125500 ms gives 125 s, then 2 minutes and 5 seconds, so
        // "(2分5秒)"; the caller only passes positive values.
        long seconds = millis / 1000;
        long minutes = seconds / 60;
        seconds %= 60;
        return "("+minutes + "分" + seconds + "秒"+")";
    }

    //动态加载
    private void initViews() {
        // Without the extra, type defaults to 0, which selects the countdown path.
        type = getIntent().getIntExtra("type", 0);
        // This fid is the key sent to both queryOrderInfo and commitOrder.
        orderFid = getIntent().getStringExtra("fid");

        payTimeView = findViewById(R.id.otc_pay_time);
        payDetailView = findViewById(R.id.otc_pay_detail);
        payCodeView = findViewById(R.id.otc_pay_code);
        payStateView = findViewById(R.id.otc_pay_state);
        amountView = findViewById(R.id.otc_pay_amount);
        priceView = findViewById(R.id.otc_pay_price);
        countView = findViewById(R.id.otc_pay_count);
        orderIdView = findViewById(R.id.otc_pay_id);
        remarkView = findViewById(R.id.otc_pay_remark);
        applyButton = findViewById(R.id.otc_order_apply);
        payButton = findViewById(R.id.otc_order_pay);
        paymentList = findViewById(R.id.r1_otc_detail_payment);
        waitView = findViewById(R.id.tv_wait);
        buttonLayout = findViewById(R.id.ll_btn);

        // A RecyclerView shows nothing until it has a layout manager, so this must come before
        // items arrive.
        paymentList.setLayoutManager(new LinearLayoutManager(this));

        //调用适配器加载付款方式到页面上
        paymentAdapter = new OtcPaymentAdapter(payments, this);
        paymentList.setAdapter(paymentAdapter);
        //付款
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPayDialog();

            }
        });
        //申诉
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // order stays null until queryOrderInfo succeeds, so taps before that do nothing.
                if (order == null) {
                    return;
                }
                // With type 1 the countdown is never computed, so remainingMillis keeps its
                // default 0; with type 0 the appeal screen opens only after the ticks bring it to
                // 0 or below.
                if(remainingMillis>0){
                    ToastUtil.show(context,getResources().getString(R.string.string_wait_5M));
                }else{
                    Intent intent = new Intent(context,Otc_create_appeal_Activity.class);
                    intent.putExtra("fid",String.valueOf(order.getFid()));
                    intent.putExtra("type",String.valueOf(order.getType()));
                    // Request code 1000 is the one onActivityResult checks to close this screen
                    // after an appeal.
                    startActivityForResult(intent,1000);
                }
            }
        });

        //type为1时  隐藏提示信息和按钮
        if(type==1){
            waitView.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }

        //获取订单详情
        queryOrderInfo(orderFid);

    }

    private void showPayDialog() {

        // A new Dialog is built on every tap and replaces the field, so onDestroy can only dismiss
        // the most recent one.
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.otc_order_pay_dialog, null);

        exitButton = dialogView.findViewById(R.id.otc_order_confrim_exit);
        confirmButton = dialogView.findViewById(R.id.otc_order_confrim_confirm);
        passwordInput = dialogView.findViewById(R.id.otc_input_password);
        payCheckBox = dialogView.findViewById(R.id.cb_is_pay);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a blank password shows one message, an unticked box
                // another, and commitOrder is reached only when both pass; the dialog stays open
                // while the request runs.
                String pwd = passwordInput.getText().toString();
                if(StringUtil.isBlank(pwd)){
                    //请输入交易密码
                    ToastUtil.show(context,getResources().getString(R.string.trade_input_pwd));
                }else{
                    //放行
                    if(payCheckBox.isChecked()){
                        // Sends the fid taken from the Intent, not order.getFid().
                        commitOrder(orderFid,pwd);
                    }else{
                        //请确认是否已收款
                        ToastUtil.show(context,getResources().getString(R.string.string_confirm_get_pay));
                    }

                }

            }
        });

        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Stretching the window to full width, combined with centered gravity, makes the dialog
        // span the screen horizontally.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle("");
        initViews();
    }


    //更新倒计时
    private void updateCountdown() {

        // remainingMillis is lowered on the Timer thread; this method runs on the main thread via
        // the handler and only reads it.
        if (remainingMillis > 0) {
            String date = formatCountdown(remainingMillis);
            waitView.setText(getResources().getString(R.string.string_otc_wait_1)+date+getResources().getString(R.string.string_otc_wait_2));
            // Called on every tick, but the running flag makes startCountdown schedule the task
            // only the first time.
            startCountdown();
        } else {
            waitView.setText(R.string.string_otc_wait_3);
            // Example: at 1000 ms left, the next tick lowers it to 0, this branch shows the final
            // text and cancels the timer so no further ticks are posted.
            stopCountdown();

        }
    }

    //开始倒计时
    private void startCountdown() {
        // Timer and task are created lazily because stopCountdown nulls them; a cancelled Timer
        // cannot schedule again, so a fresh one is needed after a stop.
        if (countdownTimer == null) {
            countdownTimer = new Timer();
        }
        if (countdownTask == null) {
            countdownTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread; the view update is handed to the main thread
                    // through the handler message.
                    remainingMillis = remainingMillis - 1000;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);

                }
            };
        }
        if (countdownTimer != null&&!running) {
            // Zero delay makes the first tick fire at once, so the text shown by the first
            // updateCountdown call is replaced one second lower almost immediately.
            countdownTimer.schedule(countdownTask, 0, 1000);
            running = true;
        }
    }

    //结束定时
    private void stopCountdown() {
        // Cancelling and nulling both objects lets a later startCountdown build a working pair
        // instead of reusing cancelled ones.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        // Resetting the flag is what allows startCountdown to schedule again after a stop.
        running = false;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.activity_otc_sell_wait;
    }

    public void queryOrderInfo(String fid) {

        requestUrl = ServerConfig.getApiUrl("/app/v1/queryOrderInfo");
        // A TreeMap keeps the request parameters ordered by key.
        params = new TreeMap<>();
        params.put("fid", fid);

        // In this request onUnauthorized does nothing, while commitOrder's callback redirects to
        // login instead.
        HttpRequestHelper.post("/app/v1/queryOrderInfo", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String error) {

                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Any code other than 200 falls through with no message and leaves the views
                    // unfilled.
                    if (object.getInt("code") == 200) {

                        JSONObject responseObj = object.getJSONObject("data");
                        // getJSONObject throws JSONException when the key is absent; the catch
                        // below only logs it, so the screen stays empty.
                        JSONObject orderObj =  responseObj.getJSONObject("otcOrder");


                        order = new OtcOrder();
                        // opt getters supply defaults for missing fields, and numeric text
                        // defaults to "0" so the BigDecimal constructors receive parseable input
                        // when a field is absent.
                        order.setFid(orderObj.optInt("fid",0));
                        order.setOrderId(orderObj.optString("forderid",""));
                        order.setAdvertiseId(orderObj.optInt("fadvertise",0));
                        order.setBusinessId(orderObj.optInt("fbussinessid",0));
                        order.setUserId(orderObj.optInt("fuserid",0));
                        order.setReference(orderObj.optInt("freference",0));
                        order.setCoinId(orderObj.optInt("fcoinid",0));
                        order.setCoinName(orderObj.optString("coinName",""));
                        order.setCurrency(orderObj.optInt("fcurrency",0));
                        order.setCurrencyName(orderObj.optString("currencyName",""));
                        order.setType(orderObj.optInt("ftype",0));
                        order.setStatus(orderObj.optInt("fstatus",0));
                        order.setStatusBackup(orderObj.optInt("fstatusbackup",0));
                        order.setPrice(new BigDecimal(orderObj.optString("fprice","0")));
                        order.setCount(new BigDecimal(orderObj.optString("fcount","0")));
                        order.setAmount(new BigDecimal(orderObj.optString("famount","0")));
                        order.setCreateTime(orderObj.optString("fcreatetime",""));
                        order.setPayTime(orderObj.optString("fpaytime",""));
                        order.setCompleteTime(orderObj.optString("fcompletetime",""));
                        order.setFees(new BigDecimal(orderObj.optString("ffees","0")));
                        order.setUid(Integer.valueOf(orderObj.optInt("fuid",0)));
                        order.setUsername(orderObj.optString("username",""));
                        order.setShowPaid(orderObj.optBoolean("showpaid",false));
                        order.setShowAllow(orderObj.optBoolean("showallow",false));
                        // The timestamp is kept as text and parsed with Long.valueOf when the
                        // countdown is computed.
                        order.setCreateTimeStamp(orderObj.optString("createTimeStamp","0"));
                        order.setCreateTimeLong(orderObj.optLong("createTimeLong",0L));

                        //刷新界面数据
                        payTimeView.setText(R.string.string_fangxing);
                        Spanned spanded = Html.fromHtml("<font color='#BEBFC4'> " + order.getAccount() + getResources().getString(R.string.string_payed_for_you) + " </font>"+"<font color='#ffffff'>"+order.getAmount()+order.getCurrencyName()+" </font>");
                        payDetailView.setText(spanded);
                        String code = getResources().getText(R.string.string_pay_code) + "";
                        String codeNumber = String.valueOf(order.getPayCode());
                        Spanned spanned1 = Html.fromHtml("<font color='#BEBFC4'> " + code + " </font>"+"<font color='#ffffff'>"+codeNumber+" </font>");
                        payCodeView.setText(spanned1);
                        String status;
                        // Only statuses 0, 1 and 4 get a label; every other value shows an empty
                        // status.
                        if (order.getStatus() == 0) {
                            status = getResources().getString(R.string.text_otc_order_status2);

                        } else if (order.getStatus() == 1) {
                            status = getResources().getString(R.string.text_otc_order_status3);
                        }else if (order.getStatus() == 4) {
                            status = getResources().getString(R.string.text_otc_order_status6);
                        }else {
                            status = "";
                        }

                        //获取付款方式列表
                        JSONArray paymentData = orderObj.getJSONArray("fOtcPayments");
                        for(int t = 0 ;t < paymentData.length();t++){

                            OtcPayment payment = new OtcPayment();
                            JSONObject paymentObj = paymentData.getJSONObject(t);
                            payment.setFid(paymentObj.optInt("fid",0));
                            payment.setUid(paymentObj.optInt("fuid",0));
                            payment.setPayId(paymentObj.optInt("fpayid",0));
                            payment.setStatus(paymentObj.optInt("fstatus",0));
                            payment.setName(paymentObj.optString("fname",""));
                            payment.setAccount(paymentObj.optString("faccount",""));
                            payment.setQrCodeAddress(paymentObj.optString("fqrcodeaddress",""));
                            payment.setBankName(paymentObj.optString("fbankname",""));
                            payment.setBranchInfo(paymentObj.optString("fbranchinfo",""));
                            payment.setRemittanceInfo(paymentObj.optString("fremittanceinfo",""));
                            payment.setCreateTime(paymentObj.optString("fcreatetime",""));
                            payment.setLastTime(paymentObj.optString("flasttime",""));
                            payment.setPayName(paymentObj.optString("fpayName",""));
                            // Items are appended to the list the adapter already holds; they
                            // appear after notifyDataSetChanged further down.
                            payments.add(payment);

                        }

                        // The order keeps a reference to the same list rather than a separate
                        // copy.
                        order.setPayments(payments);

                        payStateView.setText(status);
                        // Amount and currency are joined with no space, e.g. 100.50 and "X" give
                        // "100.50X", while the price line reads "6.5 X/Y".
                        amountView.setText(order.getAmount()+order.getCurrencyName());
                        countView.setText(order.getCount()+ order.getCoinName());
                        orderIdView.setText(order.getOrderId());
                        priceView.setText(order.getPrice()+" "+order.getCurrencyName()+"/"+order.getCoinName());

                        remarkView.setText(R.string.string_receive_address);
                        setTitleText(getResources().getText(R.string.text_otc_to) + " " + order.getAccount() + " " + getResources().getText(R.string.trade_detail_sale_text) + " " + order.getCoinName());

                        paymentAdapter.notifyDataSetChanged();

                        // Example: an order created 120000 ms ago leaves 300000 - 120000 = 180000
                        // ms, shown as "(3分0秒)"; one older than 300000 ms yields a negative value,
                        // and updateCountdown shows the final text at once without starting the
                        // timer.
                        if(type==0){
                            //获取当前的毫秒数
                            startTime = System.currentTimeMillis();
                            // 计算时间差
                            elapsedTime = startTime - Long.valueOf(order.getCreateTimeStamp());
                            // 剩余时间（以毫秒为单位）
                            remainingMillis = 5 * 60 * 1000 - elapsedTime;
                            updateCountdown();
                        }

                    }
                } catch (JSONException e) {
                    // Fields already assigned before the failure keep their values; only the later
                    // steps are skipped.
                    e.printStackTrace();
                    Log.e("Otc_details_Activity", "getlist: " + e.toString());
                }

            }

        });

    }
    //前往下一个页面  请求已支付 提交
    public void commitOrder(String fid,String password){
        requestUrl = ServerConfig.getApiUrl("/app/v1/commitOrder");
        params = new TreeMap<>();
        params.put("fid", fid);
        // fstatus "2" is sent together with the fid and the encoded trade password.
        params.put("fstatus", "2");
        // The password passes through PasswordEncoder before it is put into the request.
        params.put("tradepassword", PasswordEncoder.encode(password));

        HttpRequestHelper.post("/app/v1/commitOrder", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // An unauthorized response sends the user to login with request code 10005.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String error) {

                ToastUtil.show(context, error);

            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    JSONObject object = new JSONObject(data);
                    // Only code 200 moves on; other codes give no feedback and the dialog stays
                    // open.
                    if (object.getInt("code") == 200) {

                        Intent intent = new Intent(Otc_wait_details_Activity.this, Otc_ad_complete_Activity.class);
                        intent.putExtra("fid", fid);
                        // Every extra is passed as text through String.valueOf, so a null object
                        // would arrive as the text "null".
                        intent.putExtra("amount", String.valueOf(order.getAmount()));
                        intent.putExtra("count", String.valueOf(order.getCount()));
                        intent.putExtra("price", String.valueOf(order.getPrice()));
                        intent.putExtra("num", String.valueOf(order.getOrderId()));
                        intent.putExtra("code", String.valueOf(order.getPayCode()));
                        intent.putExtra("time", String.valueOf(order.getTime()));
                        intent.putExtra("account", String.valueOf(order.getAccount()));
                        intent.putExtra("currency", String.valueOf(order.getCurrencyName()));
                        intent.putExtra("coin", String.valueOf(order.getCoinName()));
                        intent.putExtra("type", String.valueOf(order.getType()));
                        intent.putExtra("uid", String.valueOf(order.getUid()));
                        intent.putExtra("busId", String.valueOf(order.getBusinessId()));
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the
                        // completion screen does not return here.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is sent back by the appeal screen.
        if(requestCode == 1000&&resultCode==RESULT_OK){
            // A successful appeal closes this screen as well, returning the user past the order
            // details.
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer first prevents new ticks; removing queued messages then drops any
        // tick already posted, so updateCountdown never runs after destruction.
        stopCountdown();
        handler.removeCallbacksAndMessages(null);
        // Dismissing a still-visible dialog avoids leaking its window when the activity goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

    }
}
