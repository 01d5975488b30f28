/*
 * Builds the two recovery requests from parameters kept in a TreeMap, so any iteration over them
 * follows key order. queryUser puts the login name and the current time in seconds into the URL
 * query of a POST. resetPassword sends the codes, both encoded passwords and the account as a form
 * body to a fixed path. Both requests get ErrorHandler's 30-second single-attempt policy before
 * they are returned. The request, params and url fields are overwritten on each call, so they only
 * hold the latest call's values.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import com.android.volley.Request;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.FormJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class ForgetPwdModel implements ForgetPwdApi {

    private JsonObjectRequest request;
    private SortedMap<String, String> params;
    private String url;

    @Override
    public JsonObjectRequest queryUser(String loginAccount, Response.Listener<JSONObject> resultListener, Response.ErrorListener errorListener) {
        params = new TreeMap<String, String>();
        params.put("loginname", NumberUtil.identity(loginAccount));
        params.put("created", NumberUtil.currentTimeSeconds());

        // Unlike resetPassword, this request carries its parameters in the URL query and not in a
        // body.
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/queryUser.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new JsonObjectRequest(Request.Method.POST, url, resultListener, errorListener);
        ErrorHandler.setRetryPolicy(request);

        return request;
    }

    @Override
    public JsonObjectRequest resetPassword(String gCode, String pCode, String password, String rePassword, String mobile, Response.Listener<JSONObject> resultListener, Response.ErrorListener errorListener) {
        params = new TreeMap<String, String>();
        params.put("gcode", NumberUtil.identity(gCode));
        params.put("pcode", NumberUtil.identity(pCode));
        // Both password entries are encoded separately before going into the body.
        params.put("newpassword", PasswordEncoder.encode(password));
        params.put("repassword", PasswordEncoder.encode(rePassword));
        params.put("mobile", NumberUtil.identity(mobile));

        url = ServerConfig.getInstance().getApiUrl("/app/v1/findbackPassword.shtml");
        // The same sorted parameter string is used here as the form body.
        request = new FormJsonObjectRequest(Request.Method.POST, url, NumberUtil.buildQueryString(params), resultListener, errorListener);
        Log.e("ForgetPwdModelImpl", "requestResetLogonPwdV");
        ErrorHandler.setRetryPolicy(request);
        return request;
    }
}
