/*
 * Shows one saved coin address, with the coin name and address taken from intent extras, and lets
 * the user delete it. Tapping the right-hand action-bar text opens a confirmation dialog.
 * Confirming posts the "id" extra as "fid" to the delete endpoint, and on success the screen
 * returns RESULT_OK and finishes. The screen also holds the wiring for a verification code.
 * responseHandler reacts to a send-code reply by starting SendCodeCountDown, a 60-second timer
 * that disables the send button while it counts. At setup the phone-code and Google-code parts are
 * hidden. A 401 or 402 reply resets the session and opens login with request code 10005. initData
 * must set context first, then initViews must find the views, and only then can initAddressFields
 * fill them and create the timer.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.hallcoin.dialog.VerifyDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class DeleteCoinAddressActivity extends BaseActivity implements View.OnClickListener  {
    private TextView coinAddressName;
    private View googleCodeBg;
    private EditText codeInput;
    private EditText googleCodeInput;
    private Button getCodeButton;
    private LinearLayout voiceCodeLayout;
    private LinearLayout phoneCodeLayout;
    private Context context;
    /**
     * This field is replaced each time a 401 or 402 reply sends the user to the login screen.
     */
    private Intent loginIntent = null;
    /**
     * The timer is created in initAddressFields. The handlers call start on it, and onDestroy
     * checks it for null before cancelling it.
     */
    private SendCodeCountDown countDownTimer;
    /**
     * This is set to true when the countdown finishes.
     */
    private boolean codeExpired = false;
    private TextView voiceCodeText;
    /**
     * This value and withdrawStatus are copied from the session's account record in
     * initAddressFields.
     */
    private int securityLevel;
    private int withdrawStatus;
    private TextView addressInput;
    private TextView coinNameInput;
    private SortedMap<String, String> params;


    /**
     * 请求处理器
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        countDownTimer.start();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        // The request code 10005 is the same one that deleteAddress passes to
                        // LoginRedirect.logoutForResult.
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                    break;
            }
        }
    };
    /**
     * 初始化控件数据
     */
    private void initAddressFields()
    {
        // The timer runs 60,000 ms with a tick every 1,000 ms, so the button counts down about 60
        // times before onFinish re-enables it.
        countDownTimer = new SendCodeCountDown(1*60*1000, 1*1000);
        Intent intent = getIntent();
        coinNameInput.setText(intent.getStringExtra("CoinName"));
        addressInput.setText(intent.getStringExtra("CoinAddress"));
        addressInput.setHint(getResources().getText(R.string.text_input_or_save));
        coinAddressName.setText(getResources().getText(R.string.text_address));
        // This assumes a session record exists, because getLevel is called on the record without a
        // null check.
        AccountRecord temp = UserSession.getInstance().getRecord();
        securityLevel = temp.getLevel();
        withdrawStatus = temp.getStage();
        // With both code sections hidden, deleting needs only the dialog confirmation.
        phoneCodeLayout.setVisibility(View.GONE);
        googleCodeBg.setVisibility(View.GONE);
        //点击控制键盘
        findViewById(R.id.layout_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the container hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // This is set first because the dialogs, the toasts and the keyboard listener all use
        // context.
        context = this;
        initViews();
        initAddressFields();
    }
    /**
     * The given id goes through NumberUtil.identity and is sent as "fid". The success path does
     * not read the response body and only reports success and closes.
     */
    public void deleteAddress(String addressId) {
        params = new TreeMap<>();
        params.put("fid", NumberUtil.identity(addressId));
        params.remove("coinaddress");
        params.remove("remark");
                // This only logs the full URL with its query string, and the request below does
                // not use it.
                Log.e("删除单个虚拟币地址url是", ServerConfig.getInstance().getApiUrl(String.format("/app/v2/user/del_withdraw_address.shtml?%s", NumberUtil.buildQueryString(params))));
        HttpRequestHelper.post("/app/v2/user/del_withdraw_address", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // An unauthorized reply logs the user out and opens login with request code 10005.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {

                ToastUtil.show(context, message);

            }

            @Override
            public void onSuccess(Map<String,Object> data) {
                ToastUtil.show(context, "删除成功");
                Intent intent = new Intent();
                // RESULT_OK tells the calling screen that the address was removed.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_delete_coin_address;
    }

    public void initViews() {
        setActionBarTitle((String) getResources().getText(R.string.text_modify_address));
        // The action-bar text acts as the delete button. isRapidClick drops taps that come too
        // close together, so only one dialog opens.
        setRightText(getResources().getString(R.string.text_delete), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickUtil.isRapidClick()){
                    return;
                }
                VerifyDialog.Builder builder = new VerifyDialog.Builder(context);
                builder.setPositiveButton(getResources().getString(R.string.text_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The id is read from the intent when the user confirms. If the
                                // extra is absent, null is passed to deleteAddress.
                                String coinId = getIntent().getStringExtra("id");
                                deleteAddress(coinId);
                            }
                        });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                builder.create().show();
            }
        });
        voiceCodeLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
        voiceCodeText = (TextView) findViewById(R.id.get_msg_voice);
        voiceCodeText.setOnClickListener(this);
        googleCodeBg = findViewById(R.id.google_code_bg);
        coinAddressName = (TextView) findViewById(R.id.text_coin_add_name);
        addressInput = (TextView) findViewById(R.id.forget_input_new);
        coinNameInput = (TextView) findViewById(R.id.forget_input_confirm_new);
        codeInput = (EditText) findViewById(R.id.forget_input_get_code);
        googleCodeInput = (EditText) findViewById(R.id.forget_input_google_code);
        phoneCodeLayout = (LinearLayout) findViewById(R.id.phone_code_lay);
        coinNameInput.setHint(getResources().getText(R.string.text_local_hint));
        codeInput.setHint(getResources().getText(R.string.set_trade_tip_code));
        googleCodeInput.setHint(getResources().getText(R.string.text_insert_googlemodifty));
        // Both code fields bring up a numeric keyboard.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        googleCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findViewById(R.id.get_code_btn);

    }
    @Override
    public void onClick(View v) {
        if(ClickUtil.isRapidClick()){
            return;
        }
        switch (v.getId()) {
            case R.id.get_code_btn:
                // The arguments false and 8 are passed as they stand, and responseHandler is given
                // as the receiver of the result.
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(false, 8, responseHandler));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled so that no further ticks or onFinish touch the views after
        // destruction. The null check covers an activity that is destroyed before
        // initAddressFields runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * This is an inner class, so its callbacks update the activity's button and voice-code views
     * directly.
     */
    private class SendCodeCountDown extends CountDownTimer {

        public SendCodeCountDown(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            codeExpired = true;
            getCodeButton.setText(getResources().getString(R.string.send_again));
            getCodeButton.setEnabled(true);
            getCodeButton.setPressed(false);
            // When the time runs out, the voice-code option appears and becomes clickable.
            voiceCodeLayout.setVisibility(View.VISIBLE);
            voiceCodeText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // Integer division drops the fraction, so 59,400 ms remaining shows as 59 before the
            // suffix text.
            getCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.time_send_again));
            getCodeButton.setPressed(true);
            voiceCodeText.setClickable(false);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Finishing without setResult gives the caller RESULT_CANCELED. Returning false skips
            // the default back handling.
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every message first hides the loading view. For what 0 it treats the reply as a send-code
     * result, and unlike responseHandler it also shows the server's "msg" on 200. For what 1 a 200
     * reply sets RESULT_OK and closes the screen. Both branches handle 401 and 402 the same way as
     * responseHandler.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissLoading();
            Bundle bundle = msg.getData();
            switch (msg.what)
            {
                case 0:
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
                case 1:
                    if (bundle.getInt("code") == 200) {
                        ToastUtil.show(context,"55555555");
                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
            }
        }
    };
}
