/*
 * Runs the spot trade tab around one current pair. choosePair stores the pair and resetForm clears
 * the form and starts a one-second Timer, whose ticks go through RefreshHandler to loadMarketData
 * and postPair. The first book reply after each reset posts the digits and loads the balances,
 * whose reply fills the default price and the available amount. DecimalWatcher trims typed prices
 * and amounts and keeps the total and available amount current. An order passes the trade-password
 * dialog, then submitWithPassword checks the form and submit sends it, resetting the form on
 * success.
 */
package com.alrolio.tftc.tftc.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.dialog.PayDialog;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.ChildViewPager;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.adapter.GridDialogAdapter;
import com.alrolio.tftc.newadd.adapter.PagerFragmentAdapter;
import com.alrolio.tftc.newadd.adapter.TradeBuyAdapter;
import com.alrolio.tftc.newadd.fragment.Trade_Commission_fragment;
import com.alrolio.tftc.newadd.fragment.Trade_Commission_histroy_fragment;
import com.alrolio.tftc.newadd.model.DepthItem;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The trade tab: the order form of one pair (buy or sell; limit, market or stop-limit), its
 * six-level book, the balances, and that pair's open orders and history in vp_trade. The book is
 * polled every second while the tab is shown; the pair comes from the btcTrade, klineToTrade
 * events, the quotes screen or the pair grid.
 */
public class TradeFragment extends BaseFragment {
    @BindView(R.id.ll_title)
    LinearLayout ll_title;
    @BindView(R.id.tv_trade_name)
    TextView tv_trade_name;
    @BindView(R.id.iv_trade_collect)
    ImageView iv_trade_collect;
    @BindView(R.id.iv_trade_kline)
    ImageView iv_trade_kline;
    @BindView(R.id.mScrollView)
    NestedScrollView mScrollView;
    @BindView(R.id.rg_trade)
    RadioGroup rg_trade;
    @BindView(R.id.ll_trade)
    LinearLayout ll_trade;
    @BindView(R.id.ll_commission)
    LinearLayout ll_commission;
    @BindView(R.id.rl_sale_list)
    RecyclerView rl_sale_list;
    @BindView(R.id.rl_buy_list)
    RecyclerView rl_buy_list;
    @BindView(R.id.trade_last_price)
    TextView trade_last_price;
    @BindView(R.id.trade_last_price_cny)
    TextView trade_last_price_cny;
    @BindView(R.id.input_price)
    EditText input_price;
    @BindView(R.id.input_amount)
    EditText input_amount;
    @BindView(R.id.input_price_stop_limit)
    EditText input_price_stop_limit;
    @BindView(R.id.trade_down_val1)
    TextView trade_down_val1;
    @BindView(R.id.tv_limit_type)
    TextView tv_limit_type;
    @BindView(R.id.tv_market_price)
    TextView tv_market_price;
    @BindView(R.id.trade_jye_val)
    TextView trade_jye_val;
    @BindView(R.id.ll_limit_price)
    LinearLayout ll_limit_price;
    @BindView(R.id.ll_jye)
    LinearLayout ll_jye;
    @BindView(R.id.ll_limit_stop_price)
    LinearLayout ll_limit_stop_price;
    @BindView(R.id.trade_buy)
    Button trade_buy;
    @BindView(R.id.trade_down_tip1)
    TextView trade_down_tip1;
    @BindView(R.id.rg_amount)
    RadioGroup rg_amount;
    @BindView(R.id.bt_price_up_stop_limit)
    Button bt_price_up_stop_limit;
    @BindView(R.id.bt_price_dowm_stop_limit)
    Button bt_price_dowm_stop_limit;
    @BindView(R.id.bt_price_up)
    Button bt_price_up;
    @BindView(R.id.bt_price_dowm)
    Button bt_price_dowm;
    @BindView(R.id.vp_trade)
    ChildViewPager viewPager;
    @BindView(R.id.ll_trade_couple)
    LinearLayout ll_trade_couple;
    @BindView(R.id.tv_gridview)
    TextView tv_gridview;

    /**
     * The pair's trade id, sent as symbol or tradeId. Null until a pair is known, and nothing is
     * loaded before then.
     */
    private String coinId;
    /**
     * Shown in the title and the pair button, and passed to the K-line screen.
     */
    private String tradeName = "";
    /**
     * Set by switchSide; picks the default price, the available value and the buy or sell
     * endpoint.
     */
    private boolean isBuy = true;
    /**
     * "0" limit, "1" market, "2" stop-limit.
     */
    private String orderType = "0";
    /**
     * Filled by every book reply and cleared by resetForm; the fallback for the default price and
     * for stepping an empty price field.
     */
    private String lastPrice = "";
    /**
     * Best ask and best bid, from row 0 of each side; a side with no rows keeps the previous value
     * until resetForm empties it.
     */
    private String sellPrice = "";
    private String buyPrice = "";
    /**
     * Quote-side balance (wallet.ftotal) and base-coin balance (vwallet.ftotal, 4 places).
     */
    private String walletBalance = "";
    /**
     * Shown as the available amount when selling.
     */
    private String virtualAsset = "";
    /**
     * 4 and 2 until a pair's first book reply, then the server's values, reread on every reply.
     */
    private int coinDigit = 4;
    private int priceDigit = 2;
    /**
     * 1 while the pair is in the user's watch list, from selfSelect in the balances reply; flipped
     * locally after each successful toggle.
     */
    private int favorite;
    /**
     * Set by resetForm and cleared by the next book reply, which posts the digits and loads the
     * balances; the balances reply fills the default price.
     */
    private boolean firstLoad = true;

    /**
     * The adapters hold these lists, so each book reply clears and refills them in place rather
     * than replacing them.
     */
    private ArrayList<DepthItem> buyEntries = new ArrayList<>();
    private ArrayList<DepthItem> saleEntries = new ArrayList<>();
    private TradeBuyAdapter buyAdapter;
    private TradeBuyAdapter saleAdapter;
    /**
     * Index-aligned with pairs: pairNames.get(i) labels pairs.get(i), whose id is the pair's trade
     * id.
     */
    private ArrayList<String> pairNames = new ArrayList<>();
    private ArrayList<TradeEvent> pairs = new ArrayList<>();
    private GridDialogAdapter gridAdapter;
    /**
     * The bottom sheet opened last, order type or pair grid; the callbacks of both close it
     * through this field.
     */
    private Dialog dialog;
    /**
     * Built on first use and kept for later orders.
     */
    private PayDialog passwordDialog;
    private Timer refreshTimer;
    private TimerTask refreshTask;
    /**
     * Built with the fragment, so its messages run on the thread that created the fragment rather
     * than the Timer's thread.
     */
    private RefreshHandler refreshHandler = new RefreshHandler(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trade;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ImmersionBar.setTitleBar(this, ll_title);
        setupDepthLists();
        setupCommission();
        // The flag picks priceDigit or coinDigit; the trigger price follows the price rule.
        input_price.addTextChangedListener(new DecimalWatcher(input_price, true));
        input_price_stop_limit.addTextChangedListener(new DecimalWatcher(input_price_stop_limit, true));
        input_amount.addTextChangedListener(new DecimalWatcher(input_amount, false));
        // Checking a side button, also done by klineToTrade, rebuilds the form for that side.
        rg_trade.setOnCheckedChangeListener((group, checkedId) -> switchSide(checkedId == R.id.rb_trade_buy));
        // clearCheck in switchSide and resetForm also fires this with -1, which fillAmountShare
        // ignores.
        rg_amount.setOnCheckedChangeListener((group, checkedId) -> fillAmountShare(checkedId));
    }

    private void setupDepthLists() {
        rl_sale_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rl_buy_list.setLayoutManager(new LinearLayoutManager(getContext()));
        buyAdapter = new TradeBuyAdapter(getContext(), buyEntries);
        saleAdapter = new TradeBuyAdapter(getContext(), saleEntries);
        rl_buy_list.setAdapter(buyAdapter);
        rl_sale_list.setAdapter(saleAdapter);
        // A tapped row of either side fills the price.
        buyAdapter.setClickListener(price -> input_price.setText(price));
        saleAdapter.setClickListener(price -> input_price.setText(price));
    }

    private void setupCommission() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(new Trade_Commission_fragment());
        fragments.add(new Trade_Commission_histroy_fragment());
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.string_current_wt));
        titles.add(getResources().getString(R.string.trade_detail_entrust_before));
        // Page 0 lists open orders, page 1 the history.
        viewPager.setAdapter(new PagerFragmentAdapter(getChildFragmentManager(), titles, fragments));
    }

    @OnClick({R.id.tv_trade_name, R.id.iv_trade_collect, R.id.iv_trade_kline, R.id.tv_limit_type, R.id.trade_buy,
            R.id.bt_price_up_stop_limit, R.id.bt_price_dowm_stop_limit, R.id.bt_price_up, R.id.bt_price_dowm,
            R.id.ll_trade_couple})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_trade_name:
                // The quotes screen answers with result code 2, the pair's "title" and "trade_id".
                startActivityForResult(new Intent(context, QuotesDetailActivity.class), 201);
                break;
            case R.id.iv_trade_collect:
                // Without a pair there is nothing to toggle.
                if (coinId != null) {
                    toggleFavorite();
                }
                break;
            case R.id.iv_trade_kline:
                if (coinId != null && !ClickUtil.isRapidClick()) {
                    Intent intent = new Intent(context, KLineActivity.class);
                    // coinId must be numeric here, since the K-line screen receives it as an int.
                    intent.putExtra("coinid", Integer.parseInt(coinId));
                    intent.putExtra("name", tradeName);
                    startActivity(intent);
                }
                break;
            case R.id.tv_limit_type:
                showOrderTypeDialog();
                break;
            case R.id.trade_buy:
                // Logged-out users only get a prompt; a tap inside ClickUtil's rapid-click check
                // is refused, so quick double taps open one prompt.
                if (!UserSession.getInstance().getRecord().isLoggedIn()) {
                    ToastUtil.show(context, getResources().getString(R.string.text_please_login));
                } else if (ClickUtil.isRapidClick()) {
                    ToastUtil.show(context, getResources().getString(R.string.string_fast_click));
                } else {
                    showPasswordDialog();
                }
                break;
            case R.id.bt_price_dowm:
                stepPrice(input_price, false);
                break;
            case R.id.bt_price_up:
                stepPrice(input_price, true);
                break;
            case R.id.bt_price_dowm_stop_limit:
                stepPrice(input_price_stop_limit, false);
                break;
            case R.id.bt_price_up_stop_limit:
                stepPrice(input_price_stop_limit, true);
                break;
            case R.id.ll_trade_couple:
                showPairDialog();
                break;
        }
    }

    /**
     * Moves the price by one unit of its last place; an empty field starts from the last price.
     * The price never goes down to zero or below.
     */
    private void stepPrice(EditText input, boolean up) {
        String text = input.getText().toString();
        // An empty field steps from lastPrice; if that is empty too, from 0.
        if ("".equals(text)) {
            text = lastPrice;
        }
        if (StringUtil.isBlank(text)) {
            text = "0";
        }
        // HALF_DOWN first rounds the text to priceDigit places, e.g. 1.235 at 2 places becomes
        // 1.23, so the step lands on a whole unit.
        BigDecimal price = new BigDecimal(text).setScale(priceDigit, RoundingMode.HALF_DOWN);
        // Rounding 0.000000001 up to priceDigit places gives one unit of the last place: 0.01 at 2
        // places, 0.0001 at 4.
        BigDecimal gap = new BigDecimal("0.000000001").setScale(priceDigit, RoundingMode.UP);
        if (up) {
            input.setText(price.add(gap).toPlainString());
        } else if (price.compareTo(gap) > 0) {
            input.setText(price.subtract(gap).toPlainString());
        }
    }

    private void switchSide(boolean buy) {
        isBuy = buy;
        int color = getResources().getColor(buy ? R.color.green : R.color.red);
        trade_buy.setBackgroundColor(color);
        trade_buy.setText(buy ? R.string.trade_buy : R.string.trade_sale);
        trade_down_tip1.setText(buy ? R.string.text_can_trade_amount : R.string.text_can_sell_amount);
        trade_down_tip1.setTextColor(color);
        trade_down_val1.setTextColor(color);
        // Clearing the ratio and the amount drops values worked out from the other side's balance.
        rg_amount.clearCheck();
        input_amount.setText("");
        trade_jye_val.setText("0.00");
        // Setting the price runs the price watcher, which may write a buy's available amount; the
        // lines below then set the right value for the actual side and type.
        fillDefaultPrice();
        if (!buy) {
            input_amount.setHint(R.string.trade_detail_options_sale_mount);
            // A seller can offer the base-coin balance.
            trade_down_val1.setText(virtualAsset);
        } else if ("1".equals(orderType)) {
            // A market buy names the amount to spend, so the quote balance is what is available.
            input_amount.setHint(R.string.string_buy_price_amount);
            trade_down_val1.setText(walletBalance);
        } else {
            input_amount.setHint(R.string.trade_detail_options_buy_mount);
            trade_down_val1.setText(computeMaxAmount());
        }
    }

    /**
     * Fills the amount with a share of what is available for the side and order type.
     */
    private void fillAmountShare(int checkedId) {
        String share;
        switch (checkedId) {
            case R.id.rb_amount_25:
                share = "0.25";
                break;
            case R.id.rb_amount_50:
                share = "0.5";
                break;
            case R.id.rb_amount_75:
                share = "0.75";
                break;
            case R.id.rb_amount_100:
                share = "1";
                break;
            default:
                return;
        }
        // The share is taken of the value on screen, so it follows whatever switchSide or the
        // balances reply put there; unreadable text counts as zero.
        BigDecimal available = toDecimal(trade_down_val1.getText().toString());
        if (available == null) {
            available = BigDecimal.ZERO;
        }
        // Rounded down to coinDigit places so the amount never exceeds the share: 33.3333 × 0.25 =
        // 8.333325 becomes 8.3333.
        input_amount.setText(available.multiply(new BigDecimal(share)).setScale(coinDigit, RoundingMode.DOWN).toPlainString());
    }

    // Buying defaults to the best ask, selling to the best bid, else the last price.
    private void fillDefaultPrice() {
        String price = isBuy ? sellPrice : buyPrice;
        // Setting the text runs the price watcher, which refreshes the total and a buy's available
        // amount.
        input_price.setText(StringUtil.isBlank(price) ? lastPrice : price);
    }

    /**
     * How much of the coin the quote balance buys at the typed price; "0" while either is unknown.
     */
    private String computeMaxAmount() {
        BigDecimal price = toDecimal(input_price.getText().toString());
        BigDecimal balance = toDecimal(walletBalance);
        // A zero or negative price also gives "0", which keeps the division below from failing.
        if (price == null || price.signum() <= 0 || balance == null) {
            return "0";
        }
        // Rounded down to coinDigit places: a balance of 100 at price 3 with 4 places gives
        // 33.3333.
        return balance.divide(price, coinDigit, RoundingMode.DOWN).toPlainString();
    }

    /**
     * Returns null for blank or non-numeric text, so callers treat both as unknown instead of
     * catching an exception.
     */
    private static BigDecimal toDecimal(String text) {
        try {
            return StringUtil.isBlank(text) ? null : new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Keeps a price to priceDigit places and an amount to coinDigit places, at most ten digits
     * before the point, then updates the available amount and the total.
     */
    private class DecimalWatcher implements TextWatcher {
        private final EditText input;
        private final boolean isPrice;

        DecimalWatcher(EditText input, boolean isPrice) {
            this.input = input;
            this.isPrice = isPrice;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int num = isPrice ? priceDigit : coinDigit;
            String temp = s.toString();
            // The watcher detaches while it rewrites s, since each replace would otherwise call it
            // again; it reattaches before the totals below.
            input.removeTextChangedListener(this);
            if (temp.contains(".")) {
                // With a point, room for ten integer digits, the point and num decimals: 13
                // characters when num is 2.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10 + num + 1)});
                // Decimals beyond num are cut: with num 2, "1.234" has 3 decimals and becomes
                // "1.23".
                if ((temp.length() - 1) - temp.indexOf(".") > num) {
                    temp = temp.substring(0, num + temp.indexOf(".") + 1);
                    s.replace(0, s.length(), temp.trim());
                }
            } else {
                // Eleven characters leave room to type a point after ten digits; an eleventh digit
                // is cut back to ten just below.
                input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                if (temp.length() > 10) {
                    temp = temp.substring(0, 10);
                    s.replace(0, s.length(), temp.trim());
                }
            }
            // A lone "." becomes "0.".
            if (temp.trim().equals(".")) {
                temp = "0" + temp;
                s.replace(0, s.length(), temp.trim());
            }
            // A leading zero not followed by a point, as in "05" or "00", turns the whole text
            // into "0".
            if (temp.startsWith("0") && temp.trim().length() > 1 && !temp.substring(1, 2).equals(".")) {
                s.replace(0, s.length(), "0");
            }
            input.addTextChangedListener(this);

            BigDecimal price = toDecimal(input_price.getText().toString());
            BigDecimal amount = toDecimal(input_amount.getText().toString());
            // Only a buy whose type uses the typed price (limit or stop-limit) recomputes the
            // available amount, and only from a nonzero price.
            if (isPrice && isBuy && !"1".equals(orderType) && price != null && price.signum() != 0) {
                trade_down_val1.setText(computeMaxAmount());
            }
            if (price != null && amount != null) {
                // The total is amount × price at 2 places, e.g. 1.5 × 3.33 = 4.995 shown as 4.99
                // under HALF_DOWN.
                trade_jye_val.setText(amount.multiply(price).setScale(2, RoundingMode.HALF_DOWN).toPlainString());
            }
        }
    }

    private void showOrderTypeDialog() {
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bottom, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.text_trade_limit_select);
        TextView limitView = (TextView) dialogView.findViewById(R.id.tv_one);
        TextView marketView = (TextView) dialogView.findViewById(R.id.tv_two);
        TextView stopView = (TextView) dialogView.findViewById(R.id.tv_three);
        limitView.setText(R.string.text_trade_limit);
        marketView.setText(R.string.text_trade_market);
        stopView.setText(R.string.string_stop_loss);
        // Each choice sets the orderType code that the form and submitWithPassword branch on.
        limitView.setOnClickListener(v -> applyOrderType("0", R.string.text_trade_limit));
        marketView.setOnClickListener(v -> applyOrderType("1", R.string.text_trade_market));
        stopView.setOnClickListener(v -> applyOrderType("2", R.string.string_stop_loss));
        dialogView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.cancel());
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With bottom gravity this lifts the sheet 20 pixels off the bottom edge.
        lp.y = 20;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * A market order has no price row and no total; a stop-limit order adds the trigger price row.
     */
    private void applyOrderType(String type, int label) {
        orderType = type;
        boolean market = "1".equals(type);
        ll_limit_price.setVisibility(market ? View.GONE : View.VISIBLE);
        ll_jye.setVisibility(market ? View.GONE : View.VISIBLE);
        tv_market_price.setVisibility(market ? View.VISIBLE : View.GONE);
        ll_limit_stop_price.setVisibility("2".equals(type) ? View.VISIBLE : View.GONE);
        tv_limit_type.setText(label);
        // switchSide reruns so the hint and available value match the new type, e.g. a market buy
        // shows the quote balance.
        switchSide(isBuy);
        // dialog still holds this sheet because it was the last one opened.
        dialog.cancel();
    }

    private void showPairDialog() {
        // The request goes out before gridAdapter is assigned below; its reply notifies whichever
        // adapter the field holds when it arrives, and the new adapter shares the same lists.
        loadPairList();
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_girdview, null);
        GridView gridView = (GridView) dialogView.findViewById(R.id.gv_trade_dialog);
        gridAdapter = new GridDialogAdapter(pairNames, context);
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped position indexes both lists; the pair becomes current and resetForm
            // restarts polling for it.
            choosePair(pairs.get(position).getId(), pairNames.get(position));
            resetForm();
            dialog.cancel();
        });
        gridView.setAdapter(gridAdapter);
        dialog.setContentView(dialogView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Fills the pair grid from the market list, keyed "BASE_QUOTE" and shown as "BASE/QUOTE".
     */
    private void loadPairList() {
        // Both lists are cleared together so their indexes stay aligned.
        pairNames.clear();
        pairs.clear();
        TreeMap<String, String> signParams = new TreeMap<>();
        // The request is signed with SignUtils over an empty parameter map, using the session's
        // token and avatar.
        String sign = SignUtils.sign(UserSession.getInstance().getToken(), UserSession.getInstance().getAvatar(), signParams, "MD5");
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(ServerConfig.getApiUrl("/app/v2/getIndexMarket"));
        params.addBodyParameter("sign", sign);
        params.addBodyParameter("api_key", UserSession.getInstance().getToken());
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CacheCallback<String>() {
            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("TradeFragment", "getIndexMarket: " + ex);
            }

            @Override
            public boolean onCache(String s) {
                return false;
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Any other code, like a failed request, leaves the freshly cleared grid
                    // empty.
                    if (object.getInt("code") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        Iterator<String> keys = data.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            TradeEvent pair = new TradeEvent();
                            pair.setType("trade_couple");
                            // The trade id is stored as the event's value and read back through
                            // getId when a cell is tapped.
                            pair.setId("" + data.getJSONObject(key).getInt("tradeId"));
                            pairNames.add(key.replace("_", "/"));
                            pairs.add(pair);
                        }
                        gridAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Log.e("TradeFragment", "getIndexMarket: " + e);
                }
            }
        });
    }

    /**
     * Only stores the pair; resetForm must follow for the title, the form and the polling to
     * change.
     */
    private void choosePair(String id, String name) {
        coinId = id;
        tradeName = name;
    }

    /**
     * Clears the form and starts polling the chosen pair.
     */
    private void resetForm() {
        // Makes the next book reply post the digits again and reload the balances for this pair.
        firstLoad = true;
        input_price.setText("");
        input_amount.setText("");
        rg_amount.clearCheck();
        // Old best prices are dropped so the previous pair's prices never become the default.
        sellPrice = "";
        buyPrice = "";
        lastPrice = "";
        // Without a pair the form is cleared but no polling starts.
        if (coinId == null) {
            return;
        }
        tv_trade_name.setText(tradeName);
        tv_gridview.setText(tradeName);
        // startRefresh stops any earlier timer before starting its own.
        startRefresh();
    }

    /**
     * The book and last price; the first reply after resetForm also hands the digits to the open
     * order list and loads the balances.
     */
    private void loadMarketData() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("symbol", coinId);
        // Six levels a side, matching the six rows built below.
        params.put("buysellcount", "6");
        params.put("successcount", "6");
        HttpRequestHelper.post("/app/v1/getMarket", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> data = (Map) result.get("data");
                // Digits are reread from every reply, 4 and 2 when absent, and apply to the rows
                // below and to the watchers.
                coinDigit = Integer.valueOf(MapUtil.getStringOrDefault(data, "coinDigit", "4"));
                priceDigit = Integer.valueOf(MapUtil.getStringOrDefault(data, "priceDigit", "2"));
                lastPrice = MapUtil.getStringOrEmpty(data, "lastPrice");
                // The two labels change only when the last price text differs, so the CNY value is
                // refreshed along with it.
                if (!trade_last_price.getText().toString().equals(lastPrice)) {
                    trade_last_price.setText(lastPrice);
                    trade_last_price_cny.setText(MapUtil.getStringOrEmpty(data, "cnyAsset"));
                }
                List<Map> buyList = new ArrayList<>((Collection) data.get("buys"));
                List<Map> saleList = new ArrayList<>((Collection) data.get("sells"));
                buyEntries.clear();
                saleEntries.clear();
                // Six rows a side are always built; a missing level leaves a DepthItem with no
                // price or amount set, so each side always shows six rows.
                for (int i = 0; i < 6; i++) {
                    DepthItem buyItem = new DepthItem();
                    DepthItem saleItem = new DepthItem();
                    if (i < buyList.size()) {
                        Map<String, Object> buy = buyList.get(i);
                        // Prices and amounts are cut, not rounded, to the pair's places.
                        buyItem.setPrice(new BigDecimal(MapUtil.getStringOrDefault(buy, "price", "0")).setScale(priceDigit, RoundingMode.DOWN));
                        buyItem.setAmount(new BigDecimal(MapUtil.getStringOrDefault(buy, "amount", "0")).setScale(coinDigit, RoundingMode.DOWN));
                        // Row 0 of buys is the best bid and row 0 of sells the best ask; only
                        // these rows set the default prices.
                        if (i == 0) {
                            buyPrice = buyItem.getPrice().toPlainString();
                        }
                    }
                    if (i < saleList.size()) {
                        Map<String, Object> sale = saleList.get(i);
                        saleItem.setPrice(new BigDecimal(MapUtil.getStringOrDefault(sale, "price", "0")).setScale(priceDigit, RoundingMode.DOWN));
                        saleItem.setAmount(new BigDecimal(MapUtil.getStringOrDefault(sale, "amount", "0")).setScale(coinDigit, RoundingMode.DOWN));
                        if (i == 0) {
                            sellPrice = saleItem.getPrice().toPlainString();
                        }
                    }
                    buyItem.setType(0);
                    // Labels run from the bid prefix plus 1 to plus 6, and likewise for asks.
                    buyItem.setName(getResources().getString(R.string.text_bid) + (i + 1));
                    buyEntries.add(buyItem);
                    saleItem.setType(1);
                    saleItem.setName(getResources().getString(R.string.text_ask) + (i + 1));
                    saleEntries.add(saleItem);
                }
                // The best ask comes first and is shown last, right above the last price.
                Collections.reverse(saleEntries);
                buyAdapter.notifyDataSetChanged();
                saleAdapter.notifyDataSetChanged();
                if (firstLoad) {
                    firstLoad = false;
                    EventMessage digitEvent = new EventMessage();
                    digitEvent.setType("digitEvent");
                    Map<String, String> digits = new HashMap<>();
                    digits.put("coinDigit", "" + coinDigit);
                    digits.put("priceDigit", "" + priceDigit);
                    digitEvent.setData(digits);
                    // The pair's digits go out on the EventBus as a digitEvent.
                    EventBus.getDefault().post(digitEvent);
                    // Ends the loading that klineToTrade shows.
                    dismissLoading();
                    if (UserSession.getInstance().getRecord().isLoggedIn()) {
                        loadUserCapital();
                    } else {
                        // Logged out, no balances are fetched, so the default price is filled now;
                        // logged in, the balances reply fills it.
                        fillDefaultPrice();
                        firstLoad = false;
                    }
                }
            }
        });
    }

    private void loadUserCapital() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("symbol", coinId);
        HttpRequestHelper.post("/app/v1/getUserTradeCapital", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // An expired session logs the user out with request code 10005 and stops polling,
                // so the book is not requested again each second.
                LoginRedirect.logoutForResult(context, 10005);
                stopRefresh();
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                Map<String, Object> data = (Map) result.get("data");
                // selfSelect 1 shows the filled star, anything else the empty one.
                favorite = Integer.valueOf(MapUtil.getStringOrDefault(data, "selfSelect", "0"));
                iv_trade_collect.setImageResource(favorite == 1 ? R.mipmap.start_icon : R.mipmap.start_un_icon);
                Map<String, Object> wallet = (Map) data.get("wallet");
                // The quote balance keeps all its places, while the base balance below is cut to
                // 4.
                walletBalance = new BigDecimal(wallet.get("ftotal").toString()).toPlainString();
                Map<String, Object> vwallet = (Map) data.get("vwallet");
                virtualAsset = new BigDecimal(vwallet.get("ftotal").toString()).setScale(4, RoundingMode.DOWN).toPlainString();
                // The price is filled first so computeMaxAmount below divides by it.
                fillDefaultPrice();
                // Same three-way choice as in switchSide: sell shows the base balance, a market
                // buy the quote balance, other buys the amount it buys.
                if (!isBuy) {
                    trade_down_val1.setText(virtualAsset);
                } else if ("1".equals(orderType)) {
                    trade_down_val1.setText(walletBalance);
                } else {
                    trade_down_val1.setText(computeMaxAmount());
                }
            }
        });
    }

    private void toggleFavorite() {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("tradeid", coinId);
        // type is the current state: "1" removes the pair from the watch list, "0" adds it.
        params.put("type", favorite == 1 ? "1" : "0");
        HttpRequestHelper.post("/app/v2/coin/addself", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                LoginRedirect.logoutForResult(context, 10005);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // The state flips only after the server accepts, so a failed call leaves the star
                // as it was.
                favorite = favorite == 1 ? 0 : 1;
                iv_trade_collect.setImageResource(favorite == 1 ? R.mipmap.start_icon : R.mipmap.start_un_icon);
                ToastUtil.show(context, getResources().getString(favorite == 1 ? R.string.trade_favorite_added : R.string.trade_favorite_removed));
            }
        });
    }

    private void showPasswordDialog() {
        // Later taps show this same dialog again, with any text typed before unless an order has
        // succeeded since.
        if (passwordDialog == null) {
            passwordDialog = new PayDialog.Builder(context, getResources().getString(R.string.real_trade_pwd))
                    .setPositiveButton(getResources().getString(R.string.forget_next), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A blank entry only shows a prompt; anything else is handed on as
                            // typed.
                            String password = ((PayDialog) dialog).getTradeCodeInput().getText().toString();
                            if (StringUtil.isBlank(password)) {
                                ToastUtil.show(context, getResources().getString(R.string.trade_input_pwd));
                            } else {
                                submitWithPassword(password);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            passwordDialog.dismiss();
                        }
                    }).setMode(1).create(105);
        }
        passwordDialog.show();
    }

    /**
     * Checks the form, then sends a stop-limit order, or a limit or market order.
     */
    private void submitWithPassword(String password) {
        String price = input_price.getText().toString();
        String amount = input_amount.getText().toString();
        int message;
        // A stop-limit order needs the trigger price, the price and the amount, checked in that
        // order; the first blank one picks the message.
        if ("2".equals(orderType)) {
            String stopPrice = input_price_stop_limit.getText().toString();
            if (StringUtil.isBlank(stopPrice)) {
                message = R.string.string_limit_not_null;
            } else if (StringUtil.isBlank(price)) {
                message = R.string.string_weituo_not_null;
            } else if (StringUtil.isBlank(amount)) {
                message = R.string.string_amount_not_null;
            } else if (isBuy && Double.valueOf(price) > Double.valueOf(stopPrice) * 1.1) {
                message = R.string.string_price_more_than_110;
            } else if (!isBuy && Double.valueOf(price) < Double.valueOf(stopPrice) * 0.9) {
                message = R.string.string_price_less_than_90;
            } else {
                SortedMap<String, String> params = new TreeMap<>();
                params.put("symbol", coinId);
                params.put("tradePrice", price);
                params.put("tradeAmount", amount);
                params.put("stopPrice", stopPrice);
                // The password is sent as its MD5 hex, not as typed.
                params.put("tradePwd", PasswordEncoder.encode(password));
                submit(isBuy ? "/app/v1/stopLimit/cny_buy" : "/app/v1/stopLimit/cny_sell", params);
                return;
            }
        } else if ("0".equals(orderType) && StringUtil.isBlank(price)) {
            message = R.string.string_price_not_null;
        } else if (StringUtil.isBlank(amount)) {
            message = R.string.string_amount_not_null;
        } else {
            SortedMap<String, String> params = new TreeMap<>();
            params.put("tradeId", coinId);
            params.put("tradeCnyPrice", price);
            params.put("tradeAmount", amount);
            // limited carries the order type code, 0 or 1 here, since 2 is handled above.
            params.put("limited", orderType);
            params.put("tradePwd", PasswordEncoder.encode(password));
            submit(isBuy ? "/app/v1/buyCoinSubmit" : "/app/v1/sellCoinSubmit", params);
            return;
        }
        // Reached only when a check failed, since each branch that sends returns first.
        ToastUtil.show(context, getResources().getString(message));
    }

    /**
     * On success the form is cleared; the trade password is kept nowhere, so each order asks for it.
     */
    private void submit(String url, SortedMap<String, String> params) {
        HttpRequestHelper.post(url, params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // An unauthorized reply logs the user out and redirects, leaving the form as it
                // was.
                LoginRedirect.logoutAndRedirect(context);
            }

            @Override
            public void onFailure(String error) {
                ToastUtil.show(context, error);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                if (passwordDialog != null) {
                    // The typed password is wiped from the reused dialog before it closes.
                    passwordDialog.getTradeCodeInput().setText("");
                    passwordDialog.dismiss();
                }
                ToastUtil.show(context, getResources().getString(R.string.string_commission_success));
                // resetForm clears the inputs and restarts polling with firstLoad set, so the
                // balances are fetched again after the order.
                resetForm();
                DensityUtils.hideKeyboard(input_amount);
            }
        });
    }

    static class RefreshHandler extends Handler {
        /**
         * Weak, so pending ticks do not keep a destroyed fragment reachable; ticks after it is
         * collected are dropped.
         */
        WeakReference<TradeFragment> ref;

        RefreshHandler(TradeFragment fragment) {
            this.ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            TradeFragment fragment = ref.get();
            // Message 1 is the only tick sent; a tick while no pair is known does nothing.
            if (msg.what == 1 && fragment != null && fragment.coinId != null) {
                fragment.loadMarketData();
                // Each tick also re-announces the pair, so the order lists follow along every
                // second.
                fragment.postPair();
            }
        }
    }

    /**
     * The open order and history lists reload the pair on each trade_couple event.
     */
    private void postPair() {
        TradeEvent event = new TradeEvent();
        event.setType("trade_couple");
        event.setId(coinId);
        EventBus.getDefault().post(event);
    }

    private void startRefresh() {
        // Any earlier timer is stopped first, so repeated resetForm calls leave a single timer
        // running.
        stopRefresh();
        refreshTimer = new Timer();
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer thread only posts a message; the requests and view updates run through
                // refreshHandler.
                refreshHandler.sendEmptyMessage(1);
            }
        };
        // No initial delay and a 1000 ms period, so the first load starts at once.
        refreshTimer.schedule(refreshTask, 0, 1000);
    }

    private void stopRefresh() {
        // Both are cancelled and nulled, so a second call does nothing more; a cancelled Timer
        // cannot schedule again, which is why startRefresh builds a new one.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the quotes screen's answer, request 201 with result 2 and data, changes the pair.
        if (requestCode == 201 && resultCode == 2 && data != null) {
            choosePair(data.getStringExtra("trade_id"), data.getStringExtra("title"));
            resetForm();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding the tab stops polling; showing it does not restart it here, that happens through
        // resetForm.
        if (!isVisibleToUser) {
            stopRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so no tick reaches the fragment after its views are gone.
        stopRefresh();
        super.onDestroyView();
    }

    /**
     * btcTrade (sticky, from the home tab's first market load) names the default pair;
     * klineToTrade opens a pair on a side from the K-line screen; checkTrade and loginSuccess
     * reload the tab.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventMessage message) {
        super.onEvent(message);
        String action = message.getMessage();
        if ("btcTrade".equals(action)) {
            // The sticky event is removed once read, so a later registration does not apply the
            // default pair again.
            EventBus.getDefault().removeStickyEvent(message);
            choosePair(message.getParams().get("tradeId"), message.getParams().get("tradeName"));
            // While the tab is hidden only the pair is stored; the form loads on a later
            // resetForm.
            if (getUserVisibleHint()) {
                resetForm();
            }
        } else if ("klineToTrade".equals(action)) {
            Map<String, String> data = message.getData();
            choosePair(data.get("tradeId"), data.get("tradeName"));
            // type "0" selects buy and anything else sell; checking the button runs switchSide
            // through the group's listener.
            rg_trade.check("0".equals(data.get("type")) ? R.id.rb_trade_buy : R.id.rb_trade_sell);
            // The loading shown here is dismissed by the first book reply after resetForm.
            showLoading(R.string.string_loading);
            resetForm();
        } else if ("checkTrade".equals(action)) {
            resetForm();
        } else if ("loginSuccess".equals(action) && getUserVisibleHint()) {
            resetForm();
        }
    }
}
