/*
 * Shows a three-page tab screen of coin address fragments for BTC, LTC and ETC, with the page list
 * loaded from the server. onCreate builds a Volley queue, and initViews queues a signed POST to
 * getCoinList. Its listener parses the rows into coinList and posts a message to coinListHandler
 * on the main thread. The handler dismisses the loading dialog, maps short names to ids and names,
 * and pushes the ids into the fragments. Tab buttons and page swipes both go through selectTab and
 * update selectedCoinName and selectedCoinId. A 401 or 402 reply resets the session and opens
 * login, and a RESULT_OK return from login requests the list again.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.adapter.FragmentListPagerAdapter;
import com.alrolio.tftc.base.BaseFragmentActivity;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.charge.fragment.CoinAddressFragment;
import com.alrolio.tftc.net.ErrorMessages;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.ClickUtil;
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
 * 钱包地址管理Activity
 */

public class WalletAddressNewActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Tab positions are 1-based keys shared by selectTab, getCoinId and getCoinName, while pager
     * pages are 0-based, so page n is tab n + 1.
     */
    private int tabBtc = 1;
    private int tabLtc = 2;
    private int tabYtf = 3;
    private int tabAns = 4;
    /**
     * These are default display names. coinListHandler replaces the BTC, LTC and ETC names with
     * server names, but never touches ansName.
     */
    public String btcName = "比特币";
    public String ltcName = "莱特币";
    public String etcName = "以太经典";
    public String ansName = "小蚁股";
    private ViewPager pager;
    private FragmentListPagerAdapter pagerAdapter;
    private ImageView tabLine;
    private int screenWidth;
    private LinearLayout container;
    // 标签按钮
    private Button btcButton, ltcButton, ytfButton, ansButton;
    // fragments
    private CoinAddressFragment btcFragment, ltcFragment, ytfFragment;

    public static String coinIdKey = "COIN_ID";

    /**
     * Holds the coin of the page that is showing. It is set on page changes and after the coin
     * list loads, and tab clicks set the name directly.
     */
    public String selectedCoinName;
    public int selectedCoinId = 0;
    private Context context;
    private JsonObjectRequest coinListRequest;
    private RequestQueue requestQueue;
    private SortedMap<String, String> requestParams;
    private Intent loginIntent = null;
    private String requestUrl;
    /**
     * All four ids start at 0 and stay 0 until coinListHandler reads a 200 reply. Nothing here
     * assigns ansCoinId.
     */
    public int btcCoinId, ltcCoinId, etcCoinId, ansCoinId;
    private Bundle fragmentArgs;
    private List<ChargeCoinModel> coinList;
    private List<CoinAddressListModel> coinAddresses;
    private LoadingDialog loadingDialog;

    /**
     * Only three buttons are toggled, so position 4 or any other value deselects all of them and
     * leaves ansButton alone.
     */
    private void selectTab(int _tabPosition) {
        btcButton.setSelected(_tabPosition == 1 ? true : false);
        ltcButton.setSelected(_tabPosition == 2 ? true : false);
        ytfButton.setSelected(_tabPosition == 3 ? true : false);
    }


    private void initViews() {
        btcButton = (Button) findViewById(R.id.text_btc);
        ltcButton = (Button) findViewById(R.id.text_ltc);
        ytfButton = (Button) findViewById(R.id.text_ytf);
        ansButton = (Button) findViewById(R.id.text_ans);
        tabLine = (ImageView) findViewById(R.id.id_tab_line);
        pager = (ViewPager) findViewById(R.id.pager);
        container = (LinearLayout) findViewById(R.id.layout_container);
        btcButton.setOnClickListener(this);
        ltcButton.setOnClickListener(this);
        ytfButton.setOnClickListener(this);
        ansButton.setOnClickListener(this);
        container.setOnClickListener(this);
        // The dialog must exist before the next line, because requestCoinList shows it right away.
        loadingDialog = new LoadingDialog(context, R.style.Transparent2);
        requestQueue.add(requestCoinList());
        setBackButtonVisible(true);
        setupTabLine();
        setTitle(getResources().getString(R.string.text_wallet_address_manange));
        coinList = new ArrayList<ChargeCoinModel>();
        coinAddresses = new ArrayList<CoinAddressListModel>();
        // The order of this list is the pager order: page 0 BTC, page 1 LTC and page 2 ETC
        // (ytfFragment), matching tab positions 1 to 3.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        btcFragment = new CoinAddressFragment();
        fragmentArgs = new Bundle();
        // The list request has not answered yet, so this id is still 0. coinListHandler later
        // passes the real id through setCoinId on this same instance.
        fragmentArgs.putInt("id", btcCoinId);
        btcFragment.setArguments(fragmentArgs);
        fragments.add(btcFragment);

        ltcFragment = new CoinAddressFragment();
        fragmentArgs = new Bundle();
        fragmentArgs.putInt("id", ltcCoinId);
        ltcFragment.setArguments(fragmentArgs);
        fragments.add(ltcFragment);

        ytfFragment = new CoinAddressFragment();
        fragmentArgs = new Bundle();
        fragmentArgs.putInt("id", etcCoinId);
        ytfFragment.setArguments(fragmentArgs);
        fragments.add(ytfFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);
        // With three pages, a limit of 3 keeps every page alive while it is off screen.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // The indicator follows the swipe in thirds of the screen. On a 1080 px screen,
                // page 1 scrolled halfway (offset 0.5) gives (0.5 + 1) * 1080 / 3 = 540 px.
                params.leftMargin = (int) ((positionOffset + position) * screenWidth / 3.0f);
                tabLine.setLayoutParams(params);
            }

            @Override
            public void onPageSelected(int position) {
                // Maps page 0 to 2 onto tab 1 to 3. A tab click calls setCurrentItem, and when the
                // page changes that call lands here, which is how clicks update selectedCoinId.
                switch (position) {
                    case 0:
                        selectTab(tabBtc);
                        selectedCoinName = getCoinName(tabBtc);
                        selectedCoinId = getCoinId(tabBtc);
                        break;
                    case 1:
                        selectTab(tabLtc);
                        selectedCoinName = getCoinName(tabLtc);
                        selectedCoinId = getCoinId(tabLtc);
                        break;
                    case 2:
                        selectTab(tabYtf);
                        selectedCoinName = getCoinName(tabYtf);
                        selectedCoinId = getCoinId(tabYtf);
                        break;
                    default:
                        break;
                }
            }
        });
        // This only highlights the first tab. selectedCoinName stays null and selectedCoinId stays
        // 0 until the coin list arrives or the page changes.
        selectTab(tabBtc);
    }

    private void initData() {
        setOptionVisible(true);
    }

    private void setupTabLine() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Integer division gives the indicator a third of the width; for example, 1080 gives 360
        // px.
        params.width = screenWidth / 3;
        tabLine.setLayoutParams(params);
    }

    /**
     * Positions outside 1 to 4 return 0, which is the same value as an id that has not loaded yet.
     */
    public int getCoinId(int _tabPosition) {
        int _tempCoinId = 0;
        switch (_tabPosition) {
            case 1:
                _tempCoinId = btcCoinId;
                break;
            case 2:
                _tempCoinId = ltcCoinId;
                break;
            case 3:
                _tempCoinId = etcCoinId;
                break;
            case 4:
                _tempCoinId = ansCoinId;
                break;
        }
        return _tempCoinId;
    }

    /**
     * Positions outside 1 to 4 return an empty string.
     */
    public String getCoinName(int _tabPosition) {
        String _tempCoinName = "";
        switch (_tabPosition) {
            case 1:
                _tempCoinName = btcName;
                break;
            case 2:
                _tempCoinName = ltcName;
                break;
            case 3:
                _tempCoinName = etcName;
                break;
            case 4:
                _tempCoinName = ansName;
                break;
        }
        return _tempCoinName;
    }

    /**
     * Builds the request but does not queue it, so callers must add it to requestQueue. It shows
     * the dialog at once, and every outcome posts a handler message that dismisses it. The empty
     * parameter map is both signed and appended as the query, so the signature and the URL match.
     */
    public JsonObjectRequest requestCoinList() {
        loadingDialog.show();
        // 请求参数初始化
        requestParams = new TreeMap<String, String>();
        String signMD5 = SignUtils.createSign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), requestParams, "MD5");
        // 请求地址
        requestUrl = ServerConfig.getInstance().getApiUrl(
                String.format("/app/v1/getCoinList.shtml?%s", NumberUtil.buildQueryString(requestParams)));
        coinListRequest = new SignedJsonObjectRequest(
                signMD5,
                UserSession.getInstance().getToken(),
                Request.Method.POST,
                requestUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Rows are parsed only on code 200. They are appended to coinList and
                            // never cleared, so after a second request the handler's loop lets the
                            // last matching row win.
                            if (response.getInt("code") == 200) {
                                String data = response.getString("data");
                                JSONArray coinLists = new JSONArray(data);
                                for (int i = 0; i < coinLists.length(); i++) {
                                    JSONObject row = coinLists.getJSONObject(i);
                                    ChargeCoinModel model = new ChargeCoinModel();
                                    model.setId(row.getInt("coinid"));
                                    model.setName(row.getString("coinname"));
                                    model.setShortname(row.getString("shortname"));
                                    coinList.add(model);
                                }
                            }
                            // Only the code and msg go into the message; the rows reach the handler
                            // through coinList. If "code" or "data" is missing or unparsable, the
                            // exception is printed and an empty message is sent, so the dialog is
                            // still dismissed on this path.
                            Message message = coinListHandler.obtainMessage();
                            // A what of 1 marks a reply that was read, and 0 marks a parse
                            // failure. Any other value reaches the handler's default branch as a
                            // network error code.
                            message.what = 1;
                            Bundle b = new Bundle();
                            b.putInt("code", response.getInt("code"));
                            b.putString("msg", response.optString("msg"));
                            message.setData(b);

                            coinListHandler.sendMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                            coinListHandler.sendEmptyMessage(0);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        VolleyErrorHandler.dispatchVolleyError(coinListHandler, error);
                    }
                });
        VolleyErrorHandler.applyLongTimeoutPolicy(coinListRequest);
        return coinListRequest;
    }

    /**
     * Created as a field, so it is bound to the main looper of the thread that builds the
     * activity. Its handleMessage therefore touches views and the pager on that thread. The dialog
     * is dismissed first for every kind of message.
     */
    private Handler coinListHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    // A parse failure shows nothing beyond the dismissed dialog.
                    break;
                case 1:
                    Bundle b = msg.getData();
                    if (b.getInt("code") == 200) {
                        if (coinList != null) {
                            for (int i = 0; i < coinList.size(); i++) {
                                ChargeCoinModel model = coinList.get(i);
                                // Matching is exact and case-sensitive, and other short names are
                                // ignored. ANS is recognised but nothing is stored, so ansCoinId
                                // stays 0. A BTC row sets the selection to BTC, and after the loop
                                // the selection is matched to the page that is showing.
                                if (model.getShortname().equals("BTC")) {
                                    btcCoinId = model.getId();
                                    btcName = model.getName();
                                    selectedCoinName = model.getName();
                                    selectedCoinId = model.getId();
                                } else if (model.getShortname().equals("LTC")) {
                                    ltcCoinId = model.getId();
                                    ltcName = model.getName();
                                } else if (model.getShortname().equals("ETC")) {
                                    etcCoinId = model.getId();
                                    etcName = model.getName();
                                } else if (model.getShortname().equals("ANS")) {
                                }
                            }
                            // For example, pager page 2 becomes tab 3, which gives etcName and
                            // etcCoinId.
                            selectedCoinName = getCoinName(pager.getCurrentItem() + 1);
                            selectedCoinId = getCoinId(pager.getCurrentItem() + 1);
                            // The fragments were created with id 0, and these calls replace it
                            // with the ids just read.
                            btcFragment.setCoinId(btcCoinId);
                            ltcFragment.setCoinId(ltcCoinId);
                            ytfFragment.setCoinId(etcCoinId);
                        }
                    } else if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                        ToastUtil.show(context, b.getString("msg"));
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, b.getString("msg"));
                    }
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    /**
     * For what 0 with code 200, copies the ids of the first three coinAddresses entries into BTC,
     * LTC and ETC in that order. For 401 or 402 it resets the session and closes the screen
     * instead of opening login. For what 1 it only shows a toast on codes other than 200.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            switch (msg.what) {
                case 0:
                    Bundle b = msg.getData();
                    if (b.getInt("code") == 200) {
                        if (coinAddresses != null && coinAddresses.size() > 0) {
                            for (int i = 0; i < coinAddresses.size(); i++) {
                                // Every pass reads the same indices 0, 1 and 2, so the result
                                // equals a single pass. The list needs at least three entries, or
                                // get throws IndexOutOfBoundsException.
                                btcCoinId = coinAddresses.get(0).getId();
                                ltcCoinId = coinAddresses.get(1).getId();
                                etcCoinId = coinAddresses.get(2).getId();
                            }
                        }
                    } else if (b.getInt("code") == 401 || b.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        ToastUtil.show(context, b.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.show(context, b.getString("msg"));
                    }
                    break;
                case 1:
                    b = msg.getData();
                    if (b.getInt("code") == 200) {

                    } else {
                        ToastUtil.show(context, b.getString("msg"));
                    }
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            // The new request shows the loading dialog again, and coinListHandler dismisses it.
            requestQueue.add(requestCoinList());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Taps that come too quickly are dropped before any tab or pager change.
        if (ClickUtil.isRapidClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.text_btc:
                selectTab(tabBtc);
                pager.setCurrentItem(0);
                // Only the name is set here. The id follows through onPageSelected when
                // setCurrentItem changes the page.
                selectedCoinName = getCoinName(tabBtc);
                break;
            case R.id.text_ltc:
                selectTab(tabLtc);
                pager.setCurrentItem(1);
                selectedCoinName = getCoinName(tabLtc);
                break;
            case R.id.text_ytf:
                selectTab(tabYtf);
                pager.setCurrentItem(2);
                selectedCoinName = getCoinName(tabYtf);
                break;
            // The ANS button has a listener but does nothing.
            case R.id.text_ans:
                break;
            case R.id.layout_container:
                // A tap on the background container hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coinaddress_manange);
        // context and requestQueue must exist before initViews, which builds the dialog with
        // context and queues the first request.
        context = this;
        requestQueue = Volley.newRequestQueue(context);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads that were started in onCreate before the activity
        // is torn down.
        requestQueue.stop();
        super.onDestroy();
    }
}
