/*
 * Turns registration form values into a Volley POST to the register endpoint that ServerConfig
 * resolves, and sends JSON responses to the supplied listeners. buildRequest collects the fields
 * into a key-sorted map, encodes it as a form body and applies ErrorHandler's retry policy. The
 * caller enqueues the returned request itself. Each call replaces the url, request and params
 * fields left by the previous call.
 */
package com.alrolio.tftc.account.register;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.FormJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class RegisterRequestBuilder implements RegisterRequestFactory {

    private String url;
    private JsonObjectRequest request;
    private SortedMap<String, String> params;

    @Override
    public JsonObjectRequest buildRequest(String introUser, String loginName, String countryCode, String password, int loginType, String verifyCode, String extra1, String extra2, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // TreeMap iterates its keys in ascending String order: areaCode, code, intro_user,
        // loginname, loginpassword, type, whatever order they are put in.
        params = new TreeMap<String, String>();
        // The area code is only sent for login type 0
        if (loginType == 0) {
            params.put("areaCode", NumberUtil.identity(countryCode));
        }
        params.put("loginname", NumberUtil.identity(loginName));
        params.put("loginpassword", NumberUtil.identity(password));
        params.put("code", NumberUtil.identity(verifyCode));
        params.put("type", NumberUtil.intToString(loginType));
        // intro_user is left out entirely, rather than sent empty, when StringUtil.isBlank reports
        // the value blank.
        if (!StringUtil.isBlank(introUser)) {
            params.put("intro_user", NumberUtil.identity(introUser));
        }
        // All parameters travel in the body, as a form.
        url = ServerConfig.getInstance().getApiUrl("/app/v1/register.shtml");
        // The encoded parameter string becomes the POST body. Success and failure both go to the
        // listeners the caller passed in.
        request = new FormJsonObjectRequest(Request.Method.POST, url, NumberUtil.buildQueryString(params), successListener, errorListener);
        ErrorHandler.setRetryPolicy(request);
        return request;
    }
}
