/*
 * Shows the order book for one trading pair as a depth chart plus two 20-row lists of buy and sell
 * levels. A TradeEvent of type "kLineDepth", received on the main thread, stores the symbol,
 * rebuilds the column headers when the pair changes and calls requestDepth. The response gives the
 * decimal counts, which are posted on EventBus as a "digit" KLineParams. Every level then goes to
 * the chart, and the first 20 on each side refill the lists this fragment shares with the two
 * adapters. EventBus registration starts in onCreateView and ends in onDestroyView.
 */
package com.alrolio.tftc.newadd.activity.kline.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.kline.KLineParams;
import com.alrolio.tftc.newadd.activity.kline.adapter.DepthBuyAdapter;
import com.alrolio.tftc.newadd.activity.kline.adapter.DepthSellAdapter;
import com.alrolio.tftc.newadd.activity.kline.widget.DepthEntry;
import com.alrolio.tftc.newadd.activity.kline.widget.DepthMapView;
import com.alrolio.tftc.newadd.model.DepthItem;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 交易深度
 */

public class DepthFragment extends Fragment {
    /**
     * Inflated once and kept across view recreation: onCreateView reuses it, and onDestroyView
     * detaches it from its old parent so it can be added to a new one.
     */
    View rootView;

    private DepthMapView depthView;
    private TextView buyAmountView;
    private TextView priceView;
    private TextView sellAmountView;

    private RecyclerView buyList;
    private RecyclerView sellList;
    private DepthBuyAdapter buyAdapter;
    private DepthSellAdapter sellAdapter;
    /**
     * These lists are handed to the adapters by reference, so requestDepth clears and refills them
     * in place rather than assigning new lists.
     */
    private ArrayList<DepthItem> buyItems = new ArrayList<>();
    private ArrayList<DepthItem> sellItems = new ArrayList<>();

    private String tradePair;
    private String symbol;


    /**
     * Needs rootView already inflated. It runs on every onCreateView and builds fresh adapters
     * over the same two lists, so the rows from the last reply show again.
     */
    private void initViews() {
        depthView = rootView.findViewById(R.id.mDepthView);
        buyAmountView = rootView.findViewById(R.id.tv_amount_buy);
        priceView = rootView.findViewById(R.id.tv_price);
        sellAmountView = rootView.findViewById(R.id.tv_amount_sell);

        buyList = rootView.findViewById(R.id.rv_buy);
        buyList.setLayoutManager(new LinearLayoutManager(getContext()));
        buyAdapter = new DepthBuyAdapter(getContext(), buyItems);
        buyList.setAdapter(buyAdapter);
        buyList.setNestedScrollingEnabled(false);

        sellList = rootView.findViewById(R.id.rv_sell);
        sellList.setLayoutManager(new LinearLayoutManager(getContext()));
        sellAdapter = new DepthSellAdapter(getContext(), sellItems);
        sellList.setAdapter(sellAdapter);
        sellList.setNestedScrollingEnabled(false);
    }

    /**
     * Splits the pair at "/": for "AAA/BBB" both amount headers read the amount label plus
     * "(AAA)", and the price header reads the price label plus "(BBB)".
     */
    private void updateTitles() {
        String left = StringUtil.substringBefore(tradePair, "/");
        String right = StringUtil.substringAfter(tradePair, "/");
        buyAmountView.setText(getContext().getResources().getText(R.string.string_trade_amount) + "(" + left + ")");
        sellAmountView.setText(getContext().getResources().getText(R.string.string_trade_amount) + "(" + left + ")");
        priceView.setText(getContext().getResources().getText(R.string.text_price) + "(" + right + ")");
    }

    private void requestDepth() {
        // 请求深度数据
        SortedMap<String, String> params = new TreeMap<>();
        params.put("symbol", this.symbol);


        // When the GET completes, an unauthorized reply is ignored and a failure only shows its
        // message as a toast.
        HttpRequestHelper.get("/app/v1/kline/fulldepthByObject", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String message) {

                ToastUtil.show(getContext(), message);

            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                // 后端提供的价格和数量字段的位数
                int coinDigit = Integer.valueOf(MapUtil.getStringOrDefault(dataMap, "coinDigit", "4"));
                int priceDigit = Integer.valueOf(MapUtil.getStringOrDefault(dataMap, "priceDigit", "2"));

                // KLineParams carries the digit counts to other subscribers. The title "digit"
                // marks the event, digits holds coinDigit and colorIndex holds priceDigit, and
                // TransactionFragment.getDigit copies them into its adapter's scales.
                KLineParams digitParams = new KLineParams();
                digitParams.setTitle("digit");
                digitParams.setSymbol(tradePair);
                digitParams.setDigits(coinDigit);
                digitParams.setColorIndex(priceDigit);
                EventBus.getDefault().post(digitParams);


                List<DepthEntry> buyEntries;
                List<DepthEntry> sellEntries;
                // Both "buy" and "sell" must be present in data, since addAll throws on a null
                // collection.
                List<Map<String, Object>> buyList = new ArrayList<>();
                buyList.addAll((Collection<Map<String, Object>>) dataMap.get("buy"));
                List<Map<String, Object>> sellList = new ArrayList<>();
                sellList.addAll((Collection<Map<String, Object>>) dataMap.get("sell"));
                buyEntries = new ArrayList<>();
                sellEntries = new ArrayList<>();

                for (Map<String, Object> map1 : buyList) {
                    DepthEntry depthEntry = new DepthEntry();
                    // Each level is truncated to its decimal count before it becomes a float for
                    // the chart; for example, amount "2.56789" with coinDigit 4 gives 2.5678f.
                    depthEntry.setVolume(Float.valueOf(new BigDecimal(MapUtil.getStringOrDefault(map1, "amount", "0")).setScale(coinDigit, RoundingMode.DOWN).toPlainString()));
                    depthEntry.setPrice(Float.valueOf(new BigDecimal(MapUtil.getStringOrDefault(map1, "price", "0")).setScale(priceDigit, RoundingMode.DOWN).toPlainString()));
                    buyEntries.add(depthEntry);
                }

                for (Map<String, Object> map2 : sellList) {
                    DepthEntry depthEntry = new DepthEntry();
                    depthEntry.setVolume(Float.valueOf(new BigDecimal(MapUtil.getStringOrDefault(map2, "amount", "0")).setScale(coinDigit, RoundingMode.DOWN).toPlainString()));
                    depthEntry.setPrice(Float.valueOf(new BigDecimal(MapUtil.getStringOrDefault(map2, "price", "0")).setScale(priceDigit, RoundingMode.DOWN).toPlainString()));
                    sellEntries.add(depthEntry);
                }

                // The chart receives every level returned, while the lists below show at most the
                // first 20 on each side.
                depthView.setData(buyEntries, sellEntries);

                sellItems.clear();
                buyItems.clear();

                // Always builds exactly 20 rows per side. Past the end of a side's levels a row
                // gets only its type and rank, so with 5 buy levels, buy rows 6 to 20 have no
                // price or amount.
                for (int i = 0; i < 20; i++) {
                    DepthItem buyItem = new DepthItem();
                    DepthItem sellItem = new DepthItem();

                    if (i < buyList.size()) {
                        Map<String, Object> map2 = buyList.get(i);
                        buyItem.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map2, "price", "0")).setScale(priceDigit, RoundingMode.DOWN));
                        buyItem.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map2, "amount", "0")).setScale(coinDigit, RoundingMode.DOWN));
                    }

                    if (i < sellList.size()) {
                        Map<String, Object> map3 = sellList.get(i);
                        sellItem.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map3, "price", "0")).setScale(priceDigit, RoundingMode.DOWN));
                        sellItem.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map3, "amount", "0")).setScale(coinDigit, RoundingMode.DOWN));
                    }

                    buyItem.setType(0);
                    buyItem.setPosition((i + 1) + "");
                    buyItems.add(buyItem);
                    sellItem.setType(1);
                    sellItem.setPosition((i + 1) + "");
                    sellItems.add(sellItem);
                }

                // The adapters hold these same lists, so this notification is what makes the
                // refilled rows appear.
                buyAdapter.notifyDataSetChanged();
                sellAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_kline_depth, container, false);
        }

        // Registered on every view creation and unregistered in onDestroyView. The pairing matters
        // because EventBus refuses to register the same subscriber twice.
        EventBus.getDefault().register(this);

        initViews();
        return rootView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getKLineDepth(TradeEvent event) {
        // Only "kLineDepth" events count. Each one updates the symbol and requests data, while the
        // headers are rebuilt only when the pair is new or different.
        if (event.getType().equals("kLineDepth")) {
            symbol = event.getSymbol();

            // 没有tradePair或者交易对不同，则进行赋值和title更新操作
            if (StringUtil.isBlank(tradePair) || !tradePair.equals(event.getTradePair())) {
                tradePair = event.getTradePair();
                updateTitles();
            }
            requestDepth();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);// 根视图会被复用，需从原父视图中移除
        }

        EventBus.getDefault().unregister(this);
    }
}
