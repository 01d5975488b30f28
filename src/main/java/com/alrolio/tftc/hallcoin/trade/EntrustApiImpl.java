/*
 * Builds the Volley requests behind EntrustApi without sending them. Each method puts its integer
 * arguments into a sorted parameter map and appends that map as a query string to an API path
 * resolved by ServerConfig. All methods but the market query also sign the map with the session
 * token and user id and wrap the signature in a SignedJsonObjectRequest. Every request gets the
 * shared timeout policy before it is returned for the caller to queue.
 */
package com.alrolio.tftc.hallcoin.trade;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.hallcoin.NetworkErrorToast;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * params, url and request are overwritten by every call, so they hold only the latest build; the
 * returned request is the real result.
 */
public class EntrustApiImpl implements EntrustApi {
    private UserSession session = UserSession.getInstance();
    private SortedMap<String, String> params;
    private String url;
    private JsonObjectRequest request;

    @Override
    public JsonObjectRequest getUserEntrust(int coinId, int status, int pageNum, Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        // A TreeMap keeps keys in ascending String order, so createSign and buildQueryString both
        // see pageNum, status, symbol in that order.
        params = new TreeMap<>();
        params.put("symbol", NumberUtil.intToString(coinId));
        params.put("status", NumberUtil.intToString(status));
        params.put("pageNum",NumberUtil.intToString(pageNum));
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        // The parameters travel in the URL query even though the method is POST.
        url = ServerConfig.getApiUrl(String.format("/app/v1/getUserEntrust.shtml?%s", NumberUtil.buildQueryString(params)));

        // The signature and the same token used to compute it go to SignedJsonObjectRequest
        // together with the URL and listeners.
        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, success, fail);
        NetworkErrorToast.applyTimeoutPolicy(request);
        return request;
    }

    @Override
    public JsonObjectRequest getCoinMarket(int coinId, Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        // No signature is computed for market data, a plain JsonObjectRequest is built, and the
        // coin is sent under the key coinid rather than symbol.
        params = new TreeMap<>();
        params.put("coinid", NumberUtil.intToString(coinId));
        ServerConfig.getInstance();
        url = ServerConfig.getApiUrl(String.format("/app/v1/getCoinMarket.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new JsonObjectRequest(Request.Method.POST, url, success, fail);
        NetworkErrorToast.applyTimeoutPolicy(request);
        return request;
    }

    @Override
    public JsonObjectRequest getUserTradeCapital(int symbol, Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        params = new TreeMap<>();
        params.put("symbol", NumberUtil.intToString(symbol));

        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        url = ServerConfig.getApiUrl(String.format("/app/v1/getUserTradeCapital.shtml?%s", NumberUtil.buildQueryString(params)));

        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, success, fail);
        NetworkErrorToast.applyTimeoutPolicy(request);
        return request;
    }

    @Override
    public JsonObjectRequest cancelEntrust(int entrustId, Response.Listener<JSONObject> success, Response.ErrorListener fail) {
        params = new TreeMap<>();
        params.put("id", NumberUtil.intToString(entrustId));

        String sign = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        ServerConfig.getInstance();
        url = ServerConfig.getApiUrl(String.format("/app/v1/cancelEntrust.shtml?%s", NumberUtil.buildQueryString(params)));

        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, success, fail);
        NetworkErrorToast.applyTimeoutPolicy(request);
        return request;
    }
}
