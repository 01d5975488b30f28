/*
 * Builds a signed POST request for the index market endpoint. createRequest puts the session token
 * into a sorted parameter map and adds a signature computed over that map. buildQuery then turns
 * the map into a query string, so the parameters travel in the URL rather than in the body. The
 * request gets the timeout policy from NetworkErrorToast before it is returned.
 */
package com.alrolio.tftc.hallcoin.coins;

import com.android.volley.Request;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.hallcoin.NetworkErrorToast;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class IndexMarketRequestFactory implements CoinRequestFactory {

    /**
     * Iteration state for buildQuery, kept in fields and overwritten on each call.
     */
    private Map.Entry entry;
    private String url;
    private JsonObjectRequest request;
    private String queryString = null;
    private Iterator iterator = null;
    private Object key ;
    private Object value ;
    private SortedMap<String, String> params;


    @Override
    public JsonObjectRequest createRequest(Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {

        params = new TreeMap<String, String>();
        params.put("api_key", UserSession.getInstance().getToken());
        // The signature is computed while the map holds only api_key and is then stored under
        // sign, so sign covers api_key but not itself.
        params.put("sign", SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5"));
        url = ServerConfig.getApiUrl(String.format("/app/v1/getIndexMarket.shtml?%s", buildQuery(this.params)));


        Log.e("全币种信息url是", url);

        request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url, responseListener, errorListener);
        NetworkErrorToast.applyTimeoutPolicy(request);
        return request;


    }




    /**
     * Joins the entries in the map's sorted key order as key=value pairs separated by &. With
     * api_key=T and sign=S this yields api_key=T&sign=S, and an empty map yields an empty string.
     */
    public String  buildQuery(SortedMap<String, String> params) {
        queryString = "";
        iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            key = entry.getKey();
            value = entry.getValue();
            queryString += key+"="+value +"&";
        }

        // The trailing & is cut off here; the zero check stops substring from being given -1 when
        // the map is empty.
        int thisLength = queryString.length();

            queryString = queryString.substring(0,
                    thisLength == 0 ? 0 : thisLength - 1);

        return queryString;
    }
}
