/*
 * Builds the two Volley POST requests the news list uses: a like for one news id and a fetch of
 * the home news list. Each call fills a sorted map of query parameters that includes the current
 * time in seconds as "created". It turns the map into a query string appended to the API path and
 * resolves the full address through ServerConfig. The listeners passed in are attached as given,
 * and ErrorHandler sets the retry policy before the request is returned.
 */
package com.alrolio.tftc.news.newslist;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.user.ErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class NewsRequestFactoryImpl implements NewsRequestFactory {

    /**
     * request, url and params are rebuilt on every call and hold only the values of the last
     * request built.
     */
    private JsonObjectRequest request;
    private String url;
    private SortedMap<String, String> params;

    @Override
    public JsonObjectRequest buildLikeRequest(int id
            , Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {

        // A TreeMap keeps its keys sorted, so when it is iterated "created" comes before "id".
        params = new TreeMap<>();

        params.put("id", NumberUtil.intToString(id));
        params.put("created", NumberUtil.currentTimeSeconds());
        url = ServerConfig.getInstance().getApiUrl(
                String.format("/app/v1/news_like.shtml?%s",
                        NumberUtil.buildQueryString(params)));

        // No JSON body is passed; all parameters travel in the URL query.
        request = new com.android.volley.toolbox.JsonObjectRequest(
                Request.Method.POST
                , url
                , listener
                , errorListener);
        ErrorHandler.setRetryPolicy(request);
        return request;
    }

    @Override
    public JsonObjectRequest buildNewsListRequest(
            Response.Listener<JSONObject> listener
            , Response.ErrorListener errorListener) {
        params = new TreeMap<>();

        params.put("created", NumberUtil.currentTimeSeconds());

        url = ServerConfig.getInstance().getApiUrl(
                String.format("/app/v1/home_news.shtml?%s",
                        NumberUtil.buildQueryString(params)));

        request = new com.android.volley.toolbox.JsonObjectRequest(
                Request.Method.POST
                , url
                , listener
                , errorListener);
        ErrorHandler.setRetryPolicy(request);
        return request;
    }

}
