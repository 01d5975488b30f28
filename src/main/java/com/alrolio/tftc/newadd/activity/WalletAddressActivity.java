/*
 * Shows a three-page tabbed screen of wallet addresses, one CoinAddressFragment page per coin, and
 * resolves each coin's server id before those pages load. onCreate builds a Volley queue, then
 * initViews wires the tab buttons, sizes the sliding tab underline to a third of the screen,
 * creates the pages and queues a signed coin-list request. The response is parsed in the Volley
 * callback and handed to coinHandler as a Message. On success the handler maps short names to the
 * btc, ltc and etc id and name fields, recomputes the current coin from the pager position and
 * asks each page to load its addresses. Tab clicks and page swipes keep the button selection,
 * currentCoinName and the underline in step through a shared tab index from 1 to 3.
 */
package com.alrolio.tftc.newadd.activity;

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
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.SignedJsonObjectRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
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
 * 钱包地址管理
 */
public class WalletAddressActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static String coinIdKey = "COIN_ID";

    private Context context;
    // 钱包地址管理
    private Button btnBtc;
    private Button btnLtc;
    private Button btnYtf;
    // 小蚂蚁
    private Button btnAns;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private ImageView tabLine;

    private LinearLayout container;

    private CoinAddressFragment btcFragment;
    private CoinAddressFragment ltcFragment;
    private CoinAddressFragment etcFragment;

    private List<CoinAddressListModel> addressList;

    private LoadingDialog progressDialog;
    private RequestQueue requestQueue;

    private List<ChargeCoinModel> coinList;

    //请求参数
    private SortedMap<String, String> params;
    private String url;
    private JsonObjectRequest coinRequest;
    private Bundle args;

    /**
     * Coin ids stay 0 until coinHandler fills them from the coin list; the pages are created while
     * these are still 0 and only get real ids through loadAddresses.
     */
    public int btcCoinId;
    public int ltcCoinId;
    public int etcCoinId;
    public int ansCoinId;
    public String currentCoinName;

    // 钱包地址管理
    private int tabBtc = 1;
    /**
     * Tab indices start at 1 and match the index argument of getCoinId and getCoinName, so pager
     * position p corresponds to index p + 1.
     */
    private int tabLtc = 2;
    private int tabYtf = 3;
    // 小蚂蚁
    private int tabAns = 4;

    /**
     * Default display names, replaced by the server's coinname once the coin list arrives;
     * getCoinName returns whichever value is current at the time of the call.
     */
    public String btcName = "比特币";
    public String ltcName = "莱特币";
    public String etcName = "以太经典";
    public String ansName = "小蚂蚁股";

    /**
     * Stays 0 until a page is selected or the coin list response has been handled.
     */
    public int currentCoinId = 0;

    /**
     * Set once in setupTabLineWidth and reused on every page scroll to place the underline.
     */
    private int screenWidth;
    private Intent loginIntent = null;

    /**
     * Only the three buttons that have pages reflect selection: btnAns is never selected here, and
     * an index outside 1 to 3 clears all three.
     */
    private void setTabSelected(int selectedIndex) {
        // 钱包地址管理
        btnBtc.setSelected(selectedIndex == tabBtc);
        btnLtc.setSelected(selectedIndex == tabLtc);
        btnYtf.setSelected(selectedIndex == tabYtf);
    }

    private void initViews() {
        // 钱包地址管理
        btnBtc = (Button) findViewById(R.id.text_btc);
        btnLtc = (Button) findViewById(R.id.text_ltc);
        btnYtf = (Button) findViewById(R.id.text_ytf);
        // 小蚂蚁
        btnAns = (Button) findViewById(R.id.text_ans);

        tabLine = (ImageView) findViewById(R.id.id_tab_line);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // 钱包地址管理
        container = (LinearLayout) findViewById(R.id.layout_container);

        btnBtc.setOnClickListener(this);
        btnLtc.setOnClickListener(this);
        btnYtf.setOnClickListener(this);
        btnAns.setOnClickListener(this);
        container.setOnClickListener(this);

        // The dialog must exist before the request is built, because requestCoinList shows it
        // immediately.
        progressDialog = new LoadingDialog(context, R.style.Transparent2);

        // The request is queued before coinList exists; this works because Volley delivers the
        // response later on the main thread, after onCreate and this method have returned and the
        // list has been created.
        requestQueue.add(requestCoinList());

        setBackButtonVisible(true);
        setupTabLineWidth();
        setTitle(getResources().getString(R.string.text_wallet_address_manange));

        coinList = new ArrayList<>();
        addressList = new ArrayList<>();

        // 钱包地址管理
        ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

        // The id put into each argument bundle is still 0 here; the real id reaches the page later
        // through loadAddresses.
        btcFragment = new CoinAddressFragment();
        args = new Bundle();
        args.putInt("id", btcCoinId);
        btcFragment.setArguments(args);
        fragmentList.add(btcFragment);

        ltcFragment = new CoinAddressFragment();
        args = new Bundle();
        args.putInt("id", ltcCoinId);
        ltcFragment.setArguments(args);
        fragmentList.add(ltcFragment);

        etcFragment = new CoinAddressFragment();
        args = new Bundle();
        args.putInt("id", etcCoinId);
        etcFragment.setArguments(args);
        fragmentList.add(etcFragment);

        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // A limit of 3 keeps the views of all three pages alive while swiping between them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 钱包地址管理
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
                // Slides the underline by a third of the screen per page; for example with
                // screenWidth 1080, position 1 and offset 0.5 the margin is 1.5 * 360 = 540
                // pixels.
                lp.leftMargin = (int) ((positionOffset + position) * screenWidth / 3.0F);
                tabLine.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                // 钱包地址管理
                switch (position) {
                    // Pager position p selects tab index p + 1, so position 0 picks the BTC name
                    // and id.
                    case 0:
                        setTabSelected(tabBtc);
                        currentCoinName = getCoinName(1);
                        currentCoinId = getCoinId(1);
                        break;
                    case 1:
                        setTabSelected(tabLtc);
                        currentCoinName = getCoinName(2);
                        currentCoinId = getCoinId(2);
                        break;
                    case 2:
                        setTabSelected(tabYtf);
                        currentCoinName = getCoinName(3);
                        currentCoinId = getCoinId(3);
                        break;
                }
            }
        });

        setTabSelected(tabBtc);
    }

    private void initData() {
        setOptionVisible(true);
    }

    /**
     * 设置标签线的宽度
     */
    private void setupTabLineWidth(){
        // 钱包地址管理
        DisplayMetrics outMetrics = new DisplayMetrics();
        //获取窗口对象
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Each of the three tabs takes a third of the width, e.g. 1080 / 3 = 360 pixels; integer
        // division drops any remainder.
        lp.width = screenWidth / 3;
        tabLine.setLayoutParams(lp);
    }

    /**
     * 币种序号取币种id
     */
    public int getCoinId(int index){
        // 钱包地址管理
        switch (index){
            case 1:
                return btcCoinId;
            case 2:
                return ltcCoinId;
            case 3:
                return etcCoinId;
            case 4:
                return ansCoinId;
            default:
                return 0;
        }
    }

    /**
     * 币种序号取币种名称
     */
    public String getCoinName(int index){
        // 钱包地址管理
        switch (index){
            case 1:
                return btcName;
            case 2:
                return ltcName;
            case 3:
                return etcName;
            case 4:
                return ansName;
            default:
                return "";
        }
    }

    /**
     * Makes the same three calls as a successful coinHandler pass; if called before the coin list
     * arrives, every id passed is still 0.
     */
    public void loadAllAddresses() {
        // 钱包地址管理
        btcFragment.loadAddresses(btcCoinId);
        ltcFragment.loadAddresses(ltcCoinId);
        etcFragment.loadAddresses(etcCoinId);

    }

    /**
     * 请求币种列表
     */
    public JsonObjectRequest requestCoinList() {
        // Shown here and dismissed at the start of coinHandler, whatever message it receives.
        progressDialog.show();
        // The map is empty, so both the signature and the query string are computed over no
        // parameters; TreeMap keeps any keys that are added in sorted order.
        params = new TreeMap<>();
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getUserId(), params, "MD5");

        ServerConfig.getInstance();
        url = ServerConfig.getApiUrl(String.format("/app/v1/getCoinList.shtml?%s", NumberUtil.buildQueryString(params)));
        // The session token is used twice: once in the signature and once passed to the request
        // itself.
        coinRequest = new SignedJsonObjectRequest(sign, UserSession.getInstance().getToken(), Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Bundle bundle;
                Message msg;
                JSONArray array;
                JSONObject object;
                ChargeCoinModel coin;

                try {
                    // Only a code of 200 parses the list; the data field holds the array as a JSON
                    // string, which is why it goes through new JSONArray(String).
                    if (response.getInt("code") == 200) {
                        array = new JSONArray(response.getString("data"));
                        for (int i = 0; i < array.length(); i++) {
                            object = array.getJSONObject(i);

                            coin = new ChargeCoinModel();
                            coin.setId(object.getInt("coinid"));
                            coin.setName(object.getString("coinname"));
                            coin.setShortname(object.getString("shortname"));

                            coinList.add(coin);
                        }
                    }

                    // Message 1 is sent for every code, not just 200, so the handler can branch on
                    // it and show the server's msg; optString yields an empty string when msg is
                    // absent.
                    msg = coinHandler.obtainMessage();
                    msg.what = 1;
                    bundle = new Bundle();
                    bundle.putInt("code", response.getInt("code"));
                    bundle.putString("msg", response.optString("msg"));
                    msg.setData(bundle);

                    coinHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any parsing failure, including a missing code field, posts message 0, which
                    // only dismisses the dialog and shows nothing.
                    coinHandler.sendEmptyMessage(0);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                // The Volley error is forwarded to coinHandler, where any what value other than 0
                // or 1 goes to ErrorMessages.showNetworkError.
                VolleyErrorHandler.dispatchVolleyError(coinHandler, error);
            }
        });

        // The timeout policy is applied before returning, so the caller queues a request that is
        // already configured.
        VolleyErrorHandler.applyLongTimeoutPolicy(coinRequest);

        return coinRequest;
    }

    private Handler coinHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Dismissing first means every outcome, including the silent case 0, closes the
            // loading dialog.
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            switch (message.what) {
                case 0:
                    break;
                case 1:
                    Bundle bundle = message.getData();
                    if (bundle.getInt("code") == 200) {


                        if (coinList != null) {
                            ChargeCoinModel coin;
                            for (int i = 0; i < coinList.size(); i++) {
                                coin = (ChargeCoinModel)coinList.get(i);

                                // 钱包地址管理
                                if (coin.getShortname().equals("BTC")) {
                                    btcCoinId = coin.getId();
                                    btcName = coin.getName();
                                    currentCoinName = coin.getName();
                                    currentCoinId = coin.getId();
                                } else if (coin.getShortname().equals("LTC")) {
                                    ltcCoinId = coin.getId();
                                    ltcName = coin.getName();
                                } else if (coin.getShortname().equals("ETC")) {
                                    etcCoinId = coin.getId();
                                    etcName = coin.getName();
                                } else if (coin.getShortname().equals("ANS")) {
                                    // ANS has no page here
                                }
                            }
                            // Recomputed from the pager position after the loop, overriding the
                            // BTC values set inside it; for example, if the user is on page 1 when
                            // the response arrives, this yields ltcName and ltcCoinId.
                            currentCoinName = getCoinName(viewPager.getCurrentItem() + 1);
                            currentCoinId = getCoinId(viewPager.getCurrentItem() + 1);

                            // Only now do the pages receive real ids, since each was created while
                            // every id was 0.
                            btcFragment.loadAddresses(btcCoinId);
                            ltcFragment.loadAddresses(ltcCoinId);
                            etcFragment.loadAddresses(etcCoinId);
                        }
                    }

                    else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        // For 401 or 402 the session is reset and login is opened with request
                        // code 10005; onActivityResult checks for the same code.
                        ToastUtil.show(context, bundle.getString("msg"));
                        // 用户未授权或登录
                        UserSession.getInstance().reset();
                        loginIntent = new Intent(context, LoginActivity.class);
                        startActivityForResult(loginIntent, 10005);
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, ((Message) message).what);
                    return;
            }
        }
    };

    /**
     * Branches on the code in the bundle: for message 0 with code 200 and a non-empty addressList
     * it reads ids from the list's first three entries, for 401 or 402 it resets the session,
     * shows the message and closes the activity, and otherwise it shows the server message.
     * Message 1 shows the message unless the code is 200, and any other what value goes to
     * showNetworkError.
     */
    private Handler addressHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();

            Bundle bundle;
            switch (message.what) {
                case 0:
                    bundle = message.getData();
                    if (bundle.getInt("code") == 200) {
                        if (addressList != null && addressList.size() > 0) {
                            CoinAddressListModel model;
                            for (int i = 0; i < addressList.size(); i++) {
                                model = (CoinAddressListModel) addressList.get(0);
                                btcCoinId = model.getId();

                                model = (CoinAddressListModel) addressList.get(1);
                                ltcCoinId = model.getId();

                                model = (CoinAddressListModel) addressList.get(2);
                                etcCoinId = model.getId();
                            }
                        }
                    } else if (bundle.getInt("code") == 401 || bundle.getInt("code") == 402) {
                        UserSession.getInstance().reset();
                        ToastUtil.show(context, bundle.getString("msg"));
                        finish();
                    } else {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                    break;
                case 1:
                    bundle = message.getData();

                    if (bundle.getInt("code") == 200) {
                        return;
                    }

                    ToastUtil.show(context, bundle.getString("msg"));
                    break;
                default:
                    ErrorMessages.showNetworkError(context, null, ((Message) message).what);
                    return;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from login repeats the coin-list request, which shows the dialog
        // again and reloads every page once the ids come back.
        if (requestCode == 10005) {
            if (resultCode == RESULT_OK) {
                requestQueue.add(requestCoinList());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 初始化activity
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coinaddress_manange);

        // Both context and requestQueue must be set before initViews, which builds the dialog from
        // context and adds the first request to the queue.
        context = this;
        requestQueue = Volley.newRequestQueue(context);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue on destroy halts Volley's dispatch threads, so requests still waiting
        // in the queue are not sent.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Clicks that come too close together are dropped before any branch runs.
        if (ClickUtil.isRapidClick()) return;

        int vId = v.getId();
        String coinName;

        // 钱包地址管理
        switch (vId) {
            case R.id.layout_container:
                // A tap on the background container hides the soft keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                break;
            case R.id.text_btc:
                setTabSelected(tabBtc);
                // setCurrentItem fires onPageSelected only when the page actually changes, and
                // that callback also updates currentCoinId; tapping the tab that is already shown
                // just resets currentCoinName.
                viewPager.setCurrentItem(0);
                coinName = getCoinName(1);
                currentCoinName = coinName;
                break;
            case R.id.text_ltc:
                setTabSelected(tabLtc);
                viewPager.setCurrentItem(1);
                coinName = getCoinName(2);
                currentCoinName = coinName;
                break;
            case R.id.text_ytf:
                setTabSelected(tabYtf);
                viewPager.setCurrentItem(2);
                coinName = getCoinName(3);
                currentCoinName = coinName;
                break;
            // btnAns has a click listener but no page, so its clicks land here and do nothing.
            default:
                return;
        }
    }
}
