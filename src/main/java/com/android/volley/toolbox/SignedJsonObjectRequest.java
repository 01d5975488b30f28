package com.android.volley.toolbox;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's own JSON request: the params travel in the URL's query, or in the body as a form where
 * they are handed in, and the session token and the request signature go along as the headers
 * "token" and "sign".
 */
public class SignedJsonObjectRequest extends FormJsonObjectRequest {
    private final Map<String, String> headers = new HashMap<String, String>();

    public SignedJsonObjectRequest(String sign, String token, int method, String url, Response.Listener<JSONObject> listener,
             Response.ErrorListener errorListener) {
        this(sign, token, method, url, null, listener, errorListener);
    }

    public SignedJsonObjectRequest(String sign, String token, int method, String url, String form,
             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, form, listener, errorListener);
        headers.put("token", token);
        headers.put("sign", sign);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}
