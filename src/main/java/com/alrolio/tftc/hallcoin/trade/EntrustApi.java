/*
 * Declares builders for the trade screen's Volley requests: a user's order list by coin, status
 * and page, a coin's market data, a user's trade balances and cancelling an order. Each takes the
 * listeners the request will call.
 */
package com.alrolio.tftc.hallcoin.trade;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * 委托单请求接口
 */
public interface EntrustApi {
    JsonObjectRequest getUserEntrust(int coinId,int status, int pageNum, Response.Listener<JSONObject> success,
                                Response.ErrorListener fail);

    JsonObjectRequest getCoinMarket(int coinId, Response.Listener<JSONObject> success, Response.ErrorListener fail);

    JsonObjectRequest getUserTradeCapital(int symbol, Response.Listener<JSONObject> success, Response.ErrorListener fail);
    JsonObjectRequest cancelEntrust(int id, Response.Listener<JSONObject> success, Response.ErrorListener fail);
}
