/*
 * Shows the signed-in user's ICO wallet records in a pull-to-refresh list, loaded from the server
 * one page at a time. buildRecordRequest signs a pageNum parameter and posts it with Volley. Its
 * response callback parses each entry into an IcoRecordModel, appends it straight to recordList,
 * and then posts a Message to dataHandler. dataHandler dismisses the loading dialog and toggles
 * the empty view. It then either refreshes the adapter, sends the user to login on code 401 or
 * 402, or shows the server message. Pull-down clears the list and restarts at page 1, while
 * pull-up requests the next page and appends it.
 */
package com.alrolio.tftc.newadd.fragment;

import com.android.volley.Request;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.IcoRecordAdapter2;
import com.alrolio.tftc.newadd.model.IcoRecordModel;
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

public class MyICORecordFragment extends Fragment {

    private PullToRefreshListView listView;

    /**
     * Created in initViews and handed to IcoRecordAdapter2. Response parsing appends to it, and
     * rows appear only once dataHandler calls notifyDataSetChanged.
     */
    private List<IcoRecordModel> recordList;

    private IcoRecordAdapter2 adapter;

    /**
     * Replaced by a new TreeMap on every buildRecordRequest call; its sorted keys feed both the
     * signature and the query string.
     */
    private SortedMap<String, String> params;

    private JsonObjectRequest request;

    private String requestUrl;

    /**
     * Page last requested, starting at 1. Pull-down and a code-200 result on message 1 reset it to
     * 1, and pull-up adds one before requesting.
     */
    private int pageNum = 1;


    private boolean loadingMore = false;

    private LoadingDialog loadingDialog;
    private Context context;

    private View noDataView;

    private View rootView = null;



    private Intent loginIntent = null;

    /**
     * Handles what 0 after a response has been parsed, and what 1 for a result that reloads
     * everything on success. Any other what is treated as an error code and passed to
     * ErrorMessages.showNetworkError.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closing the dialog before the switch means the first-load spinner goes away whatever
            // the outcome.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // The empty view is chosen from the list size before the code is checked, so a
                    // failed first page with no rows still shows it.
                    if (recordList.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    Bundle data = msg.getData();
                    // Ends the pull animation for every code; without it the list would stay in
                    // its refreshing state.
                    listView.onRefreshComplete();
                    if (data.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();

                    } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                        // Codes 401 and 402 reset the session and open LoginActivity for a result
                        // with request code 10005.
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, data.getString("msg"));
                    }
                    break;
                case 1:
                    Bundle data2 = msg.getData();
                    if (data2.getInt("code") == 200) {
                        ToastUtil.show(context, data2.getString("msg"));
                        // On success the list is emptied and page 1 requested again, the same
                        // steps as a pull-down.
                        recordList.clear();
                        pageNum = 1;
                        BaseApplication.getRequestQueue().add(buildRecordRequest(1));
                    } else if (data2.getInt("code") == 401 || data2.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, data2.getString("msg"));
                    }
                    break;
                default:
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (msg.what != 0) {
                listView.onRefreshComplete();
                ErrorMessages.showNetworkError(context, null, msg.what);
                return;
            }
            if (recordList.size() == 0) {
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
        }

    };

    /**
     * Needs rootView and context, which onCreateView sets first. The first request is queued
     * before the adapter is assigned. Volley's default delivery runs the response later on the
     * main thread, after initViews has returned.
     */
    private void initViews() {
        noDataView = rootView.findViewById(R.id.trade_coin_show_no_data1);
        // INVISIBLE rather than GONE keeps the view's space until the first response sets it to
        // VISIBLE or GONE.
        noDataView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_ico_record);
        recordList = new ArrayList<>();
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        loadingDialog.show();
        BaseApplication.getRequestQueue().add(buildRecordRequest(pageNum));
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // Proxy (false, true) holds the footer labels used when pulling up for more; proxy (true,
        // false) below holds the header labels for pull-down refresh.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(
                context.getResources().getString(R.string.load_more));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                context.getResources().getString(R.string.loading));
        listView.getLoadingLayoutProxy(true, false).setPullLabel(
                context.getResources().getString(R.string.pull_refresh));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                context.getResources().getString(R.string.refreshing));
        adapter = new IcoRecordAdapter2(context,recordList);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down discards every loaded row and restarts from page 1.
                recordList.clear();
                pageNum = 1;
                BaseApplication.getRequestQueue().add(buildRecordRequest(1));

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps the existing rows and appends the next page after them. Example:
                // after pages 1 and 2, pageNum becomes 3 and page 3 is requested.
                pageNum += 1;
                BaseApplication.getRequestQueue().add(buildRecordRequest(pageNum));
                loadingMore = true;
            }
        });
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means layout parameters on the layout's root element are
        // not applied.
        rootView = inflater.inflate(R.layout.activity_ico_record, null);
        context = getActivity();
        initViews();
        return rootView;
    }

    /**
     * The argument, not the field of the same name, picks the page. Example: for page 3 the map
     * holds pageNum mapped to the string form of 3. SignUtils signs that map with the session
     * token and user id using MD5, and the same map becomes the query string on the
     * findUserICOWallet path. The request is returned without being queued; callers add it to the
     * application request queue.
     */
    public JsonObjectRequest buildRecordRequest(int pageNum) {
        params = new TreeMap<>();
        params.put("pageNum", NumberUtil.intToString(pageNum));
        String sign = SignUtils.createSign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), params, "MD5");
        requestUrl = ServerConfig.getInstance().getApiUrl(
                String.format("/app/v1/findUserICOWallet.shtml?%s",
                        NumberUtil.buildQueryString(params)));
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(
                sign,
                UserSession.getInstance().getToken(),
                Request.Method.POST,
                requestUrl,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Obtained up front so both the success path and the non-200 path send
                            // the same what 0 message.
                            Message msg = dataHandler.obtainMessage(0);
                            android.os.Bundle data = new android.os.Bundle();
                            data.putInt("code", response.getInt("code"));
                            if (response.getInt("code") == 200) {
                                // The payload is nested: the top-level data value is parsed as an
                                // object, and that object's own data value is parsed as the record
                                // array.
                                JSONObject jsonObject = new JSONObject(response.getString("data"));
                                JSONArray datas = new JSONArray(jsonObject.getString(("data")));


                                for (int i = 0; i < datas.length(); i++) {
                                    JSONObject jsonSup = datas.getJSONObject(i);
                                    IcoRecordModel record = new IcoRecordModel();
                                    record.setSupportnum(jsonSup.getDouble("famount"));
                                    record.setUsername(jsonSup.getString("floginname"));
                                    record.setGetcoin(jsonSup.getDouble("fshares"));
                                    record.setIcoid(jsonSup.getInt("ficoid"));
                                    record.setTime(jsonSup.getString("fupdatetime"));
                                    record.setReward(jsonSup.getInt("freward"));
                                    // Rows are added here in the response callback; the adapter
                                    // only learns of them when dataHandler handles the message.
                                    recordList.add(record);
                                }
                            } else {
                                data.putString("msg", response.getString("msg"));
                            }

                            msg.setData(data);
                            dataHandler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message errMsg = dataHandler.obtainMessage(0);
                            android.os.Bundle errData = new android.os.Bundle();
                            errData.putInt("code", 200);
                            errMsg.setData(errData);
                            dataHandler.sendMessage(errMsg);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are handed to VolleyErrorHandler with dataHandler as the target
                        // for the resulting message.
                        VolleyErrorHandler.dispatchVolleyError(dataHandler,
                                error);
                    }
                });
        // The timeout policy from VolleyErrorHandler is applied before the request is returned to
        // the caller.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

}
