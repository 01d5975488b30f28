/*
 * A form that adds a bank account as a payment method, or edits an existing one. initData sets the
 * title, binds the views and then pre-fills them from an optional "data" map in the Intent.
 * Whether that map is present decides whether saving calls updatePayment or createPayment.
 * validateInput must run first, because it stores the trimmed input in fields that both request
 * builders read. Both requests send the encoded trade password; on success each one shows a toast,
 * sets RESULT_OK and finishes.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class BindBankAccountActivity extends BaseActivity {
    private EditText nameEt;
    private EditText bankNameEt;
    private EditText bankAccountBranchEt;
    private EditText bankCardNumEt;
    private EditText bankCardNumConfirmEt;
    private EditText tradePasswordEt;
    private Button saveBtn;

    /**
     * 填写数据
     */
    private String name;
    /**
     * 填写数据
     */
    private String bankName ;
    /**
     * 填写数据
     */
    private String branchName ;
    /**
     * 填写数据
     */
    private String cardNum;

    /**
     * The confirmation entry; it is only used to check that it equals cardNum.
     */
    private String cardNumConfirm;
    /**
     * 填写交易密码
     */
    private String password;

    private SortedMap<String, String> requestParams;
    /**
     * The record being edited; null means a new account is created.
     */
    private Map<String, Object> data;

    private void initFillingDailyData(){
        // Must run after initViews, because it writes into the EditTexts; a non-null map switches
        // the save action to update.
        data = (Map<String, Object>) getIntent().getSerializableExtra("data");

        if(data!=null){
            // Only name, bank, branch and account are pre-filled, so the user must type the card
            // confirmation and trade password again.
            nameEt.setText(MapUtil.getStringOrEmpty(data,"fname"));
            bankNameEt.setText(MapUtil.getStringOrEmpty(data,"fbankname"));
            bankAccountBranchEt.setText(MapUtil.getStringOrEmpty(data,"fbranchinfo"));
            bankCardNumEt.setText(MapUtil.getStringOrEmpty(data,"faccount"));
        }

    }

    private void initViews(){
        nameEt = (EditText)findViewById(R.id.et_name);
        bankNameEt = (EditText)findViewById(R.id.et_bank_name);
        bankAccountBranchEt = (EditText)findViewById(R.id.et_bank_account_branch);
        bankCardNumEt = (EditText)findViewById(R.id.et_bank_card_num);
        bankCardNumConfirmEt = (EditText)findViewById(R.id.et_bank_card_num_confirm);
        tradePasswordEt = (EditText)findViewById(R.id.et_trade_password);

        saveBtn = (Button)findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validateInput fills name, bankName, branchName, cardNum and password, which the
                // request methods then read.
                if (validateInput()) {

                    if(data!=null){
                        updatePayment();
                    }else{
                        createPayment();
                    }

                }

            }
        });
    }

    private void updatePayment() {

        requestParams = new TreeMap<>();
        // fid names the record to change. Update also sends fstatus "0", which create does not
        // send; both send fpayid "0".
        requestParams.put("fid",MapUtil.getStringOrEmpty(data,"fid"));
        requestParams.put("fname", name);
        requestParams.put("fpayid", "0");
        requestParams.put("fstatus", "0");
        requestParams.put("account", cardNum);
        // The trimmed password goes through NumberUtil.identity and then PasswordEncoder.encode
        // before it is sent.
        requestParams.put("tradepass", PasswordEncoder.encode(NumberUtil.identity(password)));
        requestParams.put("fbankname", bankName);
        requestParams.put("fbranchinfo", branchName);

        HttpRequestHelper.post("/app/v1/otc/updatePayment", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                ToastUtil.show(context, BindBankAccountActivity.this.getResources().getString(R.string.string_update_success));
                // RESULT_OK tells the calling screen that the account changed.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void createPayment() {
        requestParams = new TreeMap<>();
        requestParams.put("fname", name);
        requestParams.put("fpayid", "0");
        requestParams.put("account", cardNum);
        requestParams.put("tradepass", PasswordEncoder.encode(NumberUtil.identity(password)));
        requestParams.put("fbankname", bankName);
        requestParams.put("fbranchinfo", branchName);

        HttpRequestHelper.post("/app/v1/otc/create_payment", requestParams, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(context, message);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                ToastUtil.show(context,BindBankAccountActivity.this.getResources().getString(R.string.string_bind_success));
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    /**
     * 校验数据
     */
    private boolean validateInput(){

        // Checks stop at the first problem: blank fields in form order first, then a card
        // mismatch, then the Luhn check. For example, a blank branch is reported even when the
        // card numbers differ.
        name = nameEt.getText().toString().trim();
        if (StringUtil.isBlank(name)) {
            ToastUtil.show(context, context.getResources().getString(R.string.string_please_input_name));
            return false;
        }

        bankName = bankNameEt.getText().toString().trim();
        if (StringUtil.isBlank(bankName)) {
            ToastUtil.show(context,context.getResources().getString(R.string.string_please_input_bank));
            return false;
        }

        branchName = bankAccountBranchEt.getText().toString().trim();
        if (StringUtil.isBlank(branchName)) {
            ToastUtil.show(context,context.getResources().getString(R.string.string_please_input_bank_banch));
            return false;
        }

        cardNum = bankCardNumEt.getText().toString().trim();
        if (StringUtil.isBlank(cardNum)) {
            ToastUtil.show(context,context.getResources().getString(R.string.string_input_bank_card));
            return false;
        }

        cardNumConfirm = bankCardNumConfirmEt.getText().toString().trim();
        if (StringUtil.isBlank(cardNumConfirm)) {
            ToastUtil.show(context,context.getResources().getString(R.string.string_input_bank_card_twice));
            return false;
        }

        password = tradePasswordEt.getText().toString().trim();
        if (StringUtil.isBlank(password)) {
            ToastUtil.show(context,context.getResources().getString(R.string.string_please_input_tradepwd));
            return false;
        }

        // The exact-match check runs only after both card fields are known to be non-blank.
        if(!cardNum.equals(cardNumConfirm)){
            ToastUtil.show(context,context.getResources().getString(R.string.string_bank_card_not_same));
            return false;
        }

        // The Luhn checksum runs last, on the confirmed card number.
        if(!StringUtil.isLuhnValid(cardNum)) {
            ToastUtil.show(context, context.getResources().getString(R.string.string_please_input_current_bank_num));
            return false;
        }
        return true;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        // The views must be bound before initFillingDailyData writes into them.
        setActionBarTitle(context.getResources().getString(R.string.string_bnd_bank));
        initViews();
        initFillingDailyData();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_bank_account;
    }

}
