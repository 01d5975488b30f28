/*
 * Drives a trading screen for one coin pair: it polls that pair's order book and last price once a
 * second, shows six bid and six ask levels, loads the user's balances, and submits limit, market
 * or stop-limit buy and sell orders. A Timer posts to RefreshHandler, which calls loadMarketData
 * and broadcasts currentPair; on the first response after a reset, loadMarketData posts the pair's
 * digit settings on the EventBus and calls loadUserCapital, which fills the default price and the
 * available-amount view. resetForm is the only caller of startRefresh, so polling restarts only
 * through it, after pair events, a successful order or a login result. Shared fields such as
 * coinId, isBuy, orderType, firstLoad and the digit counts connect the input watchers, buttons and
 * network callbacks, so changing one changes what the next tick and the next submit send.
 */
package com.alrolio.tftc.newadd.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.base.LoadingDialog;
import com.alrolio.tftc.hallcoin.dialog.PayDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.ChildViewPager;
import com.alrolio.tftc.newadd.adapter.GridDialogAdapter;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.adapter.TradeBuyAdapter;
import com.alrolio.tftc.newadd.model.DepthItem;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.newadd.utils.TextHolder;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen controller for one trading pair: views are found in bindViews, the fragment itself is the
 * click listener for most buttons, and one onClick method sorts clicks by view id. Network
 * callbacks and EventBus subscribers write into the same fields the listeners read.
 */
public class NewTradeFragment extends Fragment implements View.OnClickListener {
    private View rootView = null;
    private EditText priceInput;
    private EditText stopPriceInput;
    private EditText amountInput;
    private LinearLayout marketPriceLayout;
    private LinearLayout stopLimitLayout;

    private LinearLayout jyeLayout;
    private LinearLayout limitPriceLayout;
    private Button buyTabButton;
    private Button saleButton;
    private TextView tipView;
    private Button oneCellButton;
    private Button twoCellButton;
    private Button threeCellButton;
    private Button fourCellButton;
    private Button priceDownButton;
    private Button priceUpButton;
    private Button stopPriceDownButton;
    private Button stopPriceUpButton;
    private Button submitButton;
    private TextView pairView;
    private RecyclerView saleListView;
    private RecyclerView buyListView;
    private TradeBuyAdapter buyAdapter;
    private TradeBuyAdapter saleAdapter;

    private TextView lastPriceView;
    private TextView lastPriceCnyView;
    private LinearLayout coupleLayout;

    private TextView totalView;
    private TextView availableView;
    private TextView titleView;
    private TextView limitOptionView;
    private TextView marketOptionView;
    private TextView stopOptionView;
    private TextView cancelView;
    private Dialog dialog;
    private View dialogView;
    private GridDialogAdapter gridAdapter;

    //Fragment list
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    //title list
    ArrayList<String> tabTitles = new ArrayList<>();
    private Trade_Commission_fragment commissionFragment;
    private Trade_Commission_histroy_fragment historyFragment;
    private ChildViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Side of the order being prepared; true for buy. It picks the submit URL, the default price
     * source and which balance the available view shows.
     */
    private boolean isBuy = true;
    private Button typeButton;
    private ArrayList<String> pairNames = new ArrayList<>();
    /**
     * Request parameters for the latest call. Each request assigns a new TreeMap here, so
     * reassigning the field does not change the map an earlier, still running request was given.
     */
    private SortedMap<String, String> params;
    private int pairIndex = 0;
    private ArrayList<DepthItem> buyEntries = new ArrayList<>();
    private ArrayList<DepthItem> saleEntries = new ArrayList<>();
    private TradeEvent currentPair;
    private ArrayList<TradeEvent> pairs = new ArrayList<>();
    /**
     * Pair id sent as symbol, tradeId or tradeid in every request; it is replaced by pair
     * selection in the dialog and by the TradeEvent types handled in get_coin_id.
     */
    private String coinId = "34";
    /**
     * Static reference set in onCreateView; the capital and favorite callbacks use it to place the
     * star icon and its click listener in the host activity.
     */
    public static MainActivity mainActivity;
    private String virtualAsset = "";
    private String walletBalance = "";
    /**
     * Order type code, set only by the type dialog: "0" limit, "1" market, "2" stop-limit.
     * submitWithPassword branches on it and submitOrder sends it as the limited parameter.
     */
    private String orderType = "0";
    private TimerTask refreshTask;
    private Timer refreshTimer;
    private Context context;
    private String lastPrice;
    private String sellPrice;
    private String buyPrice;
    private PagerFragmentAdapter pagerAdapter;
    /**
     * Decimal places for amounts and prices, read from each market response (defaults 4 and 2 when
     * absent). Until the first response they are 0, so the input watchers cut all decimals, e.g.
     * typing 1.5 in the price field leaves 1.
     */
    private int coinDigit;
    private int priceDigit;
    /**
     * 1 when the server reports the pair as a favorite (selfSelect); toggleFavorite reads it to
     * choose the request type and flips it after success.
     */
    private int favorite;
    private LoadingDialog loadingDialog = null;
    private Intent pendingIntent = null;
    /**
     * Created with the fragment, so its messages are handled on the Looper of the thread that
     * constructed the fragment; the Timer thread only sends messages to it.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // MainActivity.direction chooses between two layouts; both must hold every view id looked
        // up in bindViews, or the casts and setOnClickListener calls there fail.
        if (MainActivity.direction.equals("left")) {
            rootView = inflater.inflate(R.layout.fragment_trade_bs_right, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_trade_bs_new, container, false);
        }
        // The isRegistered check matters because onCreateView can run again for the same fragment
        // instance, while unregistering happens only in onDestroy; registering twice would throw.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        bindViews(rootView);
        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10005 is the request code this class passes to LoginRedirect.logoutForResult; a
        // successful result resets the form, which restarts polling stopped by the unauthorized
        // callback.
        if (requestCode == 10005 && resultCode == Activity.RESULT_OK) {
            resetForm();
        }
    }

    /**
     * Fetches the order book and last price for coinId, rebuilds buyEntries and saleEntries in
     * place for the two adapters, and on the first load after a reset also publishes the digit
     * settings and loads balances. RefreshHandler calls it on every one-second tick.
     */
    public void loadMarketData() {
        this.params = new TreeMap();
        this.params.put("symbol", this.coinId);
        // Asks for six levels per side and six recent trades, which matches the fixed six-row loop
        // below.
        this.params.put("buysellcount", "6");
        this.params.put("successcount", "6");
        HttpRequestHelper.post("/app/v1/getMarket", this.params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(NewTradeFragment.this.context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> data = (Map) result.get("data");
                // Digit settings come as strings and are parsed with Integer.valueOf, so a
                // non-integer value throws inside this callback and stops the rest of the update
                // for that tick.
                NewTradeFragment.this.coinDigit = Integer.valueOf(MapUtil.getStringOrDefault(data, "coinDigit", "4")).intValue();
                NewTradeFragment.this.priceDigit = Integer.valueOf(MapUtil.getStringOrDefault(data, "priceDigit", "2")).intValue();
                NewTradeFragment.this.lastPrice = MapUtil.getStringOrEmpty(data, "lastPrice");
                String lastPriceCny = MapUtil.getStringOrEmpty(data, "cnyAsset");
                // The last price and its CNY value are written only when the shown text differs,
                // so the CNY view changes only together with a new last price.
                if (!NewTradeFragment.this.lastPriceView.getText().toString().equals(NewTradeFragment.this.lastPrice)) {
                    NewTradeFragment.this.lastPriceView.setText(NewTradeFragment.this.lastPrice);
                    NewTradeFragment.this.lastPriceCnyView.setText("" + lastPriceCny);
                }
                List<Map> buyList = new ArrayList<>();
                buyList.addAll((Collection) data.get("buys"));
                List<Map> saleList = new ArrayList<>();
                saleList.addAll((Collection) data.get("sells"));
                NewTradeFragment.this.saleEntries.clear();
                NewTradeFragment.this.buyEntries.clear();
                // Always builds exactly six rows per side. When the server returns fewer levels,
                // the remaining rows are DepthItems with only type and name set, so the lists keep
                // a fixed height.
                for (int i = 0; i < 6; i++) {
                    DepthItem saleItem = new DepthItem();
                    DepthItem buyItem = new DepthItem();
                    // Prices and amounts are cut, not rounded, to the pair's digits; for example
                    // price 12.3456 with priceDigit 2 becomes 12.34 and amount 0.123456 with
                    // coinDigit 4 becomes 0.1234.
                    if (i < buyList.size()) {
                        Map<String, Object> buy = buyList.get(i);
                        buyItem.setPrice(new BigDecimal(MapUtil.getStringOrDefault(buy, "price", "0")).setScale(NewTradeFragment.this.priceDigit, RoundingMode.DOWN));
                        buyItem.setAmount(new BigDecimal(MapUtil.getStringOrDefault(buy, "amount", "0")).setScale(NewTradeFragment.this.coinDigit, RoundingMode.DOWN));
                        // Only the first level of each side feeds buyPrice and sellPrice. If a
                        // side is empty, the value from the previous response, or the blank left
                        // by resetForm, stays in place.
                        if (i == 0) {
                            NewTradeFragment.this.buyPrice = buyItem.getPrice().toPlainString();
                        }
                    }
                    if (i < saleList.size()) {
                        Map<String, Object> sale = saleList.get(i);
                        saleItem.setPrice(new BigDecimal(MapUtil.getStringOrDefault(sale, "price", "0")).setScale(NewTradeFragment.this.priceDigit, RoundingMode.DOWN));
                        saleItem.setAmount(new BigDecimal(MapUtil.getStringOrDefault(sale, "amount", "0")).setScale(NewTradeFragment.this.coinDigit, RoundingMode.DOWN));
                        if (i == 0) {
                            NewTradeFragment.this.sellPrice = saleItem.getPrice().toPlainString();
                        }
                    }
                    // Type 0 marks a bid row and 1 an ask row; the label is the localized bid or
                    // ask word followed by the level number 1 to 6.
                    buyItem.setType(0);
                    buyItem.setName(NewTradeFragment.this.context.getResources().getString(R.string.text_bid) + (i + 1));
                    NewTradeFragment.this.buyEntries.add(buyItem);
                    saleItem.setType(1);
                    saleItem.setName(NewTradeFragment.this.context.getResources().getString(R.string.text_ask) + (i + 1));
                    NewTradeFragment.this.saleEntries.add(saleItem);
                }
                //倒序排列
                Collections.reverse(NewTradeFragment.this.saleEntries);
                // Both adapters hold the same list objects that were cleared and refilled above,
                // so notifying them is enough to redraw the book without handing over new data.
                NewTradeFragment.this.buyAdapter.notifyDataSetChanged();
                NewTradeFragment.this.saleAdapter.notifyDataSetChanged();
                // firstLoad gates the one-time work after a reset or pair change. The event is
                // sticky so subscribers that register later still receive the current digits;
                // loadUserCapital runs after buyPrice and sellPrice are set, so its default price
                // fill uses this response.
                if (NewTradeFragment.this.firstLoad) {
                    EventMessage messageEvent = new EventMessage();
                    messageEvent.setType("digitEvent");
                    Map<String, String> map = new HashMap<>();
                    map.put("coinDigit", "" + NewTradeFragment.this.coinDigit);
                    map.put("priceDigit", "" + NewTradeFragment.this.priceDigit);
                    messageEvent.setData(map);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(messageEvent);
                    NewTradeFragment.this.loadUserCapital();
                }
            }
        });
    }

    /**
     * Refills pairNames and pairs from the index market endpoint; both lists are cleared first and
     * grow together in one loop, so index i in the grid dialog matches the TradeEvent at index i.
     */
    public void loadPairList() {
        this.pairNames.clear();
        this.pairs.clear();
        String url = ServerConfig.getApiUrl("/app/v2/getIndexMarket");
        TreeMap<String, String> tSendParams = new TreeMap<>();
        // The signature covers an empty parameter map plus the session token and avatar value, and
        // is sent with the token as api_key; this request goes through xUtils directly rather than
        // HttpRequestHelper.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), tSendParams, "MD5");
        org.xutils.http.RequestParams params1 = new org.xutils.http.RequestParams(url);
        params1.addBodyParameter("sign", sign);
        params1.addBodyParameter("api_key", UserSession.getInstance().getToken());
        org.xutils.x.http().post(params1, new org.xutils.common.Callback.CacheCallback<String>() {

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("NewTradeFragment", "getlist: 涨幅榜网络错误");
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onFinished() {
            }

            // Only code 200 fills the lists; any other code just logs the raw body, leaving the
            // lists empty because they were cleared before the request.
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.getInt("code") == 200) {
                        JSONObject odata = object.getJSONObject("data");
                        // Pairs appear in the order of the keys in the data object. Each key
                        // becomes a display name with underscores turned into slashes, and each
                        // tradeId becomes the id of a TradeEvent of type trade_couple.
                        Iterator<String> iterator = odata.keys();
                        while (iterator.hasNext()) {
                            TradeEvent pair = new TradeEvent();
                            String key = iterator.next();
                            JSONObject odetail = odata.getJSONObject(key);
                            Index_Market entity = new Index_Market();
                            entity.setCoin_name(key);
                            entity.setMining(odetail.optBoolean("mining", false));
                            entity.setRose(new BigDecimal(odetail.optString("rose", "")));
                            entity.setTotal(new BigDecimal(odetail.optString("total")));
                            entity.setPrice(new BigDecimal(odetail.optString("price")));
                            entity.setPriceCNY(new BigDecimal(odetail.optString("priceCNY")));
                            entity.setCnyDigit(odetail.optInt("cnyDigit", 2));
                            entity.setCoinDigit(odetail.optInt("coinDigit", 4));
                            entity.setType(odetail.optInt("type", 0));
                            entity.setType_name(odetail.optString("typename"));
                            entity.setTradeId(odetail.getInt("tradeId"));
                            pair.setId("" + odetail.getInt("tradeId"));
                            pair.setType("trade_couple");
                            // tradeId is read with getInt, so a missing tradeId throws
                            // JSONException and stops the loop; pairs added before that point stay
                            // in both lists.
                            NewTradeFragment.this.pairs.add(pair);
                            NewTradeFragment.this.pairNames.add(key.replace("_", "/"));
                        }
                        NewTradeFragment.this.gridAdapter.notifyDataSetChanged();
                        Log.e("NewTradeFragment", "gridlist: " + NewTradeFragment.this.pairNames.toString());
                        return;
                    }
                    Log.e("NewTradeFragment", "getlist: " + result);
                } catch (JSONException | NumberFormatException e) {
                    // A missing or non-numeric field, such as an absent rose value passed to new
                    // BigDecimal, throws NumberFormatException and lands here; the adapter is
                    // still notified so the pairs parsed so far are shown.
                    e.printStackTrace();
                    Log.e("NewTradeFragment", "getlist: " + e.toString());
                    NewTradeFragment.this.gridAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Turns timer ticks into UI work. The weak reference lets the fragment be collected while
     * messages are still queued; a cleared reference makes the tick do nothing.
     */
    static class RefreshHandler extends Handler {
        WeakReference ref;

        public RefreshHandler(Fragment fragment) {
            this.ref = new WeakReference(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is the only code sent by startRefresh; each one reloads the market
                    // data and rebroadcasts the current pair to other subscribers.
                    NewTradeFragment fragment = (NewTradeFragment) this.ref.get();
                    if (fragment == null) {
                        return;
                    }
                    LogUtil.info("--->", "hadler get trad_id");
                    LogUtil.info("--->", "trade_id : " + fragment.coinId);
                    fragment.loadMarketData();
                    fragment.postPair();
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Posts currentPair on the EventBus; it is rebuilt by resetForm and replaced by grid
     * selection, so listeners learn which pair is shown.
     */
    private void postPair() {
        org.greenrobot.eventbus.EventBus.getDefault().post(this.currentPair);
    }

    /**
     * Starts the one-second poll with the first tick right away. Calling stopRefresh first means
     * both fields are null afterward, so a fresh Timer and TimerTask are always created; a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    private void startRefresh() {
        stopRefresh();
        if (this.refreshTimer == null) {
            this.refreshTimer = new Timer();
        }
        if (this.refreshTask == null) {
            this.refreshTask = new TimerTask() {

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    NewTradeFragment.this.refreshHandler.sendMessage(msg);
                }
            };
        }
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.schedule(this.refreshTask, 0, 1000);
        }
    }

    /**
     * Cancels both the Timer and its task and clears the fields, so a later startRefresh builds
     * new ones. Safe to call when nothing is running, since each step checks for null.
     */
    private void stopRefresh() {
        Timer timer = this.refreshTimer;
        if (timer != null) {
            timer.cancel();
            this.refreshTimer = null;
        }
        TimerTask timerTask = this.refreshTask;
        if (timerTask != null) {
            timerTask.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * True after a reset or pair change until loadUserCapital succeeds; while true, every market
     * tick also posts digits and reloads capital, so a failed capital load is retried on the next
     * tick.
     */
    private boolean firstLoad = true;

    // Buying defaults to the best ask, selling to the best bid, else the last price.
    private void fillDefaultPrice() {
        // sellPrice and buyPrice are blank after resetForm until a market response reads a first
        // level; if lastPrice is also blank, the price field is emptied.
        if (this.isBuy) {
            if (StringUtil.isBlank(this.sellPrice)) {
                this.priceInput.setText(this.lastPrice);
            } else {
                this.priceInput.setText(this.sellPrice);
            }
        } else if (StringUtil.isBlank(this.buyPrice)) {
            this.priceInput.setText(this.lastPrice);
        } else {
            this.priceInput.setText(this.buyPrice);
        }
    }

    /**
     * Returns how much of the coin the cash balance can buy at the price in the input:
     * walletBalance divided by price, kept to 2 decimals and rounded down. For example a balance
     * of 1000 at price 3 gives 333.33; a blank price gives "0".
     */
    private String computeMaxAmount() {
        String priceText = this.priceInput.getText().toString().trim();
        if (StringUtil.isBlank(priceText)) {
            return "0";
        }
        BigDecimal price = new BigDecimal(priceText);
        LogUtil.info("getUserTradeCapital", "---------------");
        // For limit orders the same input text is parsed again and used only if it is above zero;
        // for the other types the first parse is used as is.
        if ("0".equals(this.orderType) && !"".equals(this.priceInput.getText().toString())) {
            Double.parseDouble(this.priceInput.getText().toString());
            BigDecimal inputPrice = new BigDecimal(this.priceInput.getText().toString());
            if (inputPrice.compareTo(BigDecimal.ZERO) > 0) {
                price = inputPrice;
            }
        }
        // walletBalance is filled by loadUserCapital; the price watcher calls this method only for
        // a nonblank, nonzero price.
        return new BigDecimal(this.walletBalance).divide(price, 2, BigDecimal.ROUND_DOWN).toString();
    }


    private PayDialog passwordDialog;

    /**
     * Builds the trade-password dialog once and reuses it; it is cleared and dismissed in the
     * order success callbacks.
     */
    private void showPasswordDialog() {
        if (this.passwordDialog == null) {
            this.passwordDialog = new PayDialog.Builder(this.context, this.context.getResources().getString(R.string.real_trade_pwd)).setPositiveButton(this.context.getResources().getString(R.string.forget_next), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A blank password only shows a hint and leaves the dialog open; otherwise the
                    // entered text goes through the same validation and submit path as a saved
                    // password.
                    String password = ((PayDialog) dialog).getTradeCodeInput().getText().toString();
                    if (StringUtil.isBlank(password)) {
                        ToastUtil.show(NewTradeFragment.this.context, NewTradeFragment.this.context.getResources().getString(R.string.trade_input_pwd));
                    } else {
                        NewTradeFragment.this.submitWithPassword(password);
                    }
                }
            }).setNegativeButton(this.context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    NewTradeFragment.this.passwordDialog.dismiss();
                }
            }).setMode(1).create(105);
        }
        this.passwordDialog.show();
    }

    /**
     * Checks the form for the current order type and either submits or shows one message naming
     * the first problem found. Stop-limit needs stop price, price and amount; limit needs price
     * and amount; market needs only amount.
     */
    private void submitWithPassword(String password) {
        String message;
        if (this.orderType.equals("2")) {
            String stopPrice = this.stopPriceInput.getText().toString();
            if (StringUtil.isBlank(stopPrice)) {
                message = getResources().getString(R.string.string_limit_not_null);
            } else {
                String price = this.priceInput.getText().toString();
                if (StringUtil.isBlank(price)) {
                    message = getResources().getString(R.string.string_weituo_not_null);
                } else {
                    String amount = this.amountInput.getText().toString();
                    if (StringUtil.isBlank(amount)) {
                        message = getResources().getString(R.string.string_amount_not_null);
                    } else if (this.isBuy) {
                        // A stop-limit buy is refused when its price is more than 110 percent of
                        // the stop price; for example with stop 100, price 110 passes and 111 is
                        // refused.
                        double maxPrice = Double.valueOf(stopPrice) * 1.1;
                        if (!(Double.valueOf(price) > maxPrice)) {
                            submitStopLimitOrder(password, stopPrice, price, amount);
                            return;
                        }
                        message = getResources().getString(R.string.string_price_more_than_110);
                    } else {
                        // A stop-limit sell is refused when its price is below 90 percent of the
                        // stop price; with stop 100, price 90 passes and 89 is refused.
                        double minPrice = Double.valueOf(stopPrice) * 0.9;
                        if (!(Double.valueOf(price) < minPrice)) {
                            submitStopLimitOrder(password, stopPrice, price, amount);
                            return;
                        }
                        message = getResources().getString(R.string.string_price_less_than_90);
                    }
                }
            }
        } else {
            String price = this.priceInput.getText().toString();
            // Market orders skip the price check, so whatever text is in the price field, even
            // blank, is sent as tradeCnyPrice.
            if (this.orderType.equals("0") && StringUtil.isBlank(price)) {
                message = getResources().getString(R.string.string_price_not_null);
            } else {
                String amount = this.amountInput.getText().toString();
                if (!StringUtil.isBlank(amount)) {
                    submitOrder(password, price, amount);
                    return;
                }
                message = getResources().getString(R.string.string_amount_not_null);
            }
        }
        ToastUtil.show(this.context, message);
    }

    /**
     * Sends a stop-limit order to the buy or sell endpoint chosen by isBuy, with the pair as
     * symbol and the password encoded by PasswordEncoder.
     */
    private void submitStopLimitOrder(final String password, String sotp, String price, String amount) {
        String url;
        if (this.isBuy) {
            url = "/app/v1/stopLimit/cny_buy";
        } else {
            url = "/app/v1/stopLimit/cny_sell";
        }
        this.params = new TreeMap();
        this.params.put("symbol", this.coinId);
        this.params.put("tradePrice", price);
        this.params.put("tradeAmount", amount);
        this.params.put("stopPrice", sotp);
        this.params.put("tradePwd", PasswordEncoder.encode(password));
        HttpRequestHelper.post(url, this.params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(NewTradeFragment.this.context);
            }

            // On failure the saved trade password is cleared, so the next submit click asks for it
            // again in the dialog.
            @Override
            public void onFailure(String error) {
                PrefsUtil.save(NewTradeFragment.this.context, "trade_password", "");
                ToastUtil.show(NewTradeFragment.this.context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (NewTradeFragment.this.passwordDialog != null) {
                    NewTradeFragment.this.passwordDialog.getTradeCodeInput().setText("");
                    NewTradeFragment.this.passwordDialog.dismiss();
                }
                // The password is saved in preferences only after the server accepts an order;
                // later submit clicks read it and skip the dialog.
                PrefsUtil.save(NewTradeFragment.this.context, "trade_password", password);
                ToastUtil.show(NewTradeFragment.this.getContext(), NewTradeFragment.this.getResources().getString(R.string.string_commission_success));
                NewTradeFragment.this.resetForm();
                DensityUtils.hideKeyboard(NewTradeFragment.this.amountInput);
            }
        });
    }

    /**
     * Sends a limit or market order; the endpoint depends on isBuy and the limited field carries
     * orderType, so the same method covers both order types.
     */
    private void submitOrder(final String password, String price, String amount) {
        String url = "/app/v1/buyCoinSubmit";
        if (!this.isBuy) {
            url = "/app/v1/sellCoinSubmit";
        }
        this.params = new TreeMap();
        this.params.put("tradeId", this.coinId);
        this.params.put("tradeCnyPrice", price);
        this.params.put("tradeAmount", amount);
        this.params.put("limited", this.orderType);
        this.params.put("tradePwd", PasswordEncoder.encode(password));
        HttpRequestHelper.post(url, this.params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutAndRedirect(NewTradeFragment.this.context);
            }

            @Override
            public void onFailure(String error) {
                PrefsUtil.save(NewTradeFragment.this.context, "trade_password", "");
                ToastUtil.show(NewTradeFragment.this.context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (NewTradeFragment.this.passwordDialog != null) {
                    NewTradeFragment.this.passwordDialog.getTradeCodeInput().setText("");
                    NewTradeFragment.this.passwordDialog.dismiss();
                }
                PrefsUtil.save(NewTradeFragment.this.context, "trade_password", password);
                ToastUtil.show(NewTradeFragment.this.getContext(), NewTradeFragment.this.getResources().getString(R.string.string_commission_success));
                NewTradeFragment.this.resetForm();
                DensityUtils.hideKeyboard(NewTradeFragment.this.amountInput);
            }
        });
    }

    /**
     * Builds a new bottom sheet each time it is opened to choose limit, market or stop-limit. Each
     * choice sets the visible input rows, the button label and orderType, then closes the dialog.
     */
    private void showOrderTypeDialog() {
        this.dialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        this.dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom, null);
        this.titleView = (TextView) this.dialogView.findViewById(R.id.tv_title);
        this.limitOptionView = (TextView) this.dialogView.findViewById(R.id.tv_one);
        this.marketOptionView = (TextView) this.dialogView.findViewById(R.id.tv_two);
        this.stopOptionView = (TextView) this.dialogView.findViewById(R.id.tv_three);
        this.cancelView = (TextView) this.dialogView.findViewById(R.id.tv_cancel);
        this.titleView.setText(this.context.getResources().getString(R.string.text_trade_limit_select));
        this.limitOptionView.setText(this.context.getResources().getString(R.string.text_trade_limit));
        this.marketOptionView.setText(this.context.getResources().getString(R.string.text_trade_market));
        this.stopOptionView.setText(this.context.getResources().getString(R.string.string_stop_loss));
        // Limit shows the price and total rows and hides the stop and market rows.
        this.limitOptionView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NewTradeFragment.this.limitPriceLayout.setVisibility(View.VISIBLE);
                NewTradeFragment.this.jyeLayout.setVisibility(View.VISIBLE);
                NewTradeFragment.this.stopLimitLayout.setVisibility(View.GONE);
                NewTradeFragment.this.marketPriceLayout.setVisibility(View.GONE);
                NewTradeFragment.this.typeButton.setText(NewTradeFragment.this.getResources().getString(R.string.text_trade_limit));
                NewTradeFragment.this.orderType = "0";
                // In buy mode the amount is cleared and the available view is recomputed from the
                // new default price; in sell mode the available view keeps the coin balance, which
                // does not depend on order type.
                if (NewTradeFragment.this.isBuy) {
                    NewTradeFragment.this.amountInput.setText("");
                    NewTradeFragment.this.amountInput.setHint(NewTradeFragment.this.getResources().getString(R.string.trade_detail_options_buy_mount));
                    NewTradeFragment.this.totalView.setText("0.00");
                    NewTradeFragment.this.fillDefaultPrice();
                    NewTradeFragment.this.availableView.setText("" + NewTradeFragment.this.computeMaxAmount());
                }
                NewTradeFragment.this.dialog.cancel();
            }
        });
        this.marketOptionView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NewTradeFragment.this.limitPriceLayout.setVisibility(View.GONE);
                NewTradeFragment.this.jyeLayout.setVisibility(View.GONE);
                NewTradeFragment.this.stopLimitLayout.setVisibility(View.GONE);
                NewTradeFragment.this.marketPriceLayout.setVisibility(View.VISIBLE);
                NewTradeFragment.this.typeButton.setText(NewTradeFragment.this.getResources().getString(R.string.text_trade_market));
                NewTradeFragment.this.orderType = "1";
                // For market buys the available view shows the cash balance itself, since no price
                // is entered to turn it into a coin amount.
                if (NewTradeFragment.this.isBuy) {
                    NewTradeFragment.this.amountInput.setText("");
                    NewTradeFragment.this.amountInput.setHint(NewTradeFragment.this.getResources().getString(R.string.string_buy_price_amount));
                    NewTradeFragment.this.availableView.setText(NewTradeFragment.this.walletBalance);
                }
                NewTradeFragment.this.dialog.cancel();
            }
        });
        // Stop-limit shows the price, total and stop-price rows together.
        this.stopOptionView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NewTradeFragment.this.limitPriceLayout.setVisibility(View.VISIBLE);
                NewTradeFragment.this.jyeLayout.setVisibility(View.VISIBLE);
                NewTradeFragment.this.stopLimitLayout.setVisibility(View.VISIBLE);
                NewTradeFragment.this.marketPriceLayout.setVisibility(View.GONE);
                NewTradeFragment.this.typeButton.setText(NewTradeFragment.this.getResources().getString(R.string.string_stop_loss));
                NewTradeFragment.this.orderType = "2";
                if (NewTradeFragment.this.isBuy) {
                    NewTradeFragment.this.amountInput.setText("");
                    NewTradeFragment.this.amountInput.setHint(NewTradeFragment.this.getResources().getString(R.string.trade_detail_options_buy_mount));
                    NewTradeFragment.this.totalView.setText("0.00");
                    NewTradeFragment.this.fillDefaultPrice();
                    NewTradeFragment.this.availableView.setText("" + NewTradeFragment.this.computeMaxAmount());
                }
                NewTradeFragment.this.dialog.cancel();
            }
        });
        // this.dialog is shared with the pair dialog; each listener cancels whichever dialog was
        // opened last, which is the one showing.
        this.cancelView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NewTradeFragment.this.dialog.cancel();
            }
        });
        this.dialog.setContentView(this.dialogView);
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Bottom gravity with a 20-pixel offset and full width places the sheet along the bottom
        // edge.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        this.dialog.show();
    }

    /**
     * Opens a grid of pairs; the list request starts first and fills pairNames, which the new
     * adapter wraps, so its notifyDataSetChanged call shows the names when the response arrives.
     */
    private void showPairDialog() {
        loadPairList();
        this.dialog = new Dialog(getContext(), R.style.ActionSheetDialogStyle);
        this.dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_girdview, null);
        GridView gridView = (GridView) this.dialogView.findViewById(R.id.gv_trade_dialog);
        this.gridAdapter = new GridDialogAdapter(this.pairNames, getContext());
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a pair changes coinId and sets firstLoad, so the next timer tick loads
                // the new pair's book, digits and balances; the form is not cleared here and
                // polling must already be running.
                NewTradeFragment.this.pairView.setText(NewTradeFragment.this.pairNames.get(position));
                NewTradeFragment.this.currentPair = NewTradeFragment.this.pairs.get(position);
                NewTradeFragment.this.coinId = NewTradeFragment.this.currentPair.getId();
                NewTradeFragment.this.firstLoad = true;
                NewTradeFragment.this.dialog.cancel();
            }
        });
        gridView.setAdapter(this.gridAdapter);
        this.dialog.setContentView(this.dialogView);
        Window dialogWindow = this.dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        this.dialog.show();
    }

    /**
     * Loads favorite status and both balances for coinId, then updates the star icon, the default
     * price on first load, and the available view for the current side and order type.
     */
    public void loadUserCapital() {
        this.params = new TreeMap();
        this.params.put("symbol", this.coinId);
        HttpRequestHelper.post("/app/v1/getUserTradeCapital", this.params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                NewTradeFragment.this.dismissLoading();
                // An expired session closes the loading dialog, opens login with request code
                // 10005 and stops polling; onActivityResult restarts it after a successful login.
                LoginRedirect.logoutForResult(NewTradeFragment.this.context, 10005);
                NewTradeFragment.this.stopRefresh();
            }

            @Override
            public void onFailure(String error) {
                NewTradeFragment.this.dismissLoading();
                ToastUtil.show(NewTradeFragment.this.context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                NewTradeFragment.this.dismissLoading();
                Map<String, Object> data = (Map) result.get("data");
                // Both wallet totals are read with toString, so a missing wallet or ftotal throws
                // inside this callback and leaves the balances unchanged.
                NewTradeFragment.this.favorite = Integer.valueOf(MapUtil.getStringOrDefault(data, "selfSelect", "0")).intValue();
                Map<String, Object> cnyWallet = (Map) data.get("wallet");
                BigDecimal walletCnyBalance = new BigDecimal(cnyWallet.get("ftotal").toString());
                NewTradeFragment.this.walletBalance = walletCnyBalance.toPlainString();
                Map<String, Object> coinWallet = (Map) data.get("vwallet");
                BigDecimal walletCoinBalance = new BigDecimal(coinWallet.get("ftotal").toString());
                // The coin balance is cut to 4 decimals, for example 1.234567 becomes 1.2345; the
                // cash balance keeps all its digits.
                NewTradeFragment.this.virtualAsset = walletCoinBalance.setScale(4, RoundingMode.DOWN).toPlainString();
                //设置是否收藏
                if (NewTradeFragment.this.favorite == 1) {
                    NewTradeFragment.mainActivity.setStarIcon(new View.OnClickListener() {

                        public void onClick(View v) {
                            NewTradeFragment.this.toggleFavorite(NewTradeFragment.this.coinId);
                        }
                    }, R.mipmap.start_icon);
                } else {
                    NewTradeFragment.mainActivity.setStarIcon(new View.OnClickListener() {

                        public void onClick(View v) {
                            NewTradeFragment.this.toggleFavorite(NewTradeFragment.this.coinId);
                        }
                    }, R.mipmap.start_un_icon);
                }
                // The default price is filled only once per reset, so later ticks do not overwrite
                // a price the user typed.
                if (NewTradeFragment.this.firstLoad) {
                    NewTradeFragment.this.fillDefaultPrice();
                    NewTradeFragment.this.firstLoad = false;
                }
                // Buy limit shows the computed coin amount, buy market shows the cash balance; for
                // a stop-limit buy the method returns here, leaving the available view as it was.
                // Sell always shows the coin balance in red.
                if (NewTradeFragment.this.isBuy) {
                    if (NewTradeFragment.this.orderType.equals("0")) {
                        NewTradeFragment.this.availableView.setText("" + NewTradeFragment.this.computeMaxAmount());
                    } else {
                        if (NewTradeFragment.this.orderType.equals("1")) {
                            NewTradeFragment.this.availableView.setText(NewTradeFragment.this.walletBalance);
                        } else {
                            return;
                        }

                    }
                    NewTradeFragment.this.availableView.setTextColor(NewTradeFragment.this.getResources().getColor(R.color.green));
                } else {
                    NewTradeFragment.this.availableView.setText(NewTradeFragment.this.virtualAsset);
                    NewTradeFragment.this.availableView.setTextColor(NewTradeFragment.this.getResources().getColor(R.color.red));
                }
            }
        });
    }

    /**
     * Closes the loading dialog opened by showLoading; doing nothing when none is showing lets
     * every capital callback call it.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Finds all views, wires the book adapters, the input watchers, the buttons and the two order
     * tabs. It reads context, so onCreateView must set context before calling it.
     */
    public void bindViews(View view) {
        this.availableView = (TextView) view.findViewById(R.id.trade_down_val1);
        this.totalView = (TextView) view.findViewById(R.id.trade_jye_val);
        this.tipView = (TextView) view.findViewById(R.id.trade_down_tip1);
        this.marketPriceLayout = (LinearLayout) view.findViewById(R.id.ll_market_price);
        this.limitPriceLayout = (LinearLayout) view.findViewById(R.id.ll_limit_price);
        this.jyeLayout = (LinearLayout) view.findViewById(R.id.ll_jye);
        this.coupleLayout = (LinearLayout) view.findViewById(R.id.ll_trade_couple);
        this.coupleLayout.setOnClickListener(this);
        this.buyListView = (RecyclerView) view.findViewById(R.id.rl_buy_list);
        this.saleListView = (RecyclerView) view.findViewById(R.id.rl_sale_list);
        this.saleListView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.buyListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapters take the entry lists that loadMarketData clears and refills, so these list
        // objects must not be replaced later.
        this.buyAdapter = new TradeBuyAdapter(getContext(), this.buyEntries);
        this.saleAdapter = new TradeBuyAdapter(getContext(), this.saleEntries);
        this.buyListView.setAdapter(this.buyAdapter);
        this.saleListView.setAdapter(this.saleAdapter);
        // Tapping a row in either book copies that row's price into the price input, which runs
        // the price watcher below.
        this.buyAdapter.setClickListener(new TradeBuyAdapter.OnTradeBuyClickListener() {

            @Override
            public void onTradeBuyClick(String p) {
                NewTradeFragment.this.priceInput.setText(p);
            }
        });
        this.saleAdapter.setClickListener(new TradeBuyAdapter.OnTradeBuyClickListener() {

            @Override
            public void onTradeBuyClick(String p) {
                NewTradeFragment.this.priceInput.setText(p);
            }
        });
        this.amountInput = (EditText) view.findViewById(R.id.input_amount);
        this.twoCellButton = (Button) view.findViewById(R.id.bt_two_cell);
        this.twoCellButton.setOnClickListener(this);
        this.threeCellButton = (Button) view.findViewById(R.id.bt_three_cell);
        this.threeCellButton.setOnClickListener(this);
        this.fourCellButton = (Button) view.findViewById(R.id.bt_four_cell);
        this.fourCellButton.setOnClickListener(this);
        this.oneCellButton = (Button) view.findViewById(R.id.bt_one_cell);
        this.oneCellButton.setOnClickListener(this);
        this.priceDownButton = (Button) view.findViewById(R.id.bt_price_dowm);
        this.priceDownButton.setOnClickListener(this);
        this.priceUpButton = (Button) view.findViewById(R.id.bt_price_up);
        this.priceUpButton.setOnClickListener(this);
        this.priceInput = (EditText) view.findViewById(R.id.input_price);
        this.priceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputes the available amount and the total from the current fields, then
                // limits the typed text. A lone dot counts as blank here so the number parsing
                // below does not throw.
                String amount = NewTradeFragment.this.amountInput.getText().toString();
                String price = NewTradeFragment.this.priceInput.getText().toString();
                if (".".equals(price.trim())) {
                    price = "";
                }
                // Only buys use the price to derive the available amount; sells show the coin
                // balance, which the price does not change.
                if (NewTradeFragment.this.isBuy && !StringUtil.isBlank(price) && Double.valueOf(price).doubleValue() != 0.0d) {
                    NewTradeFragment.this.availableView.setText("" + NewTradeFragment.this.computeMaxAmount());
                }
                // Total is amount times price rounded to 2 decimals with HALF_DOWN; for example
                // 1.5 at 12.345 gives 18.5175, shown as 18.52.
                if (!StringUtil.isBlank(amount) && !StringUtil.isBlank(price)) {
                    NewTradeFragment.this.totalView.setText(new BigDecimal(amount).multiply(new BigDecimal(price)).setScale(2, RoundingMode.HALF_DOWN).toPlainString());
                }
                // Limit the decimal places to the price precision and the integer part to 10 digits
                int num = NewTradeFragment.this.priceDigit;
                String temp = s.toString();
                // The listener is removed while the text is rewritten, because each replace on the
                // Editable would otherwise call this method again; it is added back at the end.
                NewTradeFragment.this.priceInput.removeTextChangedListener(this);
                // With a dot, the length filter allows 10 integer digits, the dot and priceDigit
                // decimals, and extra decimals are cut. For example with priceDigit 2, 123.456 has
                // 3 decimals, so substring(0, 2 + 3 + 1) leaves 123.45.
                if (temp.contains(".")) {
                    int maxLen = 10 + num + 1;
                    NewTradeFragment.this.priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                    if ((temp.length() - 1) - temp.indexOf(".") > num) {
                        temp = temp.substring(0, num + temp.indexOf(".") + 1);
                        s.replace(0, s.length(), temp.trim());
                    }
                } else {
                    // Without a dot, 11 characters are allowed so a dot can still be typed after
                    // 10 digits; longer text is cut back to 10 characters.
                    NewTradeFragment.this.priceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    if (temp.length() > 10) {
                        temp = temp.substring(0, 10);
                        s.replace(0, s.length(), temp.trim());
                    }
                }
                // A lone dot becomes 0. so the field always starts with a digit.
                if (temp.trim().equals(".")) {
                    temp = "0" + temp;
                    s.replace(0, s.length(), temp.trim());
                }
                // A leading zero followed by another digit collapses the whole field to 0, so 05
                // becomes 0 while 0.5 is kept.
                if (temp.startsWith("0") && temp.trim().length() > 1 && !temp.substring(1, 2).equals(".")) {
                    s.replace(0, s.length(), "0");
                }
                NewTradeFragment.this.priceInput.addTextChangedListener(this);
            }
        });
        // Same limits as the price watcher but using coinDigit for the decimals; the amount does
        // not affect the available view, so only the total is recomputed.
        this.amountInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = NewTradeFragment.this.amountInput.getText().toString();
                String price = NewTradeFragment.this.priceInput.getText().toString();
                if (".".equals(amount.trim())) {
                    amount = "";
                }
                if (!StringUtil.isBlank(amount) && !StringUtil.isBlank(price)) {
                    NewTradeFragment.this.totalView.setText(new BigDecimal(amount).multiply(new BigDecimal(price)).setScale(2, RoundingMode.HALF_DOWN).toPlainString());
                }
                // With coinDigit 4, 0.123456 becomes 0.1234 and 12345678901 becomes 1234567890.
                int num = NewTradeFragment.this.coinDigit;
                String temp = s.toString();
                NewTradeFragment.this.amountInput.removeTextChangedListener(this);
                if (temp.contains(".")) {
                    int maxLen = 10 + num + 1;
                    NewTradeFragment.this.amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                    if ((temp.length() - 1) - temp.indexOf(".") > num) {
                        temp = temp.substring(0, num + temp.indexOf(".") + 1);
                        s.replace(0, s.length(), temp.trim());
                    }
                } else {
                    NewTradeFragment.this.amountInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    if (temp.length() > 10) {
                        temp = temp.substring(0, 10);
                        s.replace(0, s.length(), temp.trim());
                    }
                }
                if (temp.trim().equals(".")) {
                    temp = "0" + temp;
                    s.replace(0, s.length(), temp.trim());
                }
                if (temp.startsWith("0") && temp.trim().length() > 1 && !temp.substring(1, 2).equals(".")) {
                    s.replace(0, s.length(), "0");
                }
                NewTradeFragment.this.amountInput.addTextChangedListener(this);
            }
        });
        this.stopLimitLayout = (LinearLayout) view.findViewById(R.id.ll_limit_price_stop_limit);
        this.stopPriceInput = (EditText) view.findViewById(R.id.input_price_stop_limit);
        this.stopPriceDownButton = (Button) view.findViewById(R.id.bt_price_dowm_stop_limit);
        this.stopPriceDownButton.setOnClickListener(this);
        this.stopPriceUpButton = (Button) view.findViewById(R.id.bt_price_up_stop_limit);
        this.stopPriceUpButton.setOnClickListener(this);
        // Runs when the stop price changes; the available amount and total it recomputes come from
        // the order price and amount fields, while the text limits apply to the stop price itself.
        this.stopPriceInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String amount = NewTradeFragment.this.amountInput.getText().toString();
                String price = NewTradeFragment.this.priceInput.getText().toString();
                // Unlike the price watcher this does not check isBuy, so a sell also gets the
                // computed amount in the available view after a stop price edit.
                if (!StringUtil.isBlank(price) && Double.valueOf(price).doubleValue() != 0.0d) {
                    NewTradeFragment.this.availableView.setText("" + NewTradeFragment.this.computeMaxAmount());
                }
                if (!StringUtil.isBlank(amount) && !StringUtil.isBlank(price)) {
                    NewTradeFragment.this.totalView.setText(new BigDecimal(amount).multiply(new BigDecimal(price)).setScale(2, RoundingMode.HALF_DOWN).toPlainString());
                }
                // The stop price uses priceDigit, so it keeps the same decimals as the order
                // price.
                int num = NewTradeFragment.this.priceDigit;
                String temp = s.toString();
                NewTradeFragment.this.stopPriceInput.removeTextChangedListener(this);
                if (temp.contains(".")) {
                    int maxLen = 10 + num + 1;
                    NewTradeFragment.this.stopPriceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
                    if ((temp.length() - 1) - temp.indexOf(".") > num) {
                        temp = temp.substring(0, num + temp.indexOf(".") + 1);
                        s.replace(0, s.length(), temp.trim());
                    }
                } else {
                    NewTradeFragment.this.stopPriceInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                    if (temp.length() > 10) {
                        temp = temp.substring(0, 10);
                        s.replace(0, s.length(), temp.trim());
                    }
                }
                if (temp.trim().equals(".")) {
                    temp = "0" + temp;
                    s.replace(0, s.length(), temp.trim());
                }
                if (temp.startsWith("0") && temp.trim().length() > 1 && !temp.substring(1, 2).equals(".")) {
                    s.replace(0, s.length(), "0");
                }
                NewTradeFragment.this.stopPriceInput.addTextChangedListener(this);
            }
        });
        this.submitButton = (Button) view.findViewById(R.id.trade_buy);
        this.submitButton.setOnClickListener(this);
        this.buyTabButton = (Button) view.findViewById(R.id.trade_detail_buy);
        this.saleButton = (Button) view.findViewById(R.id.trade_detail_sale);
        this.saleButton.setOnClickListener(this);
        this.buyTabButton.setOnClickListener(this);
        this.pairView = (TextView) view.findViewById(R.id.tv_gridview);
        this.lastPriceView = (TextView) view.findViewById(R.id.trade_last_price);
        this.lastPriceCnyView = (TextView) view.findViewById(R.id.trade_last_price_cny);
        this.pairNames = new ArrayList<>();
        this.viewPager = (ChildViewPager) view.findViewById(R.id.vp_trade);
        this.tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        this.commissionFragment = new Trade_Commission_fragment();
        this.historyFragment = new Trade_Commission_histroy_fragment();
        this.fragments.add(this.commissionFragment);
        this.fragments.add(this.historyFragment);
        this.tabTitles.add(this.context.getResources().getString(R.string.string_current_wt));
        this.tabTitles.add(this.context.getResources().getString(R.string.trade_detail_entrust_before));
        // The pager shows the current-orders and order-history fragments in the order added above,
        // with titles at the same indices.
        this.pagerAdapter = new PagerFragmentAdapter(getFragmentManager(), this.tabTitles, this.fragments);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setTabsFromPagerAdapter(this.pagerAdapter);
        this.typeButton = (Button) view.findViewById(R.id.limited_price);
        this.typeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                NewTradeFragment.this.showOrderTypeDialog();
            }
        });
    }

    /**
     * Current pair id; it changes on grid selection and on the TradeEvent types handled in
     * get_coin_id.
     */
    public String getCoinId() {
        return this.coinId;
    }

    /**
     * Each call creates and shows a new dialog and replaces the field, so dismissLoading can close
     * only the latest one.
     */
    public void showLoading(int resource) {
        this.loadingDialog = new LoadingDialog(getContext(), R.style.Transparent2, getResources().getString(resource));
        this.loadingDialog.show();
    }

    /**
     * Sends type 1 when the pair is a favorite and 0 otherwise; on success favorite is flipped and
     * the star icon is reset with a listener that calls this method again, so each tap toggles
     * once.
     */
    public void toggleFavorite(String id) {
        this.params = new TreeMap();
        this.params.put("tradeid", id);
        this.params.put("type", this.favorite == 1 ? "1" : "0");
        HttpRequestHelper.post("/app/v2/coin/addself", this.params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(NewTradeFragment.this.context, 10005);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(NewTradeFragment.this.context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                String message;
                // The toast text differs for removing and for adding, chosen from the favorite
                // value before the flip.
                if (NewTradeFragment.this.favorite == 1) {
                    NewTradeFragment.this.favorite = 0;
                    NewTradeFragment.mainActivity.setStarIcon(new View.OnClickListener() {

                        public void onClick(View v) {
                            NewTradeFragment.this.toggleFavorite(NewTradeFragment.this.coinId);
                        }
                    }, R.mipmap.start_un_icon);
                    message = "取消收藏成功";
                } else {
                    NewTradeFragment.this.favorite = 1;
                    NewTradeFragment.mainActivity.setStarIcon(new View.OnClickListener() {

                        public void onClick(View v) {
                            NewTradeFragment.this.toggleFavorite(NewTradeFragment.this.coinId);
                        }
                    }, R.mipmap.start_icon);
                    message = "收藏成功";
                }
                ToastUtil.show(NewTradeFragment.this.context, message);
            }
        });
    }

    /**
     * Clears the form, forgets the cached prices and restarts polling, so the next tick acts as a
     * first load. Cleared prices stop fillDefaultPrice from reusing values from another pair.
     */
    public void resetForm() {
        this.firstLoad = true;
        this.priceInput.setText("");
        this.amountInput.setText("");
        this.sellPrice = "";
        this.buyPrice = "";
        this.lastPrice = "";
        this.pairView.setText(R.string.text_trade_type);
        // currentPair is rebuilt from coinId with type trade_couple, the same type the grid uses,
        // so every tick broadcasts the pair now shown.
        this.currentPair = new TradeEvent();
        this.currentPair.setType("trade_couple");
        this.currentPair.setId(this.coinId);
        // Polling restarts from here only; the immediate first tick fetches market data, which in
        // turn loads capital because firstLoad is true.
        startRefresh();
    }

    /**
     * Hiding the page stops polling; showing it again does not restart it here, that needs
     * resetForm.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopRefresh();
        }
    }

    /**
     * Stops the timer and drops the EventBus registration made in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopRefresh();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * A TextHolder with text tradepage resets the form and so restarts polling; other texts are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getNewestPrice(TextHolder holder) {
        if (holder.getText().equals("tradepage")) {
            resetForm();
        }
    }

    /**
     * Sticky delivery means a pair chosen before this fragment registered is still received.
     * homePagePosted only records the id and removes the sticky event so it is not delivered
     * again; trade_id and kline_trade also reload the screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void get_coin_id(TradeEvent event) {
        if (event.getType().equals("homePagePosted")) {
            this.coinId = event.getId();
            org.greenrobot.eventbus.EventBus.getDefault().removeStickyEvent(event);
            return;
        }
        if ("trade_id".equals(event.getType())) {
            this.coinId = event.getId();
        } else if ("kline_trade".equals(event.getType())) {
            this.coinId = event.getId();
            // Side 0 selects the buy tab, any other value the sell tab; callOnClick runs the same
            // code as a tap, including clearing the amount.
            if (event.getSide() == 0) {
                this.buyTabButton.callOnClick();
            } else {
                this.saleButton.callOnClick();
            }
        } else {
            return;
        }
        // A loading dialog covers the reload; the capital callbacks close it.
        showLoading(R.string.string_loading);
        resetForm();
    }

    /**
     * Handles every view that was given this fragment as listener. The checks are separate ifs,
     * not else-if, and each id matches only one branch.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_trade_couple) {
            showPairDialog();
        }
        // Switching to buy restyles the tabs, the submit button and the percentage buttons, clears
        // the amount and fills the default price before the available view is computed from it.
        if (v.getId() == R.id.trade_detail_buy) {
            this.isBuy = true;
            this.submitButton.setBackgroundColor(getResources().getColor(R.color.green));
            this.submitButton.setText(getResources().getString(R.string.trade_buy));
            this.buyTabButton.setBackground(getResources().getDrawable(R.drawable.shape_new_green));
            this.saleButton.setBackground(getResources().getDrawable(R.drawable.shape_box_button_gray));
            this.saleButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.buyTabButton.setTextColor(getResources().getColor(R.color.green));
            this.tipView.setText(getResources().getString(R.string.text_can_trade_amount));
            this.tipView.setTextColor(getResources().getColor(R.color.green));
            this.availableView.setTextColor(getResources().getColor(R.color.green));
            this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.oneCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.twoCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.threeCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.fourCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.amountInput.setText("");
            fillDefaultPrice();
            // The available view follows the order type: coin amount for limit and stop-limit,
            // cash balance for market.
            if (this.orderType.equals("0")) {
                this.amountInput.setHint(getResources().getString(R.string.trade_detail_options_buy_mount));
                this.totalView.setText("0.00");
                this.availableView.setText("" + computeMaxAmount());
            } else if (this.orderType.equals("1")) {
                this.amountInput.setHint(getResources().getString(R.string.string_buy_price_amount));
                this.availableView.setText(this.walletBalance);
            } else if (this.orderType.equals("2")) {
                this.amountInput.setHint(getResources().getString(R.string.trade_detail_options_buy_mount));
                this.totalView.setText("0.00");
                this.availableView.setText("" + computeMaxAmount());
            }
        }
        // Switching to sell uses the best bid as default price and shows the coin balance as
        // available amount.
        if (v.getId() == R.id.trade_detail_sale) {
            this.isBuy = false;
            this.submitButton.setBackgroundColor(getResources().getColor(R.color.red));
            this.submitButton.setText(getResources().getString(R.string.trade_sale));
            this.buyTabButton.setBackground(getResources().getDrawable(R.drawable.shape_box_button_gray));
            this.saleButton.setTextColor(getResources().getColor(R.color.red));
            this.buyTabButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.saleButton.setBackground(getResources().getDrawable(R.drawable.shape_new_red));
            this.tipView.setText(getResources().getString(R.string.text_can_sell_amount));
            this.tipView.setTextColor(getResources().getColor(R.color.red));
            this.availableView.setTextColor(getResources().getColor(R.color.red));
            this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
            this.oneCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.twoCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.threeCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.fourCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.amountInput.setText("");
            this.amountInput.setHint(getResources().getString(R.string.trade_detail_options_sale_mount));
            this.totalView.setText("0.00");
            fillDefaultPrice();
            this.availableView.setText("" + this.virtualAsset);
        }
        // Submitting needs a login. A rapid second click only shows a warning; otherwise a saved
        // trade password goes straight to validation and a blank one opens the password dialog.
        if (v.getId() == R.id.trade_buy) {
            if (UserSession.getInstance().getRecord().isLoggedIn()) {
                if (ClickUtil.isRapidClick()) {
                    ToastUtil.show(this.context, getResources().getString(R.string.string_fast_click));
                    return;
                }
                String password = (String) PrefsUtil.load(this.context, "trade_password", "");
                if (StringUtil.isBlank(password)) {
                    showPasswordDialog();
                } else {
                    submitWithPassword(password);
                }
            } else {
                ToastUtil.show(getContext(), getResources().getString(R.string.text_please_login));
            }
        }
        // Steps the price down by one unit of the last decimal place, starting from lastPrice or 0
        // when the field is blank. A price not above one step is left unchanged, so it never
        // reaches zero or below.
        if (v.getId() == R.id.bt_price_dowm) {
            String priceString = this.priceInput.getText().toString();
            if ("".equals(priceString)) {
                priceString = this.lastPrice;
            }
            if ("".equals(priceString)) {
                priceString = "0";
            }
            // The text is first rounded to priceDigit with HALF_DOWN, so 12.345 becomes 12.34
            // before the step.
            BigDecimal price = new BigDecimal(priceString).setScale(this.priceDigit, RoundingMode.HALF_DOWN);
            // Rounding 0.000000001 up to priceDigit places gives one unit in the last place: 0.01
            // for 2 digits, 1 for 0 digits.
            BigDecimal gap = new BigDecimal("0.000000001").setScale(this.priceDigit, RoundingMode.UP);
            if (price.compareTo(gap) > 0) {
                BigDecimal result = price.subtract(gap);
                this.priceInput.setText("" + result);
            }
        }
        // Steps the price up by one unit; with priceDigit 2, 12.34 becomes 12.35 and a blank field
        // with no last price becomes 0.01.
        if (v.getId() == R.id.bt_price_up) {
            String priceString = this.priceInput.getText().toString();
            if ("".equals(priceString)) {
                priceString = this.lastPrice;
            }
            if ("".equals(priceString)) {
                priceString = "0";
            }
            this.priceInput.setText("" + new BigDecimal(priceString).setScale(this.priceDigit, RoundingMode.HALF_DOWN).add(new BigDecimal("0.000000001").setScale(this.priceDigit, RoundingMode.UP)));
        }
        // Same step-down rule as the order price, applied to the stop price and falling back to
        // lastPrice.
        if (v.getId() == R.id.bt_price_dowm_stop_limit) {
            String priceString = this.stopPriceInput.getText().toString();
            if ("".equals(priceString)) {
                priceString = this.lastPrice;
            }
            if ("".equals(priceString)) {
                priceString = "0";
            }
            BigDecimal price = new BigDecimal(priceString).setScale(this.priceDigit, RoundingMode.HALF_DOWN);
            BigDecimal gap = new BigDecimal("0.000000001").setScale(this.priceDigit, RoundingMode.UP);
            if (price.compareTo(gap) > 0) {
                this.stopPriceInput.setText("" + price.subtract(gap));
            }
        }
        // Same step-up rule as the order price, applied to the stop price.
        if (v.getId() == R.id.bt_price_up_stop_limit) {
            String priceString = this.stopPriceInput.getText().toString();
            if ("".equals(priceString)) {
                priceString = this.lastPrice;
            }
            if ("".equals(priceString)) {
                priceString = "0";
            }
            this.stopPriceInput.setText("" + new BigDecimal(priceString).setScale(this.priceDigit, RoundingMode.HALF_DOWN).add(new BigDecimal("0.000000001").setScale(this.priceDigit, RoundingMode.UP)));
        }
        // The four percentage buttons fill the amount with a share of whatever the available view
        // shows, after highlighting the pressed button in the side's color.
        if (v.getId() == R.id.bt_one_cell) {
            if (this.isBuy) {
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_green));
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.oneCellButton.setTextColor(getResources().getColor(R.color.green));
            } else {
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_red));
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.oneCellButton.setTextColor(getResources().getColor(R.color.red));
            }
            this.twoCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.threeCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.fourCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            // The available text is formatted to 4 decimals with US symbols before multiplying, so
            // the decimal separator is always a dot.
            NumberFormat fnum = new DecimalFormat(".0000", new DecimalFormatSymbols(Locale.US));
            String tempCapital = this.availableView.getText().toString();
            if ("".equals(tempCapital)) {
                tempCapital = "0";
            }
            // 20 percent: for example an available 123.456789 is formatted to 123.4568 and gives
            // about 24.69136; the amount watcher then cuts it to coinDigit places, 24.6913 with 4
            // digits. A blank view counts as 0.
            this.amountInput.setText("" + (Double.parseDouble(fnum.format(Double.parseDouble(tempCapital))) * 0.2d));
        }
        if (v.getId() == R.id.bt_two_cell) {
            if (this.isBuy) {
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_green));
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.twoCellButton.setTextColor(getResources().getColor(R.color.green));
            } else {
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_red));
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.twoCellButton.setTextColor(getResources().getColor(R.color.red));
            }
            this.oneCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.threeCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.fourCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            NumberFormat fnum = new DecimalFormat(".0000", new DecimalFormatSymbols(Locale.US));
            String tempCapital = this.availableView.getText().toString();
            if ("".equals(tempCapital)) {
                tempCapital = "0";
            }
            // 25 percent of the available value, formatted and trimmed the same way.
            this.amountInput.setText("" + (Double.parseDouble(fnum.format(Double.parseDouble(tempCapital))) * 0.25d));
        }
        if (v.getId() == R.id.bt_three_cell) {
            if (this.isBuy) {
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_green));
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setTextColor(getResources().getColor(R.color.green));
            } else {
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_red));
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setTextColor(getResources().getColor(R.color.red));
            }
            this.oneCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.twoCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.fourCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            NumberFormat fnum = new DecimalFormat(".0000", new DecimalFormatSymbols(Locale.US));
            String tempCapital = this.availableView.getText().toString();
            if ("".equals(tempCapital)) {
                tempCapital = "0";
            }
            // 50 percent of the available value, formatted and trimmed the same way.
            this.amountInput.setText("" + (Double.parseDouble(fnum.format(Double.parseDouble(tempCapital))) * 0.5d));
        }
        if (v.getId() == R.id.bt_four_cell) {
            if (this.isBuy) {
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_green));
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setTextColor(getResources().getColor(R.color.green));
            } else {
                this.fourCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_red));
                this.oneCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.twoCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.threeCellButton.setBackground(getResources().getDrawable(R.drawable.shape_new_gray));
                this.fourCellButton.setTextColor(getResources().getColor(R.color.red));
            }
            this.oneCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.twoCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            this.threeCellButton.setTextColor(getResources().getColor(R.color.text_gray));
            NumberFormat fnum = new DecimalFormat(".0000", new DecimalFormatSymbols(Locale.US));
            String tempCapital = this.availableView.getText().toString();
            if ("".equals(tempCapital)) {
                tempCapital = "0";
            }
            // The whole available value, which still passes through the 4-decimal format and the
            // amount watcher's limits.
            this.amountInput.setText("" + (Double.parseDouble(fnum.format(Double.parseDouble(tempCapital))) * 1.0d));
        }
    }
}
