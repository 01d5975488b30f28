/*
 * Shows the user's bound receiving accounts in three slots (bank, wechat, zfb) and sends taps to
 * the binding screens. initData builds the views and calls loadPayments. loadPayments posts the
 * user id to queryPayment and fills each slot whose fpayid comes back. Tapping an unbound slot's
 * bind link opens a binding screen directly. Tapping a bound slot stores selectedType, and
 * checkAccountStatus then asks the server whether the account can be edited: status 1 goes through
 * a confirm dialog and autoDeleteAds before goToBindAccount, and any other status goes there at
 * once. Every binding screen is started with request code 100, and a RESULT_OK return reloads the
 * list.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Handles its own clicks: the three bind links and the three bound layouts all register this
 * activity as their listener in initViews.
 */
public class AccountsReceivableActivity extends BaseActivity implements View.OnClickListener {

    private TextView bindBankText, bindWechatText, bindZfbText,
            bankNameText, bankInfoText, bankCardText,
            wechatNameText, wechatCardText, zfbNameText, zfbCardText;
    private LinearLayout bankBindedLayout, wechatBindedLayout, zfbBindedLayout;
    /**
     * Rebuilt on every loadPayments call, so only the current user id is sent. As a SortedMap its
     * keys iterate in key order.
     */
    private SortedMap<String, String> queryParams;
    /**
     * Raw entries from the last queryPayment response. They are cleared before each refill, so a
     * reload replaces the list instead of appending to it.
     */
    private ArrayList<Map<String,Object>> paymentList;
    /**
     * The entry last seen for each fpayid (0, 1, 2). goToBindAccount hands the matching one to the
     * edit screen. Each stays null until the server returns an entry of that type.
     */
    private Map<String, Object> bankAccount, wechatAccount, aliAccount;
    private LoadingDialog loadingDialog;
    /**
     * Set by a tap on a bound layout before the status check starts. It is read later in
     * goToBindAccount, possibly after autoDeleteAds returns, so the async path depends on it not
     * changing in between. Its values are 0 bank, 1 wechat, 2 zfb.
     */
    private int selectedType;
    /**
     * Kept as a field so the callback in autoDeleteAds can close the dialog that triggered it.
     */
    private Dialog confirmDialog;

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitleRes(R.string.string_accounts_receivable);
        // Created before any request, because every network path calls showLoading and
        // dismissLoading.
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        initViews();
        // Runs after initViews, since the success callback writes into the views found there.
        initPaymentList();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accounts_receivable;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code for every binding screen started here. A RESULT_OK return from
        // any of them triggers a full reload, so the slots show the new binding.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            loadPayments();
        }
    }

    private void initViews() {
        // 绑定操作
        bindBankText = (TextView) findViewById(R.id.tv_bind_bank);
        bindWechatText = (TextView) findViewById(R.id.tv_bind_wechat);
        bindZfbText = (TextView)findViewById(R.id.tv_bind_zfb);
        // 已绑定布局
        bankBindedLayout = (LinearLayout) findViewById(R.id.ll_bank_binded);
        wechatBindedLayout = (LinearLayout) findViewById(R.id.ll_wechat_binded);
        zfbBindedLayout = (LinearLayout) findViewById(R.id.ll_zfb_binded);
        // 已绑定信息
        bankNameText = (TextView) findViewById(R.id.tv_bank_name);
        bankInfoText = (TextView) findViewById(R.id.tv_bank_info);
        bankCardText = (TextView) findViewById(R.id.tv_bank_card);
        wechatNameText = (TextView) findViewById(R.id.tv_wechat_name);
        wechatCardText = (TextView) findViewById(R.id.tv_wechat_card);
        zfbNameText = (TextView) findViewById(R.id.tv_zfb_name);
        zfbCardText = (TextView)findViewById(R.id.tv_zfb_card);

        // The bind links and the bound layouts share one listener; onClick tells them apart by
        // view id.
        bindBankText.setOnClickListener(this);
        bindWechatText.setOnClickListener(this);
        bindZfbText.setOnClickListener(this);
        bankBindedLayout.setOnClickListener(this);
        wechatBindedLayout.setOnClickListener(this);
        zfbBindedLayout.setOnClickListener(this);
    }

    private void initPaymentList() {
        paymentList = new ArrayList<>();
        loadPayments();
    }

    @SuppressWarnings("unchecked")
    private void loadPayments() {
        // The only parameter is fuid, taken from the logged-in user's record.
        queryParams = new TreeMap<>();
        queryParams.put("fuid", String.valueOf((UserSession.getInstance().getRecord().getUserId())));
        showLoading(R.string.string_loading);
        // Each callback path calls dismissLoading first, so the spinner closes on unauthorized,
        // failure and success alike.
        HttpRequestHelper.post("/app/v1/otc/queryPayment", queryParams, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                dismissLoading();
                // An unauthorized reply logs the user out instead of showing an error.
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();
                paymentList.clear();
                // The response's data value is taken to be a collection of maps, one per bound
                // account.
                paymentList.addAll((Collection<? extends Map<String, Object>>) response.get("data"));
                for (int i = 0; i < paymentList.size(); i++) {
                    Map<String, Object> payment = paymentList.get(i);
                    // fpayid picks the slot: 0 bank, 1 wechat, 2 zfb. Any other number matches no
                    // case and the entry is skipped. If two entries share a type, the later one
                    // overwrites the earlier in both the field and the views.
                    int type = Integer.valueOf(MapUtil.getStringOrEmpty(payment, "fpayid"));
                    switch (type) {
                        case 0: // 银行卡
                            bankAccount = payment;
                            bankBindedLayout.setVisibility(View.VISIBLE);
                            bindBankText.setVisibility(View.GONE);
                            bankNameText.setText(MapUtil.getStringOrEmpty(payment, "fname"));
                            // The bank info line joins bank name and branch with a slash, for
                            // example "X/Y". A missing key gives "" through getStringOrEmpty, so
                            // the slash still shows.
                            bankInfoText.setText(MapUtil.getStringOrEmpty(payment, "fbankname") + "/" + MapUtil.getStringOrEmpty(payment, "fbranchinfo"));
                            bankCardText.setText(MapUtil.getStringOrEmpty(payment, "faccount"));
                            break;
                        case 1: // 微信
                            wechatAccount = payment;
                            wechatBindedLayout.setVisibility(View.VISIBLE);
                            bindWechatText.setVisibility(View.GONE);
                            wechatNameText.setText(MapUtil.getStringOrEmpty(payment, "fname"));
                            wechatCardText.setText(MapUtil.getStringOrEmpty(payment, "faccount"));
                            break;
                        case 2: // 支付宝
                            aliAccount = payment;
                            zfbBindedLayout.setVisibility(View.VISIBLE);
                            bindZfbText.setVisibility(View.GONE);
                            zfbNameText.setText(MapUtil.getStringOrEmpty(payment, "fname"));
                            zfbCardText.setText(MapUtil.getStringOrEmpty(payment, "faccount"));
                            break;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One intent is used for every case. The three bound-layout cases never launch it and only
        // start the status check.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.tv_bind_bank:
                intent.setClass(context, BindBankAccountActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_bind_wechat:
                intent.setClass(context, BindWeChatAliAccountActivity.class);
                // The "type" extra uses its own numbering, 0 for wechat and 1 for zfb, which
                // differs from fpayid and selectedType (1 and 2). goToBindAccount applies the same
                // mapping.
                intent.putExtra("type", 0);
                startActivityForResult(intent, 100);
                break;
            case R.id.tv_bind_zfb:
                intent.setClass(context, BindWeChatAliAccountActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 100);
                break;
            // A bound layout only becomes visible after loadPayments has filled the matching
            // account field, so goToBindAccount has an account to pass.
            case R.id.ll_bank_binded:
                selectedType = 0;
                checkAccountStatus();
                break;
            case R.id.ll_wechat_binded:
                selectedType = 1;
                checkAccountStatus();
                break;
            case R.id.ll_zfb_binded:
                selectedType = 2;
                checkAccountStatus();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private void checkAccountStatus() {
        // Sent with no parameters at all.
        TreeMap<String, String> params = new TreeMap<>();
        showLoading(R.string.string_loading);
        HttpRequestHelper.get("/app/v1/otc/checkoutUserStatus", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                dismissLoading();
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();
                Map<String, Object> data = (Map<String, Object>) response.get("data");
                // accountStatus 1 means editing needs the confirm step first.
                int status = Integer.valueOf(MapUtil.getStringOrEmpty(data, "accountStatus"));
                if (status == 1) {
                    showCancelDialog();
                } else { //可以修改
                    goToBindAccount();
                }
            }
        });
    }

    /**
     * Opens the binding screen for selectedType with the stored account as the "data" extra, so
     * that screen edits the existing entry. For example, a tap on ll_zfb_binded sets selectedType
     * 2, which picks aliAccount, BindWeChatAliAccountActivity and type 1.
     */
    private void goToBindAccount() {
        Intent intent = new Intent();
        Map<String, Object> account = null;
        switch (selectedType) {
            case 0:
                account = bankAccount;
                intent.setClass(context, BindBankAccountActivity.class);
                break;
            case 1:
                account = wechatAccount;
                intent.setClass(context, BindWeChatAliAccountActivity.class);
                intent.putExtra("type", 0);
                break;
            case 2:
                account = aliAccount;
                intent.setClass(context, BindWeChatAliAccountActivity.class);
                intent.putExtra("type", 1);
                break;
            // An unknown selectedType launches nothing.
            default:
                return;
        }
        // The account map is passed through the Serializable cast, so the concrete map object must
        // be serializable for putExtra to accept it.
        intent.putExtra("data", (Serializable) account);
        startActivityForResult(intent, 100);
    }

    /**
     * A new Dialog is built on every call and replaces the confirmDialog field. The cancel button
     * only closes it; confirm starts autoDeleteAds and leaves the dialog open until that request
     * succeeds.
     */
    private void showCancelDialog() {
        confirmDialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_order_cancel, null);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.cancel();
            }
        });
        dialogView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                autoDeleteAds();
            }
        });

        confirmDialog.setContentView(dialogView);
        Window dialogWindow = confirmDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Both sizes are WRAP_CONTENT, and gravity is CENTER, so the dialog floats in the middle
        // at the size of its content.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        confirmDialog.show();
    }

    /**
     * Runs only from the confirm button. On success it closes the dialog and continues into
     * goToBindAccount with the selectedType chosen before. On failure only a toast shows and the
     * dialog stays open, so the user can try again.
     */
    private void autoDeleteAds() {
        TreeMap<String, String> params = new TreeMap<>();
        showLoading(R.string.string_loading);
        HttpRequestHelper.get("/app/v1/otc/autoDeleteAdvertise", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                dismissLoading();
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                dismissLoading();
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                dismissLoading();
                confirmDialog.cancel();
                goToBindAccount();
            }
        });
    }

}
