/*
 * Shows a paged list of ICO participation records for the ICO id currently held by IcoMsgModel, in
 * a pull-to-refresh list. loadRecords builds a signed POST request for one page. Its success
 * listener parses the rows straight into the list the adapter shares, then posts the server code
 * to handler. On the main thread, handler refreshes the list, toggles the empty view and shows
 * server messages, or on 401/402 resets the session and opens login. Pulling down restarts at page
 * 1, while pulling up fetches the next page and appends it.
 */
package com.alrolio.tftc.newadd.fragment;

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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.IcoRecordAdapter;
import com.alrolio.tftc.newadd.model.IcoMsgModel;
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

public class AllIcoRecordFragment extends Fragment {

    private Context context;
    /**
     * Page number for the next load. It starts at 1, is reset to 1 on pull-down or after a what-1
     * success in handler, and is incremented before each pull-up load.
     */
    private int pageNum = 1;
    private PullToRefreshListView pullListView;
    /**
     * The adapter is built on this same list instance, so the list is only cleared and appended
     * to, never replaced, and the adapter must be notified after changes.
     */
    private List<IcoRecordModel> icoRecords;
    private IcoRecordAdapter adapter;
    private JsonObjectRequest request;
    private View noDataView;
    private boolean loadingMore = false;
    private View rootView;
    private SortedMap<String, String> params;
    private String url;
    /**
     * Assigned only in the 401/402 branches of handler, right before handler passes it to
     * startActivityForResult.
     */
    private Intent intent = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_ico_record, null);
        // Taken from the hosting activity before initViews, which needs it for string resources
        // and the adapter.
        context = getActivity();
        initViews();
        return rootView;
    }

    private void initViews() {
        noDataView = rootView.findViewById(R.id.trade_coin_show_no_data1);
        // Stays invisible until the first what-0 result in handler decides whether the list is
        // empty.
        noDataView.setVisibility(View.INVISIBLE);

        pullListView = (PullToRefreshListView) rootView.findViewById(R.id.list_ico_record);
        icoRecords = new ArrayList<IcoRecordModel>();

        // The first page is requested as soon as the list exists. Volley delivers responses on the
        // main thread after this method returns, so the adapter built below exists by the time
        // rows arrive.
        BaseApplication.getRequestQueue().add(loadRecords(pageNum));

        // BOTH enables pulling down from the top and up from the bottom. The proxy for (false,
        // true) labels the bottom (pull-up) layout, and the proxy for (true, false) labels the top
        // one.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel(
                context.getResources().getString(R.string.load_more));
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
                context.getResources().getString(R.string.refresh_load));
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                context.getResources().getString(R.string.loading));

        pullListView.getLoadingLayoutProxy(true, false).setPullLabel(
                context.getResources().getString(R.string.pull_refresh));
        pullListView.getLoadingLayoutProxy(true, false).setReleaseLabel(
                context.getResources().getString(R.string.refresh_load));
        pullListView.getLoadingLayoutProxy(true, false).setRefreshingLabel(
                context.getResources().getString(R.string.refreshing));

        adapter = new IcoRecordAdapter(context, icoRecords);
        pullListView.setAdapter(adapter);
        /** 滚动到底部 */
        pullListView
                .setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

                    @Override
                    public void onLastItemVisible() {
                    }
                });

        /** 上下啦刷新监听器 */
        pullListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-down throws away everything shown and restarts at page 1. Clearing
                        // and notifying first empties the screen while the request is in flight.
                        pageNum = 1;
                        icoRecords.clear();
                        adapter.notifyDataSetChanged();

                        BaseApplication.getRequestQueue().add(loadRecords(pageNum));
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-up asks for the following page: after pages 1 and 2 were loaded it
                        // requests page 3, and the response appends those rows after the existing
                        // ones.
                        pageNum ++;
                        BaseApplication.getRequestQueue().add(loadRecords(pageNum));
                        loadingMore = true;
                    }
                });
    }

    /**
     * Handles what 0 posted by the response listener and whatever dispatchVolleyError sends. Any
     * what other than 0 or 1 is shown as a network error. Only the 401/402 branches break out of
     * the switch to reach startActivityForResult, and every other path returns first.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:


                    // The listener has already appended this page's rows, so the empty view
                    // reflects the list after the load, whatever code came back.
                    if (icoRecords.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    Bundle bundle = msg.getData();
                    // Ends the pull indicator in either direction, whatever the outcome.
                    pullListView.onRefreshComplete();
                    if (bundle.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (bundle.getInt("code") == 401
                            || bundle.getInt("code") == 402) {
                        ToastUtil.show(context,
                                getResources().getString(
                                        R.string.exit_tip));
                        // A 401 or 402 clears the stored session and prepares a login intent. The
                        // break below leads to opening it.
                        UserSession.getInstance().reset();

                        intent = new Intent(context,
                                LoginActivity.class);

                    } else {
                        ToastUtil.show(context,
                                bundle.getString("msg"));
                        return;
                    }
                    break;
                case 1:
                    Bundle bundleCancel = msg.getData();
                    if (bundleCancel.getInt("code") == 200) {
                        ToastUtil.show(context,
                                bundleCancel.getString("msg"));
                        // After a what-1 success, the server text is shown and the list is
                        // reloaded from page 1. The adapter is notified later, when the what-0
                        // result of that reload arrives.
                        icoRecords.clear();
                        pageNum = 1;
                        BaseApplication.getRequestQueue().add(loadRecords(pageNum));
                        return;

                    } else if (bundleCancel.getInt("code") == 401
                            || bundleCancel.getInt("code") == 402) {
                        ToastUtil.show(context,
                                getResources().getString(
                                        R.string.exit_tip));
                        UserSession.getInstance().reset();

                        intent = new Intent(context,
                                LoginActivity.class);

                    } else {
                        ToastUtil.show(context,
                                bundleCancel.getString("msg"));
                        return;
                    }
                    break;
                default:
                    pullListView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    return;

            }

            // Opens login with request code 10005. It is reachable only from the two 401/402
            // branches, so intent has just been set.
            startActivityForResult(intent, 10005);
        }
    };

    /**
     * Builds but does not enqueue a signed POST request for one page, and callers add it to the
     * app-wide queue. Each call overwrites the params, url and request fields.
     */
    public JsonObjectRequest loadRecords(int pageNum) {
        // A TreeMap keeps keys in ascending order, so icoid precedes pageNum. The same map feeds
        // both the signature and the query string.
        params = new TreeMap<String, String>();
        params.put("pageNum", NumberUtil.intToString(pageNum));
        // Concatenating with "" turns the numeric id into its string form, for example 42 becomes
        // "42".
        params.put("icoid", IcoMsgModel.getInstance().getIcoid() + "");
        String headerValidator = SignUtils.sign(UserSession.getInstance()
                .getToken(), UserSession.getInstance().getUserId(), params, "MD5");

        url = ServerConfig
                .getInstance()
                .getApiUrl(
                        String.format("/app/v1/findAllRecord.shtml?%s",
                                NumberUtil.buildQueryString(params)));

        request = new SignedJsonObjectRequest(headerValidator, UserSession.getInstance().getToken(),
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            Bundle resultBundle = new Bundle();
                            // The code goes into the bundle before branching, so handler receives
                            // it on success and failure alike.
                            resultBundle.putInt("code", response.getInt("code"));

                            if (response.getInt("code") == 200) {
                                // The "data" field is read as a string and parsed again as a JSON
                                // array, and each element becomes one IcoRecordModel appended to
                                // icoRecords.
                                JSONArray jsonArray = new JSONArray(
                                        response.getString("data"));
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);


                                    IcoRecordModel model = new IcoRecordModel();

                                    // famount, floginname, fleftgain, fleftscore and fcreatetime
                                    // fill the model. A missing key throws into the catch below,
                                    // and rows appended before it stay in the list.
                                    model.setSupportnum(jsonObject.getDouble("famount"));
                                    model.setUsername(jsonObject.getString("floginname"));
                                    model.setGetcoin(jsonObject.getDouble("fleftgain"));
                                    model.setGetscore(jsonObject.getInt("fleftscore"));
                                    model.setTime(jsonObject.getString("fcreatetime"));
                                    icoRecords.add(model);
                                }
                            } else {

                                // On a non-200 code the server's msg is passed along for handler
                                // to toast.
                                resultBundle.putString("msg", response.getString("msg"));

                            }
                            msg.setData(resultBundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            // A parse failure sends no message. The refresh indicator is stopped,
                            // the adapter is notified so any rows already appended appear, and
                            // showNetworkError is called with 31.
                            e.printStackTrace();
                            pullListView.onRefreshComplete();
                            adapter.notifyDataSetChanged();
                            ErrorMessages.showNetworkError(context, null, 31);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures are given to dispatchVolleyError together with handler, so
                // they come back through the same handler as successful results.
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }

        });
        // The timeout policy is set before returning, so it applies whenever the caller enqueues
        // the request.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;

    }

    /**
     * Mirrors handler's what-0 branch without the login handling. A 200 notifies the adapter and
     * any other code toasts msg. Every other what is shown as a network error, and the refresh
     * indicator is stopped first.
     */
    private Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:


                    if (icoRecords.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }
                    Bundle bundle = msg.getData();
                    pullListView.onRefreshComplete();
                    if (bundle.getInt("code") == 200) {
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(context,
                                bundle.getString("msg"));
                    }
                    break;
                default:
                    pullListView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;

            }


        }
    };
}
