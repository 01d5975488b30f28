/*
 * Shows the user's lever application history in a plain list, fetched with one signed POST request
 * that carries no parameters. loadRecords parses each returned row into a CurrentLeverApplyModel
 * appended to the list the adapter shares, then posts the server code to handler. Handler
 * refreshes the list and shows server messages, or on 401/402 resets the session and opens login
 * with request code 10005. When that activity returns RESULT_OK, onActivityResult clears the list
 * and loads again. There is no paging: every load clears the list first, because each response
 * carries the whole history.
 */
package com.alrolio.tftc.newadd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.alrolio.tftc.newadd.adapter.LeverApplyAdapter;
import com.alrolio.tftc.newadd.model.CurrentLeverApplyModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyHistoryFragment extends Fragment{
    /**
     * The adapter holds this same list, so changes here show up after notifyDataSetChanged.
     */
    private List<CurrentLeverApplyModel> records;
    private LeverApplyAdapter adapter;
    private View rootView;
    private Context context;


    private ListView listView;
    private SortedMap<String, String> params;
    private LinearLayout remindLayout,noDataView;
    private View grayLine;
    private TextView ggjeView,yjzView,bczView;
    private JsonObjectRequest request;
    private JSONArray dataArray;
    private String url;
    private CurrentLeverApplyModel model;
    /**
     * Rebuilt for each response. It is a field, so every response reassigns it.
     */
    private Bundle resultBundle;
    private Intent intent = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_lever_current_apply, null);
        context = getActivity();
        initViews(rootView);
        // Runs after initViews, because it needs records to exist.
        refreshRecords();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10005 returning RESULT_OK triggers a reload. Every result is still
        // passed on to the superclass.
        if (requestCode == 10005
                && resultCode == Activity.RESULT_OK) {
            // Reloads after a successful login. Clearing and notifying first removes the old rows
            // before the new ones arrive.
            records.clear();
            adapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(loadRecords());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets the host force a reload. Unlike refreshRecords, it notifies the adapter so the cleared
     * list shows at once.
     */
    public void reloadRecords() {
        records.clear();
        adapter.notifyDataSetChanged();
        BaseApplication.getRequestQueue().add(loadRecords());
    }

    private void refreshRecords() {
        // Used at creation while the list is still empty, so no adapter notification is needed.
        records.clear();
        BaseApplication.getRequestQueue().add(loadRecords());
    }

    /**
     * Handles what 0 from the response listener and whatever dispatchVolleyError sends. Putting
     * default before case 1 does not change matching, so what 1 still reaches case 1. Only the
     * 401/402 breaks reach startActivityForResult.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    if (bundle.getInt("code") == 200) {
                        // The empty view is only ever hidden here, when rows arrived. An empty
                        // result leaves it as the layout set it.
                        if (records!=null&&records.size()>0){
                            noDataView.setVisibility(View.GONE);
                        }
                        adapter.notifyDataSetChanged();
                        return;
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        // Unlike a plain failure, this shows the server's msg and then also resets
                        // the session and opens login.
                        ToastUtil.show(context, bundle.getString("msg"));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                        return;
                    }
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    return;
                case 1:
                    Bundle bundleCancel = msg.getData();
                    if (bundleCancel.getInt("code") == 200) {
                        return;
                    } else if (bundleCancel.getInt("code") == 401
                            || bundleCancel.getInt("code") == 402) {
                        ToastUtil.show(context, bundleCancel.getString("msg"));
                        UserSession.getInstance().reset();
                        intent = new Intent(context, LoginActivity.class);
                    } else {
                        ToastUtil.show(context, bundleCancel.getString("msg"));
                        return;
                    }
                    break;
            }

            // Both breaking branches set intent first. Code 10005 matches the check in
            // onActivityResult, so a successful login triggers a reload.
            startActivityForResult(intent, 10005);
        }
    };

    private void initViews(View view) {
        grayLine = view.findViewById(R.id.lever_gray_line);
        remindLayout = (LinearLayout) view.findViewById(R.id.remind_lay);
        ggjeView = (TextView) view.findViewById(R.id.lever_ggje);
        yjzView = (TextView) view.findViewById(R.id.lever_yjz);
        bczView = (TextView) view.findViewById(R.id.lever_bcz);
        listView = (ListView) view.findViewById(R.id.list_lever_apply);
        noDataView = (LinearLayout) view
                .findViewById(R.id.trade_coin_show_no_data1);
        // The remind layout is hidden and the gray separator shown for this history view.
        remindLayout.setVisibility(View.GONE);
        grayLine.setVisibility(View.VISIBLE);
        records = new ArrayList<CurrentLeverApplyModel>();
        adapter = new LeverApplyAdapter(context, records, 2, null);
        listView.setAdapter(adapter);
    }

    public JsonObjectRequest loadRecords() {
        // The map stays empty, so the signature and the query string are both built from no
        // parameters.
        params = new TreeMap<String, String>();
        String headerValidator = SignUtils.sign(
                UserSession.getInstance().getToken(), UserSession.getInstance()
                        .getUserId(), params, "MD5");

        url = ServerConfig
                .getInstance()
                .getApiUrl(
                        String.format("/app/v1/leverhistory.shtml?%s",
                                NumberUtil.buildQueryString(params)));

        request = new SignedJsonObjectRequest(headerValidator,
                UserSession.getInstance().getToken(), Request.Method.POST, url,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A parse failure below sends no message. Rows added before the failure
                        // are dropped, the adapter is notified and the error is shown.
                        try {
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            resultBundle = new Bundle();

                            if (response.getInt("code") == 200) {
                                dataArray = new JSONArray(response.getString("data"));
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject jsonObject = dataArray
                                            .getJSONObject(i);
                                    model = new CurrentLeverApplyModel();
                                    // frepay and frepaynum fill the Frestrepay fields. A missing
                                    // key throws into the catch.
                                    model.setFleverType(jsonObject
                                            .getString("fleverType"));
                                    model.setFpoundage(jsonObject
                                            .getDouble("fpoundage"));
                                    model.setFpoundagenum(jsonObject
                                            .getDouble("fpoundagenum"));
                                    model.setFrestrepay(jsonObject
                                            .getDouble("frepay"));
                                    model.setFrestrepaynum(jsonObject
                                            .getDouble("frepaynum"));
                                    model.setFcreateTime(jsonObject
                                            .getString("fcreateTime"));
                                    model.setFrate(jsonObject.getDouble("frate"));
                                    model.setFoperator(jsonObject.getString("foperator"));
                                    records.add(model);
                                }
                            } else {
                                resultBundle.putString("msg",
                                        response.getString("msg"));
                            }
                            // The code is added after the branch, so on success the bundle holds
                            // only the code.
                            resultBundle.putInt("code", response.getInt("code"));
                            msg.setData(resultBundle);
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            Log.e("TAG", "lever history parse failed", e);
                            records.clear();
                            adapter.notifyDataSetChanged();
                            ErrorMessages.showNetworkError(context, null, 31);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The failure is logged before being dispatched to handler.
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }

        });
        // The timeout policy is applied before returning, so it covers the request whenever it is
        // enqueued.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;

    }


}
