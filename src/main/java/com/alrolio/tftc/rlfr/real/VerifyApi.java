/*
 * Builds, but does not send, the identity verification requests. Callers get a Volley
 * JsonObjectRequest to queue themselves, and results go to the listeners passed in.
 */
package com.alrolio.tftc.rlfr.real;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public interface VerifyApi {

    JsonObjectRequest requestIdentity(String name, String idenNo, String tradePwd, int idenType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    JsonObjectRequest requestIdentityBySms(String name, String idenNo, String tradePwd, String pcode, int idenType, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
}
