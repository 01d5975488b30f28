/*
 * Shows one lever application's repayment figures and sends a repayment request for the amount the
 * user types. The application arrives as a Serializable "data" extra. Its fields fill the labels,
 * and a capital request then loads the user's balance in that currency. Both network requests are
 * signed with the session token and user id. Their replies reach the single handler built in
 * initViews, which updates the balance or, after a successful repayment, returns RESULT_OK and
 * closes the screen.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.model.CurrentLeverApplyModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.wallet.model.PropertyCache;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class LeverReturnActivity extends BaseActivity implements View.OnClickListener {
    private TextView bankAreaView, returnTypeView, appliedAmountView, repaidView, totalReturnView, balanceView;
    private EditText amountInput;
    private Context context;
    private Button applyButton;
    private Handler handler;
    private JsonObjectRequest request;
    /**
     * Shared by both request builders; each call replaces this map, the URL and the request, so
     * only the latest request is held.
     */
    private SortedMap<String, String> requestParams;
    private String requestUrl;
    private CurrentLeverApplyModel leverApplyModel;
    private String leverId;
    private String currencyType;
    /**
     * Filled from the cached properties when the capital reply succeeds, and shown in balanceView.
     */
    private double balance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_leve);
        context = this;
        // initViews creates the handler and finds the views. showApplyData must follow it,
        // because it fills those views and hands the handler to the balance request.
        initViews();
        showApplyData();
    }

    private void initViews() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Every reply, success or failure, first closes the loading indicator.
                dismissLoading();

                Bundle b = null;
                switch (msg.what) {
                    // 还款申请结果
                    case 0:
                        b = msg.getData();
                        // On success the server msg is shown, the caller gets RESULT_OK, and the
                        // screen closes. On 401 or 402 the session is only reset, with no login
                        // screen opened.
                        if (b.getInt("code") == 200) {

                            ToastUtil.show(context, b.getString("msg"));
                            LeverReturnActivity.this.setResult(android.app.Activity.RESULT_OK);
                            finish();

                        } else if (b.getInt("code") == 401
                                || b.getInt("code") == 402) {
                            ToastUtil.show(context, getResources().getString(
                                    R.string.exit_tip));
                            UserSession.getInstance().reset();

                        } else {
                            ToastUtil.show(context, b.getString("msg"));

                        }
                        break;
                    // 用户资产
                    case 19:
                        b = msg.getData();
                        if (b.getInt("code") == 200) {
                            // Scans the cached property list for entries whose code matches the
                            // application's currency. The loop does not break, so if several
                            // match, the last one sets the balance. With no match, the label keeps
                            // its earlier text.
                            for (int i = 0; i < PropertyCache.getInstance().getProperties().size(); i++) {
                                if (PropertyCache.getInstance().getProperties().get(i).getCode().equals(currencyType)) {
                                    balance = PropertyCache.getInstance().getProperties().get(i).getAmount();

                                    // The number and the currency are joined directly, so 12.5 and
                                    // "BTC" show as "12.5BTC".
                                    balanceView.setText(balance + leverApplyModel.getFleverType());
                                }
                            }
                        } else if (b.getInt("code") == 401
                                || b.getInt("code") == 402) {
                            ToastUtil.show(context, getResources().getString(
                                    R.string.exit_tip));
                            UserSession.getInstance().reset();

                        } else {
                            ToastUtil.show(context, b.getString("msg"));

                        }
                        break;
                    default:
                        // Any what other than 0 or 19 is passed on as a network error code.
                        ErrorMessages.showNetworkError(context, null, msg.what);
                        break;

                }
            }

            ;
        };
        bankAreaView = (TextView) findViewById(R.id.choice_bank_area);
        returnTypeView = (TextView) findViewById(R.id.return_type);
        appliedAmountView = (TextView) findViewById(R.id.lever_ysqed);
        repaidView = (TextView) findViewById(R.id.lever_ed);
        totalReturnView = (TextView) findViewById(R.id.lever_yhze);
        balanceView = (TextView) findViewById(R.id.lever_dqye);
        amountInput = (EditText) findViewById(R.id.lever_bcgh);
        applyButton = (Button) findViewById(R.id.lever_return_apply);
        applyButton.setOnClickListener(this);
        setTitle(getResources().getString(R.string.text_lever_returns));
    }

    private void showApplyData() {
        leverApplyModel = new CurrentLeverApplyModel();

        // The extra replaces the model created just above; a missing "data" extra gives a null
        // model here.
        leverApplyModel = (CurrentLeverApplyModel) this.getIntent().getExtras().getSerializable("data");
        currencyType = leverApplyModel.getFleverType();


        if (leverApplyModel != null) {
            returnTypeView.setText(leverApplyModel.getFleverType() + getResources().getString(R.string.title_mine));
            // CNY applications show the amount fields, while every other currency shows the
            // matching "num" fields. Each value is followed by the currency code.
            if (leverApplyModel.getFleverType().equals("CNY")) {
                appliedAmountView.setText(leverApplyModel.getFrepay() + leverApplyModel.getFleverType());
                repaidView.setText(leverApplyModel.getFpoundage() + leverApplyModel.getFleverType());
                totalReturnView.setText(leverApplyModel.getFrestrepay() + leverApplyModel.getFleverType());

            } else {
                appliedAmountView.setText(leverApplyModel.getFrepaynum() + leverApplyModel.getFleverType());
                repaidView.setText(leverApplyModel.getFpoundagenum() + leverApplyModel.getFleverType());
                totalReturnView.setText(leverApplyModel.getFrestrepaynum() + leverApplyModel.getFleverType());

            }
            bankAreaView.setText(leverApplyModel.getFleverType());
            // The numeric id is turned into a string because the repay request sends all its
            // parameters as strings.
            leverId = leverApplyModel.getFid() + "";
        }
        // The balance request is sent right after the labels are filled. Its reply goes to the
        // handler, whose case 19 reads currencyType, which is set above.
        BaseApplication.getRequestQueue().add(requestCapital(handler));
    }

    public JsonObjectRequest requestCapital(final Handler handler) {
        // The capital request has no parameters, so the signature covers only the token, the user
        // id and an empty map.
        requestParams = new TreeMap<String, String>();
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance()
                .getUserId(), requestParams, "MD5");
        ServerConfig config = ServerConfig.getInstance();

        requestUrl = config.getApiUrl(String.format("/app/v1/getUserCapital.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));

        // The signature and token travel with the request. The URL's query string is built from
        // the same sorted map that was signed.
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance()
                .getToken(), Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Success replies are parsed by ApiResponseHandler, which posts the result
                        // to the handler given as an argument rather than the field.
                        ApiResponseHandler.handleWalletJson(handler, jsonObject);

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The error is logged and then handed to VolleyErrorHandler, which sends it on to
                // the same handler.
                Log.e("TAG", volleyError.getMessage(), volleyError);
                VolleyErrorHandler.dispatchVolleyError(handler, volleyError);

            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

    public JsonObjectRequest requestRepay(String frest, String leverid) {
        // TreeMap keeps keys in ascending order, so frest comes before leverid in both the signed
        // map and the query string.
        requestParams = new TreeMap<String, String>();
        requestParams.put("frest", frest);
        requestParams.put("leverid", leverid);
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance()
                .getUserId(), requestParams, "MD5");
        ServerConfig config = ServerConfig.getInstance();

        requestUrl = config.getApiUrl(String.format("/app/v1/repaylever.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));

        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance()
                .getToken(), Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {


                            // The reply is passed on as message 0 with the server's code and msg.
                            // If either key is missing, the JSON exception is caught and printed,
                            // and no message reaches the handler.
                            Message message = handler.obtainMessage();
                            message.what = 0;
                            Bundle data = new Bundle();
                            data.putInt("code", jsonObject.getInt("code"));
                            data.putString("msg", jsonObject.getString("msg"));

                            message.setData(data);
                            handler.sendMessage(message);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                VolleyErrorHandler.dispatchVolleyError(handler, volleyError);

            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are dropped, so one press queues at most one repayment request.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.lever_return_apply:
                String amount = amountInput.getText().toString();
                // Only an empty or blank amount is refused here. Any other text is sent as typed
                // in the "frest" parameter, together with the leverId set in showApplyData.
                if (StringUtil.isBlank(amount)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_lever_return_prize));
                    return;
                }
                BaseApplication.getRequestQueue().add(requestRepay(amount, leverId));
                break;
            default:
                break;
        }
    }
}
