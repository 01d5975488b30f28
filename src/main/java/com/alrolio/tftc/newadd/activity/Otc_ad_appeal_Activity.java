/*
 * Shows one OTC order's appeal state and offers only the action that state allows. initViews reads
 * the order id from the launching intent's "fid" extra, wires the click handlers and starts two
 * independent requests. loadOrderInfo fills the summary and the title and stores the parsed order
 * in the shared order field. loadAppealInfo picks which of the proof, release and cancel actions
 * is visible and what the remark banner says. The proof, cancel and release handlers read order
 * for the extras of the screen they open, and since the two requests may finish in either order,
 * those extras exist only once the order request has succeeded.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.OtcAppeal;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.OtcPayment;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Otc_ad_appeal_Activity extends BaseActivity implements View.OnClickListener {

    /**
     * The first four views show the order summary filled by loadOrderInfo; proof, release and
     * cancel are the actions whose visibility loadAppealInfo sets, and remark is the appeal
     * banner.
     */
    private TextView amountView,priceView, countView
            , orderNoView, releaseView
            , proofView, cancelView,remarkView;

    /**
     * Read once in initViews and sent unchanged as "fid" by every request here; null when the
     * launching intent has no such extra.
     */
    private  String orderId;
    /**
     * Stays null until a 200 response to the order query is parsed, which is why every handler
     * that reads it checks for null first.
     */
    private OtcOrder order;
    /**
     * Fields from here to confirmButton and passwordInput point into the dialog built by
     * showPayDialog and are rebound each time a new dialog is built.
     */
    private CheckBox payCheckBox;
    private Button confirmButton, exitButton;
    private EditText passwordInput;
    /**
     * Each request method assigns a fresh TreeMap here before sending, so keys are kept in sorted
     * order and one request's parameters are never edited after they were handed over.
     */
    private SortedMap<String, String> params;
    private ArrayList<OtcPayment> adList = new ArrayList<>();
    private View dialogView;
    /**
     * The most recent dialog from showPayDialog; commitOrder dismisses it on success.
     */
    private Dialog payDialog;
    private String url = "";

    /**
     * The returned layout must contain every view id looked up in initViews, since each lookup is
     * cast and used without a null check.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_ad_appeal;
    }

    /**
     * The title is cleared here because loadOrderInfo sets the real one only after it knows the
     * order type and the user's role; if no role rule matches, it stays empty.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle("");
        initViews();
    }

    /**
     * Request code 1000 is the one the proof handler uses, so a RESULT_OK from the proof screen
     * closes this screen as well; any other result keeps it open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode ==1000 && resultCode==RESULT_OK){
            finish();
        }
    }

    /**
     * Binds the views and handlers first, then sends both queries, so the handlers can be tapped
     * before either response arrives.
     */
    private void initViews() {
        // The id comes from the intent rather than the loaded order, so cancel and release can
        // send it before the order query returns.
        orderId = getIntent().getStringExtra("fid");


        amountView = (TextView)findViewById(R.id.otc_appeal_amount);
        priceView = (TextView)findViewById(R.id.otc_appeal_price);
        countView = (TextView)findViewById(R.id.otc_appeal_count);
        orderNoView = (TextView)findViewById(R.id.otc_appeal_no);

        releaseView = (TextView)findViewById(R.id.appeal_release);
        proofView = (TextView)findViewById(R.id.appeal_proof);
        cancelView = (TextView)findViewById(R.id.appeal_cancel);
        remarkView = (TextView)findViewById(R.id.appeal_remark);

        // loadAppealInfo shows this view only for appeal status 3; the request uses the intent's
        // id, so it works even if the order query failed.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelOrder(orderId);
            }
        });


        // Shown only for appeal status 2; the tap opens the password dialog, and the request
        // itself is sent from there by commitOrder.
        releaseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPayDialog();
            }
        });

        // Shown only for appeal status 0; the proof screen gets the order's numeric id and type,
        // both turned into strings.
        proofView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (order == null) {
                    return;
                }
                Intent intent = new Intent(Otc_ad_appeal_Activity.this, Otc_create_appeal_Activity.class);
                // These extras read the order built by loadOrderInfo, so the tap does nothing
                // until that request has succeeded.
                intent.putExtra("fid", String.valueOf(order.getId()));
                intent.putExtra("type", String.valueOf(order.getType()));
                // The request code 1000 is the one onActivityResult checks to finish this screen
                // after the proof screen returns RESULT_OK.
                startActivityForResult(intent,1000);
            }
        });

        //查询订单信息
        loadOrderInfo(orderId);
        //查询申诉信息
        loadAppealInfo(orderId);

    }

    /**
     * Builds a new bottom-sheet dialog on every tap and rebinds the dialog fields. The confirm
     * handler checks the password before the checkbox: a blank password shows the password prompt,
     * a filled password with the box unticked shows the confirm-payment prompt, and only a filled
     * password with the box ticked calls commitOrder.
     */
    private void showPayDialog() {
        payDialog = new Dialog(this, R.style.ActionSheetDialogStyle);
        dialogView = LayoutInflater.from(this).inflate(R.layout.otc_order_pay_dialog, null);
        exitButton = (Button) dialogView.findViewById(R.id.otc_order_confrim_exit);
        confirmButton = (Button) dialogView.findViewById(R.id.otc_order_confrim_confirm);
        passwordInput = (EditText) dialogView.findViewById(R.id.otc_input_password);
        payCheckBox = (CheckBox)dialogView.findViewById(R.id.cb_is_pay);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing only dismisses the dialog; the typed password is not kept, because the
                // next tap inflates a new view.
                payDialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String password = passwordInput.getText().toString();
                // StringUtil.isBlank decides emptiness, so this check comes before the checkbox
                // check and takes priority over it.
                if (StringUtil.isBlank(password)) {
                    ToastUtil.show(context, getResources().getString(R.string.trade_input_pwd));
                } else {
                    if (payCheckBox.isChecked()) {
                        // The dialog stays open while the request runs; commitOrder dismisses it
                        // only on a 200 response.
                        commitOrder(password);
                    } else {
                        ToastUtil.show(context, getResources().getString(R.string.string_confirm_get_pay));
                    }
                }
            }
        });

        // The content must be set before the window is changed, so the gravity and width below
        // apply to the window that shows this view.
        payDialog.setContentView(dialogView);

        Window dialogWindow = payDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);

        // The attributes are read, changed and written back with setAttributes; setting the width
        // field alone would not resize the window. The width becomes full-screen, and the gravity
        // set above pins the window to the bottom edge.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

        payDialog.show();
    }


    /**
     * 查询订单详情
     */
    public void loadOrderInfo(final String fid) {

        // Records the full API URL in the shared url field; the request below is given only the
        // path.
        url = ServerConfig.getApiUrl("/app/v1/queryOrderInfo");
        params = new TreeMap<>();
        params.put("fid", fid);
        HttpRequestHelper.post("/app/v1/queryOrderInfo", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String msg) {
                // Network or server failures only show their message; order stays as it was and
                // the summary views stay empty.
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                try {

                    JSONObject responseJson = new JSONObject(result);
                    // A missing "code" throws JSONException and lands in the catch below; any code
                    // other than 200 leaves order null and the views unchanged.
                    int code = responseJson.getInt("code");
                    if (code == 200) {
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        // If "data" or "otcOrder" is absent, getJSONObject throws before order is
                        // assigned, so the null checks elsewhere still hold.
                        JSONObject orderJson = dataJson.getJSONObject("otcOrder");

                        // Every field falls back to a default when the key is missing: 0 for
                        // numbers, an empty string for text, false for the flags.
                        order = new OtcOrder();
                        order.setId(orderJson.optInt("fid",0));
                        order.setOrderId(orderJson.optString("forderid",""));
                        order.setAdvertiseId(orderJson.optInt("fadvertise",0));
                        order.setBusinessId(orderJson.optInt("fbussinessid",0));
                        order.setUserId(orderJson.optInt("fuserid",0));
                        order.setReference(orderJson.optInt("freference",0));
                        order.setCoinId(orderJson.optInt("fcoinid",0));
                        order.setCoinName(orderJson.optString("coinName",""));
                        order.setCurrencyId(orderJson.optInt("fcurrency",0));
                        order.setCurrencyName(orderJson.optString("currencyName",""));
                        order.setType(orderJson.optInt("ftype",0));
                        order.setStatus(orderJson.optInt("fstatus",0));
                        order.setStatusBackup(orderJson.optInt("fstatusbackup",0));
                        // The decimal values are built from their string form, so their digits are
                        // kept exactly as sent; for example "0.10" keeps two decimal places and
                        // shows as 0.10, not 0.1.
                        order.setPrice(new BigDecimal(orderJson.optString("fprice","0")));
                        order.setCount(new BigDecimal(orderJson.optString("fcount","0")));
                        order.setAmount(new BigDecimal(orderJson.optString("famount","0")));
                        order.setCreateTime(orderJson.optString("fcreatetime",""));
                        order.setPayTime(orderJson.optString("fpaytime",""));
                        order.setCompleteTime(orderJson.optString("fcompletetime",""));
                        order.setFees(new BigDecimal(orderJson.optString("ffees","0")));
                        order.setUid(orderJson.optInt("fuid",0));
                        order.setUsername(orderJson.optString("username",""));
                        order.setShowPaid(orderJson.optBoolean("showpaid",false));
                        order.setShowAllow(orderJson.optBoolean("showallow",false));
                        order.setCreateTimeStamp(orderJson.optString("createTimeStamp","0"));
                        order.setCreateTimeLong(orderJson.optLong("createTimeLong",0));

                        // The value and the unit are joined with no space: an amount of 100.50
                        // with currency name "USD" shows as "100.50USD". Only the price line uses
                        // spaces and a slash, for example "6.50 USD/ABC".
                        amountView.setText(order.getAmount() + order.getCurrencyName());
                        countView.setText(order.getCount() + order.getCoinName());
                        orderNoView.setText(order.getOrderId());

                        priceView.setText(order.getPrice() + " " + order.getCurrencyName() + "/" + order.getCoinName());

                        // 显示头部位置的标题
                        if (order.getType() == 0 && order.getUid() == order.getUserId()) {
                            setTitleText(getResources().getText(R.string.text_from) + " " + order.getUsername() + " " + getResources().getText(R.string.trade_detail_buy_text) + " " + order.getCoinName());
                        } else if (1 == order.getType() && order.getUid() == order.getUserId()) {
                            setTitleText(getResources().getText(R.string.text_otc_to) + " " + order.getUsername() + " " + getResources().getText(R.string.trade_detail_sale_text) + " " + order.getCoinName());
                        } else if (order.getType() == 0 && order.getUid() == order.getBusinessId()) {
                            setTitleText(getResources().getText(R.string.text_otc_to) + " " + order.getUsername() + " " + getResources().getText(R.string.trade_detail_sale_text) + " " + order.getCoinName());
                        } else if (1 == order.getType() && order.getUid() == order.getBusinessId()) {
                            setTitleText(getResources().getText(R.string.text_from) + " " + order.getUsername() + " " + getResources().getText(R.string.trade_detail_buy_text) + " " + order.getCoinName());
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses GET where the other three requests use POST. It works on the same intent id and does
     * not need the order query to have finished.
     */
    public void loadAppealInfo(String fid){
        url = ServerConfig.getApiUrl("/app/v1/otc/checkOrderAppeal");
        params = new TreeMap<>();
        params.put("fid", fid);

        HttpRequestHelper.get("/app/v1/otc/checkOrderAppeal", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    int code = responseJson.getInt("code");

                    if (code == 200) {
                        // The appeal fields are read straight from "data", unlike the order query,
                        // which nests them one level deeper.
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        OtcAppeal appeal=new OtcAppeal();
                        appeal.setId(dataJson.optInt("fid",0));
                        appeal.setAppealDes(dataJson.optString("fappealdes",""));
                        appeal.setAppealDesResp(dataJson.optString("fappealdesresp",""));
                        appeal.setComplainantId(dataJson.optInt("fcomplainantid",0));
                        appeal.setComplainantName(dataJson.optString("fcomplainantName",""));
                        appeal.setCreateTime(dataJson.optString("fcreatetime",""));
                        appeal.setOrderId(dataJson.optInt("forderid",0));
                        appeal.setOrderIdVO(dataJson.optString("forderidVO",""));
                        appeal.setPhone(dataJson.optString("fphone",""));
                        appeal.setRemark(dataJson.optString("fremark",""));
                        appeal.setRespondentId(dataJson.optInt("frespondentid",0));
                        appeal.setRespondentName(dataJson.optString("frespondentName",""));
                        appeal.setResult(dataJson.optInt("fresult",0));
                        appeal.setReviewLevel(dataJson.optInt("freviewlevel",0));
                        appeal.setStatus(dataJson.optInt("fstatus",0));
                        appeal.setType(dataJson.optInt("ftype",0));
                        appeal.setTypeResp(dataJson.optInt("ftyperesp",0));
                        appeal.setUpdateTime(dataJson.optString("fupdatetime",""));
                        appeal.setHandleResult(dataJson.optInt("handleResult",0));


                        // At most one action is shown: 0 shows proof, 2 shows release, 3 shows
                        // cancel, and 1, 4 or any other value hides all three. Until this response
                        // arrives, all three keep whatever visibility the layout gives them.
                        switch (appeal.getStatus()){
                            case 2:
                                proofView.setVisibility(View.GONE);
                                cancelView.setVisibility(View.GONE);
                                releaseView.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                proofView.setVisibility(View.GONE);
                                cancelView.setVisibility(View.VISIBLE);
                                releaseView.setVisibility(View.GONE);
                                break;
                            case 0:
                                proofView.setVisibility(View.VISIBLE);
                                cancelView.setVisibility(View.GONE);
                                releaseView.setVisibility(View.GONE);
                                break;
                            case 1:
                            case 4:
                            default:
                                proofView.setVisibility(View.GONE);
                                cancelView.setVisibility(View.GONE);
                                releaseView.setVisibility(View.GONE);
                                break;
                        }
                        // Results 0 to 4 each pick their own remark text with the same background
                        // colour and blue text. Any other value, such as -1, uses the general
                        // remark with the blue drawable background and white text instead.
                        switch (appeal.getResult()){
                            case 0:
                                remarkView.setText(R.string.order_appealing_remark0);
                                remarkView.setBackgroundColor(getResources().getColor(R.color.color_tftc_bg));
                                remarkView.setTextColor(getResources().getColor(R.color.color_tftc_blue));
                                break;
                            case 1:
                                remarkView.setText(R.string.order_appealing_remark1);
                                remarkView.setBackgroundColor(getResources().getColor(R.color.color_tftc_bg));
                                remarkView.setTextColor(getResources().getColor(R.color.color_tftc_blue));
                                break;
                            case 2:
                                remarkView.setText(R.string.order_appealing_remark2);
                                remarkView.setBackgroundColor(getResources().getColor(R.color.color_tftc_bg));
                                remarkView.setTextColor(getResources().getColor(R.color.color_tftc_blue));
                                break;
                            case 3:
                                remarkView.setText(R.string.order_appealing_remark3);
                                remarkView.setBackgroundColor(getResources().getColor(R.color.color_tftc_bg));
                                remarkView.setTextColor(getResources().getColor(R.color.color_tftc_blue));
                                break;
                            case 4:
                                remarkView.setText(R.string.order_appealing_remark4);
                                remarkView.setBackgroundColor(getResources().getColor(R.color.color_tftc_bg));
                                remarkView.setTextColor(getResources().getColor(R.color.color_tftc_blue));
                                break;
                            default:
                                remarkView.setText(R.string.order_appealing_remark);
                                // setBackground replaces any background colour set earlier with
                                // the drawable, so the style of this default case does not depend
                                // on earlier results.
                                remarkView.setBackground(getResources().getDrawable(R.drawable.shape_tftc_blue));
                                remarkView.setTextColor(getResources().getColor(R.color.white));
                                break;
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
    /**
     * 根据订单号取消订单
     */
    public void cancelOrder(String fid) {
        params = new TreeMap<>();
        params.put("fid", fid);
        HttpRequestHelper.post("/app/v1/cancelOrder", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String msg) {
                // On failure only a message is shown and the screen stays open, so the user can
                // tap cancel again.
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                try {

                    JSONObject responseJson = new JSONObject(result);
                    int code = responseJson.getInt("code");
                    // On 200 the cancel screen opens with the order details when the order has
                    // loaded, and this screen finishes. Any other code gives no feedback.
                    if (code == 200) {
                        if (order != null) {
                            Intent intent = new Intent(Otc_ad_appeal_Activity.this, Otc_ad_cancel_Activity.class);
                            // All extras come from the loaded order, so the cancel screen opens
                            // only when loadOrderInfo has succeeded. Every value, including
                            // numbers, is passed as a string.
                            intent.putExtra("fid", String.valueOf(order.getId()));
                            intent.putExtra("amount", String.valueOf(order.getAmount()));
                            intent.putExtra("count", String.valueOf(order.getCount()));
                            intent.putExtra("price", String.valueOf(order.getPrice()));
                            intent.putExtra("num", String.valueOf(order.getOrderId()));
                            intent.putExtra("code", String.valueOf(order.getReference()));
                            intent.putExtra("time", String.valueOf(order.getCreateTime()));
                            intent.putExtra("account", String.valueOf(order.getUsername()));
                            intent.putExtra("currency", String.valueOf(order.getCurrencyName()));
                            intent.putExtra("coin", String.valueOf(order.getCoinName()));
                            intent.putExtra("type", String.valueOf(order.getType()));
                            intent.putExtra("uid", String.valueOf(order.getUserId()));
                            intent.putExtra("busId", String.valueOf(order.getBusinessId()));
                            startActivity(intent);
                        }
                        // The screen finishes after a 200 response whether or not the cancel
                        // screen was opened, and the cancelled message is shown after finish has
                        // been called.
                        finish();
                        ToastUtil.show(context, getResources().getString(R.string.string_canceled));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 确认支付
     */
    public void commitOrder(String tradePwd) {
        url = ServerConfig.getApiUrl("/app/v1/commitOrder");
        params = new TreeMap<>();
        params.put("fid", orderId);
        params.put("fstatus", "2");
        params.put("tradepassword", PasswordEncoder.encode(tradePwd));

        HttpRequestHelper.post("/app/v1/commitOrder", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                try {
                    JSONObject responseJson = new JSONObject(result);
                    int code = responseJson.getInt("code");
                    // On 200 the dialog closes, the complete screen opens when the order has
                    // loaded, and this one finishes. Here "fid" is the intent's order id, while
                    // the other extras come from the loaded order.
                    if (code == 200) {
                        // The dialog is closed before the next screen opens, so it does not stay
                        // attached to a finishing activity.
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        if (order != null) {
                            Intent intent = new Intent(Otc_ad_appeal_Activity.this, Otc_ad_complete_Activity.class);
                            intent.putExtra("fid", orderId);
                            intent.putExtra("amount", String.valueOf(order.getAmount()));
                            intent.putExtra("count", String.valueOf(order.getCount()));
                            intent.putExtra("price", String.valueOf(order.getPrice()));
                            intent.putExtra("num", String.valueOf(order.getOrderId()));
                            intent.putExtra("code", String.valueOf(order.getReference()));
                            intent.putExtra("time", String.valueOf(order.getCreateTime()));
                            intent.putExtra("account", String.valueOf(order.getUsername()));
                            intent.putExtra("currency", String.valueOf(order.getCurrencyName()));
                            intent.putExtra("coin", String.valueOf(order.getCoinName()));
                            intent.putExtra("type", String.valueOf(order.getType()));
                            intent.putExtra("uid", String.valueOf(order.getUserId()));
                            intent.putExtra("busId", String.valueOf(order.getBusinessId()));
                            startActivity(intent);
                        }
                        finish();
                    } else {
                        // Code 901 shows the trade-password error, and any other code other than
                        // 200 shows a generic failure. In both cases the dialog stays open, so the
                        // user can correct the password and confirm again.
                        if (responseJson.getInt("code") == 901) {
                            ToastUtil.show(Otc_ad_appeal_Activity.this, getResources().getString(R.string.text_trade_pass_error));
                        } else {
                            ToastUtil.show(Otc_ad_appeal_Activity.this, getResources().getString(R.string.text_failed));
                        }
                    }
                } catch (JSONException e) {
                    // A response without "code" is only logged: the dialog stays open and the user
                    // sees no message.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Taps are handled by the anonymous listeners in initViews and showPayDialog; this method has
     * an empty body.
     */
    @Override
    public void onClick(View v) {

    }
}
