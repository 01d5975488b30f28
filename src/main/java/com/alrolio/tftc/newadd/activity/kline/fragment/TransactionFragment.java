/*
 * Shows the latest trades for one pair in a list driven by TransactionAdapter. A "kLineDepth"
 * TradeEvent updates the symbol, rebuilds the headers when the pair changes and sends a request
 * whose reply replaces the shared trades list. A separate "digit" KLineParams, which DepthFragment
 * posts after its own reply, sets the adapter's decimal scales. Both subscriptions last from
 * onCreateView to onDestroyView.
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
import com.alrolio.tftc.newadd.activity.kline.adapter.TransactionAdapter;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 最新成交
 */

public class TransactionFragment extends Fragment {

    View rootView;

    private TextView priceView;
    private TextView amountView;

    private RecyclerView transactionList;
    private TransactionAdapter adapter;
    private String tradePair;
    private String symbol;

    /**
     * Shared by reference with the adapter; onSuccess clears and refills it in place.
     */
    private ArrayList<Map<String, Object>> trades = new ArrayList<>();

    private void initViews() {
        priceView = rootView.findViewById(R.id.tv_price);
        amountView = rootView.findViewById(R.id.tv_amount);

        transactionList = rootView.findViewById(R.id.rv_transaction);
        transactionList.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new TransactionAdapter(getContext(), trades);
        transactionList.setAdapter(adapter);
        transactionList.setNestedScrollingEnabled(false);
    }

    private void requestTrades() {
        // 请求最新成交数据
        SortedMap<String, String> params = new TreeMap<>();
        params.put("symbol", NumberUtil.identity(symbol));
        // Both counts are sent as 20 with the POST, together with the symbol.
        params.put("buysellcount", "20");
        params.put("successcount", "20");
        HttpRequestHelper.post("/app/v1/getMarket", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String message) {

                ToastUtil.show(getContext(), message);

            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // The old rows are dropped before the new ones are read. The reply's data must
                // contain "trades", since addAll of null throws.
                trades.clear();
                Map<String, Object> dataMap = (Map<String, Object>) map.get("data");
                trades.addAll((Collection<Map<String, Object>>) dataMap.get("trades"));
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void updateTitles() {
        String left = StringUtil.substringBefore(tradePair, "/");
        String right = StringUtil.substringAfter(tradePair, "/");
        amountView.setText(getContext().getResources().getText(R.string.string_trade_amount) + "(" + left + ")");
        priceView.setText(getContext().getResources().getText(R.string.text_price) + "(" + right + ")");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_kline_transaction, container, false);
        }

        // Registration pairs with the unregister in onDestroyView, so each created view subscribes
        // once to both event types.
        EventBus.getDefault().register(this);

        initViews();
        return rootView;
    }

    /**
     * Copies the decimal counts DepthFragment posted: digits becomes the amount scale and
     * colorIndex becomes the price scale. No refresh follows, so rows already shown keep their
     * format until the next trades reply rebinds them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDigit(KLineParams params) {
        if (params.getTitle().equals("digit")) {
            if (adapter.getAmountScale() != params.getDigits()) {
                adapter.setAmountScale(params.getDigits());
            }

            if (adapter.getPriceScale() != params.getColorIndex()) {
                adapter.setPriceScale(params.getColorIndex());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getKLineDepth(TradeEvent event) {
        // Uses the same trigger as DepthFragment: each "kLineDepth" event reloads the trades, and
        // the headers are rebuilt only for a new or changed pair.
        if (event.getType().equals("kLineDepth")) {
            symbol = event.getSymbol();

            // 没有tradePair或者交易对不同，则进行赋值和title更新操作
            if (StringUtil.isBlank(tradePair) || !tradePair.equals(event.getTradePair())) {
                tradePair = event.getTradePair();
                updateTitles();
            }
            requestTrades();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // rootView outlives the view, and detaching it lets onCreateView hand the same view to a
        // new container.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);// 根视图会被复用，需从原父视图中移除
        }

        EventBus.getDefault().unregister(this);
    }
}
