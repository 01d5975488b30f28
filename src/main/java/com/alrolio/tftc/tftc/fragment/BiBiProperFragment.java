/*
 * Shows the user's total assets and a per-coin wallet list. loadUserCapital posts to
 * /app/v1/getUserCapital, rebuilds coinList and the CNY and BTC totals from the response, and
 * refreshes CurrencyAdapter, which holds the same list instance. Loading happens only on
 * "checkProper" or "loginSuccess" events, while "eyeSee" switches between the shown and hidden
 * totals. The recharge and withdraw buttons use the first coin in coinList, so they only open
 * their screens after a load that returned at least one coin.
 */
package com.alrolio.tftc.tftc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.All_Coin_Type_Activity;
import com.alrolio.tftc.newadd.activity.Charge_money_Activity;
import com.alrolio.tftc.newadd.activity.Get_coin_Activity;
import com.alrolio.tftc.newadd.adapter.CurrencyAdapter;
import com.alrolio.tftc.newadd.model.CoinWalletModel;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BiBiProperFragment extends BaseFragment {


    @BindView(R.id.ll_eyes_open)
    LinearLayout ll_eyes_open;

    @BindView(R.id.ll_eyes_close)
    LinearLayout ll_eyes_close;

    @BindView(R.id.tv_eyes_open_one)
    TextView tv_eyes_open_one;

    @BindView(R.id.tv_eyes_open_two)
    TextView tv_eyes_open_two;

    @BindView(R.id.rl_recharge)
    RelativeLayout rl_recharge;

    @BindView(R.id.rl_extract)
    RelativeLayout rl_extract;

    @BindView(R.id.rl_currency_list)
    RecyclerView rl_currency_list;

    @BindView(R.id.cb_hide_small_coin)
    CheckBox cb_hide_small_coin;

    @BindView(R.id.iv_toast)
    ImageView iv_toast;

    @BindView(R.id.tv_check_all)
    TextView tv_check_all;

    private SortedMap<String, String> params;

    /**
     * Totals from the last response with code 200; null before one arrives.
     */
    private BigDecimal cnyAssets;
    private BigDecimal btcAssets;
    private BigDecimal usdAssets;

    private CurrencyAdapter adapter;

    /**
     * The same instance is passed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<CoinWalletModel> coinList=new ArrayList<>();


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bibi_proper;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        rl_currency_list.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CurrencyAdapter(getContext(),coinList);
        rl_currency_list.setAdapter(adapter);
        rl_currency_list.setNestedScrollingEnabled (false);


        // Only the adapter's hide-zero flag changes; coinList is left intact, and every row is
        // redrawn.
        cb_hide_small_coin.setOnCheckedChangeListener((compoundButton, b) -> {
            if (b){
                adapter.setHideZero(true);
            }else{
                adapter.setHideZero(false);
            }
            adapter.notifyDataSetChanged();

        });


    }

    public void loadUserCapital(){
        // A new, empty map is sent with each request.
        this.params = new TreeMap();
        HttpRequestHelper.post("/app/v1/getUserCapital", this.params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // The session was rejected, so the user is logged out and redirected.
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String pErrorMsg) {
                ToastUtil.show(context, pErrorMsg);
            }

            @Override
            public void onSuccess(Map<String, Object> responseObj) {
                // Unbinding sets the bound views to null, so a response that arrives after the
                // view is destroyed is dropped here.
                if (tv_eyes_open_two == null) {
                    return;
                }
                // The list is cleared before parsing, so a non-200 code or a parse error leaves it
                // empty, and the final refresh shows no coins.
                coinList.clear();

                try {
                    JSONObject jsonObject = new JSONObject(responseObj);

                    // Any other code leaves the totals from the previous load and the text views
                    // unchanged.
                    if (jsonObject.getInt("code") == 200) {

                        // Amounts are parsed from strings into BigDecimal to keep exact decimals;
                        // a missing key counts as "0". A non-numeric string throws
                        // NumberFormatException, which the catch below logs.
                        cnyAssets = new BigDecimal(jsonObject.getJSONObject("data").optString("cnyAssets","0"));
                        btcAssets = new BigDecimal(jsonObject.getJSONObject("data").optString("btcAssets","0"));
                        usdAssets = new BigDecimal(jsonObject.getJSONObject("data").optString("usdAssets","0"));

                        // A missing "vwallet" array throws JSONException, which the catch handles
                        // before any coin is added.
                        JSONArray vwallet = jsonObject.getJSONObject("data").getJSONArray("vwallet");

                        // Keys missing from an element get defaults, for example fid 0, isWithdraw
                        // true and isRecharge false.
                        for (int i = 0; i < vwallet.length(); i++) {

                            JSONObject childJson = vwallet.getJSONObject(i);
                            CoinWalletModel coinInfo = new CoinWalletModel();
                            coinInfo.setId(childJson.optInt("fid",0));
                            coinInfo.setLogo(childJson.optString("flogo",""));
                            coinInfo.setFrozen(new BigDecimal(childJson.optString("ffrozen","0")));
                            coinInfo.setRealName(childJson.optString("frealname",""));
                            coinInfo.setFirstTradeId(childJson.optInt("firstTradeId",0));
                            coinInfo.setFirstType(childJson.optInt("firstType",0));
                            coinInfo.setCoinId(childJson.optInt("fcoinid",0));
                            coinInfo.setCoinName(childJson.optString("fcoinName",""));
                            coinInfo.setShortName(childJson.optString("fshortname",""));
                            coinInfo.setBorrow(new BigDecimal(childJson.optString("fborrow","0")));
                            coinInfo.setTotal(new BigDecimal(childJson.optString("ftotal","0")));
                            coinInfo.setUpdateTime(childJson.optString("fupdatetime",""));
                            coinInfo.setWithdraw(childJson.optBoolean("isWithdraw",true));
                            coinInfo.setRecharge(childJson.optBoolean("isRecharge",false));
                            coinInfo.setLoginName(childJson.optString("floginname",""));
                            coinInfo.setNickName(childJson.optString("fnickname",""));
                            coinInfo.setCnyAsset(new BigDecimal(childJson.optString("cnyAsset","0")));


                            coinList.add(coinInfo);
                        }

                        // RoundingMode.DOWN truncates rather than rounds, for example 1234.567
                        // becomes "≈¥1234.56 CNY".
                        tv_eyes_open_two.setText("≈¥" + cnyAssets.setScale(2, RoundingMode.DOWN) + " CNY");

                        // Comparing doubleValue catches zero at any scale, such as "0E-8". Other
                        // values are cut to 8 decimals, for example 0.123456789 shows as
                        // 0.12345678 BTC.
                        if (btcAssets.doubleValue()==0.0){
                            tv_eyes_open_one.setText("0.00000000 BTC");
                        }else{
                            tv_eyes_open_one.setText(btcAssets.setScale(8, RoundingMode.DOWN) + " BTC");
                        }

                        adapter.notifyDataSetChanged();


                    }
                } catch (JSONException | NumberFormatException pE) {
                    pE.printStackTrace();
                }
                // Runs after failures too, so the adapter always shows the cleared or refilled
                // list.
                adapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onEvent(EventMessage message) {
        super.onEvent(message);

        // Every event reaching here must have a non-null type.
        if (message.getType().equals("checkProper") || message.getType().equals("loginSuccess") ){
            loadUserCapital();
        }

        if (message.getType().equals("eyeSee")){
            // The event must carry an "eyeSee" parameter. The value "true" shows the totals, and
            // any other value hides them.
            if (message.getParams().get("eyeSee").equals("true")){
                ll_eyes_open.setVisibility(View.VISIBLE);
                ll_eyes_close.setVisibility(View.GONE);

            }else{
                ll_eyes_open.setVisibility(View.GONE);
                ll_eyes_close.setVisibility(View.VISIBLE);
            }
        }

    }

    @OnClick({R.id.rl_recharge, R.id.rl_extract, R.id.tv_check_all, R.id.tv_search, R.id.iv_toast})
    public void onClick(View view){

        Intent intent ;

        switch(view.getId()){
            // Both ids open the same all-coins screen.
            case R.id.tv_check_all:
            case R.id.tv_search:
                intent = new Intent(getContext(), All_Coin_Type_Activity.class);
                startActivity(intent);
                break;

            case R.id.iv_toast:
                ToastUtil.show(this.context,getResources().getString(R.string.string_hide_coin));
                break;


            case R.id.rl_recharge:

                intent = new Intent(this.context, Charge_money_Activity.class);

                // Only the first coin is passed on, with its id sent as a String.
                if (coinList.size()>0){
                    CoinWalletModel coinWalletModel =  coinList.get(0);
                    intent.putExtra("coinname", coinWalletModel.getCoinName());
                    intent.putExtra("coinid", coinWalletModel.getCoinId() + "");
                    startActivity(intent);
                } else{
                    ToastUtil.show(this.context,getResources().getString(R.string.string_no_coin_recharge));
                }

                break;

            case R.id.rl_extract:

                intent = new Intent(this.context, Get_coin_Activity.class);

                if (coinList.size()>0){
                    CoinWalletModel coinWalletModel =  coinList.get(0);
                    intent.putExtra("coinname", coinWalletModel.getCoinName());
                    // toPlainString writes the amount without an exponent, for example 1E+3 is
                    // sent as "1000".
                    intent.putExtra("used", coinWalletModel.getAvailable().toPlainString());
                    intent.putExtra("coinid", coinWalletModel.getCoinId() + "");
                    startActivity(intent);
                } else{
                    ToastUtil.show(this.context,getResources().getString(R.string.string_no_coin_extract));
                }

                break;

            default:
                break;
        }


    }
}
