/*
 * Runs a screen where the user adds an address for a coin, typed or scanned, plus a remark, and
 * sends it to the server. initData sets the shared context, wires the views in initViews and then
 * reads intent extras and two account flags in setupViews. Either action button opens a PayDialog
 * that collects the trade password, phone code and Google code. Its confirm handler checks those
 * inputs against the two flags before calling submitAddress. A successful POST finishes the screen
 * with RESULT_OK. The scan icon requests permissions, opens MipcaCaptureActivity and copies its
 * result into the address field in onActivityResult.
 */
package com.alrolio.tftc.newadd.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.dialog.PayDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.ClickUtil;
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

public class AddCoinAddress1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that links the capture activity started in permissionCallback to the check in
     * onActivityResult; both must use this same value.
     */
    private int scanRequestCode = 3;
    private EditText addressInput, confirmInput, codeInput, googleCodeInput;
    private Button getCodeButton, resetButton;
    private TextView voiceText,addNameText;
    private ImageView scanImage;
    private LinearLayout voiceLayout;
    private Intent pendingIntent = null;
    private boolean codeExpired = false;
    private int coinId = 0;
    private String pendingText = "";
    /**
     * Rebuilt as a new map on every submitAddress call, so values from an earlier attempt never
     * carry over.
     */
    private SortedMap<String, String> submitParams;
    private CodeCountdownTimer codeTimer;
    private Context context;
    private PermissionHelper.PermissionCallback permissionCallback;
    private String coinName;
    private String extraId;
    /**
     * Read once in setupViews so both confirm handlers can show it when the address field is
     * blank.
     */
    private String emptyAddressMessage;
    /**
     * Copied from the session record's level in setupViews; 0 lets a blank Google code be
     * submitted, any other value makes it required.
     */
    private int googleBound;
    /**
     * Copied from the session record's stage in setupViews; 0 lets a blank phone code be
     * submitted, any other value makes it required.
     */
    private int bankBound;
    private LinearLayout phoneCodeLayout;//手机验证码布局
    private View googleCodeBg;//谷歌验证码布局背景

    private void setupViews() {
        // Runs 60 seconds in 1-second ticks; onDestroy cancels it, which relies on this line
        // having run through initData.
        codeTimer = new CodeCountdownTimer(60 * 1000, 1000);
        Intent intent = getIntent();
        // This "id" extra, not the "coinid" extra read in initData, is what submitAddress sends as
        // the coinid parameter.
        extraId = intent.getStringExtra("id");
        coinName = intent.getStringExtra("name");
        addressInput.setHint(getResources().getString(R.string.input_address));
        emptyAddressMessage = getResources().getString(R.string.address_cannot_null);
        addNameText.setText(getResources().getText(R.string.text_address));
        setActionBarTitle(getResources().getString(R.string.add_address));
        AccountRecord record = UserSession.getInstance().getRecord();
        googleBound = record.getLevel();
        bankBound = record.getStage();
        // Both code areas on the page are hidden because the codes are typed into the PayDialog
        // instead.
        phoneCodeLayout.setVisibility(View.GONE);
        googleCodeBg.setVisibility(View.GONE);

        // A tap anywhere on the container closes the soft keyboard, using the context set in
        // initData.
        findViewById(R.id.layout_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Set before any listener is wired, since every listener and the API callback show toasts
        // and dialogs through context.
        context = this;
        coinId = getIntent().getIntExtra("coinid", 0);
        // initViews must run before setupViews, because setupViews calls methods on fields such as
        // addressInput and phoneCodeLayout that initViews assigns; the reverse order would throw a
        // NullPointerException.
        initViews();
        setupViews();
    }


    /**
     * Posts one add-address request; each confirm handler calls this only after its own validation
     * has passed, and the result arrives through the ApiCallback methods below.
     */
    public void submitAddress(String coinaddress, String remark, String pcode, String gcode, String tradePass) {
        // A TreeMap iterates its keys in natural string order, so the parameters go out sorted,
        // for example coinaddress before coinid and gcode before pcode.
        submitParams = new TreeMap<String, String>();
        submitParams.put("coinid", NumberUtil.identity(extraId));
        submitParams.put("coinaddress", NumberUtil.identity(coinaddress));
        submitParams.put("remark", NumberUtil.identity(remark));
        submitParams.put("pcode", NumberUtil.identity(pcode));
        submitParams.put("gcode", NumberUtil.identity(gcode));
        // Only the trade password goes through PasswordEncoder; every other value is wrapped by
        // NumberUtil.identity.
        submitParams.put("tradePass", PasswordEncoder.encode(tradePass));
        HttpRequestHelper.post("/app/v1/addUserVWAddress", submitParams, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                // The loading indicator is dismissed before the server's message is shown, so the
                // user can retry from the same screen.
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                dismissLoading();
                Intent intent = new Intent();
                // The empty intent with RESULT_OK tells the screen that started this one that an
                // address was added; finish then closes this screen.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_coin_address1;
    }

    public void initViews() {
        // Held in a field so the PermissionHelper request in onClick can call back into it once
        // the user answers.
        permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(AddCoinAddress1Activity.this, MipcaCaptureActivity.class);
                // Started for a result so that onActivityResult receives the scanned text under
                // scanRequestCode.
                startActivityForResult(intent, scanRequestCode);
            }

            @Override
            public void onDenied() {
                ToastUtil.show(AddCoinAddress1Activity.this, "请手动授予权限");
            }
        };
        scanImage = (ImageView) findViewById(R.id.iv_scanning);
        scanImage.setOnClickListener(this);

        voiceLayout = (LinearLayout) findViewById(R.id.get_msg_voice_lay);
        voiceText = (TextView) findViewById(R.id.get_msg_voice);
        voiceText.setOnClickListener(this);

        googleCodeBg = findViewById(R.id.google_code_bg);
        addNameText = (TextView) findViewById(R.id.text_coin_add_name);
        addressInput = (EditText) findViewById(R.id.forget_input_new);
        confirmInput = (EditText) findViewById(R.id.forget_input_confirm_new);
        codeInput = (EditText) findViewById(R.id.forget_input_get_code);
        googleCodeInput = (EditText) findViewById(R.id.forget_input_google_code);
        phoneCodeLayout = (LinearLayout) findViewById(R.id.phone_code_lay);
        confirmInput.setHint(getResources().getString(R.string.text_local_hint));
        codeInput.setHint(getResources().getText(R.string.set_trade_tip_code));
        googleCodeInput.setHint(getResources().getText(R.string.text_insert_googlemodifty));
        // Restricts the keyboard for both code fields to digits.
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        googleCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        getCodeButton = (Button) findViewById(R.id.get_code_btn);
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止点击过快
                if (ClickUtil.isRapidClick()) {
                    return;
                }

                //交易验证码
                PayDialog.Builder builderTradePass = new PayDialog.Builder(context, getResources().getString(R.string.add_address));
                builderTradePass.setPositiveButton(getResources().getString(R.string.normal_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before validation, so any failed check below leaves
                        // only a toast, and the user must tap the button again to reopen the
                        // dialog.
                        dialog.dismiss();
                        String address = addressInput.getText().toString();
                        String tradePass = ((PayDialog) dialog).getTradeCodeInput().getText().toString();
                        String pcode = ((PayDialog) dialog).getGetCodeInput().getText().toString();
                        String remark = confirmInput.getText().toString();
                        String gcode = ((PayDialog) dialog).getGoogleCodeInput().getText().toString();
                        // The checks run in a fixed order: address, remark, trade password, phone
                        // code, Google code. The first one that fails shows its toast and stops
                        // the handler.
                        if (StringUtil.isBlank(address)) {
                            ToastUtil.show(context, emptyAddressMessage);
                            return;
                        }
                        if (StringUtil.isBlank(remark)) {
                            ToastUtil.show(context, getResources().getString(R.string.text_local_hint));
                            return;
                        }

                        if (StringUtil.isBlank(tradePass)) {
                            ToastUtil.show(context, getResources().getString(R.string.text_trade_code_hint));
                            return;
                        }
                        // A blank phone code is accepted only when bankBound is 0. The request is
                        // then sent at once with the typed gcode, and the gcode check below is
                        // never reached.
                        if (StringUtil.isBlank(pcode)) {
                            if (bankBound == 0) {
                                submitAddress(address, remark, pcode, gcode, tradePass);
                            } else {
                                ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
                            }
                            return;
                        }
                        // Reached only with a non-blank phone code. For example, pcode "123456"
                        // with a blank gcode submits with an empty gcode when googleBound is 0,
                        // and shows the Google-code prompt otherwise.
                        if (StringUtil.isBlank(gcode)) {
                            //谷歌验证码为空且需要，提示请输入谷歌验证码
                            if (googleBound == 0) {
                                submitAddress(address, remark, pcode, "", tradePass);
                            } else {
                                ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
                            }
                            return;
                        }
                        // Only this full-input path calls showLoading, and it does so after the
                        // request has been queued; onFailure or onSuccess later dismisses it.
                        submitAddress(address, remark, pcode, gcode, tradePass);
                        showLoading("");
                    }
                });
                builderTradePass.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                });
                // Builds and shows the dialog with an argument of 105; the reset button's dialog
                // uses 108, and the two flows differ only in this argument and in how a blank
                // phone code is passed.
                builderTradePass.create(105).show();
            }
        });

        resetButton = (Button) findViewById(R.id.password_forgot_reset);
        // Same validation flow as the get-code button, except that a blank phone code is sent as
        // an explicit empty string rather than the typed value.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止点击过快
                if (ClickUtil.isRapidClick()) {
                    return;
                }
                //交易验证码
                PayDialog.Builder builderTradePass = new PayDialog.Builder(context, getResources().getString(R.string.add_address));
                builderTradePass.setPositiveButton(getResources().getString(R.string.normal_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String address = addressInput.getText().toString();
                        String tradePass = ((PayDialog) dialog).getTradeCodeInput().getText().toString();
                        String pcode = ((PayDialog) dialog).getGetCodeInput().getText().toString();
                        String remark = confirmInput.getText().toString();
                        String gcode = ((PayDialog) dialog).getGoogleCodeInput().getText().toString();
                        if (StringUtil.isBlank(address)) {
                            ToastUtil.show(context, emptyAddressMessage);
                            return;
                        }
                        if (StringUtil.isBlank(remark)) {
                            ToastUtil.show(context, getResources().getString(R.string.text_local_hint));
                            return;
                        }

                        if (StringUtil.isBlank(tradePass)) {
                            ToastUtil.show(context, getResources().getString(R.string.text_trade_code_hint));
                            return;
                        }
                        if (StringUtil.isBlank(pcode)) {
                            if (bankBound == 0) {
                                submitAddress(address, remark, "", gcode, tradePass);
                            } else {
                                ToastUtil.show(context, getResources().getString(R.string.text_bindbank_identifying_hint));
                            }
                            return;
                        }
                        if (StringUtil.isBlank(gcode)) {
                            //谷歌验证码为空且需要，提示请输入谷歌验证码
                            if (googleBound == 0) {
                                submitAddress(address, remark, pcode, "", tradePass);
                            } else {
                                ToastUtil.show(context, getResources().getString(R.string.text_insert_googlemodifty));
                            }
                            return;
                        }
                        submitAddress(address, remark, pcode, gcode, tradePass);
                        showLoading("");
                    }
                });
                builderTradePass.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builderTradePass.create(108).show();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the capture activity started under scanRequestCode fills
        // the field; a cancelled scan or any other request code leaves the address unchanged.
        if (requestCode == scanRequestCode && resultCode == RESULT_OK) {
            // 处理扫描结果（在界面上显示）
            if (data != null) {
                String scanResult = data.getStringExtra("result");
                addressInput.setText(scanResult);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_scanning:
                // Both storage and camera access are requested together; the callback's onGranted
                // opens the scanner and onDenied shows a toast.
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                PermissionHelper.getInstance().requestPermissions(this, permissions, permissionCallback);
                break;
            case R.id.get_code_btn:

                break;
        }
    }

    /**
     * Drives the get-code button label while a code is pending: the button is disabled during
     * ticks and enabled again at the end.
     */
    private class CodeCountdownTimer extends CountDownTimer {

        public CodeCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // At the end of the countdown the button reads as a resend, and the voice-code row
            // becomes visible and clickable.
            codeExpired = true;
            getCodeButton.setText(getResources().getString(R.string.send_again));
            getCodeButton.setEnabled(true);
            getCodeButton.setPressed(false);
            voiceLayout.setVisibility(View.VISIBLE);
            voiceText.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setEnabled(false);
            // The label shows whole seconds left; for example, 59500 ms remaining integer-divides
            // to 59, so the text starts with "59".
            getCodeButton.setText(millisUntilFinished / 1000 + AddCoinAddress1Activity.this.getResources().getString(R.string.time_send_again));
            getCodeButton.setPressed(true);
            voiceText.setClickable(false);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key closes the screen without calling setResult, so the caller receives
                // the default RESULT_CANCELED.
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to PermissionHelper, which then calls permissionCallback's
        // onGranted or onDenied.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep ticking against this activity's views after the
        // activity is destroyed.
        codeTimer.cancel();
        super.onDestroy();
    }
}
