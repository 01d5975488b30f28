/*
 * Loads the market list over Volley and turns it into cached coin entries for a list view. refresh
 * gets a request from a CoinRequestFactory and queues it. Its response listener parses each coin
 * into a HallCoinInfo, adds it to the storage from HallCoinStorage.getInstance(), and then signals
 * the view; getCoins reads back from that same storage. On a successful load where
 * CoinBaseMessageModel is empty, it also fills that model with each coin's id, symbol and short
 * name. The view hears back through onLoaded, onMessage or onError, and a response code other than
 * 200 or 300 produces no callback.
 */
package com.alrolio.tftc.hallcoin.coins;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.NetworkErrorToast;
import com.alrolio.tftc.hallcoin.entry.HallCoinInfo;
import com.alrolio.tftc.newadd.model.CoinBaseMessageModel;
import com.alrolio.tftc.newadd.model.CoinMessage;
import com.alrolio.tftc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CoinListPresenter implements CoinListSource {
    /**
     * Last request built by refresh; each call replaces it.
     */
    private JsonObjectRequest request;
    private CoinListView view;
    private String url;
    private Context context;

    private Bundle messageBundle = null;
    private JSONTokener tokener = null;
    private JSONArray coinArray = null;
    private JSONObject coinObject = null;


    /**
     * Scratch fields overwritten for every coin in the parse loop, so after a refresh they hold
     * the values of the last coin read.
     */
    private String coinName = null;
    private String shortName = null;
    private Double price = null;
    private Double high = null;
    private Double low = null;
    private Double total = null;
    private Double rose = null;
    /**
     * Reset to 0 for every coin just before that coin is stored.
     */
    int tradeStatus = 0;

    private CoinRequestFactory requestFactory;
    private HallCoinStorage cache;
    /**
     * Code of the most recent response, read before the switch branches on it.
     */
    int responseCode;

    /**
     * The presenter always uses IndexMarketRequestFactory, and its cache is whatever
     * HallCoinStorage.getInstance() returns.
     */
    public CoinListPresenter(CoinListView view, Context context) {
        this.view = view;
        this.requestFactory = new IndexMarketRequestFactory();
        this.context = context;
        cache = HallCoinStorage.getInstance();
    }

    @Override
    public void refresh() {
        // The listener runs later, when Volley delivers the response. The request only starts once
        // it is added to the queue at the end of refresh.
        request = requestFactory.createRequest(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    responseCode = response.getInt("code");
                    switch (responseCode) {
                        case 200:
                            // archiveCoins runs before data is parsed, so it happens even when
                            // parsing then fails part way.
                            cache.archiveCoins();

                            // data is read as a string and parsed into an array; a missing key or
                            // text that is not an array throws into the catch below.
                            coinArray = new JSONArray(response.getString("data"));

                            List<CoinMessage> info = null;
                            boolean isEmpty = false;

                            // The message list is built only when CoinBaseMessageModel has no
                            // entries, so it is filled from a successful load while the model is
                            // empty and left unchanged otherwise.
                            if (CoinBaseMessageModel.getInstance().size() == 0 || CoinBaseMessageModel.getInstance() == null) {
                                info = new ArrayList<CoinMessage>();
                                isEmpty = true;
                            }

                            for (int i = 0; i < coinArray.length(); i++) {//开始遍历行情数组，次数根据币的个数
                                coinObject = coinArray.getJSONObject(i);
                                // Each of these getters throws if its key is missing or cannot be
                                // converted, which stops the whole loop.
                                int coinId = coinObject.getInt("coinid");
                                coinName = coinObject.getString("coinname");
                                shortName = coinObject.getString("shortname");
                                price = coinObject.getDouble("price");
                                high  = coinObject.getDouble("high");
                                low   = coinObject.getDouble("low");
                                total = coinObject.getDouble("total");
                                rose  = coinObject.getDouble("rose");
                                String symbol = coinObject.getString("symbol");
                                // When a coin has no url, null is stored for it.
                                if (coinObject.has("url"))
                                url  = coinObject.getString("url");
                                else
                                url  = null;

                                tradeStatus = (int) 0;
                                String amountOffset  = coinObject.getString("amountoffset");
                                String priceOffset   = coinObject.getString("priceoffset");
                                String fMark   = coinObject.getString("fdigit");

                                // Defaults of 4 integer digits and 4 fraction digits apply when
                                // fdigit is blank.
                                int before = 4;//整数位(默认位数为4.4)
                                int then   = 4;//小数位

                                if (!StringUtil.isBlank(fMark)) {
                                    // Both parts come from StringUtil splitting fdigit. The "" +
                                    // turns each result into a string for parseInt, and a part
                                    // that is not numeric throws NumberFormatException into the
                                    // catch. For example, parts 6 and 2 give a HallCoinInfo with 6
                                    // integer digits and 2 fraction digits.
                                    before = Integer.parseInt("" + StringUtil.parseBeforeHash(fMark));
                                    then = Integer.parseInt("" + StringUtil.parseAfterHash(fMark));
                                }
                                cache.addCoin(new HallCoinInfo(before,then,coinId,coinName,shortName,price,high,low,total,rose,tradeStatus,url));

                                if (isEmpty) {
                                    CoinMessage chatEntity = new CoinMessage();
                                    chatEntity.setCoinId(coinId);
                                    chatEntity.setSymbol(symbol);
                                    chatEntity.setShortName(shortName);
                                    info.add(chatEntity);
                                }

                            }

                            //初始化 coin base message 数据

                            if (isEmpty) {
                                CoinBaseMessageModel.setInstance(info);
                            }
                            // The view receives an empty Bundle; the loaded coins can be read
                            // through getCoins.
                            Bundle b = new Bundle();
                            view.onLoaded(b);

                            break;

                        // Code 300 carries a server message under msg, which is passed on to the
                        // view unchanged.
                        case 300:
                            messageBundle = new Bundle();
                            messageBundle.putString("msg", response.getString("msg"));
                            view.onMessage(messageBundle);
                            break;

                    }
                } catch (Exception e) {
                    // Any failure ends processing and is reported through onError. Coins added so
                    // far remain in the cache.
                    e.printStackTrace();
                    view.onError(new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                view.onError(volleyError);
            }
        });

        // The timeout policy is set before the request enters the queue.
        NetworkErrorToast.applyTimeoutPolicy(request);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    public List getCoins() {
        return cache.getCoins();
    }
}
