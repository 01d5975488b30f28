/*
 * Lists the user's current orders (status 0) for one trading pair and offers a link to the full
 * order screen. The pair arrives as an EventBus TradeEvent, and each matching event calls
 * loadOrders, which posts page 1 and rebuilds the shared orders list in place from the reply. The
 * adapter holds that same list, so a notify after parsing redraws it, and the list and empty-state
 * containers are toggled by whether any orders came back. EventBus registration starts when the
 * view is built and ends in onDestroyView, so events only arrive while the view exists; a
 * digitEvent message forwards its value to the adapter.
 */
package com.alrolio.tftc.newadd.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.TradeCommissionActivity;
import com.alrolio.tftc.newadd.adapter.CurrentOrderAdapter;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.TradeCommissionOrder;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressLint("ValidFragment")
public class Trade_Commission_fragment extends Fragment {
    /**
     * Pair id from the last matching event; it is sent as the request parameter and as an extra to
     * the full list screen, and stays null until the first event.
     */
    private String tradeId;
    private TextView viewAllText;
    private LinearLayout listContainer;
    private LinearLayout emptyContainer;
    private RecyclerView recyclerView;
    /**
     * Shared with the adapter and refilled in place, so the adapter keeps the same list reference.
     */
    private ArrayList<TradeCommissionOrder> orders = new ArrayList<>();
    private View rootView;
    private CurrentOrderAdapter adapter;
    //net
    private SortedMap<String, String> params;

    /**
     * Either the "trade_id" or the "trade_couple" key reloads the orders; other keys are ignored.
     * Delivery happens on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Trade_Event(TradeEvent message) {
        if (message.getKey().equals("trade_id") || message.getKey().equals("trade_couple")) {
            tradeId = message.getValue();

            LogUtil.error("ValidFragment", "trade_idTrade_Commission_fragment" + tradeId + "   message    " + message.getKey());
            loadOrders(tradeId);


        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent leaves the root without parent layout params.
        rootView = inflater.inflate(R.layout.fragment_trade_commission, null);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_list_view);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.ll_current_nothing);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rl_current_list);
        viewAllText = (TextView) rootView.findViewById(R.id.tv_check_all);
        // 初始化列表内容
        adapter = new CurrentOrderAdapter(getContext(), this.orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Turns off the list's own nested scrolling, so it moves with its scrolling parent.
        recyclerView.setNestedScrollingEnabled(false);
        // Registration happens after the adapter exists, since digitEvent calls into it.
        EventBus.getDefault().register(this);
        // The list is shown by default until the first reply decides.
        listContainer.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);

        viewAllText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Opens the full order screen for status 0 and the current pair, which may still
                // be null.
                Intent i = new Intent(Trade_Commission_fragment.this.getContext(), TradeCommissionActivity.class);
                i.putExtra("status", 0);
                i.putExtra("tradeId",tradeId);

                startActivity(i);
            }
        });
        return rootView;
    }

    /**
     * Requests only page 1 with status "0"; each successful reply replaces the whole list.
     */
    public void loadOrders(String tradeId) {
        params = new TreeMap<>();
        params.put("tradeId", tradeId);
        params.put("status", "0");
        params.put("pageNum","1");
        HttpRequestHelper.post("/app/v1/getUserEntrust", params,
                new ApiCallback() {
                    @Override
                    public void onUnauthorized() {
                    }

                    @Override
                    public void onFailure(String message) {
                        // Once the fragment is detached getContext can return null, so late
                        // replies stop here.
                        if (!isAdded()) return;
                        ToastUtil.show(Trade_Commission_fragment.this.getContext(), message);

                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // A reply that arrives after the fragment has left its screen is dropped.
                        if (!isAdded()) return;
                        // Clearing first means a reply replaces rather than extends the list; the
                        // orders sit under data.data.
                        orders.clear();
                        Map d = (Map) data.get("data");
                        List dataList = new ArrayList();
                        dataList.addAll(((Collection) d.get("data")));
                        for (int i = 0; i < dataList.size(); i++) {
                            Map map = (Map) dataList.get(i);
                            TradeCommissionOrder order = new TradeCommissionOrder();

                            // Missing keys default to "0" so Integer.valueOf and BigDecimal
                            // receive a number; a value that is present but not numeric throws
                            // NumberFormatException and ends parsing of this reply.
                            order.setId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fid", "0")));

                            order.setUid(Integer.valueOf(MapUtil.getStringOrDefault(map, "fuid", "0")));

                            order.setTradeId(Integer.valueOf(MapUtil.getStringOrDefault(map, "ftradeid", "0")));

                            order.setBuyCoinId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fbuycoinid", "0")));

                            order.setSellCoinId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fsellcoinid", "0")));

                            order.setStatus(Integer.valueOf(MapUtil.getStringOrDefault(map, "fstatus", "0")));

                            order.setStatusName(MapUtil.getStringOrEmpty(map, "fstatus_s"));

                            // Parsed once and used for both the type and its label.
                            int ftype = Integer.valueOf(MapUtil.getStringOrDefault(map, "ftype", "0"));

                            order.setType(ftype);

                            // Type 0 gets the buy label and any other value gets the sell label;
                            // for example 1 shows the sell text.
                            order.setTypeName(ftype == 0 ? Trade_Commission_fragment.this.getResources().getString(R.string.trade_buy_s) : Trade_Commission_fragment.this.getResources().getString(R.string.trade_sale_s));

                            order.setMatchType(Integer.valueOf(MapUtil.getStringOrDefault(map, "fmatchtype", "0")));

                            order.setLast(new BigDecimal(MapUtil.getStringOrDefault(map, "flast", "0")));

                            // The price comes from the key "fprize".
                            order.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map, "fprize", "0")));

                            order.setCount(new BigDecimal(MapUtil.getStringOrDefault(map, "fcount", "0")));

                            order.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map, "famount", "0")));

                            order.setStopPrice(new BigDecimal(MapUtil.getStringOrDefault(map, "stopPrice", "0")));

                            order.setSuccessAmount(new BigDecimal(MapUtil.getStringOrDefault(map, "fsuccessamount", "0")));

                            order.setLeftCount(new BigDecimal(MapUtil.getStringOrDefault(map, "fleftcount", "0")));

                            order.setFees(new BigDecimal(MapUtil.getStringOrDefault(map, "ffees", "0")));

                            order.setLeftFees(new BigDecimal(MapUtil.getStringOrDefault(map, "fleftfees", "0")));

                            order.setSource(Integer.valueOf(MapUtil.getStringOrDefault(map, "fsource", "0")));

                            order.setSourceName(MapUtil.getStringOrDefault(map, "fsource_s", ""));

                            order.setLastUpdateTime(MapUtil.getStringOrDefault(map, "flastupdattime", ""));

                            order.setCreateTime(MapUtil.getStringOrDefault(map, "fcreatetime", ""));

                            order.setBuySymbolName(MapUtil.getStringOrDefault(map, "buySymbolName", ""));

                            order.setSellSymbolName(MapUtil.getStringOrDefault(map, "sellSymbolName", ""));

                            order.setUuidTime(Integer.valueOf(MapUtil.getStringOrDefault(map, "uuidTime", "0")));

                            order.setAgentId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fagentid", "0")));
                            // Every order from this request is marked current.
                            order.setCurrent(true);
                            orders.add(order);

                        }

                        // The adapter is notified once, after the whole list is rebuilt.
                        adapter.notifyDataSetChanged();

                        // An empty reply shows the empty container in place of the list.
                        if (orders.size() == 0) {

                            listContainer.setVisibility(View.GONE);
                            emptyContainer.setVisibility(View.VISIBLE);
                        } else {
                            listContainer.setVisibility(View.VISIBLE);
                            emptyContainer.setVisibility(View.GONE);
                        }
                    }

                });
    }

    /**
     * Only the "digitEvent" key passes its value to the adapter; other keys are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void digitEvent(EventMessage message) {
        if (message.getKey().equals("digitEvent"))
            adapter.setParams(message.getValue());

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here pairs with the register call in onCreateView, so a rebuilt view
        // registers again without a duplicate.
        EventBus.getDefault().unregister(this);
    }
}
