/*
 * Manages the saved withdrawal addresses for one coin at a time: it loads the coin list, picks the
 * first eligible coin and then loads that coin's addresses into a list. initViews wires the
 * add-address row and a title tap that opens a popup of coins, then queues requestCoinList, whose
 * response keeps coins whose coinType is not 1 and posts what=1. handler case 1 selects coins[0]
 * and queues requestAddressList, whose response fills addresses and posts what=2 so the adapter
 * redraws. Choosing a coin in the popup, or coming back with RESULT_OK from the add screen (code
 * 200) or from login (402 or 10005), clears addresses and reloads for the current coinId. coinId,
 * coinShortName and coinName are shared state written by both handler case 1 and the popup.
 */
package com.alrolio.tftc.newadd.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.adapter.ChargeCoinAdapter;
import com.alrolio.tftc.newadd.adapter.CoinAddressAdapter;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 充币的提币地址管理
 */

public class NewCoinAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate before initViews, which uses it for the dialog, the adapters and the
     * popup.
     */
    private Context context;

    /**
     * Filled only by the coin-list response and also backs the popup adapter, so the popup shows
     * whatever coins have loaded so far.
     */
    private List<ChargeCoinModel> coins;
    /**
     * Shared with addressAdapter; it is cleared before each reload because the address listener
     * only appends.
     */
    private List<CoinAddressListModel> addresses;
    private ListView addressListView;
    private LinearLayout addAddressLayout;
    private SortedMap<String, String> params;
    private String url;
    private JsonObjectRequest request;
    private CoinAddressAdapter addressAdapter;
    /**
     * Stays 0 until a coin is selected by handler case 1 or the popup, and is passed as a string
     * both to requestAddressList and to the add-address screen.
     */
    private int coinId;
    private String coinShortName;
    private String coinName;
    private LoadingDialog loadingDialog;
    /**
     * Reset to 110dp in pixels at the start of each showCoinPopup call, then overwritten by the
     * measured popup width once layout runs.
     */
    private int popupWidth;

    // 更换币种弹窗
    private void showCoinPopup(View view) {
        // The offset further down is computed from this estimate; the measured width from the
        // layout listener only arrives after the popup has been shown.
        popupWidth = DensityUtils.dpToPx(context, 110.0F);

        final View popupView = LayoutInflater.from(context).inflate(R.layout.pop_lay_kline, null);
        ListView listView = (ListView) popupView.findViewById(R.id.kline_list);
        listView.setAdapter(new ChargeCoinAdapter(context, coins, "地址111"));

        // The last argument makes the popup focusable, so it receives back-key and outside-touch
        // events and can dismiss on them once a background is set.
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Cleared before the new request so the chosen coin's addresses replace the old
                // coin's rather than being appended to them.
                addresses.clear();
                addressAdapter.notifyDataSetChanged();
                coinId = coins.get(position).getId();
                coinShortName = coins.get(position).getShortname();
                coinName = coins.get(position).getName();

                BaseApplication.getRequestQueue().add(requestAddressList(coinId + ""));

                // The title listener is registered again so tapping the new title still opens this
                // popup.
                setTitleAndClick(coinName + "地址xxx", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showCoinPopup(v);
                    }
                });
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.icon_bank_abc));

        ViewTreeObserver vto = popupView.getViewTreeObserver();

        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on its first call, so the width is read once per popup.
                popupView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                popupWidth = popupView.getWidth();
            }
        });

        int xTmp = view.getWidth();
        // Centres the popup under the anchor, then shifts it 25px right: with popupWidth 330 and
        // an anchor 200 wide, xOff = -(165 - 100) + 25 = -40, i.e. 40px left of the anchor's left
        // edge.
        int xOff = -(popupWidth / 2 - xTmp / 2) + 25;
        popupWindow.showAsDropDown(view, xOff, 0);
    }

    private void initViews() {

        addressListView = (ListView) findViewById(R.id.coin_address_list);
        addAddressLayout = (LinearLayout) findViewById(R.id.lay_to_add_address);

        // Clicks on the row go to this activity's onClick, which starts the add-address screen.
        addAddressLayout.setOnClickListener(this);

        coins = new ArrayList<>();
        addresses = new ArrayList<>();

        // Must exist before requestCoinList is built at the end of this method, since that call
        // shows the dialog straight away.
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);

        addressAdapter = new CoinAddressAdapter(context, addresses);

        addressListView.setAdapter(addressAdapter);

        setTitleImageState(1);
        setTitleAndClick("地址", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoinPopup(v);
            }
        });

        // Starts the chain: the coin list response selects a coin, and only then is the address
        // list requested.
        BaseApplication.getRequestQueue().add(requestCoinList());

    }

    /**
     * 获取币地址
     *
     * @param coinId 币id
     */
    public JsonObjectRequest requestAddressList(final String coinId) {
        params = new TreeMap<String, String>();
        params.put("coinid", NumberUtil.identity(coinId));

        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/GetUserVWAddress.shtml?%s", NumberUtil.buildQueryString(params)));
        Log.e("获取用户虚拟提现地址列表url是", url);
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(
                sign,
                UserSession.getInstance().getToken(),
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 整理返回数据...
                        try {
                            // Only 200 responses parse data; any other code still falls through to
                            // the message below with its code and msg.
                            if (response.getInt("code") == 200) {
                                JSONArray dataObj = new JSONArray(response.getString("data"));
                                for (int i = 0; i < dataObj.length(); i++) {
                                    JSONObject eleArr = dataObj.getJSONObject(i);
                                    CoinAddressListModel model = new CoinAddressListModel();
                                    model.setId(eleArr.getInt("fid"));//提币id
                                    model.setName(eleArr.getString("fremark"));//备注
                                    // Name, short name and remark are all filled from the same
                                    // fremark field.
                                    model.setShortname(eleArr.getString("fremark"));//备注
                                    model.setAddress(eleArr.getString("fadderess"));//地址
                                    model.setRemark(eleArr.getString("fremark"));

                                    addresses.add(model);
                                }
                            }

                            // A message is sent for every parsed response, including non-200, so
                            // the handler can react to 401/402.
                            Message msg = handler.obtainMessage();
                            msg.what = 2;
                            Bundle data = new Bundle();
                            data.putInt("code", response.getInt("code"));
                            // optString returns an empty string when msg is absent, so a missing
                            // msg does not throw here.
                            data.putString("msg", response.optString("msg"));
                            msg.setData(data);

                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            // A parse failure sends no message, so the list is not redrawn; any
                            // models added before the failure stay in addresses.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        VolleyErrorHandler.dispatchVolleyError(handler, error);
                    }
                });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

    private Intent pendingIntent = null;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Runs for every message, including the what=2 address result, although only
            // requestCoinList shows the dialog.
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            switch (msg.what) {

                case 1:
                    Bundle data = msg.getData();
                    if (data.getInt("code") == 200) {
                        // If no coin passed the coinType filter, nothing is selected, no address
                        // request is made and the title keeps its initial text.
                        if (coins != null && coins.size() > 0) {
                            coinId = coins.get(0).getId();
                            coinShortName = coins.get(0).getShortname();
                            coinName = coins.get(0).getName();

                            BaseApplication.getRequestQueue().add(requestAddressList(coins.get(0).getId() + ""));

                            setTitleAndClick(coinName + "地址22", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showCoinPopup(v);
                                }
                            });

                        }
                    } else if (data.getInt("code") == 401 || data.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        ToastUtil.show(context, data.getString("msg"));
                        finish();
                    } else
                        ToastUtil.show(context, data.getString("msg"));
                    break;
                case 2:
                    Bundle data_includs = msg.getData();
                    if (data_includs.getInt("code") == 200) {
                        addressAdapter.notifyDataSetChanged();
                    } else if (data_includs.getInt("code") == 401 || data_includs.getInt("code") == 402) {
                        ToastUtil.show(context, getResources().getString(R.string.exit_tip));
                        UserSession.getInstance().reset();
                        pendingIntent = new Intent(context, LoginActivity.class);
                        // Started for result 10005 so a successful login reloads the addresses for
                        // the current coin in onActivityResult.
                        startActivityForResult(pendingIntent, 10005);
                    } else
                        ToastUtil.show(context, data_includs.getString("msg"));
                    break;

                default:
                    // Reached by messages from VolleyErrorHandler.dispatchVolleyError whose what
                    // is neither 1 nor 2.
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    public JsonObjectRequest requestCoinList() {
        // Showing the dialog is a side effect of building the request, so the dialog is visible
        // from this point until handler receives any message.
        loadingDialog.show();
        // Left empty: the signature then covers only the token and the user id, and the query
        // string is built from an empty map.
        params = new TreeMap<String, String>();

        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");
        url = ServerConfig.getInstance().getApiUrl(String.format("/app/v1/getCoinList.shtml?%s", NumberUtil.buildQueryString(params)));
        Log.e("提币地址的url是", url);
        request = new com.android.volley.toolbox.SignedJsonObjectRequest(
                sign,
                UserSession.getInstance().getToken(),
                Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // 整理返回数据...
                        try {
                            if (response.getInt("code") == 200) {
                                JSONArray dataObj = new JSONArray(response.getString("data"));
                                for (int i = 0; i < dataObj.length(); i++) {
                                    JSONObject eleArr = dataObj.getJSONObject(i);
                                    ChargeCoinModel model = new ChargeCoinModel();
                                    model.setId(eleArr.getInt("coinid"));
                                    model.setName(eleArr.getString("coinname"));
                                    model.setShortname(eleArr.getString("shortname"));
                                    // Coins with coinType 1 are left out of both the selection and
                                    // the popup; a missing coinType throws, ends the whole parse
                                    // and sends no message.
                                    if (eleArr.getInt("coinType") != 1) {
                                        coins.add(model);
                                    }
                                }
                            }

                            Message msg = handler.obtainMessage();
                            msg.what = 1;
                            Bundle data = new Bundle();
                            data.putInt("code", response.getInt("code"));
                            data.putString("msg", response.optString("msg"));
                            msg.setData(data);

                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used for the add-address screen in onClick; a successful return
        // reloads the current coin's addresses.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            addresses.clear();
            addressAdapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(requestAddressList(coinId + ""));
        } else if ((requestCode == 402 || requestCode == 10005) && resultCode == RESULT_OK) {
            addresses.clear();
            addressAdapter.notifyDataSetChanged();
            BaseApplication.getRequestQueue().add(requestAddressList(coinId + ""));
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onClick(View v) {

        // Taps that ClickUtil reports as too quick are dropped, so one tap cannot open the add
        // screen twice.
        if (ClickUtil.isRapidClick()) {

            return;
        }

        switch (v.getId()) {

            case R.id.lay_to_add_address:  //addAddressLayout

                pendingIntent = new Intent(context, AddCoinAddressActivity.class);
                // coinId is sent as a string, and name is null if no coin has been selected yet.
                pendingIntent.putExtra("id", coinId + "");
                pendingIntent.putExtra("name", coinName);

                startActivityForResult(pendingIntent, 200);
                break;

            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coin_address);
        // Must be set before initViews, which uses it for the dialog and adapters.
        context = NewCoinAddressActivity.this;

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
