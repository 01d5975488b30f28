/*
 * Shows the user's support records as a paged list, loaded from a signed POST endpoint, with
 * pull-down to reload from page one and pull-up to append the next page. onCreate builds the
 * loading dialog and then calls initViews, which reads the "icoid" extra, shows the dialog and
 * queues the first page. loadRecords builds a signed Volley request whose success listener appends
 * parsed models to the shared records list and posts a what=0 message to handler, while its error
 * listener passes handler to VolleyErrorHandler. handler hides the dialog, shows or hides the
 * no-data view and ends the pull gesture. It then redraws the list, sends an ended session to the
 * login screen under request code 10005, or toasts the server message, and a successful login
 * result reloads from page one.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.IcoSupportRecordAdapter;
import com.alrolio.tftc.newadd.model.IcoRecordModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支持记录
 */
public class MySupportRecordActivity extends BaseActivity {

    /**
     * Activity reference kept as a Context for dialogs, adapters, toasts and intents, and assigned
     * in onCreate before initViews runs.
     */
    private Context context;
    private LoadingDialog loadingDialog;
    private List<IcoRecordModel> records;
    private PullToRefreshListView listView;
    private IcoSupportRecordAdapter adapter;
    /**
     * Page index, starting at 1, sent as the "pageNum" query parameter; pull-up raises it, and
     * every full reload (pull-down, login return, handler case 1) sets it back to 1.
     */
    private int pageNum = 1;
    private boolean loadingMore = false; // 加载更多
    private int icoId;
    /**
     * params, url and request are overwritten by each loadRecords call, so they only ever hold the
     * values of the most recent request.
     */
    private SortedMap<String, String> params;
    private String url;
    private JsonObjectRequest request;
    /**
     * Hidden at start and only shown by a what=0 message when records is still empty after a
     * response.
     */
    private View noDataView;

    private void initViews() {

        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.list_ico_record);
        setTitle(context.getResources().getString(R.string.text_ico_detail_record)); // title

        // Falls back to 0 when the launching intent carries no "icoid" extra.
        icoId = getIntent().getIntExtra("icoid",0);

        // The one list shared with the adapter: the response listener appends to it and the
        // handler only calls notifyDataSetChanged, so it must not be replaced after the adapter is
        // built.
        records = new ArrayList<>();

        loadingDialog.show();
        // Queued before the adapter exists; Volley delivers the response later on the main thread,
        // after initViews has finished and the adapter is in place.
        BaseApplication.getRequestQueue().add(loadRecords(pageNum));

        /***start-刷新列表*/
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) addresses the footer labels; the (true, false) calls
        // below address the header labels.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));

        adapter = new IcoSupportRecordAdapter(context, records);

        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Cleared first because the listener appends, so the page-1 response replaces the
                // list instead of adding to it.
                records.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                BaseApplication.getRequestQueue().add(loadRecords(pageNum));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page advances before the request is queued, and loadRecords gets the new
                // number as its parameter, which shadows the field.
                pageNum += 1;
                BaseApplication.getRequestQueue().add(loadRecords(pageNum));
                loadingMore = true;
            }
        });
        /***end*/
    }

    /**
     * 获取数据
     */
    public JsonObjectRequest loadRecords(final int pageNum) {
        // A TreeMap keeps keys sorted, and the same map feeds both the signature and the query
        // string.
        params = new TreeMap<String, String>();
        params.put("pageNum", NumberUtil.intToString(pageNum));

        // The signature is computed from the session token, the user id and the sorted params with
        // "MD5", and is passed to the request together with the token.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/findUserRecord.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(
                sign,
                UserSession.getInstance().getToken(),
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            Bundle data = new Bundle();
                            // The code is stored for every response so the handler can pick
                            // between success, ended session (401/402) and other failures.
                            data.putInt("code", response.getInt("code"));
                            if (response.getInt("code") == 200) {
                                // The data field is read as a string and parsed as a JSON array. A
                                // missing field throws into the catch below, which ends the
                                // loading state without sending a message.
                                JSONArray dataObj = new JSONArray(response.getString("data"));
                                for (int i = 0; i < dataObj.length(); i++) {
                                    JSONObject eleArr = dataObj.getJSONObject(i);
                                    IcoRecordModel model = new IcoRecordModel();
                                    // fleftgain is read with getInt, so the server must send a
                                    // number that fits an int.
                                    model.setSupportnum(eleArr.getDouble("famount"));  //  支持数量
                                    model.setGetcoin(eleArr.getInt("fleftgain"));
                                    model.setTime(eleArr.getString("fcreatetime"));

                                    // Appended here, before the message is sent, so the list
                                    // already holds the new page when handler calls
                                    // notifyDataSetChanged.
                                    records.add(model);
                                }

                            } else {
                                // Only non-200 responses carry msg into the bundle; a missing msg
                                // throws and is handled by the catch below instead of sending a
                                // message.
                                data.putString("msg", response.getString("msg"));
                            }

                            msg.setData(data);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            adapter.notifyDataSetChanged();
                            listView.onRefreshComplete();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any message it sends with a what other than 0 or 1 lands in handler's
                        // default branch, which ends the refresh and shows the network error.
                        VolleyErrorHandler.dispatchVolleyError(handler, error);
                    }
                });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    private Intent loginIntent = null;

    /**
     * Created during construction on the main thread, so its messages and the list updates they
     * trigger run on the UI thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {

                case 0:
                    // Checked before the code, so an error response after a full reload leaves
                    // records empty and still shows the no-data view.
                    if (records.size() == 0) {

                        noDataView.setVisibility(View.VISIBLE);
                    } else {

                        noDataView.setVisibility(View.GONE);
                    }
                    Bundle data_new = msg.getData();

                    listView.onRefreshComplete();

                    if (data_new.getInt("code") == 200) {

                        adapter.notifyDataSetChanged();
                    } else if (data_new.getInt("code") == 401 || data_new.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, data_new.getString("msg"));
                    }
                    break;
                // On 200 this toasts the server message and restarts from page one; other codes
                // follow the same login-or-toast split as case 0.
                case 1:
                    Bundle data = msg.getData();
                    if (data.getInt("code") == 200) {

                        ToastUtil.show(context, data.getString("msg"));
                        //页面信息刷新!
                        records.clear();
                        pageNum = 1;
                        BaseApplication.getRequestQueue().add(loadRecords(pageNum));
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
                    // Ends the pull gesture here too, so a failed request does not leave the list
                    // spinning.
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }

        }
    };

    /**
     * Follows handler's what=0 branch, but every non-200 code is only toasted, with no login
     * redirect.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {

                case 0:
                    if (records.size() == 0) {

                        noDataView.setVisibility(View.VISIBLE);
                    } else {

                        noDataView.setVisibility(View.GONE);
                    }
                    Bundle data = msg.getData();

                    listView.onRefreshComplete();

                    if (data.getInt("code") == 200) {

                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(context, data.getString("msg"));
                    }
                    break;

                default:
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login screen reloads; a cancelled login leaves the
        // list untouched.
        if (requestCode == 10005 && resultCode == RESULT_OK) {
            records.clear();
            adapter.notifyDataSetChanged();
            pageNum = 1;
            BaseApplication.getRequestQueue().add(loadRecords(pageNum));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ico_record);

        // The dialog, initViews and the handlers all use context, so it is assigned before any of
        // them run.
        context = MySupportRecordActivity.this;

        // Must exist before initViews, which shows it straight away.
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);

        initViews();
    }
}
