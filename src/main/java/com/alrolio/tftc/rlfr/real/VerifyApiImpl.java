/*
 * Builds form-encoded POST requests for identity verification, with and without an SMS code. Each
 * call fills a sorted parameter map and signs it with the session token and user id. accessKey and
 * created are added only after createSign has been called, and then the map becomes the request
 * body.
 */
package com.alrolio.tftc.rlfr.real;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.FormJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class VerifyApiImpl implements VerifyApi {
    /**
     * These fields are shared by both methods; each call replaces them.
     */
    private JsonObjectRequest request;
    private String url;
    private SortedMap<String, String> params;

    @Override
    public JsonObjectRequest requestIdentity(String name, String idenNo, String tradePwd, int idenType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A TreeMap keeps keys sorted by name, so the order seen by createSign and
        // buildQueryString does not depend on insertion order.
        params = new TreeMap<String, String>();
        params.put("name", NumberUtil.identity(name));
        params.put("idenNo", NumberUtil.identity(idenNo));
        params.put("tradepwd", NumberUtil.identity(tradePwd));
        params.put("idenType", NumberUtil.intToString(idenType));
        params.put("os", NumberUtil.identity("android"));
        // The signature is computed over the keys put so far: name, idenNo, tradepwd, idenType and
        // os.
        params.put("sign", SignUtils.createSign(
                UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5"));
        // accessKey and created join the map only after the signature exists.
        params.put("accessKey", UserSession.getInstance().getToken());
        params.put("created", NumberUtil.currentTimeSeconds());

        url = ServerConfig.getInstance().getApiUrl("/app/v1/identityNoSms.shtml");
        // 1 = POST
        request = new FormJsonObjectRequest(Request.Method.POST, url, NumberUtil.buildQueryString(params), listener, errorListener);
        // ErrorHandler's retry policy is set here and again by VerifyPresenterImpl on the same
        // request.
        ErrorHandler.setRetryPolicy(request);
        return request;
    }

    @Override
    public JsonObjectRequest requestIdentityBySms(String name, String idenNo, String tradePwd, String pcode, int idenType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Same steps as requestIdentity, with pcode also added before signing.
        params = new TreeMap<String, String>();
        params.put("name", NumberUtil.identity(name));
        params.put("idenNo", NumberUtil.identity(idenNo));
        params.put("tradepwd", NumberUtil.identity(tradePwd));
        params.put("pcode", NumberUtil.identity(pcode));
        params.put("idenType", NumberUtil.intToString(idenType));
        params.put("os", NumberUtil.identity("android"));
        params.put("sign", SignUtils.createSign(
                UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5"));
        params.put("accessKey", UserSession.getInstance().getToken());
        params.put("created", NumberUtil.currentTimeSeconds());

        url = ServerConfig.getInstance().getApiUrl("/app/v1/identityBySms.shtml");
        // 1 = POST
        request = new FormJsonObjectRequest(Request.Method.POST, url, NumberUtil.buildQueryString(params), listener, errorListener);
        ErrorHandler.setRetryPolicy(request);
        return request;
    }
}
