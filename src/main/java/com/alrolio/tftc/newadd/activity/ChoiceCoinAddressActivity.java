/*
 * Lets the user pick one of their saved addresses for a coin and hand it back to the calling
 * screen. The coin id and name come from the launching intent. fetchCoinAddresses builds a signed
 * POST request that the caller must add to the shared queue. Its listener appends parsed rows to
 * addressList, the same list the adapter shows, then posts a message to handler. The handler
 * dismisses the loading dialog, refreshes the list or reacts to the result code, and toggles the
 * empty view. When adding an address or logging in again returns RESULT_OK, the list is cleared
 * and fetched again.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择币种地址
 */
public class ChoiceCoinAddressActivity extends BaseActivity {

    /**
     * Defaults to 0 when the intent has no "id" extra; it is sent as "coinid" on every fetch and
     * passed on as a string to the add-address screen.
     */
    public int coinId;// 传过来的币种id
    public String coinName;// 传过来的币种名称
    private Context context;
    private Intent intent = null;

    private LinearLayout addAddressLayout;// 添加地址布局
    private ListView addressListView;// 地址的自定义列表框

    private SortedMap<String, String> requestParams;
    private String requestUrl;
    private JsonObjectRequest request;

    private List<CoinAddressListModel> addressList; // 地址集合
    private CoinAddressAdapter adapter;

    /**
     * Shown at the start of each fetch and dismissed either by the handler or by the parse-failure
     * path in the listener.
     */
    private LoadingDialog loadingDialog; // 加载状态-5

    private View noDataView;//暂无数据

    private void initViews() {
        if (getIntent() != null) {
            coinId = getIntent().getIntExtra("id", 0);
            coinName = getIntent().getStringExtra("coinname");
        }

        setTitle(coinName + getResources().getString(R.string.text_address));

        addAddressLayout = (LinearLayout) findViewById(R.id.lay_add_address);
        noDataView = findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        // 初始化控件
        addressListView = (ListView) findViewById(R.id.list_coin_address);
        // The adapter keeps this exact list object, so rows appear through add or clear on it
        // followed by notifyDataSetChanged; assigning a new list here would leave the adapter
        // showing the old one.
        addressList = new ArrayList<>();
        adapter = new CoinAddressAdapter(context, addressList);
        addressListView.setAdapter(adapter);

        BaseApplication.getRequestQueue().add(fetchCoinAddresses(coinId + ""));// 加载布局中需要展示的资料
        loadingDialog.show();

        addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The caller gets the address as a string and the row's "fid" value as the int
                // extra "id".
                intent.putExtra("address", addressList.get(position).getAddress() + "");
                intent.putExtra("id", addressList.get(position).getId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        addAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 200 links back to onActivityResult, which reloads the list only
                // when the add screen finishes with RESULT_OK.
                intent = new Intent(context, AddCoinAddressActivity.class);
                intent.putExtra("id", coinId + "");
                intent.putExtra("name", coinName);
                startActivityForResult(intent, 200);
            }
        });
    }

    /**
     * Only builds the request; callers enqueue it. The params sit in a TreeMap, so keys stay
     * sorted for both the "MD5" signature (computed with the session token and user id) and the
     * query string, and both see the same order.
     */
    public JsonObjectRequest fetchCoinAddresses(String cid) {
        // 1. show loading spinner
        loadingDialog.show();

        // 2. prepare data
        requestParams = new TreeMap<String, String>();
        requestParams.put("coinid", NumberUtil.identity(cid));
        String sign = SignUtils.sign(UserSession.getInstance().getToken(),
                UserSession.getInstance().getUserId(), requestParams, "MD5");

        // The parameters travel in the URL query even though the request method is POST.
        final String api = String.format("/app/v1/GetUserVWAddress.shtml?%s",
                NumberUtil.buildQueryString(requestParams));
        requestUrl = ServerConfig.getInstance().getApiUrl(api);

        // 3. create request instance
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(),
                com.android.volley.Request.Method.POST, requestUrl,

                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Rows are appended only on code 200 and never replace existing ones,
                            // so each refetch relies on the caller clearing addressList first.
                            if (response.getInt("code") == 200) {
                                // "data" is read as a string and parsed again as a JSON array.
                                JSONArray array = new JSONArray(response.getString("data"));
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject eachItem = array.getJSONObject(i);
                                    CoinAddressListModel item = new CoinAddressListModel();
                                    // "fremark" fills name, shortname and remark alike; the
                                    // address comes from the key "fadderess" as the server sends
                                    // it.
                                    item.setId(eachItem.getInt("fid"));// 传递这个index
                                    item.setName(eachItem.getString("fremark"));
                                    item.setShortname(eachItem.getString("fremark"));
                                    item.setAddress(eachItem.getString("fadderess"));
                                    item.setRemark(eachItem.getString("fremark"));
                                    addressList.add(item);
                                }
                            }

                            // A what of 0 marks a parsed reply; code and msg are copied so the
                            // handler can branch on them, and optString yields an empty string
                            // when "msg" is absent.
                            Message msg = handler.obtainMessage();
                            msg.what = 0;
                            Bundle result = new Bundle();
                            result.putInt("code", response.getInt("code"));
                            result.putString("msg", response.optString("msg"));
                            msg.setData(result);
                            handler.sendMessage(msg);

                        } catch (Exception e) {
                            // A missing key or a non-array "data" ends up here and skips the
                            // handler, so the dialog is closed and the list refreshed directly,
                            // keeping any rows added before the failure.
                            e.printStackTrace();
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            adapter.notifyDataSetChanged();
                            noDataView.setVisibility(addressList.size() <= 0 ? View.VISIBLE : View.INVISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                Log.e("TAG", e.getMessage(), e);
                // Network failures go to the same handler, which treats any nonzero what as an
                // error code for ErrorMessages.
                VolleyErrorHandler.dispatchVolleyError(handler, e);
            }
        }
        );

        // The timeout policy is set before the request is returned and queued.
        VolleyErrorHandler.applyLongTimeoutPolicy(request);
        return request;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * handleMessage runs there.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 消除loading框框
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            if (msg.what != 0) {
                ErrorMessages.showNetworkError(context, null, msg.what);
            } else {
                Bundle data = msg.getData();
                // Only code 200 refreshes the adapter; the rows were already added in the
                // listener.
                if (data.getInt("code") == 200) {
                    adapter.notifyDataSetChanged();
                } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                    ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                    UserSession.getInstance().reset();//重置UserSession
                    intent = new Intent(context, LoginActivity.class);
                    startActivityForResult(intent, 10005);
                } else {
                    ToastUtil.show(context, data.getString("msg"));
                }
            }
            // Runs after every branch, including errors, so the empty view always matches the
            // current list size.
            if (addressList.size() <= 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 200 && resultCode == RESULT_OK) {//添加地址
            // The fetch only appends, so the list is cleared first; otherwise every existing
            // address would show twice.
            addressList.clear();
            adapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(fetchCoinAddresses(coinId + ""));// 加载布局中需要展示的资料
        } else if (requestCode == 10005 && resultCode == RESULT_OK) {
            addressList.clear();
            adapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(fetchCoinAddresses(coinId + ""));// 加载布局中需要展示的资料
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_coin_address);// 渲染主布局

        // Set context and the dialog before initViews. The adapter and fetchCoinAddresses use
        // them at once.
        context = this;
        loadingDialog = new LoadingDialog(this, R.style.Transparent2);// 加载loading效果-5

        initViews();
    }
}
