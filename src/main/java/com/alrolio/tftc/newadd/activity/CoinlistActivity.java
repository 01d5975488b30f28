/*
 * Shows a list of coins, each with how many addresses the server holds for it, and opens the
 * address list of a coin when its row is tapped. initData calls initViews, which attaches an
 * adapter to the shared coinList and then calls loadCoinAddresses. That method posts an empty
 * request, and its success callback refills coinList in place and tells the adapter to redraw. The
 * same load runs again when a "loginSuccess" event arrives, so the list fills in after a login
 * that an unauthorized reply forced.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter2;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.Mine_CoinAddress_list_Model;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinlistActivity extends BaseActivity implements CoinAddressAdapter2.OnItemClickListener {
    private SortedMap<String, String> params;
    private RecyclerView coinTypeList;
    /**
     * The adapter is built over this same list, so it is filled in place with clear and add, and
     * each change is followed by notifyDataSetChanged.
     */
    private ArrayList<Mine_CoinAddress_list_Model> coinList = new ArrayList<>();
    private CoinAddressAdapter2 adapter;

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();

    }



        /**
         * 列表点击监听事件
         */
    @Override
    public void onItemClick(final int position) {
        // The position is used directly as an index into coinList, which matches the adapter's
        // rows. The id and the name are sent as string extras under the keys "id" and "coinname".
        Intent intent = new Intent(CoinlistActivity.this, CoinAddressListActivity.class);
        intent.putExtra("id", coinList.get(position).getCoin_id() + "");
        intent.putExtra("coinname", coinList.get(position).getCoin_name() + "");
        Log.e("CoinlistActivity", "onItemClick: " +coinList.get(position).getCoin_id()+"     "+ coinList.get(position).getCoin_name());
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coinlist;
    }

    public void initViews() {
        setActionBarTitle(getResources().getString(R.string.text_tb_address));
        coinTypeList = (RecyclerView) findViewById(R.id.rl_coin_type_list);
        coinTypeList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CoinAddressAdapter2(CoinlistActivity.this, coinList);
        coinTypeList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        // The load starts only after the adapter is attached, so the refresh in the finally block
        // reaches it.
        loadCoinAddresses();

    }

    /**
     * 获取所有虚拟币地址总数量
     */
    public void loadCoinAddresses() {
        // The map is always empty, because this endpoint is called with no parameters.
        params = new TreeMap<>();
        HttpRequestHelper.post("/app/user/takeoutaddress", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String message) {
                ToastUtil.show(context, message);

            }

            @Override
            public void onSuccess(Map<String,Object> data) {
                try {
                    // The list is cleared first so that a reload replaces the rows instead of
                    // adding to them. If parsing throws partway through, the rows added before the
                    // error stay.
                    coinList.clear();
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    // For any code other than 200, the list stays empty and no message is shown.
                    if (code == 200) {
                        JSONArray result = jsonObject.getJSONArray("data");
                        for(int i = 0; i < result.length(); i++) {
                            JSONObject object = result.getJSONObject(i);
                            Mine_CoinAddress_list_Model coinAddress_model = new Mine_CoinAddress_list_Model();
                            coinAddress_model.setCoin_id(object.optInt("id", 0));
                            // getJSONArray throws if "address" is missing, and the loop stops
                            // there. A missing id becomes 0 and a missing name becomes "".
                            JSONArray jsonArray =object.getJSONArray("address");
                            // The count is the number of entries in the array, so an address array
                            // of 3 entries shows 3.
                            coinAddress_model.setCoin_address_count(jsonArray.length());
                            coinAddress_model.setCoin_name(object.optString("name", ""));
                            coinList.add(coinAddress_model);
        Log.e("CoinlistActivity", "个数: " +jsonArray.length());}
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Running this in finally means the screen redraws even after a parse error,
                    // so a list that was cleared does not show stale rows.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onEvent(EventMessage message) {
        super.onEvent(message);
        if (message.getType().equals("loginSuccess")) {
            loadCoinAddresses();
        }
    }
}
