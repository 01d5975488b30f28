/*
 * Builds the Volley requests for liking one news item and for fetching the news list, with the
 * caller's listeners attached.
 */
package com.alrolio.tftc.news.newslist;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public interface NewsRequestFactory {
    JsonObjectRequest buildLikeRequest(int id, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);

    JsonObjectRequest buildNewsListRequest(Response.Listener<JSONObject> listener, Response.ErrorListener errorListener);
}
