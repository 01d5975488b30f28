/*
 * Lets a signed-in user add an address for one coin. The coin id and name come from the launching
 * intent, and the account record decides whether the phone-code and authenticator-code rows are
 * shown. A tap on either send-code control queues a request whose reply goes to requestHandler,
 * which on success starts a 60-second countdown that keeps the send button disabled until it ends.
 * The submit button checks the fields in a fixed order, then calls addCoinAddress, which posts the
 * parameters and, on success, returns RESULT_OK to the caller and finishes. Unauthorized replies
 * send the user to login with request code 10005.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AddCoinAddressActivity extends BaseActivity implements OnClickListener {


    /**
     * Built in setupViews from the coin name and also used as the toast text when the address is
     * left blank.
     */
    private String addressHint;
    /**
     * Set to this activity in onCreate before initViews and setupViews run, so the listeners and
     * callbacks that read it see a non-null value.
     */
    private Context context;
    private Intent loginIntent = null;
    //输入谷歌验证码。
    private EditText googleCodeInput;

    /**
     * Shown or hidden in setupViews from the account's level value.
     */
    private View googleCodeLayout;
    //输入验证码的布局
    private LinearLayout phoneCodeLayout;
    //交易密码
    private TextView tradeCodeInput;
    /**
     * Read from the "id" extra and sent as the coinid parameter.
     */
    private String coinId;
    private String coinName;
    private TextView coinNameText;

    private EditText codeInput;
    //备注名
    private EditText remarkInput;
    //添加地址
    private EditText addressInput;
    //提交按钮
    private Button SubBtn;

    /**
     * Copied from the account record's level; 0 lets onClick submit with an empty authenticator
     * code.
     */
    private int googleCodeEnabled;
    /**
     * Copied from the account record's stage; 0 lets onClick submit with an empty phone code.
     */
    private int phoneCodeEnabled;
    private TextView VoiceText;
    private LinearLayout voiceLayout;

    /**
     * Built in setupViews, started by requestHandler on a 200 reply, and cancelled in onDestroy.
     */
    private CodeCountDownTimer countDownTimer;
    private Button sendCodeButton;

    /**
     * Must run after initViews because it uses the views found there; if the "name" extra is
     * absent, the concatenations below print "null" in the hint, label and title.
     */
    private void setupViews() {

        setOptionVisible(false);
        // 60 * 1000 ms total with 1000 ms ticks gives about one onTick per second for a minute,
        // then onFinish.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);

        coinId = getIntent().getStringExtra("id");
        coinName = getIntent().getStringExtra("name");

        addressHint = getResources().getText(R.string.text_please_input)
                + coinName + getResources().getText(R.string.text_address);
        addressInput.setHint(addressHint);
        coinNameText.setText(coinName + getResources().getText(R.string.text_address));
        setTitle(getResources().getString(R.string.text_add_)
                 + coinName +getResources().getText(R.string.text_address));

        UserSession userSession = UserSession.getInstance();
//        谷歌验证
        AccountRecord accountRecord = userSession.getRecord();

        googleCodeEnabled = accountRecord.getLevel();
        //短信验证
        phoneCodeEnabled = accountRecord.getStage();

        //谷歌短信
        if(phoneCodeEnabled==0){
            //设置布局不可见
            phoneCodeLayout.setVisibility(View.GONE);
        }else{
            phoneCodeLayout.setVisibility(View.VISIBLE);

        }
        // Each row is controlled only by its own flag, so an account can see both rows, one of
        // them, or neither.
        if (googleCodeEnabled==0){
            googleCodeLayout.setVisibility(View.GONE);
        }else{
            googleCodeLayout.setVisibility(View.VISIBLE);
        }


        //点击空白处收起软键盘
        findViewById(R.id.layout_container).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Rebuilt from scratch on each addCoinAddress call, so values from an earlier attempt are not
     * carried over.
     */
    private SortedMap<String, String> requestParams;

    /**
     * Each value passes through NumberUtil.identity first; the TreeMap keeps the keys in sorted
     * order for HttpRequestHelper.post. The address and remark are then replaced by URL-encoded
     * forms, and the method returns at once because the reply arrives later in the ApiCallback.
     */
    public void addCoinAddress(final String coinAddress, String remark, final String phone, final String google, String pwd) {

        requestParams = new TreeMap<String, String>();

        requestParams.put("coinid", NumberUtil.identity(coinId));
        requestParams.put("coinaddress", NumberUtil.identity(coinAddress));

        requestParams.put("remark", NumberUtil.identity(remark));
        requestParams.put("pcode", NumberUtil.identity(phone));
        requestParams.put("gcode", NumberUtil.identity(google));
        requestParams.put("tradePass", NumberUtil.identity(pwd));

        requestParams.remove("coinaddress");
        requestParams.remove("remark");

        // URLEncoder turns spaces into '+' and other unsafe characters into %XX escapes, so a
        // remark of "my wallet" is sent as "my+wallet"; UTF-8 is a charset every Java platform
        // must support.
        try {
            requestParams.put("coinaddress", URLEncoder.encode(coinAddress, "UTF-8"));
            requestParams.put("remark", URLEncoder.encode(remark, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        ServerConfig mSerConfig = ServerConfig.getInstance();
        // Logs the full API URL built by ServerConfig at error level; it does not affect the
        // request.
        Log.e("添加单个虚拟币地址url是", mSerConfig.getApiUrl("/app/v1/addUserVWAddress.shtml"));

        HttpRequestHelper.post("/app/v1/addUserVWAddress", requestParams, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                // Both failure paths dismiss the loading indicator first, because the fully filled
                // submit branch shows it before the request is answered.
                dismissLoading();
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastUtil.show(context, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                ToastUtil.show(context,"55555555");

                    Intent mIntent = new Intent();

                    // The empty intent carries no data; the caller only learns from RESULT_OK that
                    // an address was added.
                    setResult(RESULT_OK, mIntent);
                    finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up views, and context must be set before
        // any listener can fire.
        this.setContentView(R.layout.activity_add_coin_address);
        context = this;
        initViews();
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls, which would otherwise update buttons
        // of a destroyed activity.
        countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns false, without passing the key to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void initViews() {
        // Declared as a TextView, but given a password input type and transformation so the typed
        // characters are masked.
        tradeCodeInput = (TextView) findViewById(R.id.forget_input_trade_code);

        tradeCodeInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        tradeCodeInput.setTransformationMethod(PasswordTransformationMethod
                .getInstance());//隐藏密码

        voiceLayout = (LinearLayout)findViewById(R.id.get_msg_voice_lay);
        VoiceText = (TextView)findViewById(R.id.get_msg_voice);
        VoiceText.setOnClickListener(this);

        googleCodeLayout = findViewById(R.id.google_code_bg);
        coinNameText = (TextView) findViewById(R.id.text_coin_add_name);
        addressInput = (EditText) findViewById(R.id.forget_input_new);
        remarkInput = (EditText) findViewById(R.id.forget_input_confirm_new);
        codeInput = (EditText) findViewById(R.id.forget_input_get_code);
        googleCodeInput = (EditText) findViewById(R.id.forget_input_google_code);
        phoneCodeLayout = (LinearLayout)findViewById(R.id.phone_code_lay);

        remarkInput.setHint(getResources().getText(R.string.text_input_remark));
        codeInput.setHint(getResources().getText(R.string.set_trade_tip_code));
        googleCodeInput.setHint(getResources().getText(R.string.text_insert_googlemodifty));

        // Both code fields accept digits only, matching numeric verification codes.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        googleCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        sendCodeButton = (Button) findViewById(R.id.get_code_btn);
        SubBtn = (Button) findViewById(R.id.password_forgot_reset);

        sendCodeButton.setOnClickListener(this);
        SubBtn.setOnClickListener(this);

    }


    private boolean codeSent = false;

    /**
     * Rapid repeat taps are dropped before any request is queued or any field is read.
     */
    @Override
    public void onClick(View view) {
        // 防止快速点击
        if (ClickUtil.isRapidClick()) {
            return;
        }

        switch (view.getId()) {

            case R.id.get_code_btn:
                // Both code controls send the same request, with false for this button and true
                // for the voice link, and both deliver replies to requestHandler.
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false, 8, requestHandler));
                break;
            case R.id.get_msg_voice:
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(true, 8, requestHandler));
                break;
            case R.id.password_forgot_reset:

                // Checks run in order: address, remark, trade password, phone code, authenticator
                // code. The first blank one shows its toast and stops the submit.
                String address = addressInput.getText().toString();
                // The trade password is encoded by PasswordEncoder before the blank check and
                // before it is sent.
                String tradePass = PasswordEncoder.encode(tradeCodeInput.getText().toString());
                String remark = remarkInput.getText().toString();
                String phone = codeInput.getText().toString();
                String google = googleCodeInput.getText().toString();

                if (StringUtil.isBlank(address)) {
                    ToastUtil.show(context, addressHint);
                } else if (StringUtil.isBlank(remark)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_input_remark));
                }else if (StringUtil.isBlank(tradePass)) {
                    //交易密码不为空
                    ToastUtil.show(context, getResources().getString(R.string.trade_input_pwd));
                }else if (StringUtil.isBlank(phone)) {
                    // A blank phone code passes only when phoneCodeEnabled is 0, and the
                    // authenticator code is then still required if googleCodeEnabled is nonzero.
                    // Example: stage 0, level 1 and a blank authenticator code gives a toast;
                    // stage 0 and level 0 submit with both codes empty.
                    if(phoneCodeEnabled==0){
                        phone = "";
                        if (googleCodeEnabled != 0 && StringUtil.isBlank(google)) {
                            ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
                        } else {
                            addCoinAddress(address, remark, phone, google, tradePass);
                        }

                    }else{
                        ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));

                    }

                } else if (StringUtil.isBlank(google)) {

                    // Here the phone code is filled but the authenticator code is blank, which
                    // passes only when googleCodeEnabled is 0.
                    if(googleCodeEnabled==0){
                        google = "";
                        addCoinAddress(address, remark, phone, google, tradePass);

                    }else{
                        ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));

                    }

                } else {
                    // Reached only when every field is filled; the loading indicator shown here is
                    // dismissed by the failure and unauthorized callbacks.
                    addCoinAddress(address, remark, phone, google, tradePass);
                    showLoading("");
                }
                break;
        }
    }


    /**
     * Handles only what == 0. A 200 code starts the countdown, 401 or 402 clears the session and
     * opens LoginActivity for result 10005, and any other code toasts the server's msg.
     */
    private Handler requestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();

                    if (bundle.getInt("code") == 200) {
                        countDownTimer.start();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);

                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Follows the same code rules as requestHandler, but dismisses loading for every message first
     * and also toasts msg on a 200 reply.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();

                    if (bundle.getInt("code") == 200) {
                        ToastUtil.show(context, bundle.getString("msg"));

                        countDownTimer.start();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);

                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 验证码倒计时
     *
     */
    private class CodeCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    总时间 long型
         * @param countDownInterval 每个间隔 long型
         */
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Resets the send button to "send again", re-enables it, shows the voice row and makes the
         * voice link clickable again; codeSent becomes true.
         */
        @Override
        public void onFinish() {// 计时完毕时触发
            codeSent = true;
            sendCodeButton.setText(getResources().getString(R.string.send_again));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setPressed(false);
            voiceLayout.setVisibility(View.VISIBLE);
            VoiceText.setClickable(true);
        }

        /**
         * Integer division floors the remaining time, so 42999 ms shows as "42" followed by the
         * time_send_again text; the voice link stays unclickable while the countdown runs.
         */
        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            sendCodeButton.setEnabled(false);
            sendCodeButton.setText(
                    millisUntilFinished / 1000 + getResources().getString(R.string.time_send_again));
            sendCodeButton.setPressed(true);
            VoiceText.setClickable(false);

        }
    }
}
