/*
 * Sends signed requests through the xUtils HTTP client and reports each reply through ApiCallback.
 * Each method builds its RequestParams with HttpUtil.buildSignedRequest, sends them, then parses
 * the body with Gson, using MapTypeAdapter for the Map<String, Object> type, before picking a
 * callback method. The methods differ in what counts as success: a state of SUCCESS, a code of
 * 801, a code of 200, or any parsed body. Transport errors become onFailure with a fixed text,
 * while cancellation calls no ApiCallback method at all.
 */
package com.alrolio.tftc.net;

import android.util.Log;

import com.alrolio.tftc.net.adapter.MapTypeAdapter;
import com.alrolio.tftc.util.HttpUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.SortedMap;

import org.xutils.common.Callback;

//统一封装 GET、POST、上传图片逻辑，并转换为 ApiCallback 回调
public class HttpRequestHelper {

    //图片上传（POST），state 为 SUCCESS 时回调 Map 结果
    public static void uploadImageWithState(String url, String imagePath, SortedMap<String, String> paramsMap,
                                            ApiCallback callback) {
        // The image goes in as a multipart part named file and is declared image/jpeg whatever the
        // file really holds.
        org.xutils.http.RequestParams requestParams = HttpUtil.buildSignedRequest(url, paramsMap);
        File file = new File(imagePath);
        requestParams.addBodyParameter("file", file, "image/jpeg");
        // Only a body whose state equals SUCCESS reaches onSuccess. Any other state is reported
        // through onFailure with the generic text.
        org.xutils.x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xRequest", "网络错误 " + throwable.toString());
                // The throwable is only logged; the caller gets the same fixed text whether the
                // cause was a timeout or a refused connection.
                callback.onFailure("网络连接错误");
            }

            // Cancellation calls no ApiCallback method, so a caller waiting on this upload is
            // never told.
            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            // onFinished does nothing, so there is no shared cleanup after either success or
            // error.
            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                Log.e("xRequest", "网络请求成功 "  + s);
                // A new Gson is built for every reply; registering MapTypeAdapter for the exact
                // Map<String, Object> type makes it the adapter used for the top-level object.
                Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter()).create();
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> datas = gson.fromJson(s, type);
                // Unlike the code-based methods, this one never calls onUnauthorized and never
                // forwards the server's message text.
                if (MapUtil.getStringOrEmpty(datas, "state").equals("SUCCESS")) {
                    callback.onSuccess(datas);
                }
                else {
                    callback.onFailure("网络连接错误");
                }
            }

            @Override
            public boolean onCache(String s) {
                // Returning false means a cached body is not trusted, so the request still goes to
                // the network.
                return false;
            }
        });
    }

    //图片上传（POST），code 为 801 时回调 Map 结果
    public static void uploadImage(String url, String imagePath, SortedMap<String, String> paramsMap,
                                   ApiCallback callback) {
        // Same multipart setup as uploadImageWithState, but the reply is judged by its code field.
        org.xutils.http.RequestParams requestParams = HttpUtil.buildSignedRequest(url, paramsMap);
        File file = new File(imagePath);
        requestParams.addBodyParameter("file", file, "image/jpeg");
        org.xutils.x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xRequest", "网络错误 " + throwable.toString());
                callback.onFailure("网络连接错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                Log.e("xRequest", "网络请求成功 " + s);
                Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter()).create();
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> datas = gson.fromJson(s, type);
                // code is read through toString and Integer.valueOf, so it must be integer text; a
                // reply without code reaches none of the branches below.
                int code = Integer.valueOf(datas.get("code").toString());
                // 801 is this method's success code, so a reply with code 200 falls through to the
                // failure branch.
                if (code == 801) {
                    callback.onSuccess(datas);
                }
                else if (code == 401 || code == 402) {
                    callback.onUnauthorized();
                }
                else {
                    // msg is cast to String, so it must be a string or absent; for example code
                    // 500 with msg "busy" gives onFailure("busy"), while a blank or missing msg
                    // gives the generic network text.
                    String msg = (String) datas.get("msg");
                    if (!StringUtil.isBlank(msg)) {
                        callback.onFailure(msg);
                    }
                    else {
                        callback.onFailure("网络连接错误");
                    }
                }
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    //签名 GET 请求，返回 Map
    public static void get(String url, SortedMap<String, String> paramsMap, ApiCallback callback) {

        // Same code rules as upload, but with 200 as success; the url is added to both log lines
        // so replies can be matched to requests.
        org.xutils.http.RequestParams requestParams = HttpUtil.buildSignedRequest(url, paramsMap);
        org.xutils.x.http().get(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xRequest", "网络错误 " + url + throwable.toString());
                callback.onFailure("网络连接错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                Log.e("xRequest", "网络请求成功 " + url + s);
                Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter()).create();
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> datas = gson.fromJson(s, type);
                int code = Integer.valueOf(datas.get("code").toString());
                if (code == 200) {
                    // onSuccess receives the whole parsed map, code and msg included, not just a
                    // payload.
                    callback.onSuccess(datas);
                }
                else if (code == 401 || code == 402) {
                    callback.onUnauthorized();
                }
                else {
                    String msg = (String) datas.get("msg");
                    if (!StringUtil.isBlank(msg)) {
                        callback.onFailure(msg);
                    }
                    else {
                        callback.onFailure("网络连接错误");
                    }
                }
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    //签名表单 POST 请求，返回 Map
    public static void post(String url, SortedMap<String, String> paramsMap, ApiCallback callback) {

        // Differs from get only in using POST; parsing and code rules are identical.
        org.xutils.http.RequestParams requestParams = HttpUtil.buildSignedRequest(url, paramsMap);
        org.xutils.x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xRequest", "网络错误 " + url + throwable.toString());
                callback.onFailure("网络连接错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                Log.e("xRequest", "网络请求成功 " + url + s);
                Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter()).create();
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> datas = gson.fromJson(s, type);
                int code = Integer.valueOf(datas.get("code").toString());
                if (code == 200) {
                    callback.onSuccess(datas);
                }
                else if (code == 401 || code == 402) {
                    callback.onUnauthorized();
                }
                else {
                    String msg = (String) datas.get("msg");
                    if (!StringUtil.isBlank(msg)) {
                        callback.onFailure(msg);
                    }
                    else {
                        callback.onFailure("网络连接错误");
                    }
                }
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    //签名 POST 请求（返回处理与 post 相同，但不检查 code，直接回调成功）
    public static void postRaw(String url, SortedMap<String, String> paramsMap, ApiCallback callback) {

        // Every parsed reply, including codes 401, 402 and 500, reaches onSuccess, so the caller
        // must read code itself; onUnauthorized is never called here.
        org.xutils.http.RequestParams requestParams = HttpUtil.buildSignedRequest(url, paramsMap);
        org.xutils.x.http().post(requestParams, new Callback.CacheCallback<String>() {
            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xRequest", "网络错误 " + url + throwable.toString());
                callback.onFailure("网络连接错误");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String s) {
                Log.e("xRequest", "网络请求成功 " + url + s);
                Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new MapTypeAdapter()).create();
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Map<String, Object> datas = gson.fromJson(s, type);
                callback.onSuccess(datas);
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }
}
