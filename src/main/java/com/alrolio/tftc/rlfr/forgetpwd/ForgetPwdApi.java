/*
 * Builds the Volley JSON requests used in password recovery, one that looks up an account and one
 * that resets its password, each wired to listeners supplied by the caller.
 */
package com.alrolio.tftc.rlfr.forgetpwd;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public interface ForgetPwdApi {

    public JsonObjectRequest queryUser(String loginAccount, Response.Listener<JSONObject> resultListener, Response.ErrorListener errorListener);

    public JsonObjectRequest resetPassword(String gCode, String pCode, String password, String rePassword, String mobile, Response.Listener<JSONObject> resultListener, Response.ErrorListener errorListener);
}
