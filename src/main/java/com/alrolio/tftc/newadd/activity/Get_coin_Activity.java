/*
 * Runs the withdrawal screen for one coin. The coin's id, name and usedAmount arrive as Intent
 * extras, and loadWithdrawSetting then fetches that coin's fee and minimum amount. The address can
 * be typed, scanned with the camera, or picked from an address list. A PayDialog then collects the
 * trade password, a phone code and a Google code. The confirm handler checks these against the two
 * verification levels read from the session record before withdraw posts the request. Picking
 * another coin from the title bar swaps the coin state and reloads the settings.
 */
package com.alrolio.tftc.newadd.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.dialog.PayDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.wallet.activity.MipcaCaptureActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Get_coin_Activity extends BaseActivity implements View.OnClickListener {
    private LinearLayout resendLayout;
    private ImageView addressIcon;
    private PermissionHelper.PermissionCallback scanPermissionCallback;//获取钱包地址回调方法
    private Button sendCodeButton;
    private EditText addressEdit;
    private EditText memoEdit;
    private EditText amountEdit;
    private TextView tvHandFee;
    private TextView tvHandFeeUnit;
    private TextView tvUsed;
    private ImageView scanIcon;
    private TextView tvUpdate;
    private TextView tvAllInCoin;
    private TextView tvUnit;
    /**
     * Request code for the QR scanner that the permission callback opens; onActivityResult matches
     * it to copy the scanned text into the address field.
     */
    private int requestScanCode = 3;
    /**
     * Request code for the saved-address list; unlike the scanner, its result is accepted only
     * when the result code is 200 rather than RESULT_OK.
     */
    private int requestAddressCode = 4;
    /**
     * Looked up with the same view id as addressEdit, so both fields point at one EditText, and a
     * picked address lands in the box the confirm handler reads.
     */
    private EditText addressEditCopy;
    private TextView resendText;
    private ImageView quotaIcon;
    /**
     * These three values describe the coin in use. They are set from the launching Intent and
     * replaced when another coin is picked under request 1000, and coinId keys both the settings
     * query and the withdraw call.
     */
    private String usedAmount = "";
    private String coinName = "";
    private String coinId = "";
    private String withdrawFee = "";//手续费
    private Intent pendingIntent = null;
    private SortedMap<String, String> settingParams;
    /**
     * Set only when the countdown finishes.
     */
    private boolean canResend = false;
    private CoinCountDownTimer countDownTimer;
    /**
     * Copied from the account record's level and stage in initViews. A googleVerifyType of 0 lets
     * a withdrawal go without a Google code; an identifyVerifyType of 0 lets it go without a phone
     * code.
     */
    private int googleVerifyType;
    private int identifyVerifyType;
    @BindView(R.id.ll_title)
    LinearLayout ll_title;

    private void initViews() {
        // The levels are read once per view setup, so later changes to the session record do not
        // reach this screen.
        AccountRecord accountRecord = UserSession.getInstance().getRecord();
        googleVerifyType = accountRecord.getLevel();
        identifyVerifyType = accountRecord.getStage();
        // A 60 second countdown that ticks once per second and is cancelled in onDestroy.
        countDownTimer = new CoinCountDownTimer(
                60 * 1000,
                1 * 1000
        );
        tvUpdate = ((TextView) findViewById(R.id.tv_update));
        tvUpdate.setOnClickListener(this);
        tvHandFee = (TextView) findViewById(R.id.tv_hand_fee);
        tvAllInCoin = (TextView) findViewById(R.id.tv_all_in_coin);
        tvAllInCoin.setOnClickListener(this);
        amountEdit = (EditText) findViewById(R.id.et_get_coin_num);
        tvUnit = (TextView) findViewById(R.id.tv_unit);
        tvUsed = (TextView) findViewById(R.id.tv_used);
        // These labels use the extras that initData reads before calling here.
        tvUsed.setText(usedAmount + coinName);
        tvUnit.setText(coinName);
        tvHandFeeUnit = (TextView) findViewById(R.id.tv_hand_fee_unit);
        tvHandFeeUnit.setText(coinName);
        addressIcon = (ImageView) findViewById(R.id.iv_get_coin_address);
        addressIcon.setOnClickListener(this);
        addressEdit = (EditText) findViewById(R.id.et_address);
        quotaIcon = (ImageView) findViewById(R.id.iv_quota);
        quotaIcon.setOnClickListener(this);
        addressEditCopy = (EditText) findViewById(R.id.et_address);
        memoEdit = (EditText) findViewById(R.id.et_memo);
        scanIcon = (ImageView) findViewById(R.id.iv_scanning);
        scanIcon.setOnClickListener(this);
        ll_title.setOnClickListener(this);
        // Built once and handed to PermissionHelper on each scan click. onGranted opens the
        // scanner for a result under requestScanCode, while onDenied only shows a toast.
        scanPermissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(Get_coin_Activity.this, MipcaCaptureActivity.class);
                startActivityForResult(intent, requestScanCode);
            }

            @Override
            public void onDenied() {
                ToastUtil.show(Get_coin_Activity.this, "请手动授予权限");
            }
        };

    }

    /**
     * Drives the resend button. Each tick disables it and shows the whole seconds left; finishing
     * re-enables it and sets canResend.
     */
    private class CoinCountDownTimer extends CountDownTimer {
        public CoinCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            // Integer division floors the remaining time, e.g. 45999 ms left shows 45 followed by
            // the time_send_again text.
            sendCodeButton.setText(millisUntilFinished / 1000 + getResources().getString(R.string.time_send_again));
            sendCodeButton.setPressed(true);
            resendText.setClickable(false);
        }

        @Override
        public void onFinish() {
            canResend = true;
            sendCodeButton.setText(getResources().getString(R.string.send_again));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setPressed(false);
            resendLayout.setVisibility(View.VISIBLE);
            resendText.setClickable(true);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // These extras choose the coin the screen works on, and coinId must be set before
        // loadWithdrawSetting sends it.
        usedAmount = getIntent().getStringExtra("used");
        coinName = getIntent().getStringExtra("coinname");
        coinId = getIntent().getStringExtra("coinid");
        setActionBarTitle(coinName + getResources().getString(R.string.trade_coin_withdraw));
        setTitleImageVisible(true);
        // Views must exist before loadWithdrawSetting, as its callback writes into tvHandFee and
        // amountEdit.
        initViews();
        loadWithdrawSetting();
    }


    /**
     * 提币
     *
     * @param address
     * @param memo
     * @param code
     * @param period
     */
    public void withdraw(String address, String memo, String code, String period, String paypassword, String withdrawamount) {
        // The TreeMap keeps parameters sorted by key. googleCode is added only when a Google code
        // was typed, so an empty one is left out rather than sent blank.
        SortedMap<String, String> params = new TreeMap<String, String>();
        if (!"".equals(period))
            params.put("googleCode", NumberUtil.identity(period));
        params.put("coinid", NumberUtil.identity(coinId));
        params.put("address", NumberUtil.identity(address));
        params.put("memo", NumberUtil.identity(memo));
        // The amount goes through unchanged. The other text fields pass through
        // NumberUtil.identity, and the trade password passes through PasswordEncoder.encode.
        params.put("withdrawAmount", withdrawamount);
        params.put("phoneCode", NumberUtil.identity(code));
        params.put("tradePwd", PasswordEncoder.encode(paypassword));
        HttpRequestHelper.post("/app/v2/withdrawUserVirtualWallet", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // A session rejection sends the user to log in, with request code 10005.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String errorMessage) {
                // Here only the failure path dismisses the loading indicator; success ends the
                // screen with finish().
                dismissLoading();
                ToastUtil.show(Get_coin_Activity.this, errorMessage);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                ToastUtil.show(Get_coin_Activity.this, getResources().getString(R.string.withdraw_coin_success));
                finish();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_get_coin;
    }

    //读取系统配置
    public void loadWithdrawSetting() {
        // Parameters are rebuilt on each call, so after a coin switch the query carries the new
        // coinId.
        settingParams = new TreeMap<String, String>();
        settingParams.put("coinid", coinId);
        HttpRequestHelper.post("/app/v1/getUserSetting", settingParams, new ApiCallback() {
            // An unauthorized reply is ignored here.
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                // The reply nests the settings under data.userSetting, and both casts assume that
                // shape.
                Map<String, Object> resultMap = (Map<String, Object>) data.get("data");
                Map<String, Object> userSetting = (Map<String, Object>) resultMap.get("userSetting");
                //手续费
                withdrawFee = MapUtil.getStringOrEmpty(userSetting, "withdrawFee");
                tvHandFee.setText(withdrawFee);
                // The hint shows the minimum, e.g. a withdrawMin of 0.5 gives the min_amount text,
                // a space, then 0.5. The value is only shown and is not checked on submit.
                amountEdit.setHint(getResources().getString(R.string.text_min_amount) + " " + MapUtil.getStringOrEmpty(userSetting, "withdrawMin"));
            }

        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanner result: it is accepted only with RESULT_OK and non-null data, and the scanned
        // "result" text replaces whatever address was typed.
        if (requestCode == requestScanCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("result");
                    addressEdit.setText(result);
                }
            }
        }
        if (requestCode == requestAddressCode) {
            if (resultCode == 200) {
                Log.e("Get_coin_Activity", "onActivityResult: " + data.getStringExtra("result"));
                if (data != null) {
                    String result = data.getStringExtra("result");
                    addressEditCopy.setText(result);
                }
            }
        }
        // Coin picker result: swaps the coin and refreshes every coin label. It also clears the
        // typed amount, which belonged to the old coin, and reloads the fee and minimum for the
        // new coin.
        if (requestCode == 1000 && resultCode == RESULT_OK) {//币种选择
            usedAmount = data.getStringExtra("used");
            coinName = data.getStringExtra("coinname");
            coinId = data.getStringExtra("coinid");
            setTitleText(coinName + getResources().getString(R.string.trade_coin_withdraw));
            tvUsed.setText(usedAmount + coinName);
            tvUnit.setText(coinName);
            tvHandFeeUnit.setText(coinName);
            amountEdit.setText("");
            loadWithdrawSetting();

        }
    }


    @Override
    public void onClick(View v) {
        // Submit path: a rapid repeat click is ignored. Otherwise a PayDialog collects the trade
        // password, phone code and Google code before any request is made.
        if (v.getId() == R.id.tv_update) {
            if (ClickUtil.isRapidClick()) {
                return;
            }
            PayDialog.Builder build = new PayDialog.Builder(Get_coin_Activity.this, getResources().getString(R.string.trade_coin_withdraw));
            build.setPositiveButton(getResources().getString(R.string.normal_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before validation, so after a failed check the
                        // user has to open it again.
                        dialog.dismiss();

                        String amountStr = amountEdit.getText().toString();
                        String address = addressEdit.getText().toString();
                        String memo = memoEdit.getText().toString();
                        PayDialog pd = ((PayDialog) dialog);
                        String paypassword = pd.getTradeCodeInput().getText().toString();
                        String code = pd.getGetCodeInput().getText().toString();
                        String period = pd.getGoogleCodeInput().getText().toString();
                        // Checks run in order: address, then trade password. After that, which
                        // codes are present decides whether the withdrawal goes out. The typed
                        // amount is not checked here.
                        if (StringUtil.isBlank(address)) {
                            ToastUtil.show(Get_coin_Activity.this, getResources().getString(R.string.address_cannot_null));
                        } else if (StringUtil.isBlank(paypassword)) {
                            ToastUtil.show(Get_coin_Activity.this, getResources().getString(R.string.trade_input_pwd));
                        } else if (StringUtil.isBlank(code)) {
                            if (identifyVerifyType == 0 && StringUtil.isBlank(period) && googleVerifyType != 0) {
                                ToastUtil.show(Get_coin_Activity.this, getResources().getString(R.string.text_insert_googlemodifty));
                            } else if (identifyVerifyType == 0) {
                                showLoading("");
                                withdraw(address, memo, "", period, paypassword, amountStr);
                            } else {
                                ToastUtil.show(Get_coin_Activity.this, getResources().getString(R.string.text_bindbank_identifying_hint));
                            }
                        } else if (StringUtil.isBlank(period)) {
                            if (googleVerifyType == 0) {
                                showLoading("");
                                withdraw(address, memo, code, "", paypassword, amountStr);
                            } else {
                                ToastUtil.show(Get_coin_Activity.this, getResources().getString(R.string.text_insert_googlemodifty));
                            }
                        } else {
                            // With both codes present, the withdrawal is sent whatever the two
                            // levels are.
                            withdraw(address, memo, code, period, paypassword, amountStr);
                            showLoading("");
                        }
                    }
                });
            build.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            PayDialog payDialog1 = build.create(105);
            payDialog1.show();
        }
        if (v.getId() == R.id.tv_all_in_coin) {
            // Fills the amount with the usedAmount value received for this coin.
            amountEdit.setText(usedAmount);
        }
        if (v.getId() == R.id.iv_quota) {
            Intent intent = new Intent(Get_coin_Activity.this, Quota_Activity.class);
            intent.putExtra("id", coinId);
            intent.putExtra("coinname", coinName);
            startActivity(intent);
        }
        if (v.getId() == R.id.iv_scanning) {
            // Both permissions are requested together, and the shared callback handles the
            // outcome.
            String[] permissions = new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            PermissionHelper.getInstance().requestPermissions(this, permissions, scanPermissionCallback);
        }

        if (v.getId() == R.id.iv_get_coin_address) {
            // The list receives this coin's id and name, and its pick comes back under
            // requestAddressCode.
            Intent intent = new Intent(Get_coin_Activity.this, CoinAddressList_second_Activity.class);
            intent.putExtra("id", coinId);
            intent.putExtra("coinname", coinName);
            startActivityForResult(intent, requestAddressCode);
        }

        if (v.getId() == R.id.ll_title) {
            // The coin picker gets type 1, and its answer is handled under request code 1000.
            Intent intent = new Intent(context, All_Coin_Type_Activity.class);
            intent.putExtra("type", 1);
            startActivityForResult(intent, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks don't touch views after the activity is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
