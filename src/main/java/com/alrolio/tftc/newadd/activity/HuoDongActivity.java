/*
 * Lists a user's reward-code records page by page and lets the user submit a code for validation.
 * Both requests are signed Volley POSTs built from a sorted parameter map, the session token and
 * the user id. Their callbacks pack the reply code into a Message for messageHandler: what 0 for a
 * record page, 1 for a code check, and any other value for a network error. Record pages append to
 * dataList, which the adapter shares; pull-down resets to page 1 and pull-up advances pageNum. A
 * 401 or 402 reply clears the session and opens login under 10005, and an OK result from that
 * reloads page 1.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.alrolio.tftc.newadd.adapter.ActivityRecordAdapter;
import com.alrolio.tftc.newadd.model.HuoDongModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class HuoDongActivity extends BaseActivity implements View.OnClickListener {
    private EditText codeInput;
    private LinearLayout layout;
    private Intent loginIntent = null;
    /**
     * Set to this in onCreate before initViews, which needs it for the adapter and the pull
     * labels.
     */
    private Context context;
    private Button confirmButton;
    private PullToRefreshListView listView;
    private View noDataView;
    private TextView focusText;
    private List<HuoDongModel> dataList;
    /**
     * The last page requested. The refresh listener changes it, and the error listener in
     * requestRewardRecords may roll it back.
     */
    private int pageNum = 1;
    /**
     * Rebuilt by each request builder so that the signature and the query string come from the
     * same map.
     */
    private SortedMap<String, String> requestParams;
    private ActivityRecordAdapter adapter;

    private void initViews() {
        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        layout = ((LinearLayout) findViewById(R.id.layout_container));
        focusText = ((TextView) findViewById(R.id.text_foucs));
        codeInput = (EditText) findViewById(R.id.init_cznum);
        confirmButton = (Button) findViewById(R.id.czm_sure);
        listView = (PullToRefreshListView) findViewById(R.id.czm_list);
        setTitle(getResources().getString(R.string.text_czm_str));
        dataList = new ArrayList<>();
        // The adapter holds the same list object, so adds and clears on dataList show after
        // notifyDataSetChanged.
        adapter = new ActivityRecordAdapter(context, dataList);
        //将焦点放在布局的中间
        focusText.setFocusable(true);
        focusText.setFocusableInTouchMode(true);
        //这是给listview绑定适配器
        listView.setAdapter(adapter);
        // BOTH enables pull-down refresh and pull-up paging. The proxies below label the footer
        // (false, true) and the header (true, false).
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // 设置上下拉的提示文字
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
//设置refresh监听器
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Clears the list before reloading, so page 1 replaces the records rather than
                // appending to them.
                dataList.clear();
                adapter.notifyDataSetChanged();
                pageNum = 1;
                BaseApplication.getRequestQueue().add(requestRewardRecords(1));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // pageNum moves forward before the request and moves back if that request fails.
                pageNum += 1;
                BaseApplication.getRequestQueue().add(requestRewardRecords(pageNum));
            }
        });
        confirmButton.setOnClickListener(this);
        layout.setOnClickListener(this);
    }

    /**
     * 显示加载中提示框
     */

    private void loadFirstPage() {
        // The loading indicator shown here is dismissed by the first message the handler receives.
        BaseApplication.getRequestQueue().add(requestRewardRecords(1));
        showLoading("");
    }

    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message, success or error, dismisses loading first.
            dismissLoading();
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    listView.onRefreshComplete();
                    // On code 200 the empty view shows only if no records have arrived across all
                    // loaded pages, and then the list is refreshed.
                    if (b.getInt("code") == 200) {
                        if (dataList != null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();

                    } else {
                        // 401 or 402: the session is reset and login opens under request code
                        // 10005.
                        if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                            UserSession.getInstance().reset();
                            loginIntent = new Intent(context, LoginActivity.class);
                            startActivityForResult(loginIntent, 10005);
                        } else {
                            ToastUtil.show(context, b.getString("msg"));
                        }
                    }
                    listView.onRefreshComplete();
                    break;
                case 1:
                    Bundle b1 = msg.getData();
                    // A valid code shows the server's tip and reloads the records from page 1.
                    if (b1.getInt("code") == 200) {
                        ToastUtil.show(context, b1.getString("msg"));
                        dataList.clear();
                        pageNum = 1;
                        BaseApplication.getRequestQueue().add(requestRewardRecords(1));
                    } else {
                        if (b1.getInt("code") == 401 || b1.getInt("code") == 402) {
                            ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                            UserSession.getInstance().reset();
                            loginIntent = new Intent(context, LoginActivity.class);
                            startActivityForResult(loginIntent, 10005);
                        } else {
                            ToastUtil.show(context, b1.getString("msg"));
                        }
                    }
                    break;
                // Any other what value is passed to ErrorMessages.showNetworkError as a network
                // error.
                default:
                    listView.onRefreshComplete();
                    ErrorMessages.showNetworkError(context, null, msg.what);
            }
        }
    };

    //查询验证码
    public JsonObjectRequest requestRewardCodeValidation(final String code) {
        String url;
        requestParams = new TreeMap<>();
        requestParams.put("code", code);
        // The signature covers the token, the user id and the sorted parameters. The same
        // parameters form the query string, so both must come from one map.
        String strSign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), requestParams, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/validateRewardCode.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));
        SignedJsonObjectRequest request = new SignedJsonObjectRequest(strSign, UserSession.getInstance().getToken(), Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 1;
                            Bundle b = new Bundle();
                            // A reply lacking code or msg throws into the catch, which logs the
                            // stack trace and sends no message.
                            b.putInt("code", response.getInt("code"));
                            // On success, the tip is passed to the handler, which shows it.
                            if (response.getInt("code") == 200) {
                                String tip = response.getString("msg");
                                b.putString("msg", tip);
                            } else {
                                b.putString("msg", response.getString("msg"));
                            }
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(messageHandler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

    //活动记录查询
    public JsonObjectRequest requestRewardRecords(final int pageIndex) {
        String url;
        requestParams = new TreeMap<>();
        // pageNum is sent as a string, e.g. page 2 sends pageNum=2.
        requestParams.put("pageNum", pageIndex + "");
        String strSign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), requestParams, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/getUserRewardCodeRecord.shtml?%s",
                NumberUtil.buildQueryString(requestParams)));
        SignedJsonObjectRequest request = new SignedJsonObjectRequest(strSign, UserSession.getInstance().getToken(), Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.getInt("code") == 200) {
                                // The page's records sit in data.data, and each level is stored as
                                // a JSON string that is parsed again.
                                JSONObject data = new JSONObject(response.getString("data"));
                                JSONArray arr = new JSONArray(data.getString("data"));
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    HuoDongModel model = new HuoDongModel();
                                    model.setFtype_s(obj.getString("ftype_s"));
                                    model.setFamount(obj.getString("famount"));
                                    model.setFstate(obj.getBoolean("fstate"));
                                    model.setFlastupdate(obj.getString("fupdatetime"));
                                    // Records are appended in server order. Clearing is left to
                                    // the callers that reset to page 1.
                                    dataList.add(model);
                                }
                            }
                            // Sent for any reply code, carrying only the code; the handler decides
                            // what to show.
                            Message msg = messageHandler.obtainMessage();
                            msg.what = 0;
                            Bundle b = new Bundle();
                            b.putInt("code", response.getInt("code"));
                            msg.setData(b);
                            messageHandler.sendMessage(msg);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // Undoes the advance of a failed pull-up, but only if pageNum has not moved since.
                // E.g. pageNum 3, pull-up makes it 4, page 4 fails, and pageNum returns to 3. If a
                // pull-down has reset it to 1 meanwhile, 4 differs from 1 and nothing changes.
                if (pageIndex > 1 && pageIndex == pageNum) {
                    pageNum = pageIndex - 1;
                }
                VolleyErrorHandler.dispatchVolleyError(messageHandler, error);
            }
        });
        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from request 1000 or 10005 with RESULT_OK reloads the records from page 1.
        if ((requestCode == 1000 || requestCode == 10005) && resultCode == RESULT_OK) {
            dataList.clear();
            pageNum = 1;
            BaseApplication.getRequestQueue().add(requestRewardRecords(1));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        context = this;
        initViews();
        // Runs after initViews, so the list and adapter exist when the first page arrives.
        loadFirstPage();

    }


    @Override
    public void onClick(View v) {
        // The rapid-click guard covers both targets, including the container that hides the
        // keyboard.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.czm_sure:
                String codeStr = codeInput.getText().toString();
                //检查是否为空
                if (StringUtil.isBlank(codeStr)) {
                    ToastUtil.show(context, getResources().getString(R.string.text_input_czm));
                    return;
                } else {
                    // A non-blank code goes to the server, and its result returns through handler
                    // case 1.
                    BaseApplication.getRequestQueue().add(requestRewardCodeValidation(codeStr));
                }
                break;
            case R.id.layout_container:
                // Tapping the container hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
    }
}
