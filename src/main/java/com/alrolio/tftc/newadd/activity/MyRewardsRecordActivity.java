/*
 * Shows reward records for one item, chosen by the "icoid" intent extra, page by page in a
 * pull-to-refresh list. onCreate prepares the context and dialog. initViews then reads the id,
 * builds the list over a shared records list and queues page 1, and fetchPage builds a signed POST
 * carrying the page and the id. Its listener appends parsed rows and posts the server code to
 * responseHandler, which updates the list or shows errors, and on 401 or 402 resets the session
 * and opens login. Failed pull-ups are undone in the handler: loadingMore marks a pending pull-up,
 * and a non-200 reply or a network error steps currentPage back.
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
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.IcoRewardRecordAdapter;
import com.alrolio.tftc.newadd.model.IcoRecordModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRewardsRecordActivity extends BaseActivity {
    private Context context;
    private LoadingDialog loadingDialog;
    private PullToRefreshListView listView;
    private List<IcoRecordModel> records;
    private IcoRewardRecordAdapter adapter;
    private View noDataView;
    /**
     * One-based number of the last page requested; pull-down resets it, pull-up advances it, and
     * the handler steps it back on failure.
     */
    private int currentPage = 1;
    /**
     * True from a pull-up until the handler gets the outcome; it tells the handler to undo the
     * page step.
     */
    private boolean loadingMore = false;
    private Intent loginIntent = null;
    /**
     * Item id sent as "ficoid" with every page request.
     */
    private int icoId;
    private SortedMap<String, String> requestParams;
    private String requestUrl;
    private JsonObjectRequest request;

    /**
     * A what of 0 carries a page reply, 1 carries an action result, and any other value is passed
     * to ErrorMessages.showNetworkError as an error code.
     */
    private Handler responseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every outcome, including errors, dismisses the dialog that initViews shows for
            // the first load.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Bundle data;
            switch (msg.what) {
                case 0:
                    if (records.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    data = msg.getData();
                    listView.onRefreshComplete();
                    // Example: a pull-up from page 2 sets currentPage to 3 and loadingMore to
                    // true, and a non-200 reply brings currentPage back to 2. Clearing loadingMore
                    // next keeps a later failed pull-down or first load from stepping the page
                    // back.
                    if (data.getInt("code") != 200 && loadingMore) {
                        currentPage--;
                    }
                    loadingMore = false;
                    if (data.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                    } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, data.getString("msg"));
                    }
                    break;
                // On success, a what of 1 shows the server message, then empties the list and
                // reloads from page 1.
                case 1:
                    data = msg.getData();
                    if (data.getInt("code") == 200) {
                        ToastUtil.show(context, data.getString("msg"));
                        records.clear();
                        currentPage = 1;
                        BaseApplication.getRequestQueue().add(fetchPage(currentPage));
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
                    listView.onRefreshComplete();
                    // A network error on a pull-up undoes the page step the same way, so the next
                    // pull-up asks for the same page again.
                    if (loadingMore) {
                        currentPage--;
                    }
                    loadingMore = false;
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    /**
     * Mirrors responseHandler's case 0 and default branches, without the login branch or the page
     * rollback.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            Bundle data;
            switch (msg.what) {
                case 0:
                    if (records.size() == 0) {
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
                    break;
                default:
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    private void initViews() {
        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.list_ico_record);
        setTitle(context.getResources().getString(R.string.text_ico_detail_record));
        // Must be read before the first fetch below, which puts it in the request; a missing extra
        // gives 0.
        icoId = getIntent().getIntExtra("icoid", 0);
        // The response listener appends to this list, so it has to exist before the request is
        // queued; the adapter is later built on the same list.
        records = new ArrayList<>();
        loadingDialog.show();
        BaseApplication.getRequestQueue().add(fetchPage(currentPage));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // In getLoadingLayoutProxy the first flag picks the pull-down end and the second the
        // pull-up end, so these three lines label pull-up and the next three label pull-down.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));// 刚上拉时，显示的提示
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));// 上拉到一定距离，显示的提示
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));// 刷新时
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));// 刚下拉时，显示的提示
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));// 下拉到一定距离，显示的提示
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));// 刷新时
        adapter = new IcoRewardRecordAdapter(context, records);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards every loaded row and starts again from page 1.
                records.clear();
                adapter.notifyDataSetChanged();
                currentPage = 1;
                BaseApplication.getRequestQueue().add(fetchPage(currentPage));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number moves on before the request, and the handler moves it back when
                // the request fails.
                currentPage++;
                BaseApplication.getRequestQueue().add(fetchPage(currentPage));
                loadingMore = true;
            }
        });
    }

    /**
     * Builds the request for one page but does not queue it; callers add it to the shared queue.
     */
    public JsonObjectRequest fetchPage(int page) {
        // The TreeMap sorts the keys, so "ficoid" precedes "pageNum" in both the signature input
        // and the query string.
        requestParams = new TreeMap<String, String>();
        requestParams.put("pageNum", NumberUtil.intToString(page));
        requestParams.put("ficoid", NumberUtil.intToString(icoId));

        // Signs the parameters with the session token and user id using MD5; the token is also
        // passed to the request along with the hash.
        String hash = SignUtils.sign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), requestParams, "MD5");

        // The parameters travel in the URL query string although the method is POST.
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/findUserICOReward.shtml?%s", NumberUtil.buildQueryString(requestParams)));
        request = new SignedJsonObjectRequest(hash, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any exception in this block is only printed and no message is posted, so the
                    // handler does not run for this reply; rows appended before the exception stay
                    // in the list.
                    Message message = responseHandler.obtainMessage();
                    message.what = 0;
                    Bundle data = new Bundle();
                    data.putInt("code", response.getInt("code"));

                    if (response.getInt("code") == 200) {
                        // The rows are nested: the outer "data" string is parsed as an object
                        // whose own "data" string holds the array.
                        JSONObject objs=new JSONObject(response.getString("data"));
                        JSONArray recordsArr = new JSONArray(objs.getString("data"));
                        for (int i = 0; i < recordsArr.length(); i++) {
                            JSONObject recordObj = recordsArr.getJSONObject(i);
                            IcoRecordModel record = new IcoRecordModel();
                            record.setRewardtype(recordObj.getString("fremark"));
                            record.setGetcoin(recordObj.getInt("freward"));
                            record.setTime(recordObj.getString("fcreatetime"));
                            records.add(record);
                        }
                    } else {
                        // No page rollback happens here; the handler does it from loadingMore when
                        // it sees the non-200 code.
                        data.putString("msg", response.getString("msg"));
                    }
                    message.setData(data);
                    responseHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any rollback for this failure is left to the handler, which uses loadingMore.
                VolleyErrorHandler.dispatchVolleyError(responseHandler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            // Clearing and notifying first stops the adapter from showing old rows while page 1
            // reloads after login.
            records.clear();
            adapter.notifyDataSetChanged();
            currentPage = 1;
            BaseApplication.getRequestQueue().add(fetchPage(1));
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ico_record);
        // The context and the dialog must be set before initViews, which uses both.
        context = this;
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        initViews();
    }
}
