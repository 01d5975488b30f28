/*
 * Lists the user's wallet coins and filters them by short name as a search query is typed. On
 * start it reads the "type" extra, styles the SearchView and binds an adapter over coins. It then
 * posts to getUserCapital through xUtils; on code 200 it sets the three asset totals and fills
 * coins from data.vwallet before notifying the adapter. Each query change rebuilds the adapter
 * over either a filtered copy or the full list, and codes 401 and 402 reset the session and open
 * login.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.adapter.CoinTypeAdapter;
import com.alrolio.tftc.newadd.model.CoinWalletModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.HttpUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.tftc.base.BaseActivity;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class All_Coin_Type_Activity extends BaseActivity {

    private SearchView searchView;
    private RecyclerView coinList;
    private CoinTypeAdapter adapter;
    private BigDecimal cnyAssets;
    private BigDecimal usdAssets;
    private BigDecimal btcAssets;
    private SortedMap<String, String> params;

    private String url;
    /**
     * Full wallet list owned by the activity; filteredCoins is cleared and reused for each
     * non-blank query.
     */
    private ArrayList<CoinWalletModel> coins = new ArrayList<>();
    private ArrayList<CoinWalletModel> filteredCoins = new ArrayList<>();

    /**
     * Read from the launching intent and handed to every adapter this activity creates.
     */
    private int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_all__coin__type;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle(getResources().getString(R.string.text_trade_all_coin));
        initViews();
    }

    /**
     * Expects the query already trimmed and upper-cased. The match is a case-sensitive substring
     * test on the short name, so "BT" keeps "BTC" but not "btc". A blank query brings back the
     * full list, and a new adapter is set each time instead of notifying the old one.
     */
    private void filterCoins(String query) {
        if (!StringUtil.isBlank(query)) {
            filteredCoins.clear();
            for (int i = 0; i < coins.size(); i++) {
                if (coins.get(i).getShortName().contains(query))
                    filteredCoins.add(coins.get(i));
            }
            adapter = new CoinTypeAdapter(All_Coin_Type_Activity.this, filteredCoins, type);
        } else {
            adapter = new CoinTypeAdapter(All_Coin_Type_Activity.this, coins, type);
        }
        coinList.setAdapter(adapter);
    }

    private void initViews() {
        // Defaults to 0 when the intent carries no "type" extra.
        type = getIntent().getIntExtra("type", 0);
        searchView = (SearchView) findViewById(R.id.search_view);
        setupSearchView(searchView);

        coinList = (RecyclerView) findViewById(R.id.rl_all_coin_type_list);
        coinList.setLayoutManager(new LinearLayoutManager(this));
        // Bound to coins before the load starts, so notifyDataSetChanged in the response shows the
        // rows once they are filled.
        adapter = new CoinTypeAdapter(All_Coin_Type_Activity.this, coins, type);
        coinList.setAdapter(adapter);
        loadUserCapital();
    }


    /**
     * Keeps the search field unfocused and expanded, and gives the hint a 13sp gray span across
     * its whole text. It also restyles the inner text view and sets the query listener.
     */
    public void setupSearchView(android.widget.SearchView searchView) {
        searchView.setFocusable(false);
        searchView.setIconifiedByDefault(false);
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.text_search_coin));
        spannableString.setSpan(new AbsoluteSizeSpan(13, true), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_gray)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        searchView.setQueryHint(spannableString);
        // Finds the platform's inner text view by resource name, because SearchView offers no
        // direct accessor for it.
        TextView searchText = (TextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
        searchText.setTextSize(13);
        searchText.setTextColor(Color.BLACK);
        // setHeight takes pixels, unlike the setTextSize call above, which uses scaled sp units.
        searchText.setHeight(30);
        searchText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        Class<?> argClass = searchView.getClass();
        // swap the background of the private search plate
        try {
            // Reads the private mSearchPlate field by reflection to replace its background; any
            // failure is caught and printed, and the default background stays.
            Field ownField = argClass.getDeclaredField("mSearchPlate");
            ownField.setAccessible(true);
            View mView = (View) ownField.get(searchView);
            mView.setBackgroundResource(R.drawable.searchview_line);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered on the searchView field, which initViews assigns to the same view that is
        // passed in here.
        this.searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Normalises the text before filtering, so "  btc " becomes "BTC".
                filterCoins(newText.trim().toUpperCase());
                return false;
            }
        });

    }

    public void loadUserCapital() {
        // Cleared before the request so that a reload does not duplicate rows.
        coins.clear();
        url = ServerConfig.getApiUrl("/app/v1/getUserCapital");
        params = new TreeMap<>();
        // The request is built from the path and the empty sorted map by HttpUtil; the url field
        // is assigned but not passed to it.
        final RequestParams request = HttpUtil.createParams("/app/v1/getUserCapital", params);
        x.http().post(request, new Callback.CacheCallback<String>() {

            @Override
            public void onSuccess(String response) {
                try {
                    Log.e("All_Coin_Type_Activity", "onSuccess: " + request.toString());
                    JSONObject object = new JSONObject(response);
                    if (object.getInt("code") == 200) {
                        // optString with a "0" default lets a missing total parse as zero instead
                        // of throwing.
                        cnyAssets = new BigDecimal(object.getJSONObject("data").optString("cnyAssets", "0"));
                        btcAssets = new BigDecimal(object.getJSONObject("data").optString("btcAssets", "0"));
                        usdAssets = new BigDecimal(object.getJSONObject("data").optString("usdAssets", "0"));
                        // getJSONArray throws JSONException when vwallet is absent; the catch logs
                        // it and the list stays empty.
                        JSONArray array = object.getJSONObject("data").getJSONArray("vwallet");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            CoinWalletModel coinWalletModel = new CoinWalletModel();
                            coinWalletModel.setFid(jsonObject.optInt("fid", 0));
                            coinWalletModel.setLogo(jsonObject.optString("flogo", ""));
                            coinWalletModel.setFrozen(new BigDecimal(jsonObject.optString("ffrozen", "0")));
                            coinWalletModel.setRealName(jsonObject.optString("frealname", ""));
                            coinWalletModel.setFirstTradeId(jsonObject.optInt("firstTradeId", 0));
                            coinWalletModel.setFirstType(jsonObject.optInt("firstType", 0));
                            coinWalletModel.setCoinId(jsonObject.optInt("fcoinid", 0));
                            coinWalletModel.setCoinName(jsonObject.optString("fcoinName", ""));
                            coinWalletModel.setShortName(jsonObject.optString("fshortname", ""));
                            coinWalletModel.setBorrow(new BigDecimal(jsonObject.optString("fborrow", "0")));
                            coinWalletModel.setTotal(new BigDecimal(jsonObject.optString("ftotal", "0")));
                            coinWalletModel.setUpdateTime(jsonObject.optString("fupdatetime", ""));
                            // Absent flags default to withdraw allowed and recharge not allowed.
                            coinWalletModel.setWithdraw(jsonObject.optBoolean("isWithdraw", true));
                            coinWalletModel.setRecharge(jsonObject.optBoolean("isRecharge", false));
                            coinWalletModel.setLoginName(jsonObject.optString("floginname", ""));
                            coinWalletModel.setNickName(jsonObject.optString("fnickname", ""));
                            // Truncated toward zero to two decimals, so "12.349" becomes 12.34 and
                            // "-1.239" becomes -1.23.
                            coinWalletModel.setCnyAsset(new BigDecimal(jsonObject.optString("cnyAsset", "0")).setScale(2, RoundingMode.DOWN));
                            coins.add(coinWalletModel);
                        }
                        // Notifies the adapter created in initViews, which is bound to coins.
                        adapter.notifyDataSetChanged();
                    } else if (object.getInt("code") == 401 || object.getInt("code") == 402) {
                        Log.e("All_Coin_Type_Activity", "getlist: " + response);
                        ToastUtil.show(All_Coin_Type_Activity.this, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        Intent intent = new Intent(All_Coin_Type_Activity.this, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        Log.e("All_Coin_Type_Activity", "getlist: " + response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("All_Coin_Type_Activity", "getlist: " + e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure is only logged; the user sees no message and the list stays
                // empty.
                Log.e("All_Coin_Type_Activity", "getlist: 网络错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String result) {
                return false;
            }
        });
    }
}
