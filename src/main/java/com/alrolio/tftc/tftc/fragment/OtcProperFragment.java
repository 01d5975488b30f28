/*
 * Shows the OTC wallet balances. A "checkProper" or "loginSuccess" event requests the OTC
 * financial summary, parses the totals and the per-coin wallets into the shared `wallets` list,
 * then refreshes the header text and the list adapter. The adapter is built in initData over that
 * same list instance, so each load clears and refills the list rather than replacing it. An
 * "eyeSee" event switches between the visible and hidden balance panels, and a checkbox tells the
 * adapter whether to hide zero balances.
 */
package com.alrolio.tftc.tftc.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.OtcAssetAdapter;
import com.alrolio.tftc.newadd.model.AssetModel;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.tftc.base.BaseFragment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtcProperFragment extends BaseFragment {
    @BindView(R.id.ll_eyes_open)
    LinearLayout ll_eyes_open;
    @BindView(R.id.ll_eyes_close)
    LinearLayout ll_eyes_close;
    @BindView(R.id.tv_eyes_open_one)
    TextView tv_eyes_open_one;
    @BindView(R.id.tv_eyes_open_two)
    TextView tv_eyes_open_two;
    @BindView(R.id.cb_hide_small_coin)
    CheckBox cb_hide_small_coin;
    @BindView(R.id.iv_toast)
    ImageView iv_toast;
    @BindView(R.id.rl_currency_list)
    RecyclerView rl_currency_list;

    private OtcAssetAdapter adapter;
    /**
     * The one list the adapter reads; it is cleared and refilled in place on every successful load
     * and never reassigned.
     */
    private ArrayList<AssetModel> wallets = new ArrayList<>();
    /**
     * Account totals from the last successful load; null until a load with code 200 has parsed
     * them.
     */
    private BigDecimal cnyAssets;
    private BigDecimal btcAssets;
    private BigDecimal usdAssets;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_otc_proper;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        rl_currency_list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps this list reference, so later clear/add calls on `wallets` reach it
        // without building a new adapter.
        adapter = new OtcAssetAdapter(context, wallets);
        rl_currency_list.setAdapter(adapter);


        // The checkbox state goes straight to the adapter's zero-balance filter;
        // notifyDataSetChanged is needed because the list itself does not change, only which rows
        // the adapter shows.
        cb_hide_small_coin.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b) {
                adapter.setHideZeroBalance(true);
            } else {
                adapter.setHideZeroBalance(false);
            }
            adapter.notifyDataSetChanged();
        });
        iv_toast.setOnClickListener(view -> ToastUtil.show(context, getResources().getString(R.string.string_hide_coin)));
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        super.onEvent(eventMessage);
        // Either event triggers a fresh request, so the page reloads after login as well as when
        // asked to check assets.
        if (eventMessage.getEvent().equals("checkProper")||eventMessage.getEvent().equals("loginSuccess")) {
            loadFinancial();
        }
        if (eventMessage.getEvent().equals("eyeSee")) {
            // The payload holds a boolean written as text ("true" or "false"), so it is compared
            // as a string; any value other than "true" shows the closed panel.
            if (eventMessage.getData().get("eyeSee").equals("true")) {
                ll_eyes_open.setVisibility(View.VISIBLE);
                ll_eyes_close.setVisibility(View.GONE);
            } else {
                ll_eyes_open.setVisibility(View.GONE);
                ll_eyes_close.setVisibility(View.VISIBLE);
            }
        }
    }

    public void loadFinancial() {
        TreeMap<String, String> params = new TreeMap<>();
        HttpRequestHelper.get("/app/v1/otc/financial", params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                try {
                    JSONObject obj = new JSONObject(result);
                    // Only code 200 changes state; any other code leaves the previous totals and
                    // list on screen and shows no message.
                    if (obj.getInt("code") == 200) {
                        JSONObject data = obj.getJSONObject("data");
                        // Missing totals default to "0"; a value that is not a decimal string
                        // throws NumberFormatException, caught below, and fields assigned before
                        // the throw keep their new values.
                        cnyAssets = new BigDecimal(obj.getJSONObject("data").optString("cnyAssets", "0"));
                        btcAssets = new BigDecimal(obj.getJSONObject("data").optString("btcAssets", "0"));
                        usdAssets = new BigDecimal(obj.getJSONObject("data").optString("usdAssets", "0"));
                        // Cleared before parsing so the list mirrors the response; if parsing
                        // stops partway, the list holds only the wallets read so far.
                        wallets.clear();
                        JSONArray jsonArray = data.getJSONArray("userOtcWallet");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            AssetModel wallet = new AssetModel();
                            // Each missing field falls back to 0 or an empty name, so a sparse
                            // entry still yields a row.
                            wallet.setId(jsonObject.optInt("id", 0));
                            wallet.setBtcPrice(new BigDecimal(jsonObject.optString("btcPrice", "0")));
                            wallet.setCnyPrice(new BigDecimal(jsonObject.optString("cnyPrice", "0")));
                            wallet.setUsdPrice(new BigDecimal(jsonObject.optString("usdPrice", "0")));
                            wallet.setTotal(new BigDecimal(jsonObject.optString("total", "0")));
                            wallet.setFrozen(new BigDecimal(jsonObject.optString("frozen", "0")));
                            wallet.setCoinId(jsonObject.optInt("coinId", 0));
                            wallet.setFcoinName(jsonObject.optString("fcoinName", ""));
                            wallet.setFirstTradeId(jsonObject.optInt("firstTradeId", 0));
                            wallet.setFirstType(jsonObject.optInt("firstType", 0));
                            wallets.add(wallet);
                        }
                        // The CNY total is truncated, not rounded, to two decimals: 1234.5678
                        // becomes "≈¥1234.56 CNY".
                        tv_eyes_open_two.setText("≈¥" + cnyAssets.setScale(2, RoundingMode.DOWN) + " CNY");
                        // The BTC total is truncated to eight decimals and printed with
                        // toPlainString to avoid exponent notation, e.g. 0.123456789 becomes
                        // "0.12345678 BTC"; zero is shown as the fixed text "0.00000000".
                        tv_eyes_open_one.setText((btcAssets.doubleValue() == 0 ? "0.00000000" : btcAssets.setScale(8, RoundingMode.DOWN).toPlainString()) + " BTC");
                        // Called only after the list has been fully refilled, so the adapter
                        // redraws from the new data.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                // The failure message is shown to the user as a toast.
                ToastUtil.show(context, msg);
            }

            // An unauthorized response does nothing on this page.
            @Override
            public void onUnauthorized() {
            }
        });

    }

}
