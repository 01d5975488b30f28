package com.alrolio.tftc.hallcoin.trade;

import com.android.volley.Response;
import com.android.volley.toolbox.l;

import org.json.JSONObject;

/**
 * 委托单请求接口
 */
public interface EntrustApi {
    /**
     * status picks the list, 0 for history and 1 for pending, as TradePresenter stores them;
     * pageNum starts at 1.
     */
    l getUserEntrust(int coinId,int status, int pageNum, Response.Listener<JSONObject> success,
                                Response.ErrorListener fail);

    l getCoinMarket(int coinId, Response.Listener<JSONObject> success, Response.ErrorListener fail);

    l getUserTradeCapital(int symbol, Response.Listener<JSONObject> success, Response.ErrorListener fail);
    l cancelEntrust(int id, Response.Listener<JSONObject> success, Response.ErrorListener fail);
}
