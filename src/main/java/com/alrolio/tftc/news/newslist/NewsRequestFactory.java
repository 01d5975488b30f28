package com.alrolio.tftc.news.newslist;

import com.android.volley.i;
import com.android.volley.toolbox.l;

import org.json.JSONObject;

/**
 * Builds the news list and like requests; each call returns a new request.
 */
public interface NewsRequestFactory {
    l buildLikeRequest(int id, i.b<JSONObject> listener, i.a errorListener);

    l buildNewsListRequest(i.b<JSONObject> listener, i.a errorListener);
}
