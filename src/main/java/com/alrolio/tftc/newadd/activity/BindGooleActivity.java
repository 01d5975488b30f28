/*
 * Walks the user through binding an authenticator. It fetches a TOTP key and a username from the
 * server, shows them for copying, offers a download of an authenticator app, and posts the entered
 * code with the key to bind. initData runs initViews, then setupPermissionCallback, which first
 * starts loadGoogleKey and then builds the callback used by the download link. loadGoogleKey's
 * success handler fills googleMsg and the two text views. The confirm button reads the code input
 * and googleMsg's key and calls bindGoogle, whose success updates the user record and closes the
 * screen with RESULT_OK.
 */
package com.alrolio.tftc.newadd.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.GoogleMsgModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.DownloadUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BindGooleActivity extends BaseActivity implements View.OnClickListener {

    private Context activityContext;
    private EditText googleCodeInput;
    private TextView downloadGoogleText;
    private TextView totpKeyText;
    private TextView usernameText;
    private Button copyNameButton;
    private Button copyPassButton;
    private Button bindSureButton;
    private GoogleMsgModel googleMsg;
    /**
     * Shared request map. loadGoogleKey and bindGoogle each replace it with a fresh TreeMap before
     * posting.
     */
    private SortedMap<String, String> params;
    private Intent intent = null;

    private PermissionHelper.PermissionCallback permissionCallback;

    /**
     * Passed to PermissionHelper when the download link is tapped. The download starts only once
     * this permission is granted.
     */
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Sends the typed code and the key from the key request together under code and totpKey, each
     * passed through NumberUtil.identity.
     */
    private void bindGoogle(String googleCode,String totpKey) {
        params = new TreeMap<>();
        params.put("code", NumberUtil.identity(googleCode));
        params.put("totpKey", NumberUtil.identity(totpKey));
        HttpRequestHelper.post("/app/v1/bindGoogle", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(activityContext, 10005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(activityContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // Level 1 on the session record is what BindPhoneActivity checks to require a
                // Google code. MapUtil.saveUserData runs after the change so the saved data
                // includes it, and RESULT_OK tells the calling screen the bind succeeded.
                UserSession.getInstance().getRecord().setLevel(1);
                MapUtil.saveUserData();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    private void setupPermissionCallback() {
        // The key request starts here, before the callback is built, so it runs on every initData
        // whether or not the download is ever used.
        loadGoogleKey();
        permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // Runs only after the storage permission is granted, and saves the downloaded
                // package as google.apk.
                DownloadUtil.downloadAndInstall(BindGooleActivity.this,
                        "https://files.example/GooleCode/bindGoogleCode.apk", "google.apk", "");
            }

            @Override
            public void onDenied() {
                ToastUtil.show(BindGooleActivity.this, getResources().getString(R.string.string_permission_by_user));
            }
        };
    }

    private void loadGoogleKey() {
        params = new TreeMap<>();
        HttpRequestHelper.post("/app/v1/preperGoogle", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(activityContext, 10005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(activityContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // The response nests the values under data. Each value goes both into googleMsg,
                // which the bind reads, and into a text view, which the copy buttons read.
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                googleMsg.setTotpKey(MapUtil.getStringOrEmpty(data, "totpKey"));
                googleMsg.setUsername(MapUtil.getStringOrEmpty(data, "username"));
                usernameText.setText(MapUtil.getStringOrEmpty(data, "username"));
                totpKeyText.setText(MapUtil.getStringOrEmpty(data, "totpKey"));
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        activityContext = this;
        // Order matters. activityContext must be set before initViews reads resources through
        // it, and initViews creates googleMsg and binds the text views that the key request's
        // success handler writes to.
        initViews();
        setupPermissionCallback();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_google;
    }

    public void initViews() {
        googleCodeInput = findViewById(R.id.input_google_code);
        downloadGoogleText = findViewById(R.id.download_google);
        totpKeyText = findViewById(R.id.text_my);
        usernameText = findViewById(R.id.text_user_name);
        copyNameButton = findViewById(R.id.click_copy_name);
        copyPassButton = findViewById(R.id.click_copy_pass);
        bindSureButton = findViewById(R.id.google_bind_sure);
        copyNameButton.setOnClickListener(this);
        copyPassButton.setOnClickListener(this);
        downloadGoogleText.setOnClickListener(this);
        bindSureButton.setOnClickListener(this);
        googleCodeInput.setHint(activityContext.getResources().getString(R.string.text_insert_googlemodifty));
        googleMsg = new GoogleMsgModel();
        setActionBarTitle(activityContext.getResources().getString(R.string.text_goole_yzq));
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isRapidClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.click_copy_name:
                // Copies the shown username text rather than the value in googleMsg, so the
                // clipboard gets exactly what the user sees.
                ClipboardManager cm = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String userName = usernameText.getText().toString();
                cm.setText(userName);
                ToastUtil.show(activityContext, getResources().getString(R.string.text_copy_sucess));
                break;

            case R.id.click_copy_pass:
                ClipboardManager cm2 = (ClipboardManager) activityContext.getSystemService(Context.CLIPBOARD_SERVICE);
                String userKey = totpKeyText.getText().toString();
                cm2.setText(userKey);
                ToastUtil.show(activityContext, getResources().getString(R.string.text_copy_sucess));
                break;

            case R.id.download_google:
                PermissionHelper.getInstance().requestPermissions(BindGooleActivity.this,
                        storagePermissions, permissionCallback);
                break;

            case R.id.google_bind_sure:
                String googleCode = googleCodeInput.getText().toString();
                // Checks run in order: a blank code is reported first, then a blank key, such as
                // when the key request failed. bindGoogle is called only when both are present.
                if (StringUtil.isBlank(googleCode)) {
                    ToastUtil.show(activityContext,
                            activityContext.getResources().getString(R.string.register_code2));
                } else if (StringUtil.isBlank(googleMsg.getTotpKey())) {
                    ToastUtil.show(activityContext,
                            activityContext.getResources().getString(R.string.string_input_passwd));
                } else {

                    bindGoogle(googleCode,googleMsg.getTotpKey());
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without calling setResult, so the caller receives the default canceled
        // result instead of RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
