/*
 * Shows the signed-in user's entrust orders for one trade pair in a list, fetched with status "1"
 * from "/app/v1/getUserEntrust" and rebuilt on each reply. onCreateView builds the view and
 * adapter and then registers for EventBus. A TradeEvent swaps the pair id and reloads, and a
 * DigitEvent changes how the adapter formats numbers. The success handler uses the adapter and
 * both containers set in onCreateView, so a load should only start once the view exists.
 * onDestroyView unregisters, so events reach the fragment only while its view is alive.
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
import com.alrolio.tftc.newadd.adapter.HistoryOrderAdapter;
import com.alrolio.tftc.newadd.model.DigitEvent;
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
public class Trade_Commission_histroy_fragment extends Fragment {


    /**
     * Built over tradeList itself, so refilling that list in place and calling
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private HistoryOrderAdapter adapter;
    private View rootView;
    private LinearLayout listContainer ,emptyContainer;
    private TextView checkAllView;
    private RecyclerView recyclerView;
    /**
     * Must be cleared and refilled, never reassigned, or the adapter would keep showing the old
     * list object.
     */
    private ArrayList<TradeCommissionOrder> tradeList = new ArrayList<>();
    private ArrayList<Object> placeholders = new ArrayList<>();
    /**
     * Pair id used until a TradeEvent replaces it. The check-all button also sends it on.
     */
    private String tradeId = "23";
    /**
     * Rebuilt for each request. Being a TreeMap, it iterates its keys in sorted order: pageNum,
     * status, tradeId.
     */
    private SortedMap<String, String> params;

    /**
     * Delivered on the main thread because it starts a load whose reply touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Trade_Event(TradeEvent event) {
        // Both message keys carry a pair id in their value. Any other message is ignored and
        // leaves tradeId unchanged.
        if (event.getMessage().equals("trade_id") || event.getMessage().equals("trade_couple")) {
            tradeId = event.getValue();
            LogUtil.log("ValidFragment", "trade_idTrade_Commission_histroy_fragment" + tradeId + "   message    " + event.getMessage());
            loadTradeHistory(tradeId);
        }
    }

    //创建布局 并绑定组件
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_trade_histroy_commission, null);
        listContainer = (LinearLayout) rootView.findViewById(R.id.ll_list_view);
        emptyContainer = (LinearLayout) rootView.findViewById(R.id.ll_current_nothing);
        checkAllView = (TextView) rootView.findViewById(R.id.tv_check_all);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rl_current_list);

        adapter = new HistoryOrderAdapter(getContext(), tradeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Turned off so the list does not scroll by itself and its parent does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);

        //注册EventBus
        EventBus.getDefault().register(this);
        // tradeId is read when the button is clicked, not when the listener is made, so the
        // activity gets the latest pair.
        checkAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TradeCommissionActivity.class);
                intent.putExtra("status", 1);
                intent.putExtra("tradeId", tradeId);
                startActivity(intent);
            }
        });

        return rootView;
    }


    /**
     * 加载委托记录
     *
     * @param couple 交易对id
     */
    public void loadTradeHistory(String couple) {

        params = new TreeMap<>();

        params.put("tradeId", couple);
        // Only the first page is asked for. Later pages are never requested here.
        params.put("status", "1");
        params.put("pageNum", "1");
        HttpRequestHelper.post("/app/v1/getUserEntrust", params, new ApiCallback() {
            // Left empty: an unauthorized reply changes nothing on this screen.
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String msg) {
                // After detach getContext() can be null, so the toast is skipped.
                if (!isAdded()) return;
                ToastUtil.show(getContext(), msg);
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                // A reply that arrives after the fragment has left its screen is dropped.
                if (!isAdded()) return;
                // Old rows are dropped before parsing, so each reply replaces the whole list
                // instead of adding to it.
                tradeList.clear();
                // The reply nests its rows as result.data.data, a collection of maps that is
                // copied into dataList.
                Map dataMap = (Map) result.get("data");
                List<Map<String, Object>> dataList = new ArrayList<>();
                dataList.addAll((Collection<? extends Map<String, Object>>) dataMap.get("data"));

                for (int j = 0; j < dataList.size(); j++) {
                    Map<String, Object> temp = dataList.get(j);
                    TradeCommissionOrder model = new TradeCommissionOrder();
                    // Each integer field is read as text with "0" as default, then parsed. A
                    // missing "fid" gives 0, while text such as "1.5" makes Integer.valueOf throw
                    // NumberFormatException.
                    model.setFid(Integer.valueOf(MapUtil.getString(temp, "fid", "0")));
                    model.setFuid(Integer.valueOf(MapUtil.getString(temp, "fuid", "0")));
                    model.setFtradeid(Integer.valueOf(MapUtil.getString(temp, "ftradeid", "0")));
                    model.setFbuycoinid(Integer.valueOf(MapUtil.getString(temp, "fbuycoinid", "0")));
                    model.setFsellcoinid(Integer.valueOf(MapUtil.getString(temp, "fsellcoinid", "0")));
                    model.setFstatus(Integer.valueOf(MapUtil.getString(temp, "fstatus", "0")));
                    model.setFstatus_s(MapUtil.getStringValue(temp, "fstatus_s"));
                    int fType = Integer.valueOf(MapUtil.getString(temp, "ftype", "0"));
                    model.setFtype(fType);
                    // ftype 0 is labelled as buy; any other value is labelled as sale.
                    model.setTypeName(fType == 0 ? getResources().getString(R.string.trade_buy_s) : getResources().getString(R.string.trade_sale_s));
                    model.setFmatchtype(Integer.valueOf(MapUtil.getString(temp, "fmatchtype", "0")));
                    // Amounts go through BigDecimal so decimal digits stay exact. A missing
                    // "flast" becomes BigDecimal("0").
                    model.setFlast(new BigDecimal(MapUtil.getString(temp, "flast", "0")));
                    model.setFprize(new BigDecimal(MapUtil.getString(temp, "fprize", "0")));
                    model.setFcount(new BigDecimal(MapUtil.getString(temp, "fcount", "0")));
                    model.setFamount(new BigDecimal(MapUtil.getString(temp, "famount", "0")));
                    model.setStopPrice(new BigDecimal(MapUtil.getString(temp, "stopPrice", "0")));
                    model.setFsuccessamount(new BigDecimal(MapUtil.getString(temp, "fsuccessamount", "0")));
                    model.setFleftcount(new BigDecimal(MapUtil.getString(temp, "fleftcount", "0")));
                    model.setFfees(new BigDecimal(MapUtil.getString(temp, "ffees", "0")));
                    model.setFleftfees(new BigDecimal(MapUtil.getString(temp, "fleftfees", "0")));
                    model.setFsource(Integer.valueOf(MapUtil.getString(temp, "fsource", "0")));
                    // Text fields default to an empty string when the key is absent.
                    model.setFsource_s(MapUtil.getString(temp, "fsource_s", ""));
                    model.setFlastupdattime(MapUtil.getString(temp, "flastupdattime", ""));
                    model.setFcreatetime(MapUtil.getString(temp, "fcreatetime", ""));
                    model.setBuySymbolName(MapUtil.getString(temp, "buySymbolName", ""));
                    model.setSellSymbolName(MapUtil.getString(temp, "sellSymbolName", ""));
                    model.setUuidTime(Integer.valueOf(MapUtil.getString(temp, "uuidTime", "0")));
                    model.setFagentid(Integer.valueOf(MapUtil.getString(temp, "fagentid", "0")));
                    // Every order built here is flagged as history before it goes to the adapter.
                    model.setHistory(true);
                    tradeList.add(model);

                }
                adapter.notifyDataSetChanged();
                // An empty reply hides the list and shows the empty container. Any row reverses
                // that.
                if (tradeList.size() == 0) {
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
     * Registration happens in onCreateView after the adapter exists, so adapter is never null when
     * this runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void digitEvent(DigitEvent message) {
        if (message.getMessage().equals("digitEvent")) {
            // 刷新数字精度
            adapter.setDigit(message.getDigit());
        }
    }

    // 注销EventBus
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView. Without it, recreating the view would
        // register the same object again, and EventBus rejects a second registration by throwing.
        EventBus.getDefault().unregister(this);
    }

}
