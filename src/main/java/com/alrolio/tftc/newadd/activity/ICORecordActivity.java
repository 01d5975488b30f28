/*
 * Shows a paged list of records loaded from the server, with pull-down to reload from page 1 and
 * pull-up to append the next page. requestRecords builds a signed POST for one page; its listener
 * appends parsed rows to the shared records list and posts a message to handler. The handler
 * dismisses the loading dialog, switches the empty view and refreshes the adapter, or on code 401
 * or 402 resets the session and opens login for request 10005. onActivityResult reloads page 1
 * when that login returns RESULT_OK. onCreate must set context and loadingDialog before initViews
 * runs.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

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
import com.alrolio.tftc.newadd.adapter.IcoRecordAdapter;
import com.alrolio.tftc.newadd.model.IcoRecordModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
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

public class ICORecordActivity extends BaseActivity {
    private Context context;
    private View emptyView;
    private PullToRefreshListView listView;
    /**
     * Backing list shared with the adapter: the response listener appends to it, and pull-down,
     * case 1 of handler and a successful login return clear it.
     */
    private List<IcoRecordModel> records;
    /**
     * One-based page index sent as "pageNum"; reset to 1 on every reload and incremented on
     * pull-up, so after two pull-ups the request carries pageNum=3.
     */
    private int pageNum = 1;
    private boolean loadingMore = false;
    private IcoRecordAdapter adapter;
    private Intent nextIntent = null;
    private LoadingDialog loadingDialog;
    private JsonObjectRequest request;
    private String requestUrl;
    /**
     * A TreeMap keeps keys in natural order, so the signature and the query string both see
     * "icoid" before "pageNum".
     */
    private SortedMap<String, String> signParams;

    private void initViews() {
        emptyView = findViewById(R.id.trade_coin_show_no_data1);
        // Stays INVISIBLE until the first response message makes it VISIBLE or GONE.
        emptyView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.list_ico_record);
        setTitle(context.getResources().getString(R.string.text_pro_records));
        // Must exist before the request below is queued, because the response listener appends to
        // it.
        records = new ArrayList<>();
        loadingDialog.show();
        // The dialog shown here is dismissed by handler when any message arrives, success or
        // error.
        BaseApplication.getRequestQueue().add(requestRecords(pageNum));
        // BOTH enables pull-down and pull-up; the proxy with (false, true) styles the end
        // (pull-up) layout and (true, false) the start (pull-down) layout.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));
        adapter = new IcoRecordAdapter(context,records);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Clears and notifies before the request so old rows vanish at once; page 1 then
                // refills the list from the top.
                records.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                BaseApplication.getRequestQueue().add(requestRecords(pageNum));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Increments before building the request so the next page is fetched; existing
                // rows are kept and new ones appended after them.
                pageNum++;
                BaseApplication.getRequestQueue().add(requestRecords(pageNum));
                loadingMore = true;
            }
        });
        setOptionButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when ClickUtil.isRapidClick() is true, so repeated taps start no
                // further screen.
                if (ClickUtil.isRapidClick()) {
                    return;
                }
                nextIntent = new Intent(context, MyICORecordActivity.class);
                startActivity(nextIntent);
            }
        }, getResources().getDrawable(R.mipmap.icon_my_ico));
    }


    /**
     * 获取记录
     */
    public JsonObjectRequest requestRecords(int pageNum) {
        // Builds one page request: pageNum and the fixed icoid=1 are signed with the session token
        // and user id using MD5, the same sorted params form the query string of the POST url, and
        // sign plus token go to SignedJsonObjectRequest. The request is returned unqueued; every
        // caller adds it to the queue. Each call overwrites signParams, requestUrl and request.
        signParams = new TreeMap<String, String>();
        signParams.put("pageNum", NumberUtil.intToString(pageNum));
        signParams.put("icoid", NumberUtil.intToString(1));
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), signParams, "MD5");
        ServerConfig.getInstance();
        requestUrl = ServerConfig.getApiUrl(String.format("/app/v1/findAllRecord.shtml?%s",
                NumberUtil.buildQueryString(signParams)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // what=0 routes this to case 0 of handler.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    // The code is always put in the bundle; msg is only put on non-200 codes. On
                    // 200, "data" is read as a string and parsed as a JSON array.
                    bundle.putInt("code", response.getInt("code"));
                    if (response.getInt("code") == 200) {
                        JSONArray recordList = new JSONArray(response.getString("data"));
                        // Each array element becomes one model; a missing key or wrong type throws
                        // and lands in the catch below.
                        for (int i = 0; i < recordList.length(); i++) {
                            JSONObject record_ = recordList.getJSONObject(i);
                            IcoRecordModel newRecord = new IcoRecordModel();
                            newRecord.setSupportnum(record_.getDouble("fsupport"));
                            newRecord.setUsername(record_.getString("floginname"));
                            newRecord.setGetcoin(record_.getInt("fleftgain"));
                            newRecord.setGetscore(record_.getInt("fleftscore"));
                            newRecord.setTime(record_.getString("fcreatetime"));
                            records.add(newRecord);
                        }
                    } else {
                        bundle.putString("msg", response.getString("msg"));
                    }
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // A parse failure sends an error through dispatchVolleyError instead of the
                    // what=0 message; rows added before the failing element stay in records.
                    e.printStackTrace();
                    VolleyErrorHandler.dispatchVolleyError(handler, new VolleyError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                VolleyErrorHandler.dispatchVolleyError(handler, volleyError);
            }
        });
        // Applied before returning, so every caller gets the long timeout.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * Main-thread dispatcher for request results: case 0 handles the page response built in
     * requestRecords, case 1 handles a code and msg pair that ends in a page 1 reload on success,
     * and any other what value is passed to ErrorMessages.showNetworkError as the code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message, so errors also close the dialog.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Bundle bundle;
            switch (msg.what) {
                case 0:
                    // Decided from records after parsing, e.g. page 1 returning an empty array
                    // makes the empty view VISIBLE.
                    if (records.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    bundle = msg.getData();
                    // Ends the pull indicator in either direction before the code is checked.
                    listView.onRefreshComplete();
                    if (bundle.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        nextIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(nextIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;
                case 1:
                    bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        ToastUtil.show(context, bundle.getString("msg"));
                        // Clears rows and restarts from page 1 after showing the server's msg.
                        records.clear();
                        pageNum = 1;
                        BaseApplication.getRequestQueue().add(requestRecords(pageNum));
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        nextIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(nextIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                    break;

                default:
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    /**
     * Same as case 0 of handler without the 401/402 login branch.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    Bundle bundle;
                    if (records.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    bundle = msg.getData();
                    listView.onRefreshComplete();
                    if (bundle.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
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
        switch (requestCode) {
            // Matches the request code passed to startActivityForResult for LoginActivity in
            // handler.
            case 10005:
                if (resultCode == Activity.RESULT_OK) {
                    // Same reset as pull-down: empty the list, notify, and fetch page 1 with the
                    // new session.
                    records.clear();
                    adapter.notifyDataSetChanged();
                    pageNum = 1;
                    BaseApplication.getRequestQueue().add(requestRecords(pageNum));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ico_record);
        // Set before initViews, which reads strings through it and builds the adapter with it.
        context = this;
        // Must exist before initViews, which shows it.
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        initViews();
    }
}
