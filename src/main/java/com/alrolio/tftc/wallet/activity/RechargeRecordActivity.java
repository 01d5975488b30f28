/*
 * Shows the user's recharge records page by page in a pull-to-refresh list, and lets the user
 * cancel a recharge order. requestRecords and cancelRecharge build signed POST requests for the
 * shared request queue; their response callbacks parse the JSON and post a Message to
 * messageHandler, with what 0 for a record page and 1 for a cancel reply. messageHandler was
 * created on the main thread, so it runs there; it refreshes the list or the empty view, and
 * handles codes 401 and 402 by resetting the session and starting LoginActivity, whose RESULT_OK
 * reloads from page 1. currentPage and hasMore are shared by the pull listeners, the error
 * callback and the handler so that a page advance that failed can be undone.
 */
package com.alrolio.tftc.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.ParseError;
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
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.wallet.adapter.RechargeRecordAdapter;
import com.alrolio.tftc.wallet.model.RechargeRecordModel;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeRecordActivity extends BaseActivity {

    private PullToRefreshListView listView;
    private RechargeRecordAdapter adapter;
    private Context context;
    private LoadingDialog loadingDialog;
    private JsonObjectRequest request;
    private List<RechargeRecordModel> recordList;
    /**
     * Number of the last page asked for; it starts at 1, goes up on each pull-up and goes back
     * down when that page fails.
     */
    private int currentPage = 1;
    /**
     * True from a pull-up until the next what-0 message; it lets that message undo the page
     * advance when the server code is not 200.
     */
    private boolean hasMore = false;
    private Intent loginIntent = null;

    private View noDataView;

    /**
     * Receives the results posted by both request builders and by
     * VolleyErrorHandler.dispatchVolleyError.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            // The loading dialog is shown only for the first load in initViews, but it is
            // dismissed on any message.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Bundle data = null;
            switch (msg.what) {
                case 0:

                    // Records from a 200 reply were already appended by onResponse before this
                    // message was sent, so this size check sees the new page.
                    if (recordList.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }

                    data = msg.getData();
                    listView.onRefreshComplete();
                    // Example: at page 2 a pull-up sets currentPage to 3; if that reply has code
                    // 500, currentPage drops back to 2, so the next pull-up asks for page 3 again.
                    if (hasMore && data.getInt("code") != 200) {
                        currentPage--;
                    }
                    hasMore = false;
                    if (data.getInt("code") == 200) {

                        adapter.notifyDataSetChanged();

                    } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                        // Codes 401 and 402 end the session: the user is reset and sent to login
                        // with request code 10005, which onActivityResult handles.
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, data.getString("msg"));
                    }

                    break;

                // A cancel reply. On 200 the list is emptied and fetched again from page 1; other
                // codes only show a toast.
                case 1:

                    data = msg.getData();
                    if (data.getInt("code") == 200) {
                        ToastUtil.show(context, data.getString("msg"));
                        recordList.clear();
                        currentPage = 1;
                        BaseApplication.getRequestQueue().add(requestRecords(currentPage));

                    } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, data.getString("msg"));
                    }
                    break;

                default:
                    // Any other what value: hasMore is cleared, but currentPage is not changed
                    // here; for network failures of a record page, onErrorResponse adjusts it.
                    listView.onRefreshComplete();
                    hasMore = false;
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;

            }
        }
    };

    private Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {


            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Bundle data;
            if (msg.what == 0) {

                if (recordList.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }
                data = msg.getData();
                listView.onRefreshComplete();
                if (data.getInt("code") == 200) {

                    adapter.notifyDataSetChanged();

                } else {
                    ToastUtil.show(context, data.getString("msg"));
                }

            }  else {
                listView.onRefreshComplete();
                ErrorMessages.showNetworkError(context, null, msg.what);
            }

        }

    };

    /**
     * Shows the loading dialog and queues page 1 before the list is configured. The reply is
     * posted through messageHandler on this same thread, so it is handled only after this method
     * has returned.
     */
    private void initViews() {

        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.list_recharge);
        setTitle(context.getResources().getString(R.string.text_charge_record));
        // recordList is shared with the adapter and filled directly by the response callback, so
        // the adapter has to be notified after each change.
        recordList = new ArrayList<RechargeRecordModel>();
        loadingDialog.show();
        BaseApplication.getRequestQueue().add(requestRecords(currentPage));

        // BOTH enables pull-down (refresh from page 1) and pull-up (next page); the (false, true)
        // proxies label the bottom footer and the (true, false) proxies label the top header.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));// Label while pulling
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));// Label when ready to release
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));// Label while requesting data

        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));// Label while pulling
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));// Label when ready to release
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));// Label while requesting data


        adapter = new RechargeRecordAdapter(context, recordList);
        listView.setAdapter(adapter);

        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Pull-down empties the list first, so records from the fresh page 1 are not mixed
                // with older pages.
                recordList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                hasMore = false;
                BaseApplication.getRequestQueue().add(requestRecords(currentPage));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // The page is advanced before the request is built, so onErrorResponse sees page
                // == currentPage; hasMore is set after queuing, which is still before any reply is
                // handled on this thread.
                currentPage++;
                BaseApplication.getRequestQueue().add(requestRecords(currentPage));
                hasMore = true;

            }
        });
        adapter.setCancelListener(new RechargeRecordAdapter.RechargeCancelListener() {
            @Override
            public void onCancel(View view, int position) {
                // position indexes recordList directly; the guard only checks that the list is not
                // empty.
                if (recordList != null && recordList.size() > 0) {

                    BaseApplication.getRequestQueue().add(cancelRecharge(recordList.get(position).getOrderid()));
                }
            }
        });

    }

    /**
     * Overwritten by every call to requestRecords or cancelRecharge, as are requestUrl and
     * request.
     */
    private SortedMap<String, String> params;
    private String requestUrl;

    /**
     * Builds a signed POST for one page of ten records of the type selected by inouttype 1; the
     * caller queues it.
     */
    public JsonObjectRequest requestRecords(final int page) {

        // TreeMap keeps the keys sorted (currentPage, inouttype, pageSize), so SignUtils.sign and
        // buildQueryString receive the parameters in the same order.
        params = new TreeMap<String, String>();
        params.put("currentPage", NumberUtil.intToString(page));
        params.put("pageSize", NumberUtil.identity("10"));
        params.put("inouttype", NumberUtil.intToString(1));

        // The signature covers the session token, the user id and the parameters with MD5; the
        // same token is also handed to the request.
        String signData = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/getUserWalletOperationRecord.shtml?%s", NumberUtil.buildQueryString(params)));

        request = new com.android.volley.toolbox.SignedJsonObjectRequest(
                signData, UserSession.getInstance().getToken(),
                Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            Message msg = messageHandler.obtainMessage();
                            // onResponse 返回关键数据，将信息传递到handler
                            msg.what = 0;
                            Bundle data = new Bundle();
                            // Every reply sends a what-0 message carrying the code; only replies
                            // with a code other than 200 also carry msg.
                            data.putInt("code", jsonObject.getInt("code"));

                            if (jsonObject.getInt("code") == 200) {
                                // "data" holds a JSON string whose own "data" field is the array
                                // of records, so both levels are parsed again. If any of famount,
                                // fbank, fid, fstatus_s or fcreatetime is missing, the exception
                                // is caught and reported as a malformed reply.
                                JSONObject info = new JSONObject(jsonObject.getString("data"));
                                JSONArray list = new JSONArray(info.getString("data"));
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = list.getJSONObject(i);
                                    RechargeRecordModel rM = new RechargeRecordModel();
                                    rM.setAmount(item.getString("famount"));
                                    rM.setBankName(item.getString("fbank"));
                                    rM.setOrderid(item.getInt("fid"));
                                    rM.setStatu(item.getString("fstatus_s"));
                                    rM.setTime(item.getString("fcreatetime"));
                                    recordList.add(rM);
                                }
                            } else {
                                data.putString("msg", jsonObject.getString("msg"));
                            }
                            msg.setData(data);
                            messageHandler.sendMessage(msg);

                        } catch (Exception e) {
                            e.printStackTrace();
                            VolleyErrorHandler.dispatchVolleyError(messageHandler, new ParseError(e));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures go to the same handler, which shows them through its default branch; a
                // failed later page is asked for again on the next pull-up.
                if (page > 1 && page == currentPage) {
                    // Example: a pull-up to page 3 that fails while currentPage is still 3 sets it
                    // back to 2; a failure of page 1, or of a page the user has already moved
                    // past, leaves currentPage alone.
                    currentPage = page - 1;
                }
                VolleyErrorHandler.dispatchVolleyError(messageHandler, volleyError);
            }
        });
        // Applied to both request kinds before the request is returned for queuing.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }


    /**
     * Builds a signed POST asking the server to cancel the recharge order with this id; a readable
     * reply comes back as a what-1 message.
     */
    public JsonObjectRequest cancelRecharge(int id) {

        params = new TreeMap<String, String>();
        params.put("fid", "" + id);

        String signData = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/CancelRechargeCny.shtml?%s", NumberUtil.buildQueryString(params)));

        request = new com.android.volley.toolbox.SignedJsonObjectRequest(signData, UserSession.getInstance().getToken(),
                Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {


                            Message msg = messageHandler.obtainMessage();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("code", jsonObject.getInt("code"));

                            // Both branches copy msg, so the handler can show the server text for
                            // success and failure alike.
                            if (jsonObject.getInt("code") == 200) {
                                data.putString("msg", jsonObject.getString("msg"));
                            } else {
                                data.putString("msg", jsonObject.getString("msg"));
                            }
                            msg.setData(data);
                            messageHandler.sendMessage(msg);

                        } catch (Exception e) {
                            // A reply that cannot be read is only logged here; no message is sent,
                            // so nothing is shown.
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorHandler.dispatchVolleyError(messageHandler, volleyError);
            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10005 is the login started on a 401 or 402 reply; a successful login reloads the list
        // from page 1, and any other result leaves the list as it was.
        if (requestCode == 10005) {
            if (resultCode == RESULT_OK) {
                recordList.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                hasMore = false;
                BaseApplication.getRequestQueue().add(requestRecords(currentPage));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recharge_record);
        this.context = this;
        // The dialog and context must be set first because initViews shows the dialog and
        // reads context.
        this.loadingDialog = new LoadingDialog(this.context, R.style.Transparent2);

        initViews();
    }

}
