/*
 * Shows the home market list and, for a logged-in user, narrows it to the trades that user has
 * selected. loadMarketList posts a signed request and rebuilds markets from the object under data,
 * one Index_Market per key. The adapter was given that same list in onCreateView, so changes show
 * once notifyDataSetChanged runs. When the session is logged in and selfSelectMode is off,
 * loadSelfSelectList fetches the chosen trade ids, keeps only the markets whose tradeId matches,
 * and puts them back into the list. Both requests are asynchronous xUtils calls, and their
 * failures are only logged.
 */
package com.alrolio.tftc.hallcoin.coins;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.New_Kline_Activity;
import com.alrolio.tftc.newadd.activity.Quotes_detail_Activity;
import com.alrolio.tftc.newadd.adapter.IndexMarketAdapter;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.newadd.model.SelfSelectModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.lidroid.xutils.ViewUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

/**
 * 首页-行情 Fragment
 * 用于首页-行情
 */
@SuppressLint("ValidFragment")
public class ListFragment_home extends Fragment implements View.OnClickListener {
    private ListView listView;
    /**
     * Backing list handed to the adapter. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps seeing the same object.
     */
    private ArrayList<Index_Market> markets = new ArrayList<Index_Market>();
    private IndexMarketAdapter adapter;
    private View rootView;
    private LinearLayout llQuotesDetails;
    /**
     * Holds the matches found by loadSelfSelectList before they are copied into markets; it is
     * cleared at the start of each call.
     */
    private ArrayList<Index_Market> filteredMarkets = new ArrayList<Index_Market>();
    /**
     * When true, a market load notifies the adapter with the full list and skips the self-select
     * filter.
     */
    private boolean selfSelectMode;
    /**
     * Trade ids collected from the latest self-select response. It is cleared before each response
     * is read, so ids from earlier responses do not stay in the match set.
     */
    private ArrayList<Integer> selfSelectIds = new ArrayList<Integer>();
    /**
     * Parameter map for the self-select signature; it stays empty, so the signature covers no
     * extra fields.
     */
    private SortedMap<String, String> sortedParams;

    /**
     * Single loading entry point, called from onCreateView.
     */
    private void loadData() {
        loadMarketList();
    }

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_list_fragment, null);
        ViewUtils.inject(this, rootView);
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        listView = ((ListView) this.rootView.findViewById(R.id.id_stickynavlayout_innerscrollview));
        // The adapter gets the markets list itself, so later clear and add calls on that list
        // change what is shown.
        adapter = new IndexMarketAdapter(markets, getContext());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row opens New_Kline_Activity, and no data about the tapped row is passed
                // on.
                startActivity(new Intent(getContext(), New_Kline_Activity.class));
            }
        });
        listView.setAdapter(adapter);
        llQuotesDetails = (LinearLayout) rootView.findViewById(R.id.ll_quotes_details);
        llQuotesDetails.setOnClickListener(this);
        // Loading starts each time the view is created.
        loadData();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadMarketList() {
        // The signature is made over an empty parameter map using the token and the avatar; sign
        // and api_key go in the POST body.
        String url = ServerConfig.getApiUrl("/app/v2/getIndexMarket");
        TreeMap<String, String> paraPost = new TreeMap<String, String>();
        final String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), paraPost, "MD5");
        final RequestParams requests = new RequestParams(url);
        requests.addBodyParameter("sign", sign);
        requests.addBodyParameter("api_key", UserSession.getInstance().getToken());

        org.xutils.x.http().post(requests, new Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("ListFragment_home", "getlist: " + "涨幅榜网络错误");
            }

            @Override
            public boolean onCache(String content) {
                return false;
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                try {
                    Log.e("ListFragment_home", "行情: " + s.toString());
                    JSONObject jre = new JSONObject(s);
                    // Any code other than 200 leaves markets as it was and only logs the body.
                    if (jre.getInt("code") == 200) {
                        JSONObject data = jre.getJSONObject("data");
                        // data is an object keyed by coin name, and each key becomes one row, in
                        // the order the object's keys iterate.
                        Iterator<String> keys = data.keys();
                        // markets is cleared only after data has been read as an object, so a body
                        // without that object keeps the previous rows.
                        markets.clear();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            JSONObject dataSet = data.getJSONObject(key);
                            Index_Market market = new Index_Market();
                            market.setCoin_name(key);
                            // Missing fields fall back to defaults: false for mining, 0 for rose,
                            // total, price and priceCNY, 2 for cnyDigit and 0 for type.
                            market.setMining(dataSet.optBoolean("mining", false));
                            market.setRose(new BigDecimal(dataSet.optString("rose", "0")));
                            market.setTotal(new BigDecimal(dataSet.optString("total", "0")));
                            market.setPrice(new BigDecimal(dataSet.optString("price", "0")));
                            market.setPriceCNY(new BigDecimal(dataSet.optString("priceCNY", "0")));
                            market.setCnyDigit(dataSet.optInt("cnyDigit", 2));
                            market.setType(dataSet.optInt("type", 0));
                            market.setType_name(dataSet.optString("typename"));
                            // tradeId has no default. getInt throws if it is absent, which ends
                            // the loop with the rows read so far and skips the notify below.
                            market.setTradeId(dataSet.getInt("tradeId"));
                            Log.e("ListFragment_home", "涨幅榜类型: " + dataSet.optInt("type", 0));
                            Log.e("ListFragment_home", "涨幅榜名字: " + dataSet.optString("typeName", ""));
                            // Results are appended to the list cleared above.
                            markets.add(market);
                        }
                        // The self-select path does its own notify after filtering. Every other
                        // case is notified here.
                        if (selfSelectMode) {
                            adapter.notifyDataSetChanged();
                        } else if (UserSession.getInstance().getRecord().isLoggedIn()) {
                            // On this path nothing is notified here. If the self-select request
                            // fails or returns another code, markets holds the unfiltered rows,
                            // but the adapter is not told.
                            loadSelfSelectList();
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                    } else {
                        Log.e("ListFragment_home", "getlist: " + s);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    Log.e("ListFragment_home", "getlist: " + e1.toString());
                }
            }
        });
    }

    /**
     * Fetches the user's selected trade ids and narrows markets to the matching rows. It needs
     * markets to hold the full list already, which loadMarketList ensures by calling it only after
     * refilling markets.
     */
    public void loadSelfSelectList() {
        // Cleared before the request, so matches from an earlier run are not added a second time.
        ListFragment_home.this.filteredMarkets.clear();
        String url = ServerConfig.getApiUrl("/app/v2/coin/selectself");
        sortedParams = new TreeMap<String, String>();
        final String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), sortedParams, "MD5");
        final RequestParams requests = new RequestParams(url);
        requests.addBodyParameter("sign", sign);
        requests.addBodyParameter("api_key", UserSession.getInstance().getToken());
        // Sent as a GET, with sign and api_key added as body parameters just as in the market
        // request.
        org.xutils.x.http().get(requests, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Log.e("ListFragment_home", "onSuccess: " + requests.toString());
                    JSONObject jb = new JSONObject(result);
                    Log.e("ListFragment_home", "自选结果: " + result);
                    if (jb.getInt("code") == 200) {
                        // data must be an array of objects; an id defaults to 0 when it is absent.
                        JSONArray data1 = jb.getJSONArray("data");
                        selfSelectIds.clear();
                        for (int i = 0; i < data1.length(); i++) {
                            JSONObject data = data1.getJSONObject(i);
                            SelfSelectModel selfSelectModel = new SelfSelectModel();
                            selfSelectModel.setId(data.optInt("id", 0));
                            selfSelectIds.add(new Integer(data.optInt("id", 0)));
                            Log.e("ListFragment_home", "自选个数: " + filteredMarkets.size());
                        }
                        // Nested scan that keeps a market once for each matching id, in market
                        // order. With tradeIds 1, 2, 3 and selected ids 3 and 1, filteredMarkets
                        // becomes the rows for 1 and then 3; a repeated id adds its row twice.
                        for (int i = 0; i < markets.size(); i++) {
                            for (int j = 0; j < selfSelectIds.size(); j++) {
                                if (markets.get(i).getTradeId() == selfSelectIds.get(j)) {
                                    filteredMarkets.add(markets.get(i));
                                }
                            }
                            Log.e("ListFragment_home", "涨幅榜_id: " + markets.get(i).getTradeId());
                        }
                        // markets is emptied and refilled in place, so the adapter's list object
                        // stays the same; when no ids are selected, the list ends up empty.
                        markets.clear();
                        markets.addAll(filteredMarkets);
                        Log.e("ListFragment_home", "自选长度: " + filteredMarkets.size());
                        adapter.notifyDataSetChanged();
                    } else {
                        Log.e("ListFragment_home", "getlist: " + result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("ListFragment_home", "getlist: " + e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("ListFragment_home", "getlist: " + "自选网络错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String content) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the details row is registered with this listener.
        if (v.getId() == R.id.ll_quotes_details) {
            getActivity().startActivity(new Intent(getContext(), Quotes_detail_Activity.class));
        }
    }
}
