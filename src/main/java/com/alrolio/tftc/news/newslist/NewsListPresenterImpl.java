/*
 * Drives the news list: it builds list and like requests through NewsRequestFactoryImpl, puts them
 * on the application's Volley queue and handles the replies. A list reply refills the shared
 * NewsCache and merges in each item's liked flag, stored in preferences per news id and user. A
 * like reply updates that preference and the cached item. Results go back to the NewsListView with
 * a Bundle whose "type" is 0 for the list and 1 for a like. By default Volley runs the listeners
 * on the main thread, where the view updates its widgets.
 */
package com.alrolio.tftc.news.newslist;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.news.NetworkErrors;
import com.alrolio.tftc.news.model.NewsItem;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.PrefsUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListPresenterImpl implements NewsListPresenter {
    private UserSession sessionManager;
    private NewsListView newsView;
    private NewsRequestFactory requestFactory;
    private NewsCache newsCache;
    private Context context;

    /**
     * The cache is the process-wide instance, so the list this presenter fills is the same one
     * that NewsFragment's adapter was given.
     */
    public NewsListPresenterImpl(NewsListView newsView, Context context) {
        this.newsView = newsView;
        this.context = context;
        requestFactory = new NewsRequestFactoryImpl();
        sessionManager = UserSession.getInstance();
        newsCache = NewsCache.getInstance();
    }

    @Override
    public void loadNewsList() {
        // This only builds and queues the request; nothing is parsed until a listener runs later.
        JsonObjectRequest request = requestFactory.buildNewsListRequest(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            LogUtil.debug("requestNewsList", jsonObject.toString());
                            // The server status decides the branch: 200 rebuilds the list, 300
                            // empties it and reports a rejection, and any other value changes
                            // nothing and calls no view method.
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 200:
                                    // The old items are dropped before parsing, so the new list
                                    // replaces them rather than adding to them. Because clear
                                    // works in place, the adapter's reference stays valid.
                                    NewsCache.getInstance().clear();
                                    // msg is read as text and then parsed as an array of news
                                    // objects.
                                    JSONArray jsonArray
                                            = new JSONArray(jsonObject.getString("msg"));
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        JSONObject newsObj = (JSONObject) jsonArray.get(i);
                                        // id, title, titleimg and date are required. A missing one
                                        // throws, which ends the loop in the outer catch; the
                                        // items added so far stay in the cache and no view
                                        // callback is made.
                                        int id = newsObj.getInt("id");
                                        String title = newsObj.getString("title");
                                        String titleImg = newsObj.getString("titleimg");
                                        String date = newsObj.getString("date");
                                        // isNull is true for both a JSON null and a missing key,
                                        // so in either case like falls back to 0 and keyword to an
                                        // empty string.
                                        int like = newsObj.isNull("like")
                                                ? 0
                                                : newsObj.getInt("like");
                                        String keyword = newsObj.isNull("keyword")
                                                ? ""
                                                : newsObj.getString("keyword");

                                        // look up the stored like state of this news for the current user
                                        String newsKey
                                                = String.valueOf(id)
                                                + "_"
                                                + String.valueOf(sessionManager.getRecord().getUserId());
                                        // The key joins the news id and the user id, so news 42
                                        // for user 7 gives "42_7" and each user keeps a separate
                                        // flag per item.
                                        String newsJson
                                                = (String) PrefsUtil.load(
                                                context
                                                , newsKey
                                                , "");
                                        if (newsJson.equals("")) {
                                            // nothing stored yet for this news and user,
                                            // so store it as not liked
                                            JSONObject newJson = new JSONObject();
                                            try {
                                                newJson.put("isz", 0); // false
                                                newsJson = newJson.toString();
                                                // Saving isz 0 now sends later loads down the stored
                                                // branch. If saving fails, the error is printed and
                                                // the item is still added as not liked.
                                                PrefsUtil.save(
                                                        context
                                                        , newsKey
                                                        , newsJson);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            newsCache.getItems().add(
                                                    new NewsItem(
                                                            id, title, titleImg, date, like, false, keyword
                                                    ));
                                        } else {
                                            JSONObject sJ = new JSONObject(newsJson);
                                            // Only a stored isz of exactly 1 marks the item liked;
                                            // any other number leaves it not liked, and a stored
                                            // value without isz throws into the outer catch.
                                            if (1 == sJ.getInt("isz")) {
                                                newsCache.getItems().add(
                                                        new NewsItem(
                                                                id, title, titleImg, date, like, true, keyword
                                                        ));
                                            } else {
                                                newsCache.getItems().add(
                                                        new NewsItem(
                                                                id, title, titleImg, date, like, false, keyword
                                                        ));
                                            }
                                        }
                                    }
                                    // Type 0 tells the view that this update came from a list
                                    // load.
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", 0);
                                    newsView.onNewsLoaded(bundle);
                                    break;
                                case 300:
                                    // A rejected load empties the cache, so the list shows no
                                    // stale items.
                                    newsCache.getItems().clear();
                                    Bundle rejectBundle = new Bundle();
                                    rejectBundle.putInt("type", 0);
                                    newsView.onNewsRejected(rejectBundle);
                                    break;
                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // A network or HTTP failure leaves the cache unchanged and lets the view
                        // report the error.
                        newsView.onNewsError(volleyError);
                    }
                });
        // The retry policy is set again here, after the one the factory applied through
        // ErrorHandler, and then the request is queued for sending.
        NetworkErrors.setRetryPolicy(request);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    public void likeNews(int id) {
        // The listeners below capture id, so each result updates the item the like was sent for.
        JsonObjectRequest request = requestFactory.buildLikeRequest(
                id, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            int code = jsonObject.getInt("code");
                            switch (code) {
                                case 200:
                                    // Uses the same "<news id>_<user id>" key that loadNewsList
                                    // reads, so the next list load restores this item as liked.
                                    int mId = sessionManager.getRecord().getUserId();
                                    String key = String.valueOf(id) + "_" + String.valueOf(mId);
                                    JSONObject newJson = new JSONObject();
                                    try {
                                        newJson.put("isz", 1); // true
                                        String jsonStr = newJson.toString();
                                        PrefsUtil.save(
                                                context
                                                , key
                                                , jsonStr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // mark the news as liked
                                    NewsCache.getInstance().setLiked(id, true);
                                    // disable the news
                                    NewsCache.getInstance().setDisabled(id, true);
                                    // Each 200 reply adds exactly one to the cached count. All
                                    // three updates scan for the id and do nothing if a list
                                    // reload has dropped that item in the meantime.
                                    NewsCache.getInstance().incrementLike(id);
                                    Bundle bundle = new Bundle();
                                    // Type 1 marks a like result; the view reacts to it the same
                                    // way as to a list load.
                                    bundle.putInt("type", 1);
                                    newsView.onNewsLoaded(bundle);
                                    break;
                                case 300:
                                    // A rejected like resets only the liked flag; the count, the
                                    // disabled flag and the stored preference stay as they are.
                                    NewsCache.getInstance().setLiked(id, false);
                                    Bundle rejectBundle = new Bundle();
                                    rejectBundle.putInt("type", 1);
                                    newsView.onNewsRejected(rejectBundle);
                                    break;
                                default:
                                    break;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // mark the news as not liked
                        NewsCache.getInstance().setLiked(id, false);
                        newsView.onNewsError(volleyError);
                    }
                });
        NetworkErrors.setRetryPolicy(request);
        BaseApplication.getRequestQueue().add(request);
    }

    @Override
    public List getNewsItems() {
        // Returns the cache's live list, not a copy, so callers see later changes.
        return newsCache.getItems();
    }
}
