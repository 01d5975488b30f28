/*
 * Paged list of reward-code records with pull-down refresh and pull-up loading. requestRecordPage
 * builds a signed request for one page. Its listener appends the parsed rows to the shared records
 * list and then posts what = 0 to the handler. The handler shows or hides the empty view, ends the
 * pull indicator, and refreshes the adapter on 200 or sends the user to login on 401 or 402. The
 * pageNum field holds the last page asked for: pull-down sets it to 1 after clearing, and pull-up
 * increments it. A successful login returned through onActivityResult reloads the list from page
 * 1.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.ActivityRecordAdapter;
import com.alrolio.tftc.newadd.model.HuoDongModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class HuodongRecordActivity extends BaseActivity {
    private Context context;
    private SortedMap<String, String> requestParams;

    ///////////////////////////////////////////////////////////////////////////
    // view
    ///////////////////////////////////////////////////////////////////////////
    private PullToRefreshListView listView;
    private View emptyView;
    ///////////////////////////////////////////////////////////////////////////
    // data
    ///////////////////////////////////////////////////////////////////////////
    private int pageNum = 1;
    /**
     * The one list the adapter reads. The response listener appends to it, and the handler's
     * notifyDataSetChanged makes the new rows visible.
     */
    private List<HuoDongModel> records;
    private ActivityRecordAdapter adapter;
    private Intent intent = null;
    ///////////////////////////////////////////////////////////////////////////
    // life circle functions
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huodeong_exchange_record);
        this.context = this;
        initViews();
    }

    private void initViews() {
        emptyView = findViewById(R.id.trade_coin_show_no_data1);
        // INVISIBLE until the first reply arrives; the handler then sets it to VISIBLE or GONE
        // from the size of records.
        emptyView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) findViewById(R.id.czm_list);

        setTitle(context.getResources().getString(R.string.text_exchange_record));
        // Must exist before the first request is queued on the next line, because that request's
        // listener appends into it.
        records = new ArrayList<>();

        showLoading("");
        BaseApplication.getRequestQueue().add(requestRecordPage(pageNum));

        // BOTH turns on pull-down and pull-up. getLoadingLayoutProxy(false, true) labels the
        // bottom (pull-up) layout, and (true, false) labels the top (pull-down) layout.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));// 上拉刷新
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R
                .string.refresh_load));// 松开刷新
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));// 刷新

        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));// 下拉刷新
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R
                .string.refresh_load));// 松开刷新
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));// 刷新

        adapter = new ActivityRecordAdapter(context, records);
        listView.setAdapter(adapter);

        // Reaching the last item does nothing; more pages load only by pulling up.
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 滚动到底部
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // The list is cleared and the adapter notified right away, so old rows are not shown
            // while page 1 is loading.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                //下拉刷新
                records.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                BaseApplication.getRequestQueue().add(requestRecordPage(1));
            }

            // The page counter moves up before the request is made, so the request asks for the
            // new page. If that request fails, the error listener steps the counter back.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //上拉加载
                pageNum++;
                BaseApplication.getRequestQueue().add(requestRecordPage(pageNum));

            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////
    // http request
    ///////////////////////////////////////////////////////////////////////////
    public JsonObjectRequest requestRecordPage(final int pageNum) {
        // The parameter shadows the field; only a failed later page moves the field back.
        requestParams = new TreeMap<String, String>();
        // The page number is sent as a string; it is the only parameter, so it alone goes into the
        // signature and the query string.
        requestParams.put("pageNum", pageNum + "");
        String requestSign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance()
                .getUserId(), requestParams, "MD5");

        String url = String.format("/app/v1/getUserRewardCodeRecord.shtml?%s", NumberUtil.buildQueryString
                (requestParams));
        url = ServerConfig.getInstance().getApiUrl(url);

        com.android.volley.toolbox.SignedJsonObjectRequest jsonRequest = new com.android.volley.toolbox.SignedJsonObjectRequest(requestSign, UserSession.getInstance().getToken(),
                Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response.getInt("code") == 200) {
                        // "data" holds an object whose own "data" member holds the row array. Each
                        // is read as a string and parsed again.
                        JSONObject data = new JSONObject(response.getString("data"));
                        JSONArray array = new JSONArray(data.getString("data"));
                        // Rows are appended after any rows already loaded, so pages pile up in
                        // order. The server's "fupdatetime" is stored through setFlastupdate. Any
                        // code other than 200 adds no rows.
                        for (int i = 0; i < array.length(); i++) {
                            HuoDongModel model = new HuoDongModel();
                            JSONObject jsonObject = array.getJSONObject(i);
                            model.setFtype_s(jsonObject.getString("ftype_s"));
                            model.setFamount(jsonObject.getString("famount"));
                            model.setFstate(jsonObject.getBoolean("fstate"));
                            model.setFlastupdate(jsonObject.getString("fupdatetime"));
                            records.add(model);
                        }
                    }
                    Message msg = handler.obtainMessage();
                    msg.what = 0;

                    Bundle data = new Bundle();
                    data.putInt("code", response.getInt("code"));
                    // optString gives an empty string when "msg" is absent, so a reply without it
                    // still reaches the handler.
                    data.putString("msg", response.optString("msg"));
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (Exception ex) {
                    // A reply that fails to parse is logged, and the rows parsed so far are shown.
                    ex.printStackTrace();
                    // Posting code 200 makes the handler take its success path: no toast, the pull
                    // indicator stops, and the rows parsed before the failure are shown.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    Bundle data = new Bundle();
                    data.putInt("code", 200);
                    msg.setData(data);
                    handler.sendMessage(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // The counter is stepped back only for a later page that is still the newest one
                // asked for. Example: with the field at 2, a pull-up moves it to 3; if page 3
                // fails it returns to 2, and the next pull-up asks for 3 again. If a pull-down has
                // reset the field to 1 in the meantime, 1 ≠ 3 and the field is left alone.
                if (pageNum > 1 && pageNum == HuodongRecordActivity.this.pageNum) {
                    HuodongRecordActivity.this.pageNum--;
                }
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(jsonRequest);
        return jsonRequest;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Both branches call onRefreshComplete, so the pull indicator stops after a reply and
            // after a network error alike.
            dismissLoading();

            if (msg.what == 0) {
                // The empty view follows the list size before the code is checked, so a 401 reply
                // with no rows still shows it.
                if (records.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                Bundle data = msg.getData();
                listView.onRefreshComplete();

                // Only code 200 refreshes the adapter; rows are added only on 200, so the other
                // codes leave the list as it was.
                if (data.getInt("code") == 200) {
                    adapter.notifyDataSetChanged();
                } else if (data.getInt("code") == 401 || data.getInt("code")
                        == 402) {
                    ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                    UserSession.getInstance().reset();
                    intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 10005);
                } else {
                    ToastUtil.show(context, data.getString("msg"));
                }

            } else {
                listView.onRefreshComplete();
                ErrorMessages.showNetworkError(context, null, msg.what);
            }

        }
    };
    ///////////////////////////////////////////////////////////////////////////
    // onActivityResult
    ///////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10005 is the request code the handler uses to open login. On RESULT_OK the list is
        // cleared and page 1 reloaded; the adapter is redrawn when that reply's handler runs with
        // code 200.
        switch (requestCode) {
            case 10005:
                if (resultCode == RESULT_OK) {
                    records.clear();
                    pageNum = 1;
                    BaseApplication.getRequestQueue().add(requestRecordPage(1));
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
