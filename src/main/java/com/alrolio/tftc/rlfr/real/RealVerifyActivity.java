/*
 * Real-name identity screen. The user enters a name twice, an ID number and a trade password
 * twice, plus an SMS code with a 60-second resend countdown when the launching intent's "flag" is
 * 0. Submitting validates the fields locally and then calls VerifyPresenter; replies come back
 * through the VerifyView callbacks, where the Bundle's "type" picks the toast and whether the
 * screen closes. The SMS code request reports through a Handler, which starts the countdown, sends
 * the user to login on 401 or 402, or shows the message. Leaving by the exit button or the back
 * key resets the shared UserSession record, record flag and nickname.
 */
package com.alrolio.tftc.rlfr.real;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.util.ApiRequests;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.ToastUtil;

/**
 * 实名认证页
 */
public class RealVerifyActivity extends BaseActivity implements View.OnClickListener, VerifyView {
    private Button exitButton, sureButton;
    private Button sendCodeButton;
    private EditText realNameInput, idInput, tradePwdInput, repeatTradePwdInput, confirmNameInput, phoneCodeInput;
    private LinearLayout containerLayout;
    private Context context;
    /**
     * Read from the intent in onCreate. 0, which is also the default, shows the SMS code row and
     * uses the SMS path; any other value hides the row.
     */
    private int flag = 0;
    /**
     * Created after initViews in onCreate, so it exists before any click can start a request.
     */
    private CodeCountDownTimer codeTimer;
    private View codeCellBg;
    private VerifyPresenter presenter;
    /**
     * Raw name captured at submit so onSuccess type 2 can copy it into the session record; the
     * request itself sends the URL-encoded form.
     */
    private String realName = "";
    /**
     * Raw ID number captured at submit for the same session update.
     */
    private String idNumber = "";
    /**
     * Passed to sendValidateCode: false until the first countdown finishes, true after that.
     */
    private boolean codeSendable = false;

    /**
     * Receives the SMS code request's outcome as message 0, with a Bundle holding "code" and
     * "msg". It is created while the activity is constructed on the main thread, so handleMessage
     * runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Loading is dismissed before any branch, including for unknown what values.
            dismissLoading();
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        // Only a 200 reply starts the countdown that disables the send button.
                        codeTimer.start();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        // 401 and 402 clear the session and open login for a result with request
                        // code 10005.
                        UserSession.getInstance().reset();
                        Intent i = new Intent(context, LoginActivity.class);
                        startActivityForResult(i, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.safe_setting));
        context = this;
        // Must be read before initViews, which lays out the SMS or non-SMS form from it.
        flag = getIntent().getIntExtra("flag", 0);
        setContentView(R.layout.activity_real_verify);
        presenter = new VerifyPresenterImpl(this, context);
        initViews();
        // 60 000 ms in total with a tick every 1 000 ms, so the button first shows about 60
        // seconds.
        codeTimer = new CodeCountDownTimer(60 * 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks so they don't update the button after the activity is
        // gone.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key gets the same session reset as the exit button before the screen
                // finishes.
                UserSession.getInstance().setRecord(new AccountRecord());
                UserSession.getInstance().setRecordFlag(false);
                UserSession.getInstance().setNickname("");
                finish();
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Left empty; the back key is handled in onKeyDown.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Finds the inputs and buttons and sets their hints. With flag 0 the phone code row, its
     * numeric input and the send button are wired up; otherwise the row is GONE and phoneCodeInput
     * and sendCodeButton stay null.
     */
    private void initViews() {
        realNameInput = findViewById(R.id.real_input_real_name);
        realNameInput.setHint(getResources().getString(R.string.input_real_name));
        confirmNameInput = findViewById(R.id.real_input_real_confirm_name);
        confirmNameInput.setHint(getResources().getString(R.string.confirm_real_name));
        idInput = findViewById(R.id.real_input_id);
        idInput.setHint(getResources().getString(R.string.input_your_id));
        containerLayout = findViewById(R.id.layout_container);
        // Tapping the background hides the soft keyboard (see onClick).
        containerLayout.setOnClickListener(this);
        tradePwdInput = findViewById(R.id.real_input_trade_pwd);
        repeatTradePwdInput = findViewById(R.id.real_input_repeat_trade_pwd);
        tradePwdInput.setHint(context.getResources().getString(R.string.real_trade_pwd));
        repeatTradePwdInput.setHint(context.getResources().getString(R.string.real_confirm_trade_pwd));
        // Both trade password fields mask their text.
        tradePwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        repeatTradePwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        codeCellBg = findViewById(R.id.code_cell_bg);
        if (flag == 0) {
            codeCellBg.setVisibility(View.VISIBLE);
            phoneCodeInput = findViewById(R.id.real_input_phone_code);
            phoneCodeInput.setHint(getResources().getString(R.string.register_code2));
            phoneCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            sendCodeButton = findViewById(R.id.real_verify_pcode_get);
            sendCodeButton.setOnClickListener(this);
        } else {
            codeCellBg.setVisibility(View.GONE);
        }
        sureButton = findViewById(R.id.real_verify_sure);
        sureButton.setOnClickListener(this);
        exitButton = findViewById(R.id.real_verify_exit);
        exitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.real_verify_exit:
                UserSession.getInstance().setRecord(new AccountRecord());
                UserSession.getInstance().setRecordFlag(false);
                UserSession.getInstance().setNickname("");
                finish();
                break;
            case R.id.real_verify_pcode_get:
                // The result arrives in handler; codeSendable is still false until the first
                // countdown finishes.
                BaseApplication.getRequestQueue().add(ApiRequests.sendValidateCode(codeSendable, 1, handler));
                break;
            case R.id.real_verify_sure:
                // The raw values are kept for the session record; only the name is URL-encoded for
                // the request.
                realName = realNameInput.getText().toString();
                idNumber = idInput.getText().toString();
                String name = NumberUtil.urlEncode(realNameInput.getText().toString());
                String idNo = idInput.getText().toString();
                String tradePwd = tradePwdInput.getText().toString();

                if (flag == 0) {
                    String pcode = phoneCodeInput.getText().toString();
                    boolean validity = isInputValidWithCode(realNameInput.getText().toString(), confirmNameInput.getText().toString(),
                            idInput.getText().toString(), tradePwdInput.getText().toString(), repeatTradePwdInput.getText().toString(),
                            phoneCodeInput.getText().toString());
                    if (validity) {
                        // Server state 1 sends idenType 4; any other state sends 0.
                        if (ServerConfig.getInstance().getState() == 1) {
                            presenter.verifyIdentityBySms(name, idNo, tradePwd, pcode, 4);
                        } else {
                            presenter.verifyIdentityBySms(name, idNo, tradePwd, pcode, 0);
                        }
                    }
                } else {
                    // Without the SMS row, the same checks run minus the phone code.
                    boolean validity = isRealNameInputValid(realNameInput.getText().toString(), confirmNameInput.getText().toString(),
                            idInput.getText().toString(), tradePwdInput.getText().toString(), repeatTradePwdInput.getText().toString());

                    if (validity) {
                        if (ServerConfig.getInstance().getState() == 1) {
                            presenter.verifyIdentity(name, idNo, tradePwd, 4);
                        } else {
                            presenter.verifyIdentity(name, idNo, tradePwd, 0);
                        }
                    }
                }
                break;
            case R.id.layout_container:
                // Hides the keyboard for the tapped view's window.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: the names must
     * match, the name must be non-empty, the ID must be non-empty, the phone code must be
     * non-empty (only when flag is 0), the trade password must be non-empty, and both passwords
     * must be equal. For example, an empty name with a non-empty confirmation skips the mismatch
     * check and reports the missing name instead.
     */
    private boolean isInputValidWithCode(String nameInput, String nameConfirm, String idInput, String tradePwdInput, String tradePwdConfirm, String pcodeInput) {
        if (!nameInput.equals(nameConfirm) && nameInput.length() > 0) {
            ToastUtil.show(context, getResources().getString(R.string.name_not_rename));
            return false;
        }
        if (nameInput.length() <= 0) {
            ToastUtil.show(context, getResources().getString(R.string.input_real_name));
            return false;
        }
        if (idInput.length() <= 0) {
            ToastUtil.show(context, getResources().getString(R.string.input_your_id));
            return false;
        }
        if (pcodeInput.length() <= 0 && flag == 0) {
            ToastUtil.show(context, getResources().getString(R.string.register_code2));
            return false;
        }
        if (tradePwdInput.length() <= 0) {
            ToastUtil.show(context, getResources().getString(R.string.trade_input_pwd));
            return false;
        }
        if (!tradePwdInput.equals(tradePwdConfirm)) {
            ToastUtil.show(context, getResources().getString(R.string.text_pass_notequal));
            return false;
        }

        return true;
    }

    /**
     * Same order as isInputValidWithCode without the phone code check; an empty trade password
     * with an empty confirmation fails on emptiness, not on mismatch.
     */
    private boolean isRealNameInputValid(String nameInput, String nameConfirm, String idInput, String tradePwdInput, String tradePwdConfirm) {
        if (!nameInput.equals(nameConfirm) && nameInput.length() > 0) {
            ToastUtil.show(context, getResources().getString(R.string.name_not_rename));
            return false;
        }
        if (nameInput.length() <= 0) {
            ToastUtil.show(context, getResources().getString(R.string.input_real_name));
            return false;
        }
        if (idInput.length() <= 0) {
            ToastUtil.show(context, getResources().getString(R.string.input_your_id));
            return false;
        }
        if (tradePwdInput.length() <= 0) {
            ToastUtil.show(context, getResources().getString(R.string.trade_input_pwd));
            return false;
        }
        if (!tradePwdInput.equals(tradePwdConfirm)) {
            ToastUtil.show(context, getResources().getString(R.string.text_pass_notequal));
            return false;
        }

        return true;
    }

    /**
     * Drives the send button: disabled and counting down while running, and re-enabled with resend
     * text when finished.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Later code requests are sent as resends.
            codeSendable = true;
            sendCodeButton.setText(getResources().getString(R.string.send_again));
            sendCodeButton.setEnabled(true);
            sendCodeButton.setPressed(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setPressed(true);
            // Seconds left use integer division; for example, 45 900 ms remaining shows 45
            // followed by the resend text.
            sendCodeButton.setText(String.format("%d%s", millisUntilFinished / 1000, getResources().getString(R.string.time_send_again)));
        }
    }

    /**
     * type 2 comes from verifyIdentity: it copies the captured name and ID into the session
     * record, sets its type to 1 and closes. type 3 comes from the SMS path and closes after the
     * toast. type 1 only shows the message.
     */
    @Override
    public void onSuccess(Bundle data) {
        dismissLoading();
        switch (data.getInt("type")) {
            case 1:
                ToastUtil.show(context, data.getString("msg"));
                break;
            case 2:
                ToastUtil.show(context, data.getString("msg"));
                UserSession.getInstance().getRecord().setDesc(realName);
                UserSession.getInstance().getRecord().setSubtitle(idNumber);
                UserSession.getInstance().getRecord().setType(1);
                finish();
                break;
            case 3:
                ToastUtil.show(context, data.getString("msg"));
                finish();
                break;
            default:
                break;

        }
    }

    @Override
    public void onError(VolleyError error) {
        dismissLoading();
        ErrorHandler.showVolleyError(context, error);
    }

    /**
     * Failures only show a toast. type 1 also calls onFinish and then cancel on the countdown,
     * re-enabling the send button at once.
     */
    @Override
    public void onFailure(Bundle data) {
        dismissLoading();
        switch (data.getInt("type")) {
            case 1:
                ToastUtil.show(context, data.getString("msg"));
                codeTimer.onFinish();
                codeTimer.cancel();
                break;
            case 2:
                ToastUtil.show(context, data.getString("msg"));
                break;
            case 3:
                ToastUtil.show(context, data.getString("msg"));
                break;
            default:
                break;

        }
    }

    /**
     * Handles the presenter's 401 replies the same way as onFailure: the message is shown, and
     * type 1 also resets the countdown.
     */
    @Override
    public void onSessionExpired(Bundle data) {
        dismissLoading();
        switch (data.getInt("type")) {
            case 1:
                ToastUtil.show(context, data.getString("msg"));
                codeTimer.onFinish();
                codeTimer.cancel();
                break;
            case 2:
                ToastUtil.show(context, data.getString("msg"));
                break;
            case 3:
                ToastUtil.show(context, data.getString("msg"));
                break;
            default:
                break;

        }
    }
}
