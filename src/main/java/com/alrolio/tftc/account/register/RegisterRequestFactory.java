/*
 * Declares how a registration request is built from form values and Volley listeners.
 * RegisterRequestBuilder supplies the implementation.
 */
package com.alrolio.tftc.account.register;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public interface RegisterRequestFactory {
    JsonObjectRequest buildRequest(String introUser, String loginName, String countryCode, String password, int loginType, String verifyCode, String extra1, String extra2, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener);
}
