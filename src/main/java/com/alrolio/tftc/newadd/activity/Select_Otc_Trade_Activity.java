/*
 * Fetches the OTC trade settings from the server, lists the coins and returns the one the user
 * taps. initData builds the RecyclerView, which starts the request. onSuccess parses the items
 * into coinList, which the adapter shares, and refreshes the list. A tap finishes the activity
 * with result code 2 and the extras "otc_coinid" and "otc_title".
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.SelectOtcTradeAdapter;
import com.alrolio.tftc.newadd.model.OtcCoinItem;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ToastUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Select_Otc_Trade_Activity extends BaseActivity {
    private RecyclerView recyclerView;
    private SelectOtcTradeAdapter adapter;
    private SortedMap<String, String> params;
    private String searchKey = "";
    /**
     * The adapter gets this same list object, so items added here appear once notifyDataSetChanged
     * is called.
     */
    private ArrayList<OtcCoinItem> coinList = new ArrayList<OtcCoinItem>();
    private ArrayList<OtcCoinItem> pendingCoinList = new ArrayList<OtcCoinItem>();
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.r1_otc_trading_select);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SelectOtcTradeAdapter(coinList, this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new SelectOtcTradeAdapter.OnOtcTradeSelectListener() {

            @Override
            public void onTradeSelected(String coinId, String coinName) {
                Intent intent = new Intent();
                intent.putExtra("otc_coinid", coinId);
                intent.putExtra("otc_title", coinName);
                // Uses result code 2 rather than RESULT_OK, so the caller has to check for 2.
                setResult(2, intent);
                finish();
            }
        });
        // Starts loading only after the adapter exists, because onSuccess calls
        // adapter.notifyDataSetChanged.
        loadCoinList();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_otc_trading;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initRecyclerView();
    }

    /**
     * Posts an empty parameter map. Each successful call appends to coinList without clearing it,
     * so calling it twice lists every coin twice.
     */
    public void loadCoinList() {
        params = new TreeMap<>();
        HttpRequestHelper.post("/app/v1/getTradeSetting", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String err) {
                ToastUtil.show(context, err);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    // Wraps the response map in a JSONObject and continues only when "code" is
                    // 200. Only the array under key "0" fills the list. Key "1" must still exist,
                    // because getJSONArray throws JSONException when a key is missing. That
                    // exception is caught and printed, and the list stays unchanged.
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        JSONArray tradeMode1Array = dataObject.getJSONArray("0");
                        JSONArray tradeMode0Array = dataObject.getJSONArray("1");
                        for (int i = 0; i < tradeMode1Array.length(); i++) {
                            JSONObject freq = tradeMode1Array.getJSONObject(i);
                            OtcCoinItem otcCoinItem = new OtcCoinItem();
                            // optInt and optString fill missing fields with 0 or "", so an
                            // incomplete entry is still added.
                            otcCoinItem.setFid(freq.optInt("fid", 0));
                            otcCoinItem.setTradeId(freq.optInt("ftradeid", 0));
                            otcCoinItem.setCoinId(freq.optInt("fcoinid", 0));
                            otcCoinItem.setCoinName(freq.optString("coinName", ""));
                            otcCoinItem.setType(freq.optInt("ftype", 0));
                            otcCoinItem.setStatus(freq.optInt("fstatus", 0));
                            coinList.add(otcCoinItem);
                        }
                        adapter.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
