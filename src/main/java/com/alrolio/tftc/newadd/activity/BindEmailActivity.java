/*
 * Lets a user enter an email address and asks the server to send a binding email to it. initData
 * sets the context and title, then initViews routes taps on the confirm button, the dismiss button
 * and the input to onClick. A valid address from confirm goes to sendBindEmail, whose success
 * callback swaps the input section for the sent section, where the dismiss button closes the
 * activity. The ForgetPwdView callbacks form a second path: they hide the loading indicator and
 * either report an error or open a password-recovery screen.
 */
package com.alrolio.tftc.newadd.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.rlfr.forgetpwd.ForgetPwdActivity2;
import com.alrolio.tftc.rlfr.forgetpwd.ForgetPwdEMSActivity;
import com.alrolio.tftc.rlfr.forgetpwd.ForgetPwdView;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

@SuppressLint("NewApi")
public class BindEmailActivity extends BaseActivity implements View.OnClickListener, ForgetPwdView {

    private Context activityContext;
    private String pendingEmail;
    private Intent forgetPwdIntent = null;

    private Button confirmButton;
    private Button knowButton;
    private EditText emailInput;
    private LinearLayout inputLayout;
    private LinearLayout sendSuccessLayout;

    /**
     * Chooses the screen that onSuccess(Bundle) opens; initData sets it to false, which selects
     * ForgetPwdActivity2.
     */
    private boolean useEmsFlow;

    @Override
    public void initData(Bundle instance) {
        activityContext = this;
        useEmsFlow = false;
        setActionBarTitle((String) getResources().getText(R.string.text_bind_email));
        initViews();
    }

    /**
     * Posts the address under the key email in a TreeMap, which keeps parameters sorted by key. It
     * shows a loading indicator that every callback dismisses. The caller must check the format
     * first, as onClick does.
     */
    private void sendBindEmail(String email){
        SortedMap<String, String> params = new TreeMap<>();
        params.put("email", NumberUtil.identity(email));
        showLoading(R.string.string_loading);
        HttpRequestHelper.post("/app/v1/SendBindEmail", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                dismissLoading();
                // A rejected session goes to LoginRedirect with request code 10005 instead of
                // showing a message.
                LoginRedirect.logoutForResult(activityContext, 10005);
            }

            @Override
            public void onFailure(String msg) {
                dismissLoading();
                ToastUtil.show(activityContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                dismissLoading();
                // Hiding the input and the confirm button stops a second send from this screen,
                // and the success section takes their place.
                inputLayout.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                sendSuccessLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        inputLayout = findViewById(R.id.input_lay);
        sendSuccessLayout = findViewById(R.id.send_sucess_lay);
        knowButton = findViewById(R.id.btn_i_know);
        emailInput = findViewById(R.id.forget_input_account);
        emailInput.setHint(getResources().getString(R.string.text_regis_please_inputemail));
        confirmButton = findViewById(R.id.forget_button_confirm);
        confirmButton.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        emailInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isRapidClick()) {
            return;
        }

        int id = v.getId();
        // Only two ids act: the dismiss button finishes the activity, and the confirm button
        // validates and sends. Any other view, such as the input field, returns without doing
        // anything.
        if (id!= R.id.btn_i_know){
            if (id != R.id.forget_button_confirm) {
                return;
            }
            // The text is kept in pendingEmail. An address that NumberUtil.isEmail rejects gets a
            // toast and no request.
            pendingEmail = emailInput.getText().toString();
            if (!NumberUtil.isEmail(pendingEmail)) {
                ToastUtil.show(activityContext, activityContext.getResources().getString(R.string.text_bind_email_coreect));
                return;
            }
            sendBindEmail(pendingEmail);
        }else {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_email;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and returns false instead of passing the key to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onError(VolleyError error) {
        dismissLoading();
        ErrorHandler.showVolleyError(this, error);
    }

    @Override
    public void onSuccess(Bundle result) {
        dismissLoading();
        Intent nextIntent;
        // With useEmsFlow false, the else branch copies the typed account, the two bind flags and
        // the area code from the result Bundle into extras. forgetPwdIntent is the same object as
        // nextIntent, so the extras land on the Intent that is started.
        if (useEmsFlow) {
            nextIntent = new Intent(this, ForgetPwdEMSActivity.class);
        } else {
            boolean isGoolebind = result.getBoolean("isgoolebind");
            boolean isphonebind = result.getBoolean("isphonebind");
            String phonecode = result.getString("areacode");
            nextIntent = new Intent(this, ForgetPwdActivity2.class);
            forgetPwdIntent = nextIntent;
            forgetPwdIntent.putExtra("account", emailInput.getText().toString());
            forgetPwdIntent.putExtra("isgoolebind", isGoolebind);
            forgetPwdIntent.putExtra("isphonebind", isphonebind);
            forgetPwdIntent.putExtra("phonecode", phonecode);
        }
        startActivity(nextIntent);
    }

    @Override
    public void onFailure(Bundle error) {
        dismissLoading();
        ToastUtil.show(activityContext, error.getString("msg"));
    }
}
