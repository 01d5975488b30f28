/*
 * Moves a coin balance between the user's OTC account and their coin account. Coin id and name
 * come from the launching Intent, and loadWallet fetches both balances. The arrow image flips
 * walletType between "0" and "1"; this picks which balance is shown as available and which one the
 * "all" link copies, and it is sent as the transfer type. Confirm checks that amount and password
 * are non-empty, then transfer posts them. On success it posts refresh events and finishes the
 * screen.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.utils.TextHolder;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class Otc_tranfer_Activity extends BaseActivity implements View.OnClickListener{

    private ImageView transferSwitch;
    /**
     * Shared by loadWallet and transfer; each replaces it with a new map before building its
     * request.
     */
    private SortedMap<String, String> params;
    private EditText amountInput;
    private EditText passwordInput;
    private TextView allTransferText;
    private TextView otcAssetText;
    private TextView coinAssetText;
    private TextView confirmText;
    private TextView coinAmountText;
    private String coinId;
    private String coinName;
    private String walletUrl =  "";
    /**
     * Balance strings taken from each wallet's "total" field. They are null until loadWallet
     * succeeds, and "" if the field is absent.
     */
    private String otcBalance;
    private String coinBalance;
    /**
     * "0" at start, when the OTC balance is shown as available; "1" after one tap on the arrow,
     * when the coin balance is shown.
     */
    private String walletType;
    private void initViews(){
        walletType = "0";
        coinName = getIntent().getStringExtra("coinname");
        coinId = getIntent().getStringExtra("coinid");
        otcAssetText = (TextView) findViewById(R.id.otc_asset);
        coinAssetText = (TextView) findViewById(R.id.coin_asset);
        coinAmountText = (TextView) findViewById(R.id.coin_amount);
        confirmText= (TextView) findViewById(R.id.tranfer_confirm);
        transferSwitch = (ImageView)findViewById(R.id.otc_tranfer);
        amountInput = (EditText)findViewById(R.id.tranfer_amount);
        passwordInput = (EditText)findViewById(R.id.tranfer_password);
        allTransferText = (TextView) findViewById(R.id.otc_all_tranfer);
        loadWallet();
        // Swaps the two account labels and the shown balance, and clears the amount so a figure
        // typed for one side is not sent for the other.
        transferSwitch.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(walletType == "0"){
                    otcAssetText.setText(getResources().getString(R.string.coin_asset));
                    coinAssetText.setText(getResources().getString(R.string.text_otc_account));
                    coinAmountText.setText(getResources().getString(R.string.coin_amount) + coinBalance);
                    amountInput.setText(null);
                    walletType = "1";
                }else{
                    coinAssetText.setText(getResources().getString(R.string.coin_asset));
                    otcAssetText.setText(getResources().getString(R.string.text_otc_account));
                    coinAmountText.setText(getResources().getString(R.string.coin_amount) + otcBalance);
                    amountInput.setText(null);
                    walletType = "0";
                }

            }
        });
        allTransferText.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                if(walletType == "0"){
                    amountInput.setText(otcBalance);
                }else{
                    amountInput.setText(coinBalance);
                }

            }
        });
        //确认转账
        confirmText.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                String amount = amountInput.getText().toString();
                String password = passwordInput.getText().toString();
                // Only emptiness is checked here; any non-empty text is sent as typed, and the
                // server decides whether the amount is valid.
                if(amount == null || amount.isEmpty()){
                    Toast.makeText(Otc_tranfer_Activity.this, getResources().getText(R.string.text_icon_input_num),Toast.LENGTH_SHORT).show();
                }else {
                    if(password == null || password.isEmpty()){
                        Toast.makeText(Otc_tranfer_Activity.this, getResources().getText(R.string.trade_input_pwd),Toast.LENGTH_SHORT).show();
                    }else{
                        transfer(amount,password);
                    }
                }

            }
        });
        setActionBarTitle(coinName + " " + getResources().getText(R.string.asset_tranfer));

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
    }

    /**
     * Sends amount, coin id, encoded trade password and the current walletType. Errors appear as a
     * toast and the screen stays open.
     */
    public void transfer(String amount,String password){

        params = new TreeMap<>();
        params.put("amount", amount);
        params.put("coinId", coinId);
        // The request carries PasswordEncoder's output rather than the typed text.
        params.put("tradePassword", PasswordEncoder.encode(password));
        params.put("type", walletType);

        HttpRequestHelper.post("/app/v1/otc/transferbytype",params,new ApiCallback(){

            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(context,msg);

            }
            // Shows a success toast, then posts the refresh events before finish() so that other
            // screens reload the changed balances.
            @Override
            public void onSuccess(Map<String, Object> data) {
               ToastUtil.show(context,getResources().getString(R.string.tranfer_success));
                // Posts a "properpage" TextHolder (the old screens) and a "checkProper" message
                // (the asset pages of TftcMainActivity) before finishing, so both reload the
                // changed balances.
                TextHolder txh = new TextHolder("properpage");
                EventBus.getDefault().post(txh);
                EventMessage refresh = new EventMessage();
                refresh.setAction("checkProper");
                EventBus.getDefault().post(refresh);
                finish();

            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_tranfer;
    }
    /**
     * Called from initViews after coinId is read from the Intent. Note that this request uses the
     * key "coinid", while transfer sends "coinId".
     */
    public void loadWallet(){
        walletUrl = ServerConfig.getApiUrl("/app/v1/otc/getUserWallet");
        params = new TreeMap<>();

        params.put("coinid", coinId);

        HttpRequestHelper.get("/app/v1/otc/getUserWallet",params,new ApiCallback(){
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String msg) {

                ToastUtil.show(context,msg);
            }
            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Besides the callback's own success handling, the body's "code" must be 200;
                    // otherwise nothing is updated and no message is shown.
                    if(jsonObject.getInt("code") == 200){
                        JSONObject item = jsonObject.getJSONObject("data");
                        JSONObject coinWalletObject = item.getJSONObject("coinWallet");
                        JSONObject otcWalletObject = item.getJSONObject("otcWallet");
                        coinBalance = coinWalletObject.optString("total", "");
                        otcBalance =  otcWalletObject.optString("total", "");
                        // Shows the OTC balance because walletType starts at "0", the side whose
                        // balance is shown first.
                        coinAmountText.setText(getResources().getText(R.string.coin_amount) + otcBalance);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("Otc_tranfer_Activity", "getlist: " + e.toString());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

}
