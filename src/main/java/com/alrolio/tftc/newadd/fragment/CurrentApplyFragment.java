/*
 * Shows the user's current lever applications in a list together with a warning amount, and
 * reloads both when the data may have changed. loadData queues two signed POST requests on the
 * shared Volley queue. Their listeners fill leverApplyModels or warningValue, then post a message
 * (what 0 for the list, 1 for the warning) carrying the server's code and msg to handler, which
 * updates the views on the handler's thread. A 401 or 402 code resets the session and opens
 * LoginActivity for result 10005. An OK result from login (10005) or from LeverReturnActivity
 * (2002) triggers a reload through onActivityResult.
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
import com.alrolio.tftc.newadd.activity.LeverApplyActivity;
import com.alrolio.tftc.newadd.activity.LeverReturnActivity;
import com.alrolio.tftc.newadd.model.CurrentLeverApplyModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 当前申请
 */
public class CurrentApplyFragment extends Fragment implements LeverApplyAdapter.OnReturnClickListener {

    /**
     * Host activity, cast in onCreateView; after a return finishes it is asked to refresh its
     * history tab.
     */
    private LeverApplyActivity leverApplyActivity;

    private Context context;
    private View rootView;
    private TextView warningText;
    private TextView yjzText;
    private TextView bczText;
    private ListView listView;
    private LinearLayout noDataLayout;
    /**
     * Both request builders overwrite request, requestUrl and requestParams, so these hold only
     * the most recently built request.
     */
    private JsonObjectRequest request;
    private String requestUrl;
    private SortedMap<String, String> requestParams;
    /**
     * Written by the handler and both listeners on each response and read right away, so they keep
     * no state between messages.
     */
    private Bundle responseData;
    private Bundle messageData;
    private LeverApplyAdapter adapter;
    /**
     * The adapter is given this exact list instance, so rows change by clearing and adding to it
     * and then calling notifyDataSetChanged; replacing the reference would detach it from the
     * adapter.
     */
    private List<CurrentLeverApplyModel> leverApplyModels;
    private Intent pendingIntent = null;
    /**
     * Set by the warning response listener before it posts message 1, and read by the handler when
     * that message arrives.
     */
    private String warningValue;
    private JSONArray leverDetailArray;
    private View grayLine;

    /**
     * Looks up the views, builds the adapter over the empty list, and starts the first load, so
     * data is fetched again each time the view is created.
     */
    private void bindViews(View rootView) {
        grayLine = rootView.findViewById(R.id.lever_gray_line);
        warningText = (TextView)rootView.findViewById(R.id.lever_ggje);
        yjzText = (TextView)rootView.findViewById(R.id.lever_yjz);
        bczText = (TextView)rootView.findViewById(R.id.lever_bcz);
        listView = (ListView)rootView.findViewById(R.id.list_lever_apply);
        grayLine.setVisibility(View.GONE);

        noDataLayout = (LinearLayout)rootView.findViewById(R.id.trade_coin_show_no_data1);
        leverApplyModels = new ArrayList<CurrentLeverApplyModel>();
        // Passing this as the listener routes the adapter's return clicks to onReturn.
        adapter = new LeverApplyAdapter(context, leverApplyModels, 1, this);
        listView.setAdapter(adapter);
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_lever_current_apply, null);
        context = getActivity();
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // LeverApplyActivity.
        leverApplyActivity = (LeverApplyActivity) getActivity();

        bindViews(rootView);

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10005 is the code the handler uses when it opens LoginActivity, so a successful login
        // reloads both requests.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            leverApplyModels.clear();
            loadData();
        } else if (requestCode == 2002 && resultCode == Activity.RESULT_OK) {
            leverApplyModels.clear();
            loadData();
            leverApplyActivity.refreshApplyHistory();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReturn(View v) {
        Intent intent = new Intent(context, LeverReturnActivity.class);
        Bundle bundle = new Bundle();
        // The clicked view's tag must be an Integer position in leverApplyModels; that row's model
        // travels to LeverReturnActivity as the Serializable extra "data".
        bundle.putSerializable("data", leverApplyModels.get((Integer)v.getTag()));
        intent.putExtras(bundle);
        startActivityForResult(intent, 2002);
    }

    /**
     * 请求预警金额
     */
    public JsonObjectRequest requestWarningValue() {
        // The parameter map is empty, so the signature and the query string cover only the token
        // and user id passed to SignUtils.sign.
        requestParams = new TreeMap<String, String>();
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), requestParams, "MD5");
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/leverwarning.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));
        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST,
                requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    if (data.getInt("code") == 200) {
                        // org.json's getString returns a nested object's JSON text as well, so
                        // re-parsing works whether "data" arrives as an object or as an encoded
                        // string.
                        JSONObject jsonObject = new JSONObject(data.getString("data"));
                        warningValue = jsonObject.getString("warningValue");
                    }

                    // A message is posted for every code so that the handler chooses the reaction.
                    // A missing "code" throws and is caught below, so in that case no message is
                    // sent and the views stay unchanged.
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    messageData = new Bundle();
                    messageData.putString("msg", data.optString("msg"));
                    messageData.putInt("code", data.getInt("code"));
                    msg.setData(messageData);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * The two requests run independently and may answer in either order; each answer updates only
     * its own views, through message 0 or 1.
     */
    public void loadData() {
        leverApplyModels.clear();
        BaseApplication.getRequestQueue().add(requestLeverDetail());
        BaseApplication.getRequestQueue().add(requestWarningValue());
    }

    public JsonObjectRequest requestLeverDetail() {
        // The list is emptied when the request is built, before any response arrives, so the list
        // shows no stale rows while the request is in flight.
        leverApplyModels.clear();
        requestParams = new TreeMap<String, String>();
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), requestParams, "MD5");
        requestUrl = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/leverdetail.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));
        request = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST,
                requestUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    // Each array element needs all ten keys with convertible values. If one fails,
                    // the exception ends the loop, keeps the rows already added, and skips the
                    // message, so the adapter is not notified.
                    if (data.getInt("code") == 200) {
                        leverDetailArray = new JSONArray(data.getString("data"));
                        for (int i = 0; i < leverDetailArray.length(); i++) {
                            JSONObject jsonObject = leverDetailArray.getJSONObject(i);
                            CurrentLeverApplyModel model = new CurrentLeverApplyModel();
                            model.setFleverType(jsonObject.getString("fleverType"));
                            model.setFid(jsonObject.getInt("fid"));
                            model.setFpoundage(jsonObject.getDouble("fpoundage"));
                            model.setFpoundagenum(jsonObject.getDouble("fpoundagenum"));
                            model.setFrestrepay(jsonObject.getDouble("frestrepay"));
                            model.setFrestrepaynum(jsonObject.getDouble("frestrepaynum"));
                            model.setFcreateTime(jsonObject.getString("fcreateTime"));
                            model.setFrate(jsonObject.getDouble("frate"));
                            model.setFrepay(jsonObject.getString("frepay"));
                            model.setFrepaynum(jsonObject.getDouble("frepaynum"));

                            leverApplyModels.add(model);
                        }

                    }

                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    // Message 0 is posted even for non-200 codes, so the handler can show the
                    // server's msg or redirect to login.
                    messageData = new Bundle();
                    // optString yields an empty text when "msg" is absent, so the message is
                    // still posted.
                    messageData.putString("msg", data.optString("msg"));
                    messageData.putInt("code", data.getInt("code"));
                    msg.setData(messageData);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * the fragment, and handleMessage runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // lever detail response
                case 0:
                    responseData = msg.getData();
                    if (responseData.getInt("code") == 200) {
                        // Hides the empty-state view when rows exist and shows it for an empty
                        // result.
                        if (leverApplyModels != null && leverApplyModels.size() > 0) {
                            noDataLayout.setVisibility(View.GONE);
                        } else {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    } else if (responseData.getInt("code") == 401 ||
                            responseData.getInt("code") == 402) {
                        ToastUtil.show(context, responseData.getString("msg"));
                        UserSession.getInstance().reset();
                        pendingIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(pendingIntent, 10005);
                    } else {
                        ToastUtil.show(context, responseData.getString("msg"));
                    }
                    break;
                // warning value response
                case 1:
                    responseData = msg.getData();
                    if (responseData.getInt("code") == 200) {
                        // warningValue was assigned before this message was posted, because the
                        // listener sets it before sending message 1 for code 200.
                        warningText.setText(warningValue);
                    } else if (responseData.getInt("code") == 401 ||
                            responseData.getInt("code") == 402) {
                        ToastUtil.show(context, responseData.getString("msg"));
                        UserSession.getInstance().reset();
                        pendingIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(pendingIntent, 10005);
                    } else {
                        ToastUtil.show(context, responseData.getString("msg"));
                    }
                    break;
                // Any other what value is passed to ErrorMessages.showNetworkError as its code,
                // with no view argument.
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };
}
