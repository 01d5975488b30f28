/*
 * Runs the screen where a signed-in user withdraws CNY from their wallet to a chosen bank card.
 * onCreate sets the context and loading dialog, then initViews reads from the user record whether
 * SMS and Google codes are needed and loads the withdrawal limits and fee rate from SessionState.
 * If any of those is zero, initViews asks the server for them, and the presenter's wallet load
 * reports back through onSuccess to fill the balances. A tap on commit checks the inputs, queues
 * the signed POST from requestWithdraw, and routes its reply through submitHandler. Code-send
 * requests and the limit fetch report to codeHandler, which shares the limit fields with the fee
 * preview and the commit checks.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.charge.activity.BankListActivity;
import com.alrolio.tftc.hallcoin.entry.BalanceInfo;
import com.alrolio.tftc.hallcoin.trade.TradeDataSource;
import com.alrolio.tftc.hallcoin.trade.TradeListener;
import com.alrolio.tftc.hallcoin.trade.TradePresenter;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.user.SessionState;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.setting.SetTradePwdActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.wallet.activity.CashingRecordActivity;
import com.alrolio.tftc.wallet.model.IsBindBankMessageModel;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NewRmbCashActivity extends BaseActivity implements View.OnClickListener, TradeListener {

    /**
     * Shared by every navigation in this class; each use assigns a new Intent just before starting
     * it, so no earlier value is ever reused.
     */
    private Intent intent = null;
    private boolean codeExpired = false;
    /**
     * Created in initViews with a 60000 ms span and a 1000 ms tick, started by codeHandler when a
     * code send returns 200, and cancelled in onDestroy.
     */
    private NewRmbCashActivity.VerifyCodeTimer verifyCodeTimer;  //验证码倒计时器
    /**
     * Holds this activity; onCreate assigns it before initViews, and nearly every toast, resource
     * lookup and Intent in the class goes through it.
     */
    private Context activityContext;
    /**
     * A TradePresenter built with this activity as its TradeListener, so the result of loadWallet
     * comes back through onSuccess, which then reads getWalletInfo from it.
     */
    private TradeDataSource tradeController;

    private EditText transPwdInput;  //交易密码输入框
    private EditText phoneCodeInput;  //验证码输入框
    private EditText googleCodeInput;  //google验证码输入框
    private EditText cashingNumInput;  //提现金额输入框

    private TextView kyCnyView; //可用要显示的信息
    private TextView frozenKyCnyView; //冻结要显示的信息
    private TextView bankTypeView; //银行类型
    private TextView bankAddressView; //银行账户地址
    private TextView sendCodeButton;//验证码发送按钮
    private TextView changeBankcardButton;//更换银行卡按钮
    private TextView commitButton;//提交按钮
    private LinearLayout layoutContainer;//最外层容器
    private LinearLayout voiceLayout;//语音布局
    private TextView voiceButton;//语音按钮
    private LinearLayout googleIdentifyLayout;//google验证码布局
    private LinearLayout identifyLayout;//短信验证码布局
    private View lineGoogle;//谷歌验证码线
    private View lineModify;//短信验证码线


    //选择银行卡后传回的参数
    private String bankId;
    /**
     * bankId, bankAddress, bankName and bankNum stay null until BankListActivity returns with
     * request code 200 and onActivityResult copies its extras here.
     */
    private String bankAddress;
    private String bankName;
    private String bankNum;
    private IsBindBankMessageModel bindBankModel;//银行卡信息实体类


    /**
     * Both flags come from the user record in initViews; 0 means the code is not required and any
     * other value means it is, which drives both the layout visibility and the commit checks.
     */
    private int needPhoneCode;
    private int needGoogleCode;


    //处理发送验证码和获取提现限额的结果
    private Handler codeHandler = new Handler() {
        // Receives two kinds of message, each with an int "code" and sometimes a "msg" string in
        // its Bundle: what 0 for code-send replies and what 4 for the limit request. Any other
        // what value is ignored by the switch. For both kinds, 401 and 402 count as an ended
        // session, which resets UserSession and opens LoginActivity with request code 10005.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:   // 获取验证码
                    Bundle bundle0 = msg.getData();
                    if (bundle0.getInt("code") == 200) {
                        // Only a 200 reply starts the countdown; onTick then disables the send
                        // button until onFinish.
                        verifyCodeTimer.start();  //开始计时器60秒  开始
                    } else if (bundle0.getInt("code") == 401 || bundle0.getInt("code") == 402) {
                        ToastUtil.show(activityContext, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(activityContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);   // 登录失效，跳转登录界面，重新登录

                    } else {
                        ToastUtil.show(activityContext, bundle0.getString("msg"));
                    }

                    break;
                case 4: // 获取提现限额参数
                    Bundle bundle1 = msg.getData();
                    if (bundle1.getInt("code") == 200) {   // 获取参数成功
                        // requestCnyLimit's listener writes the server values into SessionState
                        // before it sends this message, so re-reading SessionState here updates
                        // the fields the fee preview and the commit checks use.
                        minWithdraw = SessionState.getInstance().getIndex();  //最小金额
                        maxWithdraw = SessionState.getInstance().getCount();  //最大金额
                        withdrawFee = SessionState.getInstance().getRatio();   // 人民币提现费率
                    } else if (bundle1.getInt("code") == 401 || bundle1.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        ToastUtil.show(activityContext, "" + getResources().getText(R.string.exit_tip));
                        intent = new Intent(activityContext, LoginActivity.class);
                        startActivityForResult(intent, 10005);   // 登录失效，跳转登录界面，重新登录

                    } else {
                        ToastUtil.show(activityContext, bundle1.getString("msg"));
                    }
                    break;
            }

        }

        ;
    };
    //提交按钮发送请求后的结果处理
    private Handler submitHandler = new Handler() {
        // Every reply dismisses the loading dialog first, so loadingDialog must already exist,
        // which onCreate makes sure of by building it before initViews.
        @Override
        public void handleMessage(android.os.Message msg) {

            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // what 0 is the message requestWithdraw's listener builds; any other what value comes
            // from VolleyErrorHandler.dispatchVolleyError and is passed on as the error kind to
            // ErrorMessages.showNetworkError.
            switch (msg.what) {
                case 0:   // 向服务器发送提现请求
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        // 提交成功
                        loadToast.success();
                        // The record screen opens 1000 ms after the load toast switches to
                        // success; this activity is not finished and stays under it.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {//跳转到提现记录界面
                                intent = new Intent(activityContext, CashingRecordActivity.class);
                                startActivity(intent);
                            }
                        }, 1000);

                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        ToastUtil.show(activityContext, "" + activityContext.getResources().getText(R.string.exit_tip));
                        loadToast.error();
                    } else {
                        loadToast.error();
                        ToastUtil.show(activityContext, bundle.getString("msg"));

                    }
                    break;
                default:

                    loadToast.error();//错误封装工具类进行判断
                    ErrorMessages.showNetworkError(activityContext, null, msg.what);
                    break;
            }
        }
    };
    /**
     * cnyLimitRequest and cnyLimitUrl are rebuilt on every call to requestCnyLimit.
     */
    private JsonObjectRequest cnyLimitRequest;
    private String cnyLimitUrl;
    private LoadingDialog loadingDialog;
    private TextView realCashView;
    private net.steamcrafted.loadtoast.LoadToast loadToast;
    private TextView cashFeesView;
    /**
     * Shared by both request builders; each call replaces it with a new empty TreeMap before
     * filling it.
     */
    private SortedMap<String, String> requestParams;
    /**
     * minWithdraw and maxWithdraw hold whole-number limits in CNY. A value of 0 turns off that
     * bound in the commit checks, and a minWithdraw of 0 also lets the fee preview run for any
     * amount.
     */
    private int minWithdraw;
    private int maxWithdraw;
    /**
     * Fee rate multiplied by the typed amount in the fee preview; while it is 0 the preview shows
     * a fee of 0 and the full amount as the actual amount.
     */
    private double withdrawFee;


    /**
     * Adds the keyboard-hiding tap and the live fee preview. Expects the views from initViews
     * to exist.
     */
    private void bindListeners() {

        //给最外层的layout 设置点击事件监听，当键盘弹出时收起软键盘
        findViewById(R.id.layout_container).setOnClickListener(new View.OnClickListener() {
            // bindListeners runs after initViews and sets a listener on the same view again, so
            // this one replaces the one set in initViews, since a view keeps only one click
            // listener.
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });


        cashingNumInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Reads the EditText again rather than charSequence; during onTextChanged both
                // hold the same new text.
                String cashNum = cashingNumInput.getText().toString();
                double returnNum;
                if (cashNum.length() > 0) {
                    try {
                        double cashNum1 = Double.valueOf(cashNum);   // 输入金额数字
                        // Amounts below the minimum leave the previous fee and actual amount in
                        // place. For example, with minWithdraw 100, typing "5" on the way to "500"
                        // updates nothing until the text reaches "500".
                        if (cashNum1 < minWithdraw) {
                            return;
                        }

                        // Fee is amount times rate. For example, "500" at a rate of 0.01 gives a
                        // fee of 5 and an actual amount of 495.
                        returnNum = NumberUtil.multiply2(cashNum1, withdrawFee);   // 按提现费率计算手续费
                        cashFeesView.setText(NumberUtil.formatFourDecimals(returnNum) + " CNY");   // 显示手续费
                        realCashView.setText(NumberUtil.roundTwoDecimals(cashNum1 - returnNum) + " CNY");  // 显示扣除手续费后的实际到账金额
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.trade_amount_small_zero));
                        return;
                    }


                } else {
                    // An empty field resets both views to zero.
                    cashFeesView.setText("0 CNY");
                    realCashView.setText("0 CNY");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Finds the views, builds the presenter, timer and load toast, reads the code requirements and
     * limits, and starts the wallet load. It must run after activityContext is set and before
     * bindListeners.
     */
    private void initViews() {

        voiceLayout = (LinearLayout)findViewById(R.id.get_msg_voice_lay);
        voiceButton = (TextView)findViewById(R.id.get_msg_voice);
        voiceButton.setOnClickListener(this);

        kyCnyView = (TextView) findViewById(R.id.ky_cny);
        frozenKyCnyView = (TextView) findViewById(R.id.frozen_ky_cny);
        bankTypeView = (TextView) findViewById(R.id.cashing_type);
        bankAddressView = (TextView) findViewById(R.id.bankaddress);
        cashingNumInput = (EditText) findViewById(R.id.cashing_num);
        transPwdInput = (EditText) findViewById(R.id.trans_pass);
        phoneCodeInput = (EditText) findViewById(R.id.init_identify);
        sendCodeButton = (TextView) findViewById(R.id.get_identify);
        changeBankcardButton = (TextView) findViewById(R.id.change_bankcard);
        layoutContainer = (LinearLayout)findViewById(R.id.layout_container);
        googleIdentifyLayout = (LinearLayout)findViewById(R.id.google_identify_lay);
        googleCodeInput = (EditText)findViewById(R.id.google_identify);
        identifyLayout = (LinearLayout)findViewById(R.id.identify_lay);
        commitButton = (TextView)findViewById(R.id.commit);
        lineGoogle = findViewById(R.id.line_google);
        lineModify = findViewById(R.id.line_modifty);

        cashFeesView = (TextView) findViewById(R.id.cash_fees);
        realCashView = (TextView) findViewById(R.id.real_cash_value);

        //添加监听事件
        changeBankcardButton.setOnClickListener(this);
        layoutContainer.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this); //点击发送验证码
        commitButton.setOnClickListener(this);//点击提交
        //初始化数据
        tradeController = new TradePresenter(this, activityContext);   //钱包数据
        setTitle(activityContext.getResources().getString(R.string.text_rmb_cash));

        // 60000 ms in total with a tick every 1000 ms, so onTick runs about once a second and the
        // label counts down from 59.
        verifyCodeTimer = new NewRmbCashActivity.VerifyCodeTimer(60000, 1000);   //倒计时，为了60秒

        needGoogleCode = UserSession.getInstance().getRecord().getGoogleCodeRequired();   // 是否需要google验证码

        needPhoneCode = UserSession.getInstance().getRecord().getPhoneCodeRequired();    // 是否需要手机验证码

        minWithdraw = SessionState.getInstance().getIndex();  //最小金额
        maxWithdraw = SessionState.getInstance().getCount();  //最大金额
        withdrawFee = SessionState.getInstance().getRatio();   // 人民币提现费率
        // 本地缺少提现限额参数时，从服务器获取
        if (minWithdraw == 0 || maxWithdraw == 0 || withdrawFee == 0) {
            BaseApplication.getRequestQueue().add(requestCnyLimit());
        }


        bindBankModel = new IsBindBankMessageModel();  //银行的实体类

        // Each required code shows its input row and divider; a code that is not required hides
        // both.
        if (needPhoneCode == 0) {
            identifyLayout.setVisibility(View.GONE);
            lineModify.setVisibility(View.GONE);
        } else {
            identifyLayout.setVisibility(View.VISIBLE);
            lineModify.setVisibility(View.VISIBLE);
        }
        if (needGoogleCode == 0) {
            googleIdentifyLayout.setVisibility(View.GONE);
            lineGoogle.setVisibility(View.GONE);

        } else {
            googleIdentifyLayout.setVisibility(View.VISIBLE);
            lineGoogle.setVisibility(View.VISIBLE);
        }

        //提交加载数据后  显示的样式
        loadToast = new net.steamcrafted.loadtoast.LoadToast(activityContext);
        loadToast.setText(activityContext.getResources().getString(R.string.text_is_upload));  //显示上传的字
        loadToast.setBackgroundColor(activityContext.getResources().getColor(R.color.tou_black));
        loadToast.setProgressColor(activityContext.getResources().getColor(R.color.Main));
        loadToast.setTextColor(activityContext.getResources().getColor(R.color.white));
        // Moves the load toast down by a quarter of the screen height, for example 480 px on a
        // display 1920 px high.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        loadToast.setTranslationY(screenHeight / 4);

        // The title-bar option button opens the withdrawal record list, the same screen a
        // successful submit leads to.
        setOptionButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent = new Intent(activityContext, CashingRecordActivity.class);
                startActivity(intent);
            }
        },getResources().getDrawable(R.mipmap.option));

        // The balance views stay as laid out until the presenter calls onSuccess.
        tradeController.loadWallet(1);

    }
    /**
     * Builds a signed POST whose form body is the query string of requestParams and returns it
     * without queuing it; callers add it to the app request queue. Replies become a what 0 message
     * for submitHandler, and Volley errors are passed to VolleyErrorHandler.dispatchVolleyError
     * with the same handler.
     */
    public JsonObjectRequest requestWithdraw(String tradePwd, String withdrawBalance, String phoneCode, String googleCode,String cardid,String bankAddress) {
        // A TreeMap keeps keys in sorted order, so the signature and the form body see the
        // parameters in the same order.
        requestParams = new TreeMap<String, String>();
        requestParams.put("tradePwd", NumberUtil.identity(tradePwd));      //交易密码
        requestParams.put("withdrawBalance", NumberUtil.identity(withdrawBalance));  //提现金额
        requestParams.put("phoneCode", NumberUtil.identity(phoneCode));//短信验证码
        requestParams.put("googleCode", NumberUtil.identity(googleCode));//谷歌验证码
        requestParams.put("cardid", NumberUtil.identity(cardid));//银行卡id

        // The token and user id are read again for every request, so a session reset between
        // requests is picked up.
        String token = UserSession.getInstance().getToken();
        String userId = UserSession.getInstance().getUserId();
        // Any new parameter has to go into requestParams before this line so that it is covered by
        // the signature as well as the body sent with it.
        String sign = SignUtils.sign(token, userId, requestParams, "MD5");
        ServerConfig.getInstance();
        String url = ServerConfig.getApiUrl("/app/v1/withdrawUserWallet.shtml");

        // The signature and the session token are given to SignedJsonObjectRequest together with
        // the body built from the same sorted map.
        com.android.volley.toolbox.SignedJsonObjectRequest request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                Request.Method.POST,
                url, NumberUtil.buildQueryString(requestParams),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            android.os.Message msg = submitHandler.obtainMessage();
                            msg.what = 0;
                            Bundle data = new Bundle();
                            data.putInt("code", response.getInt("code"));
                            // On 200 the server's msg is shown right away and left out of the
                            // Bundle, so submitHandler's success branch needs only the code.
                            if (response.getInt("code") == 200) {
                                String resultMsg = response.getString("msg");
                                ToastUtil.show(activityContext, resultMsg);           // 返回的json数据中的msg字段
                            } else {
                                data.putString("msg", response.getString("msg"));       // 返回的json数据中的msg字段
                            }
                            msg.setData(data);
                            submitHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        VolleyErrorHandler.dispatchVolleyError(submitHandler, arg0);
                    }
                });

        // Applies the long timeout policy from VolleyErrorHandler before the caller queues the
        // request.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    public void onSuccess(Bundle result) {

        BalanceInfo balanceInfo = tradeController.getWalletInfo();
        this.kyCnyView.setText(""+String.format("%.4f", balanceInfo.getAvailable()));
        this.frozenKyCnyView.setText(""+String.format("%.4f", balanceInfo.getFrozen()));

    }



    /*******************************************网络交互********************************************/

    /**
     * 获取人民币提现参数接口
     *
     * @return
     */
    public JsonObjectRequest requestCnyLimit() {

        // The map stays empty, so the signature covers no parameters and the query string appended
        // to the URL is built from an empty map.
        requestParams = new TreeMap<String, String>();
        String token = UserSession.getInstance().getToken();
        String userId = UserSession.getInstance().getUserId();
        String sign = SignUtils.sign(token, userId, requestParams, "MD5");
        ServerConfig.getInstance();
        cnyLimitUrl = ServerConfig.getApiUrl(String.format("/app/v1/cnyLimit.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));

        cnyLimitRequest = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                Request.Method.POST,
                cnyLimitUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject res) {
                        try {
                            android.os.Message msg = codeHandler.obtainMessage();
                            msg.what = 4;
                            Bundle data = new Bundle();
                            data.putInt("code", res.getInt("code"));
                            if (res.getInt("code") == 200) {
                                // "data" is read as a string and parsed as JSON again.
                                JSONObject dataJson = new JSONObject(res.getString("data"));

                                // maxWithdraw goes to count, minWithdraw to index, minRecharge to
                                // total and cnyWithdrawFees to ratio, the same getters initViews
                                // and codeHandler read.
                                SessionState.getInstance().setCount(Integer.parseInt(dataJson.getString("maxWithdraw")));
                                SessionState.getInstance().setIndex(Integer.parseInt(dataJson.getString("minWithdraw")));
                                SessionState.getInstance().setTotal(Integer.parseInt(dataJson.getString("minRecharge")));
                                SessionState.getInstance().setRatio(Double.parseDouble(dataJson.getString("cnyWithdrawFees")));

                                data.putString("msg", res.getString("msg"));
                            } else {
                                data.putString("msg", res.getString("msg"));
                            }
                            msg.setData(data);
                            codeHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        VolleyErrorHandler.dispatchVolleyError(codeHandler, arg0);
                    }
                });

        VolleyErrorHandler.applyLongTimeoutPolicy(cnyLimitRequest);
        return cnyLimitRequest;
    }


    /**
     * onError, onWarning and onAuthError do nothing, so a failed wallet load leaves the balance
     * views unchanged.
     */
    @Override
    public void onError(VolleyError error) {

    }

    @Override
    public void onWarning(Bundle result) {

    }

    @Override
    public void onAuthError(Bundle result) {

    }

    /*************************************onActivityResult***************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is the bank-card chooser started from change_bankcard. Its card number
        // goes into bankTypeView, whose text the commit check uses to tell whether a card was
        // chosen.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            //更换银行卡
            bankId = data.getStringExtra("id");
            bankAddress = data.getStringExtra("address");
            bankName = data.getStringExtra("bankname");
            bankNum = data.getStringExtra("banknum");
            bankTypeView.setText(bankNum);
            if (bankAddress != null) {
                bankAddressView.setText(bankAddress);
            }
        }
        // Other request codes, including 10005 from the login redirects, go only to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**************************************************ClickListeners**********************************/
    @Override
    public void onClick(View view) {

        // Taps that ClickUtil counts as too fast are dropped, which keeps a double tap on commit
        // from queuing two withdrawals.
        if (ClickUtil.isRapidClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.get_msg_voice:// 获取语音验证码
                // The true flag asks for a voice code and false, on get_identify, for an SMS code;
                // both report to codeHandler.
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(true, 4,codeHandler));
                break;
            case R.id.layout_container: {
                //给最外层的layout 设置点击事件监听，当键盘弹出时收起软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                break;
            }
            case R.id.get_identify: // 获取验证码
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false, 4,codeHandler));
                break;
            case R.id.commit:{

                // bankTypeView holds the card number set in onActivityResult, so blank text means
                // no card has been chosen yet.
                String bankType = bankTypeView.getText().toString();
                String withdrawBalanceStr = cashingNumInput.getText().toString();
                String tradePwdInp = transPwdInput.getText().toString();
                String phoneCodeInp = phoneCodeInput.getText().toString();
                String googleCodeInp = googleCodeInput.getText().toString();
                String idAddr = bankAddressView.getText().toString();

                // A trade password status of 0 sends the user to SetTradePwdActivity before
                // anything else is checked.
                if(UserSession.getInstance().getRecord().getTradePwdStatus()== 0){
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.licai_set_trd_pwd));
                    startActivity(new Intent(activityContext, SetTradePwdActivity.class));
                    return;
                }

                if (StringUtil.isBlank(bankType)) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_need_bank_choice));
                    return;
                }


                if (StringUtil.isBlank(withdrawBalanceStr)) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.licai_insert_je));
                    return;
                }
                // Checked here so that the Double.valueOf calls in every branch below get
                // parseable text.
                if (!NumberUtil.isNumber(withdrawBalanceStr)) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.trade_amount_small_zero));
                    return;
                }

                if (StringUtil.isBlank(tradePwdInp)) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.trade_input_pwd));
                    return;
                }
                // When the Google code is blank and not required, the request is sent from here
                // with whatever phone code was typed, once a required phone code is present.
                if (StringUtil.isBlank(googleCodeInp)) {
                    if (needGoogleCode != 0) {
                        ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_insert_googlemodifty));
                        return;
                    }else{
                        if (StringUtil.isBlank(phoneCodeInp) && needPhoneCode != 0) {
                            ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.register_code2));
                            return;
                        }
                        if (StringUtil.isBlank(withdrawBalanceStr)) {
                            return;
                        }
                        // A zero limit skips that bound. For example, with minWithdraw 100 and
                        // maxWithdraw 0, "50" is rejected with the minimum shown, while "999999"
                        // passes.
                        if (Double.valueOf(withdrawBalanceStr) < minWithdraw && minWithdraw != 0) {
                            ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_cash_minvalue)+minWithdraw);
                            return;
                        } else if (Double.valueOf(withdrawBalanceStr) > maxWithdraw && maxWithdraw != 0) {
                            ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_cash_maxvalue)+maxWithdraw);
                            return;
                        }

                        BaseApplication.getRequestQueue().add(requestWithdraw(tradePwdInp,withdrawBalanceStr,phoneCodeInp,"",bankId,bankAddress));

                        loadToast.show();
                        return ;
                    }

                }else {

                    // Google code typed, phone code blank: this is an error only if a phone code
                    // is required; otherwise the request is sent with an empty phone code.
                    if (StringUtil.isBlank(phoneCodeInp)) {
                        if (needPhoneCode != 0) {
                            ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.register_code2));
                            return;
                        }else{
                            if (StringUtil.isBlank(withdrawBalanceStr)) {
                                return;
                            }
                            if (Double.valueOf(withdrawBalanceStr) < minWithdraw && minWithdraw != 0) {
                                ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_cash_minvalue)+minWithdraw);
                                return;
                            } else if (Double.valueOf(withdrawBalanceStr) > maxWithdraw && maxWithdraw != 0) {
                                ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_cash_maxvalue)+maxWithdraw);
                                return;
                            }

                            BaseApplication.getRequestQueue().add(requestWithdraw(tradePwdInp,withdrawBalanceStr,"",googleCodeInp,bankId,bankAddress));

                            loadToast.show();
                            return ;

                        }
                    }
                }


                // Reached only when both the Google and phone codes were typed, since every other
                // path above returns; both codes are sent.
                if (StringUtil.isBlank(withdrawBalanceStr)) {
                    return;
                }
                if (Double.valueOf(withdrawBalanceStr) < minWithdraw && minWithdraw != 0) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_cash_minvalue)+minWithdraw);
                    return;
                } else if (Double.valueOf(withdrawBalanceStr) > maxWithdraw && maxWithdraw != 0) {
                    ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_cash_maxvalue)+maxWithdraw);
                    return;
                }

                BaseApplication.getRequestQueue().add(requestWithdraw(tradePwdInp,withdrawBalanceStr,phoneCodeInp,googleCodeInp,bankId,bankAddress));

                // The load toast keeps spinning until submitHandler calls success or error on it.
                loadToast.show();

                break;
            }

            case R.id.change_bankcard: // 更换银行卡
                // Extra type 2 is passed to BankListActivity; its pick comes back under request
                // code 200 to onActivityResult.
                intent = new Intent(activityContext, BankListActivity.class);
                intent.putExtra("type", 2);
                startActivityForResult(intent, 200);
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash_rmb_new);
        // Must be set before initViews, which uses activityContext for resources, the
        // presenter and the dialogs.
        activityContext = this;

        // Built before initViews so it exists before any submit reply reaches submitHandler.
        loadingDialog = new LoadingDialog(activityContext, R.style.Transparent2);
        // initViews has to run before bindListeners, because bindListeners uses
        // cashingNumInput, which is found here.
        initViews();
        bindListeners();

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating views after the activity is
        // destroyed.
        if (verifyCodeTimer != null) {
            verifyCodeTimer.cancel();
        }
        super.onDestroy();
    }

    // 获取验证码倒计时监听类  60秒
    class VerifyCodeTimer extends CountDownTimer {

        /**
         * Arguments go straight to CountDownTimer; initViews uses 60000 ms and 1000 ms. Being an
         * inner class, the timer reaches the activity's views and context directly.
         */
        public VerifyCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 计时结束的回调
        @Override
        public void onFinish() {
            // Re-enables the send button as a resend, shows the voice-code row and makes the voice
            // button clickable again.
            codeExpired = true;
            sendCodeButton.setText(activityContext.getResources().getString(R.string.send_again));  // 获取验证码按钮上的文字，显示成“重新发送”
            sendCodeButton.setEnabled(true);
            sendCodeButton.setPressed(false);
            voiceLayout.setVisibility(View.VISIBLE);   // 显示语音验证码
            voiceButton.setClickable(true);
        }

        // 间隔时间回调
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division: 59999 ms gives 59. The voice button
            // stays unclickable while the countdown runs.
            if (sendCodeButton != null) {
                sendCodeButton.setEnabled(false);
                sendCodeButton.setText(millisUntilFinished / 1000 + activityContext.getResources().getString(R.string.time_send_again)); // 倒计时时间
                sendCodeButton.setPressed(true);
                voiceButton.setClickable(false);
            }
        }
    }
}
