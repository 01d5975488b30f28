/*
 * Builds a Volley JSON request for coin data, attaching the caller's success and error listeners.
 */
package com.alrolio.tftc.hallcoin.coins;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public interface CoinRequestFactory {
    public JsonObjectRequest createRequest(Response.Listener<JSONObject> responseListener,
                                             Response.ErrorListener errorListener);
}
