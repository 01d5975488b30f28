/*
 * Shows the signed-in user's record list page by page in a pull-to-refresh list. onCreate sets up
 * the context and loading dialog, then initViews builds the list, shares one records list with the
 * adapter and queues page 1. fetchPage builds a signed POST whose listener appends parsed rows to
 * that shared list and posts the server code to responseHandler. The handler then refreshes the
 * list or shows an error, and on 401 or 402 it clears the session and opens login. currentPage is
 * the state every path reads: pull-down resets it to 1, pull-up advances it, and a failed later
 * page steps it back.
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
import com.alrolio.tftc.newadd.adapter.IcoRecordAdapter2;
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

public class MyICORecordActivity extends BaseActivity {
    /**
     * Set to this activity in onCreate, then used for toasts, resources and the adapter.
     */
    private Context context;
    private LoadingDialog loadingDialog;
    private PullToRefreshListView listView;
    private List<IcoRecordModel> records;
    private IcoRecordAdapter2 adapter;
    private View noDataView;
    /**
     * One-based number of the last page requested; the fetchPage callbacks compare their own page
     * against it before stepping it back.
     */
    private int currentPage = 1;
    /**
     * Set to true after a pull-up queues the next page.
     */
    private boolean loadingMore = false;
    private Intent loginIntent = null;
    /**
     * Rebuilt on every fetchPage call, so these three hold only the latest request's values.
     */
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
                    // The listener appends the page before posting, so this check sees the rows
                    // just added. A 200 page-1 reply with an empty array shows the empty view, and
                    // any non-empty list hides it.
                    if (records.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    data = msg.getData();
                    listView.onRefreshComplete();
                    // 401 and 402 are handled alike: the session is reset and login opens, and its
                    // result comes back to onActivityResult under request code 10005.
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
                // On success, a what of 1 shows the server message, then drops all rows and
                // reloads from page 1 as a pull-down does.
                case 1:
                    data = msg.getData();
                    if (data.getInt("code") == 200) {
                        ToastUtil.show(context, data.getString("msg"));
                        records.clear();
                        adapter.notifyDataSetChanged();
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
                    // Ends the pull indicator and leaves the loaded rows as they were.
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    /**
     * Same as responseHandler's case 0 and default branches but with no login branch, so a 401 or
     * 402 here only shows the server message.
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

    /**
     * Order matters here. The records list must exist before the first request is queued, because
     * the response listener appends to it, and the adapter is then built on that same list so the
     * handler's notify shows the new rows.
     */
    private void initViews() {
        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.list_ico_record);
        setTitle(context.getResources().getString(R.string.text_ico_mine));
        records = new ArrayList<>();
        // Shown before the first request and dismissed by whichever handler branch receives its
        // outcome.
        loadingDialog.show();
        BaseApplication.getRequestQueue().add(fetchPage(currentPage));
        // BOTH enables the pull-down and pull-up gestures, which call the two methods of the
        // OnRefreshListener2 below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // In getLoadingLayoutProxy the first flag selects the pull-down end and the second the
        // pull-up end, so these three lines label pull-up and the next three label pull-down.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));// 刚上拉时，显示的提示
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));// 上拉到一定距离，显示的提示
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));// 刷新时
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));// 刚下拉时，显示的提示
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));// 下拉到一定距离，显示的提示
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));// 刷新时
        adapter = new IcoRecordAdapter2(context, records);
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
                // The page number moves on before the request, and moves back if that request
                // fails.
                currentPage++;
                BaseApplication.getRequestQueue().add(fetchPage(currentPage));
                loadingMore = true;
            }
        });
    }

    /**
     * Builds the request for one page but does not queue it; callers add it to the shared queue.
     * page is final so both callbacks can compare it with currentPage.
     */
    public JsonObjectRequest fetchPage(final int page) {
        // A TreeMap keeps the keys sorted, so the signature and the query string see the
        // parameters in the same order.
        requestParams = new TreeMap<String, String>();
        requestParams.put("pageNum", NumberUtil.intToString(page));

        // Signs the parameters with the session token and user id using MD5; the same token is
        // passed to the request along with the hash.
        String hash = SignUtils.sign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), requestParams, "MD5");

        // The parameters go in the URL query string even though the method is POST.
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/findUserRecord.shtml?%s", NumberUtil.buildQueryString(requestParams)));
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
                        // The "data" field is read as a string and parsed as an array, and each
                        // element becomes one IcoRecordModel appended to the shared list.
                        JSONArray recordsArr = new JSONArray(response.getString("data"));
                        for (int i = 0; i < recordsArr.length(); i++) {
                            JSONObject recordObj = recordsArr.getJSONObject(i);
                            IcoRecordModel record = new IcoRecordModel();
                            record.setSupportnum(recordObj.getDouble("fsupport"));
                            record.setUsername(recordObj.getString("floginname"));
                            record.setGetcoin(recordObj.getInt("fleftgain"));
                            record.setGetscore(recordObj.getInt("fleftscore"));
                            record.setTime(recordObj.getString("fcreatetime"));
                            records.add(record);
                        }
                    } else {
                        // A non-200 response keeps only the code and the server message, and a
                        // later page steps back as after a failed request.
                        if (page > 1 && page == currentPage) {
                            currentPage = page - 1;
                        }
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
                // Example: a pull-up moves currentPage from 2 to 3 and page 3 fails, so
                // currentPage returns to 2 and the next pull-up asks for 3 again. If a pull-down
                // has meanwhile reset currentPage to 1, page 3 no longer matches and the counter
                // stays at 1.
                if (page > 1 && page == currentPage) {
                    currentPage = page - 1;
                }
                // The counter is corrected before dispatch, so the handler and any next pull see
                // the rolled-back page.
                VolleyErrorHandler.dispatchVolleyError(responseHandler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a successful login reloads page 1, in place of the rows listed. A cancelled login
        // leaves the screen as it is.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            // Notifying right after the clear stops the adapter from showing old rows while page 1
            // loads.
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
