package com.android.volley.toolbox;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * A JSON request whose params travel in the body as a form, not in the URL's query, so that
 * passwords and codes stay out of the server, proxy and client logs that keep URLs.
 */
public class FormJsonObjectRequest extends JsonObjectRequest {

    public FormJsonObjectRequest(int method, String url, String form, Response.Listener<JSONObject> listener,
             Response.ErrorListener errorListener) {
        super(method, url, form, listener, errorListener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
