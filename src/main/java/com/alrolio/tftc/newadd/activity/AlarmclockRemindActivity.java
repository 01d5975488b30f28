/*
 * Shows the user's price alarms in a grid and lets each alarm be switched on or off through signed
 * server calls. Each request builder puts its parameters in a sorted map and signs them with the
 * session token and user id. It then sends a POST with those parameters in the query string. Its
 * response listener posts the server code and message to one Handler, with message.what marking
 * the request kind: 0 for the list, 1 for opening and 2 for closing. After a successful open or
 * close, the handler queues a fresh list request, so the grid follows server state. The fields
 * params, url and request are scratch state that every builder overwrites.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.model.AlarmClockModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 价格提醒页面
 */
public class AlarmclockRemindActivity extends BaseActivity {

    /**
     * Grid that displays one cell per alarm model in alarmClocks through the adapter.
     */
    private GridView clockGridView;
    /**
     * Shared with the adapter as the same instance, so the list listener can refill it in place
     * and the handler only has to redraw.
     */
    private List<AlarmClockModel> alarmClocks;
    private com.alrolio.tftc.newadd.adapter.AlarmClockAdapter adapter;
    private Context context;
    private LoadingDialog loadingDialog;
    private Intent intent = null;
    private JsonObjectRequest request;
    private String url;
    private SortedMap params;


    /**
     * Runs the UI side of every request; msg.what selects which request produced the message, and
     * any value other than 0, 1 or 2 is passed unchanged to ErrorMessages.showNetworkError.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed before the switch so that success, server errors and network errors all
            // close the dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Bundle bundle = null;
            switch (msg.what) {
                // Open succeeded: the local list is emptied and reloaded from the server, and the
                // list listener then posts what 0 to redraw.
                case 1:
                    bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        alarmClocks.clear();
                        BaseApplication.getRequestQueue().add(requestClockList());
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        // Codes 401 and 402 clear the session and open the login screen with
                        // request code 10005, here and in the other two cases.
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        // Any other open failure redraws the grid from the current models and then
                        // shows the server's msg.
                        adapter.notifyDataSetChanged();
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                // List loaded: the listener has already written the rows into alarmClocks, so a
                // 200 here needs only a redraw.
                case 0:
                    bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        // The list listener puts "msg" only for non-200 codes, so it is always
                        // present on this branch.
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                // Close result follows the same three branches as the open result in case 1.
                case 2:
                    bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        alarmClocks.clear();
                        BaseApplication.getRequestQueue().add(requestClockList());
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                        startActivityForResult(intent, 10005);
                    } else {
                        adapter.notifyDataSetChanged();
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arlam_clock_activity);
        // Set before initViews because the adapter, the handler branches and the toasts all use
        // this context.
        context = this;
        loadingDialog = new LoadingDialog(this, R.style.Transparent2);
        setTitle((String) getResources().getText(R.string.text_aralmclock_remind_title));
        initViews();
    }

    /**
     * Creates the list before the adapter so that both share one instance, and queues the first
     * list request right away.
     */
    private void initViews() {
        clockGridView = (GridView) findViewById(R.id.clock_remind_list);
        alarmClocks = new ArrayList<>();
        adapter = new com.alrolio.tftc.newadd.adapter.AlarmClockAdapter(context, alarmClocks);
        clockGridView.setAdapter(adapter);
        BaseApplication.getRequestQueue().add(requestClockList());
        // The adapter reports each switch flip with the alarm's id and bounds. The doubles become
        // strings by concatenation, so 12.5 is sent as "12.5" and 3 as "3.0".
        adapter.setOnSwitchListener(new com.alrolio.tftc.newadd.adapter.AlarmClockAdapter.OnAlarmSwitchListener() {
            @Override
            public void onAlarmSwitch(View v, int pos, boolean state, double fmax, double fmin, int id) {
                if (state) {
                    BaseApplication.getRequestQueue().add(requestOpenPrice(id, true, fmax + "", fmin + ""));
                } else {
                    BaseApplication.getRequestQueue().add(requestClosePrice(id, false));
                }
            }
        });
    }

    /**
     * Builds, but does not queue, a close request; the caller adds it to the shared request queue.
     */
    public JsonObjectRequest requestClosePrice(final int fcoinid, boolean status) {
        // TreeMap keeps its keys in ascending order, so the signature and the query string both
        // see fcoinid before fisopen.
        params = new TreeMap<String, String>();
        params.put("fcoinid", NumberUtil.intToString(fcoinid));
        params.put("fisopen", "0");
        // The signature covers the token, the user id and every entry of params, using the "MD5"
        // algorithm name; it must be computed from the same map that builds the URL.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/closePriceClock.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // If "code" or "msg" is missing, getInt or getString throws, the catch prints it,
                // and no message reaches the handler.
                try {
                    Message message = handler.obtainMessage();
                    message.what = 2;
                    Bundle data = new Bundle();
                    data.putInt("code", response.getInt("code"));
                    data.putString("msg", response.getString("msg"));
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures go through VolleyErrorHandler to the same handler and
                // land in its default branch when their what is not 0, 1 or 2.
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        // Applied before returning so that the timeout is in place when the caller queues the
        // request.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * Open request. The sorted keys are fcoinid, fisopen, fmaxprice and fminprice, with fisopen
     * fixed at "1".
     */
    public JsonObjectRequest requestOpenPrice(final int fcoinid, boolean status, String fmax, String fmin) {
        params = new TreeMap<String, String>();
        params.put("fcoinid", NumberUtil.intToString(fcoinid));
        params.put("fisopen", "1");
        params.put("fmaxprice", NumberUtil.identity(fmax));
        params.put("fminprice", NumberUtil.identity(fmin));
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/openPriceClock.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Message message = handler.obtainMessage();
                    message.what = 1;
                    Bundle data = new Bundle();
                    data.putInt("code", response.getInt("code"));
                    data.putString("msg", response.getString("msg"));
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * List request with an empty parameter map. A signature is still computed from the token and
     * user id, and the query string is built from the empty map.
     */
    public JsonObjectRequest requestClockList() {
        params = new TreeMap<String, String>();
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/getUserPriceClockList.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Message message = handler.obtainMessage();
                    message.what = 0;
                    Bundle data = new Bundle();
                    data.putInt("code", response.getInt("code"));
                    // The adapter's list is emptied and the rows are appended straight into it
                    // here, and the handler only redraws. "msg" is put only for codes other than 200.
                    if (response.getInt("code") == 200) {
                        // "data" is read as a string and parsed into an array. Each element must
                        // carry all seven keys, or getInt, getString or getDouble throws into the
                        // catch and no message is posted.
                        JSONArray array = new JSONArray(response.getString("data"));
                        // Cleared here as well as in the handler, so a list response replaces the
                        // rows instead of appending to them.
                        alarmClocks.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            AlarmClockModel alarmClockModel = new AlarmClockModel();
                            alarmClockModel.setCoinid(jsonObject.getInt("coinid"));
                            alarmClockModel.setIsopen(jsonObject.getInt("isopen"));
                            alarmClockModel.setCoinlogo(jsonObject.getString("coinlogo"));
                            alarmClockModel.setCoinname(jsonObject.getString("coinname"));
                            alarmClockModel.setFminprice(jsonObject.getDouble("fminprice"));
                            alarmClockModel.setFmaxprice(jsonObject.getDouble("fmaxprice"));
                            alarmClockModel.setCoinshortname(jsonObject.getString("coinshortname"));
                            alarmClocks.add(alarmClockModel);
                        }
                    } else {
                        data.putString("msg", response.getString("msg"));
                    }
                    message.setData(data);
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }
}
