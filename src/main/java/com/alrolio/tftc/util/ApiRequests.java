/*
 * Builds Volley POST requests that ask the server to send a verification code; nothing here sends
 * them, so the caller still has to queue the returned request. Each method gathers its parameters
 * in a sorted map, appends them to the API path through url, applies the timeout policy through
 * withTimeout, and attaches a listener that turns the JSON reply into a Message for the given
 * Handler. sendValidateCode alone uses the current UserSession, signing its parameters with the
 * session token and user id. Parse failures and request errors both go to
 * VolleyErrorHandler.dispatchVolleyError with the same handler.
 */
package com.alrolio.tftc.util;

import com.android.volley.Request;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.user.UserSession;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.SignedJsonObjectRequest;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests for SMS, voice and e-mail verification codes. The reply reaches the handler as a
 * Message whose Bundle holds "code" and "msg"; a failed request goes through VolleyErrorHandler.
 * msgtype is 1 for a text message and 2 for a voice call.
 */
public class ApiRequests {

    // Code to the logged-in user's bound phone; what 0.
    public static JsonObjectRequest sendValidateCode(boolean voice, int type, Handler handler) {
        // A TreeMap keeps the keys sorted, and this one map feeds both the signature and the query
        // string.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("type", NumberUtil.intToString(type));
        params.put("msgtype", voice ? "2" : "1");
        UserSession session = UserSession.getInstance();
        // The signature is computed before the URL is built from the same map, so any parameter
        // must be put in before this line to be covered by it.
        String sign = SignUtils.sign(session.getToken(), session.getUserId(), params, "MD5");
        return withTimeout(new SignedJsonObjectRequest(sign, session.getToken(), Request.Method.POST, url("/app/v1/sendValidateCode.shtml", params),
                listener(0, handler), errorListener(handler)));
    }

    // Code to a phone number that is not bound yet (registration, forgotten password); what 0.
    public static JsonObjectRequest sendRegisterCode(boolean voice, String areaCode, int type, String phone, Handler handler) {
        // This method and the next call the same endpoint and differ only in the what value,
        // letting one handler tell the two replies apart.
        return sendPhoneCode(voice, areaCode, type, phone, 0, handler);
    }

    // Same request for binding a new phone number; what 1.
    public static JsonObjectRequest sendValidateCodeNoLogin(boolean voice, String areaCode, int type, String phone, Handler handler) {
        return sendPhoneCode(voice, areaCode, type, phone, 1, handler);
    }

    // what 0.
    public static JsonObjectRequest sendEmailValidateCode(String email, Handler handler) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        // The e-mail is URL-encoded before it goes into the map, as areacode and mobile are in
        // sendPhoneCode.
        params.put("email", NumberUtil.urlEncode(email));
        return withTimeout(new JsonObjectRequest(Request.Method.POST, url("/app/v1/sendValidateEmail.shtml", params),
                listener(0, handler), errorListener(handler)));
    }

    private static JsonObjectRequest sendPhoneCode(boolean voice, String areaCode, int type, String phone, int what, Handler handler) {
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("areacode", NumberUtil.urlEncode(areaCode));
        params.put("mobile", NumberUtil.urlEncode(phone));
        params.put("type", NumberUtil.intToString(type));
        params.put("msgtype", voice ? "2" : "1");
        return withTimeout(new JsonObjectRequest(Request.Method.POST, url("/app/v1/SendValidateCodeNoLogin.shtml", params),
                listener(what, handler), errorListener(handler)));
    }

    private static String url(String path, SortedMap<String, String> params) {
        // The query is joined to the path before ServerConfig.getApiUrl sees it, so the parameters
        // travel in the URL even though the method is POST.
        return ServerConfig.getApiUrl(path + "?" + NumberUtil.buildQueryString(params));
    }

    private static JsonObjectRequest withTimeout(JsonObjectRequest request) {
        // Changes the given request and returns that same object, so a constructor call can be
        // wrapped inline.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    private static Response.Listener<JSONObject> listener(final int what, final Handler handler) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The Message comes from the caller's handler; what carries the code chosen by
                    // the public method.
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    Bundle bundle = new Bundle();
                    // getInt throws if "code" is missing or not a number, which sends the reply
                    // down the catch path; optString does not throw when "msg" is missing.
                    bundle.putInt("code", response.getInt("code"));
                    bundle.putString("msg", response.optString("msg"));
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    LogUtil.error("ApiRequests", e.toString());
                    // A malformed reply reaches the handler as a ParseError on the same path as
                    // network failures, not as a Message with the request's what.
                    VolleyErrorHandler.dispatchVolleyError(handler, new ParseError(e));
                }
            }
        };
    }

    private static Response.ErrorListener errorListener(final Handler handler) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        };
    }
}
