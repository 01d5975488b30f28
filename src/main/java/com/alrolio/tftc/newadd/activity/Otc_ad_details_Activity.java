/*
 * Loads one order's details by id, fills the screen with them and counts down a 20-minute payment
 * window measured from the order's creation time. initData binds the views and calls loadOrder,
 * whose success callback builds an OtcOrder, fills the views and payment list, computes the
 * remaining time and calls showTimer. A Timer thread subtracts one second per tick and posts a
 * message to MainHandler, which calls showTimer on the main thread; once the time runs out the
 * timer is stopped and the cancel screen opens. The cancel and pay buttons open confirmation
 * dialogs whose confirm buttons call cancelOrder or commitOrder, and each success opens the next
 * screen and finishes this one.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.OtcPaymentAdapter;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.OtcPayment;
import com.alrolio.tftc.user.UserSession;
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

public class Otc_ad_details_Activity extends BaseActivity implements View.OnClickListener {
    private String orderId;
    /**
     * The "type" extra from the launching intent; it is read only to be passed on to the wait
     * screen after a confirmed payment.
     */
    private int orderType;
    private OtcOrder order;
    /**
     * Request parameters, rebuilt from scratch by each request method; TreeMap keeps the keys in
     * sorted order.
     */
    private SortedMap<String, String> params;
    private TextView payCodeView, payDetailView,payTimeView;
    private  TextView payStateView,payAmountView,payPriceView,payCountView,payIdView,payRemarkView;
    private TextView cancelView,payView;
    private RecyclerView paymentList;
    private OtcPaymentAdapter paymentAdapter;
    /**
     * The same list instance is handed to paymentAdapter, so adding to it and then calling
     * notifyDataSetChanged is how the list view gets refreshed.
     */
    private ArrayList<OtcPayment> payments = new ArrayList<>();
    private LinearLayout payLayout;
    /**
     * Holds only the most recently built dialog; the exit buttons and onDestroy act on this field,
     * not on the dialog that created them.
     */
    private Dialog dialog;
    private View dialogView;
    private Button cancelExitButton,payExitButton,cancelConfirmButton,payConfirmButton;

    /**
     * The task and timer are created lazily by startTimer and set back to null by stopTimer,
     * because a cancelled Timer or TimerTask cannot be scheduled again.
     */
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Set once the task is scheduled, so that repeated startTimer calls from every tick do not
     * schedule it twice.
     */
    private boolean running = false;
    /**
     * remainTime is the milliseconds left to pay; it is written on the Timer thread and read on
     * the main thread by showTimer. resultTime is the milliseconds elapsed since the order was
     * created.
     */
    private long remainTime,resultTime;
    private long requestTime;
    /**
     * Built during field initialisation, which runs on the main thread, so its messages are
     * handled on the main looper where views may be touched.
     */
    private MainHandler handler  = new MainHandler(this);
    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_ad_details;
    }

    /**
     * Static and holding the activity only through a WeakReference, so queued tick messages do not
     * keep the activity itself reachable.
     */
    static class MainHandler extends Handler {
        WeakReference activityRef;
        public MainHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }
        @Override
        public void handleMessage(android.os.Message msg) {
            // Only what == 1, the tick posted by the timer task, is handled; other messages are
            // ignored.
            switch (msg.what) {
                case 1://显示计时
                    ((Otc_ad_details_Activity) activityRef.get()).showTimer();
                    break;
            }
        }
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle("");
        // Defaults to 0 when the extra is absent.
        orderType = getIntent().getIntExtra("type",0);
        orderId =  getIntent().getStringExtra("fid");
        payTimeView  = (TextView)findViewById(R.id.otc_pay_time);
        payDetailView = (TextView)findViewById(R.id.otc_pay_detail);
        payCodeView = (TextView)findViewById(R.id.otc_pay_code);
        payStateView = (TextView)findViewById(R.id.otc_pay_state);
        payAmountView = (TextView)findViewById(R.id.otc_pay_amount);
        payPriceView = (TextView)findViewById(R.id.otc_pay_price);
        payCountView = (TextView)findViewById(R.id.otc_pay_count);
        payIdView = (TextView)findViewById(R.id.otc_pay_id);
        payRemarkView = (TextView)findViewById(R.id.otc_pay_remark);
        cancelView = (TextView)findViewById(R.id.otc_order_cancel);
        payView = (TextView)findViewById(R.id.otc_order_pay);
        payLayout= (LinearLayout) findViewById(R.id.ll_pay);
        paymentList = (RecyclerView)findViewById(R.id.r1_otc_detail_payment);
        // The adapter is attached with an empty list; rows appear only after loadOrder fills
        // payments.
        paymentList.setLayoutManager(new LinearLayoutManager(this));
        paymentAdapter = new OtcPaymentAdapter(payments,  this);
        paymentList.setAdapter(paymentAdapter);
        payView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showConfirmDialog();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        // Everything else on the screen, including the countdown, is driven from this request's
        // callback.
        loadOrder(orderId);


    }
    /**
     * Builds a new centred, full-width dialog each time. Confirm sends the cancel request but does
     * not dismiss the dialog; leaving the screen on success, and onDestroy, take care of that.
     */
    private void showCancelDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.otc_order_cancel_dialog,null);
        cancelExitButton = (Button) dialogView.findViewById(R.id.otc_order_cancel_exit);
        cancelConfirmButton = (Button) dialogView.findViewById(R.id.otc_order_cancel_confirm);
        cancelConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cancelOrder(orderId);
            }
        });
        cancelExitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dismisses whatever the dialog field currently holds, which is this dialog
                // because a new one replaces the field only when the other button is pressed.
                dialog.dismiss();
            }
        });
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Same layout handling as showCancelDialog, but the confirm button submits the payment through
     * commitOrder.
     */
    private void showConfirmDialog() {
        dialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.otc_order_confirm_dialog,null);
        payExitButton = (Button) dialogView.findViewById(R.id.otc_order_confrim_exit);
        payConfirmButton = (Button) dialogView.findViewById(R.id.otc_order_confrim_confirm);
        payExitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        payConfirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitOrder(orderId);
            }
        });
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Called once from loadOrder and then on every tick. With time left it renders the countdown
     * between two resource strings and makes sure the timer runs; otherwise it stops the timer and
     * moves to the cancel screen.
     */
    private void showTimer(){
        if(remainTime>0)
        {
            Spanned payTime = Html.fromHtml( "<font color='#BEBFC4'> " + getResources().getString(R.string.string_time_qz)+ " </font>"
                    + "<font color='" + "#ffffff" + "'>" + formatDuring(remainTime) + " </font>"
                    +"<font color='#BEBFC4'> " + getResources().getString(R.string.string_xiang)+ " </font>");
            payTimeView.setText(payTime);
            // After the first call this is a no-op, because running is already true.
            startTimer();
        }else{
            // The timer must be stopped before leaving, or its thread would keep posting ticks to
            // a finished activity.
            stopTimer();
            //订单超时跳转取消页面
            Intent intent = new Intent(this, Otc_ad_cancel_Activity.class);
            // These extras match the ones cancelOrder sends on success, so the cancel screen
            // receives the same data whether the order timed out or was cancelled by the user.
            intent.putExtra("fid", String.valueOf(order.getFid()));
            intent.putExtra("amount",  String.valueOf(order.getAmount()));
            intent.putExtra("count",   String.valueOf(order.getCount()));
            intent.putExtra("price", String.valueOf(order.getPrice()));
            intent.putExtra("num",  String.valueOf(order.getOrderNum()));
            intent.putExtra("code",   String.valueOf(order.getReference()));
            intent.putExtra("time", String.valueOf(order.getTime()));
            intent.putExtra("account", String.valueOf(order.getAccount()));
            intent.putExtra("currency",  String.valueOf(order.getCurrencyName()));
            intent.putExtra("coin",   String.valueOf(order.getCoinName()));
            intent.putExtra("type", String.valueOf(order.getType()));
            intent.putExtra("uid",  String.valueOf(order.getUserId()));
            intent.putExtra("busId",   String.valueOf(order.getBusinessId()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * Splits milliseconds into whole minutes and leftover seconds with integer division, dropping
     * any partial second. Example: 125000 ms gives 125 seconds, 2 minutes and 125 - 120 = 5
     * seconds, so "2分5秒"; 59999 ms gives "0分59秒".
     */
    private String formatDuring(long mss) {
        long seconds = mss / 1000;
        long minutes = seconds / 60;
        return minutes + "分" + (seconds - 60 * minutes) + "秒";
    }
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        // The task is created only once per timer run and reused until stopTimer clears it.
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {//减一秒
                    // Runs on the Timer's own thread, so it only updates the counter and leaves
                    // redrawing to the handler on the main thread.
                    remainTime = remainTime - 1000;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            };
        }
        if (timer != null && !running) {
            // Zero delay makes the first tick fire at once, so the displayed time drops by one
            // second right after the first render and then every 1000 ms.
            timer.schedule(timerTask, 0, 1000);
            running = true;
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // Cancelling the timer discards its scheduled tasks and ends its thread once any
            // running task finishes.
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // Reset so that a later startTimer call schedules again.
        running = false;
    }
    /**
     * 根据id查询订单详情
     * */
    public void loadOrder(String fid) {
        // Only the order id is sent.
        params =  new TreeMap<String, String>();
        params.put("fid", fid);
        HttpRequestHelper.post("/app/v1/queryOrderInfo", params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                // Wraps the callback's map so nested values can be read through the JSON API; a
                // missing "data", "otcOrder" or "fOtcPayments" throws JSONException and leaves the
                // screen unfilled.
                JSONObject object = new JSONObject(resultMap);
                try {
                    JSONObject json = object.getJSONObject("data").getJSONObject("otcOrder");
                    order = new OtcOrder();
                    // Each field falls back to a default when absent: 0 for numbers, "" for text,
                    // "0" for decimals and false for flags.
                    order.setFid(json.optInt("fid", 0));
                    order.setForderid(json.optString("forderid", ""));
                    order.setFadvertise(json.optInt("fadvertise", 0));
                    order.setFbussinessid(json.optInt("fbussinessid", 0));
                    order.setFuserid(json.optInt("fuserid", 0));
                    order.setFreference(json.optInt("freference", 0));
                    order.setFcoinid(json.optInt("fcoinid", 0));
                    order.setCoinName(json.optString("coinName", ""));
                    order.setFcurrency(json.optInt("fcurrency", 0));
                    order.setCurrencyName(json.optString("currencyName", ""));
                    order.setFtype(json.optInt("ftype", 0));
                    order.setFstatus(json.optInt("fstatus", 0));
                    order.setFstatusbackup(json.optInt("fstatusbackup", 0));
                    // Decimal amounts come in as strings and are parsed exactly with BigDecimal,
                    // avoiding floating-point rounding.
                    order.setFprice(new BigDecimal(json.optString("fprice", "0")));
                    order.setFcount(new BigDecimal(json.optString("fcount", "0")));
                    order.setFamount(new BigDecimal(json.optString("famount", "0")));
                    order.setFcreatetime(json.optString("fcreatetime", ""));
                    order.setFpaytime(json.optString("fpaytime", ""));
                    order.setFcompletetime(json.optString("fcompletetime", ""));
                    order.setFfees(new BigDecimal(json.optString("ffees", "0")));
                    order.setFuid(Integer.valueOf(json.optInt("fuid", 0)));
                    order.setUsername(json.optString("username", ""));
                    order.setShowpaid(json.optBoolean("showpaid", false));
                    order.setShowallow(json.optBoolean("showallow",false));
                    order.setCreateTimeStamp(json.optString("createTimeStamp", "0"));
                    order.setCreateTimeLong(json.optLong("createTimeLong", 0));
                    //支付详情
                    Spanned payDetail = Html.fromHtml( "<font color='#BEBFC4'> " + getResources().getText(R.string.text_otc_to)+order.getAccount()
                            + getResources().getText(R.string.text_otc_pay)+ " </font>"
                            + "<font color='" + "#ffffff" + "'>" + order.getAmount()+  order.getCurrencyName() + " </font>");
                    payDetailView.setText(payDetail);
                    //交易参考
                    Spanned payCode = Html.fromHtml( "<font color='#BEBFC4'> " + getResources().getText(R.string.text_otc_reference) + " </font>"
                            + "<font color='" + "#ffffff" + "'>" + String.valueOf(order.getReference()) + " </font>");
                    payCodeView.setText(payCode);
                    //订单状态
                    if(order.getStatus()==2){
                        payStateView.setText(getResources().getString(R.string.text_otc_order_status2));
                    }
                    if(order.getStatus()==3){
                        payStateView.setText(getResources().getString(R.string.text_otc_order_status3));
                    }
                    if(order.getStatus()==6){
                        payStateView.setText(getResources().getString(R.string.text_otc_order_status6));
                    }
                    //支付方式列表
                    JSONArray pays  = json.getJSONArray("fOtcPayments");
                    // Each payment method is appended to the list the adapter shares; nothing
                    // clears the list first.
                    for(int i=0;i<pays.length();i++){
                        OtcPayment item = new OtcPayment();
                        JSONObject payItem= pays.getJSONObject(i);
                        item.setFid(payItem.optInt("fid", 0));
                        item.setFuid(payItem.optInt("fuid", 0));
                        item.setFpayid(payItem.optInt("fpayid", 0));
                        item.setFstatus(payItem.optInt("fstatus", 0));
                        item.setFname(payItem.optString("fname", ""));
                        item.setFaccount(payItem.optString("faccount", ""));
                        item.setFqrcodeaddress(payItem.optString("fqrcodeaddress", ""));
                        item.setFbankname(payItem.optString("fbankname", ""));
                        item.setFbranchinfo(payItem.optString("fbranchinfo", ""));
                        item.setFremittanceinfo(payItem.optString("fremittanceinfo", ""));
                        item.setFcreatetime(payItem.optString("fcreatetime", ""));
                        item.setFlasttime(payItem.optString("flasttime", ""));
                        item.setFpayName(payItem.optString("fpayName", ""));
                        payments.add(item);
                    }
                    order.setPayments(payments);
                    //支付细节
                    payAmountView.setText(order.getAmount()+order.getCurrencyName());//金额
                    payCountView.setText(order.getCount()+order.getCoinName());//数量
                    payIdView.setText(order.getOrderNum());//订单号
                    payPriceView.setText(order.getPrice()  + " "  +  order.getCurrencyName()+"/"+order.getCoinName());//单价
                    //支付提示
                    Spanned payRemark = Html.fromHtml( "<font color='#000000'> " + getResources().getString(R.string.text_otc_remark11) + " </font>"
                            + "<font color='" + "#3285E3"+ "'>" + getResources().getString(R.string.text_otc_remark12)+ order.getReference()+getResources().getString(R.string.text_otc_remark13)+ " </font>"
                            + "<font color='" + "#000000"+ "'> " + getResources().getString(R.string.text_otc_remark14)+ " </font>");
                    payRemarkView.setText(payRemark);
                    //设置标题
                    setTitleText(getResources().getText(R.string.text_from) + " " + order.getAccount() + " " + getResources().getText(R.string.trade_detail_buy_text)+ " " + order.getCoinName());
                    //刷新adapt
                    paymentAdapter.notifyDataSetChanged();
                    //商家自己的订单，不显示操作按钮
                    if( UserSession.getInstance().getRecord().getUserId()==order.getBusinessId()){
                        payLayout.setVisibility(View.GONE);
                    }
                    // Remaining time is 20 minutes minus time elapsed since creation. Example: an
                    // order created 5 minutes ago gives resultTime 300000 and remainTime 1200000 -
                    // 300000 = 900000, displayed as "15分0秒".
                    requestTime = System.currentTimeMillis();
                    resultTime = requestTime - order.getCreateTimeLong();//时间差
                    // A createTimeLong of 0, the default when absent, makes resultTime the whole
                    // current epoch time, so remainTime is negative and showTimer goes straight to
                    // the cancel screen.
                    remainTime = 1000*60*20 -resultTime;
                    // Starts the countdown; with remainTime at or below zero it leaves for the
                    // cancel screen at once.
                    showTimer();
                }catch (JSONException e) {
                    // A parse failure is only printed; no message is shown and no countdown
                    // starts.
                    e.printStackTrace();
                }
            }
            public void onFailure(String errorMessage) {
                // Shows the request's error text as a toast; onUnauthorized does nothing.
                ToastUtil.show(context, errorMessage);
            }
            public void onUnauthorized() {
            }
        });
    }

    /**
     * 取消订单
     * */
    public void cancelOrder(String fid) {
        // Sends only the order id; the order fields passed on below come from the copy that
        // loadOrder built.
        params =  new TreeMap<String, String>();
        params.put("fid", fid);
        HttpRequestHelper.post("/app/v1/cancelOrder", params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                JSONObject object = new JSONObject(resultMap);
                //判断状态码
                try {
                    // Only code 200 leaves the screen; any other code is silently ignored and the
                    // dialog stays open.
                    if (object.getInt("code")==200) {
                        Intent intent = new Intent(Otc_ad_details_Activity.this, Otc_ad_cancel_Activity.class);
                        intent.putExtra("fid", String.valueOf(order.getFid()));
                        intent.putExtra("amount",  String.valueOf(order.getAmount()));
                        intent.putExtra("count",   String.valueOf(order.getCount()));
                        intent.putExtra("price", String.valueOf(order.getPrice()));
                        intent.putExtra("num",  String.valueOf(order.getOrderNum()));
                        intent.putExtra("code",   String.valueOf(order.getReference()));
                        intent.putExtra("time", String.valueOf(order.getTime()));
                        intent.putExtra("account", String.valueOf(order.getAccount()));
                        intent.putExtra("currency",  String.valueOf(order.getCurrencyName()));
                        intent.putExtra("coin",   String.valueOf(order.getCoinName()));
                        intent.putExtra("type", String.valueOf(order.getType()));
                        intent.putExtra("uid",  String.valueOf(order.getUserId()));
                        intent.putExtra("busId",   String.valueOf(order.getBusinessId()));
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
            }
            public void onUnauthorized() {
            }
        });
    }
    /**
     * 确认支付
     * */
    public void commitOrder(final String fid) {
        // Sends the order id together with fstatus "1".
        params =  new TreeMap<String, String>();
        params.put("fid", fid);
        params.put("fstatus", "1");
        HttpRequestHelper.post("/app/v1/commitOrder", params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> resultMap) {
                JSONObject object = new JSONObject(resultMap);
                //判断状态码
                try {//成功跳等待
                    // On code 200 the wait screen gets the id and the original int type extra,
                    // unlike the cancel screen, which receives type as a string taken from the
                    // order.
                    if (object.getInt("code")==200) {
                        Intent intent = new Intent(Otc_ad_details_Activity.this, Otc_ad_wait_Activity.class);
                        intent.putExtra("fid", fid);
                        intent.putExtra("type", orderType);
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Otc_ad_details_Activity", "getlist: " + e.toString());
                }
            }
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
            }
            public void onUnauthorized() {
            }
        });
    }

    /**
     * Click handling is attached per view in initData and in the dialog builders, so this body is
     * empty.
     */
    @Override
    public void onClick(View view) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer thread, then removes any tick messages already queued, so showTimer is
        // not run after the activity is destroyed.
        stopTimer();
        handler.removeCallbacksAndMessages(null);
        // Dismisses a dialog still on screen so its window does not outlive the activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
