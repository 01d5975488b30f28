/*
 * Shows a pull-to-refresh, paged list of withdrawal records for one coin and lets the user cancel
 * a record. The items sit in the shared PageStore singleton, whose list backs the adapter, and
 * every WalletRecordLoader request is given handler to report back to. Pulling down clears the
 * store and asks for page 1, while pulling up asks for the store's current page number. A cancel
 * reply comes back as what 2 and on success starts a fresh page-1 load. Codes 401 and 402 reset
 * the session and open login, and a successful login reloads the list.
 */
package com.alrolio.tftc.wallet.activity;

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
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.wallet.api.WalletRecordLoader;
import com.alrolio.tftc.wallet.adapter.TxRecordAdapter;
import com.alrolio.tftc.wallet.bean.TxRecord;
import com.alrolio.tftc.wallet.model.PageStore;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 币种交易记录Activity
 */
public class VtrCoinTXRecordsActivity extends BaseActivity {


    private Context context;
    private PullToRefreshListView txListView;
    private View emptyView;
    private TxRecordAdapter adapter;
    /**
     * Coin whose records are listed, read from the "coinid" extra with 0 as default and passed to
     * every loader request.
     */
    private int coinId;
    private Intent loginIntent = null;
    /**
     * Rebuilt by each cancelWithdraw call; sorted keys give the signature and the query the same
     * order.
     */
    private SortedMap<String, String> params;
    private JsonObjectRequest request;
    /* 异步线程返回结果处理 */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Every message dismisses the loading dialog first, whichever branch follows.
            dismissLoading();
            switch (msg.what) {
                case 2: {//撤单
                    Bundle b = msg.getData();
                    if (b.getInt("code") == 200) {
                        /* 提示信息 */
                        String msg1 = b.getString("msg");
                        ToastUtil.show(context, msg1);
                        // The store is emptied before the page-1 request, so the reload starts
                        // from an empty list.
                        PageStore.getInstance().clear();
                        /* 请求提现列表后台 */
                        BaseApplication.getRequestQueue().add(WalletRecordLoader.getInstance().requestRecords(coinId, 1, handler));
                    } else if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        PageStore.getInstance().clear();
                        ToastUtil.show(context,
                                context.getResources().getText(R.string.exit_tip) + "");
                        loginIntent = new Intent(context, LoginActivity.class);
                        // 10005 is the request code onActivityResult checks to reload after a
                        // successful login.
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        /* 提示错误信息 */
                        String msg1 = b.getString("msg");
                        ToastUtil.show(context, msg1);
                    }
                    break;
                }
                case 42: {//获取提现记录
                    // Record-list replies stop the pull animation, redraw on code 200, and then
                    // set the empty view from the store's size.
                    Bundle b = msg.getData();
                    /* 停止刷新 */
                    txListView.onRefreshComplete();
                    if (b.getInt("code") == 200) {/* 获取提现记录成功 */
                        // The adapter was built on the list PageStore returned in initViews, so
                        // this redraws whatever that list now holds.
                        adapter.notifyDataSetChanged();
                    } else if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        PageStore.getInstance().clear();
                        ToastUtil.show(context,
                                context.getResources().getText(R.string.exit_tip) + "");
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        /* 提示错误信息 */
                        String msg2 = b.getString("msg");
                        ToastUtil.show(context, msg2);
                    }
                    txListView.onRefreshComplete();
                    // The empty view follows only the store's size, not the reply code, so a
                    // failed refresh over existing items still shows them.
                    if (PageStore.getInstance().getItems().size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    int mytest = b.getInt("over");

                    break;
                }
                default:
                    /* 停止刷新 */
                    txListView.onRefreshComplete();
                    if (PageStore.getInstance().getItems().size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.INVISIBLE);
                    }
                    ErrorMessages.showNetworkError(VtrCoinTXRecordsActivity.this, null, msg.what);
            }
        }
    };

    /**
     * Must run after context is set, since it reads resources through it. It binds the list to the
     * store, enables pulling at both ends, and wires refresh and cancel. It then queues the first
     * page-1 request and shows the loading dialog that handler dismisses.
     */
    private void initViews() {
        emptyView = findViewById(R.id.show_no_data1);
        emptyView.setVisibility(View.INVISIBLE);

        txListView = (PullToRefreshListView) findViewById(R.id.list_tx_records);
        adapter = new TxRecordAdapter(VtrCoinTXRecordsActivity.this, PageStore.getInstance().getItems());
        txListView.setAdapter(adapter);
        txListView.setMode(PullToRefreshBase.Mode.BOTH);

        // labels of the bottom (load more) and top (refresh) loading layouts
        txListView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));
        txListView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        txListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));
        txListView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));
        txListView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        txListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));


        txListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                /* 下拉刷新 */
                PageStore.getInstance().clear();
                BaseApplication.getRequestQueue().add(WalletRecordLoader.getInstance().requestRecords(coinId, 1, handler));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                /* 上拉加载更多 */
                BaseApplication.getRequestQueue().add(WalletRecordLoader.getInstance().requestRecords(coinId, PageStore.getInstance().getPageNumber(), handler));
            }

        });
        adapter.setCancelListener(
                new TxRecordAdapter.TxCancelListener() {
                    @Override
                    public void onCancel(View v, int position) {
                        // The tapped position indexes the store's item list, the list the adapter
                        // was built on.
                        TxRecord record = (TxRecord) PageStore.getInstance().getItems().get((int) position);
                        BaseApplication.getRequestQueue().add(cancelWithdraw(record.getId()));
                    }
                }
        );


        BaseApplication.getRequestQueue().add(WalletRecordLoader.getInstance().requestRecords(coinId, 1, handler));
        showLoading(context.getResources().getString(R.string.loading));
    }
    /**
     * Builds a signed POST to CancelWithdrawCoin whose only parameter is fid, for example fid "57"
     * for record id 57. The signature over token, user id and params goes with the token into
     * SignedJsonObjectRequest, and both listeners report through handler, the reply as what 2.
     */
    public JsonObjectRequest cancelWithdraw(int id) {
        params = new TreeMap<String, String>();
        params.put("fid", id + "");
        String clientSign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        String requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/CancelWithdrawCoin.shtml?%s", NumberUtil.buildQueryString(params)));
        request = new SignedJsonObjectRequest(clientSign, UserSession.getInstance().getToken(), Request.Method.POST, requestUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject object) {

                        // The server msg goes into the bundle for every code. If code or msg is
                        // missing, the exception is printed and handler gets no message.
                        try {
                            Message m = handler.obtainMessage();
                            m.what = 2;
                            Bundle b = new Bundle();
                            b.putInt("code", object.getInt("code"));
                            String msg = "";
                            if (object.getInt("code") == 200) {
                                msg = object.getString("msg");
                            } else {
                                msg = object.getString("msg");
                            }
                            b.putString("msg", msg);
                            m.setData(b);
                            handler.sendMessage(m);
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the login opened from handler uses 10005. Returning with RESULT_OK requests page 1
        // without clearing the store, which was cleared when the 401 or 402 arrived.
        if (requestCode == 10005) {
            if (resultCode == RESULT_OK) {
                /* 请求提现列表后台 */
                BaseApplication.getRequestQueue().add(WalletRecordLoader.getInstance().requestRecords(coinId, 1, handler));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vtrcoin_txrecords);
        // Must be set before initViews, which reads resources through context.
        this.context = this;
        coinId = getIntent().getIntExtra("coinid", 0);
        setTitle(context.getResources().getString(R.string.wallet_tx_records));

        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The store outlives this activity, so it is emptied once the screen is destroyed.
        PageStore.getInstance().clear();
    }
}
