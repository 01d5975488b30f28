/*
 * Shows a paged list of OTC orders for one order type, which is passed through the fragment
 * arguments. onCreateView registers the fragment on the default EventBus, builds the views and
 * calls reloadOrders. reloadOrders sends types 2, 3 and 6 to the current-orders endpoint and every
 * other type to the history endpoint. Both loaders send the same paged, filtered request and turn
 * each returned record into an OtcOrder in the orders list that the adapter shares; page 1
 * replaces the list and later pages extend it. Pull-to-refresh, load-more and OrderFilter events
 * all act through pageNumber and reloadOrders, and onDestroyView unregisters from the bus.
 */
package com.alrolio.tftc.newadd.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.OtcOrderAdapter;
import com.alrolio.tftc.newadd.model.OrderFilter;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.RedDotEvent;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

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

/**
 * pageNumber, orderType and orderFilter are the state every load reads; the callbacks read
 * pageNumber again when the reply arrives, so a reply is handled by the page number at that
 * moment.
 */
@SuppressLint("ValidFragment")
public class Otc_order_fragment extends Fragment {
    private View rootView;
    /**
     * Rebuilt as a new TreeMap by each load, so its keys are kept in sorted order and nothing
     * carries over from the previous request.
     */
    private SortedMap<String, String> requestParams;
    private OtcOrderAdapter orderAdapter;
    private RecyclerView orderList;
    private SmartRefreshLayout refreshLayout;
    /**
     * Load-more raises this before sending, and a failed later page lowers it again: if page 3
     * fails, it drops back to 2, so the next load-more asks for page 3 once more.
     */
    private int pageNumber = 1;
    private String coinName = "";
    /**
     * Read from the arguments; it picks the endpoint, the status text of every row and whether a
     * red-dot event is posted.
     */
    private int orderType = 0;
    /**
     * Made fresh for each new view, so filter choices made for an earlier view do not carry over;
     * refreshEvent updates it.
     */
    private OrderFilter orderFilter;

    /**
     * Shared with orderAdapter, which is built over this same list.
     */
    ArrayList<OtcOrder> orders = new ArrayList<>();

    /**
     * Used when the system makes the fragment again; orderType then comes from the kept arguments.
     */
    public Otc_order_fragment() {
    }

    // The order type rides in the arguments, which the system hands back to a fragment it makes again.
    public Otc_order_fragment(int orderType) {
        Bundle arguments = new Bundle();
        arguments.putInt("orderType", orderType);
        setArguments(arguments);
    }

    /**
     * 重新加载查询条件
     */
    private void reloadOrders() {
        // Types 2, 3 and 6 are current orders; any other value, such as 4 or 5, loads history.
        if (orderType == 2 || orderType == 3 || orderType == 6) {//当前
            loadCurrentOrders(orderType);
        } else {
            loadHistoryOrders(orderType);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_otc_order, null);
        orderType = getArguments().getInt("orderType");
        // Checked first, so a view made again while the fragment is still registered does not
        // register it twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        orderFilter = new OrderFilter();
        // A view made again for the same fragment starts over from page 1.
        pageNumber = 1;
        // Views and adapter must exist before the first load, because both loaders' callbacks use
        // refreshLayout and orderAdapter.
        initViews();
        reloadOrders();
        return rootView;
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        orderList = rootView.findViewById(R.id.rl_order);
        orderList.setLayoutManager(new LinearLayoutManager(getContext()));
        orderAdapter = new OtcOrderAdapter(orders, getContext());
        orderList.setAdapter(orderAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Back to page 1 so the successful reply clears the list instead of adding to it.
                pageNumber = 1;
                reloadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request; the failure handlers step it back.
                pageNumber++;
                reloadOrders();
            }
        });
    }


    /**
     * 加载历史订单
     */
    public void loadHistoryOrders(int _orderType) {
        // Both loaders build the same fields: the page comes from pageNumber, the page size is
        // fixed at 10, and type, coin and the date range come from orderFilter.
        requestParams = new TreeMap<>();
        requestParams.put("queryType", String.valueOf(_orderType));
        requestParams.put("pageNumber", "" + pageNumber);
        requestParams.put("pageSize", "10");
        requestParams.put("type", "" + orderFilter.getType());
        requestParams.put("coin", orderFilter.getCoin());
        requestParams.put("begindate", orderFilter.getBeginDate());
        requestParams.put("enddate", orderFilter.getEndDate());

        HttpRequestHelper.post("/app/v1/allOrderHistory", requestParams, new ApiCallback() {
            @Override
            public void onFailure(String error_info) {
                // getContext and getResources need the fragment to be attached, so a reply after
                // detaching is ignored.
                if (!isAdded()) return;
                // Page 1 closes the refresh indicator as failed; a later page closes load-more as
                // failed and undoes the page increment.
                if (pageNumber == 1) refreshLayout.finishRefresh(false); else { pageNumber--; refreshLayout.finishLoadMore(false); }
                ToastUtil.show(getContext(), error_info);
            }

            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                // A reply that arrives after the fragment has left its screen is dropped.
                if (!isAdded()) return;
                // The first page replaces the list and closes the refresh indicator; later pages
                // keep earlier rows and close the load-more indicator.
                if (pageNumber == 1) {
                    orders.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                // Records are read from the data list inside the reply's data object.
                Map<String, Object> dataMap = (Map<String, Object>) responseMap.get("data");
                List<Map<String, Object>> list = new ArrayList<>();
                list.addAll((Collection<Map<String, Object>>) dataMap.get("data"));
                // One status text is used for every row, chosen by the fragment's order type
                // rather than by each record's fstatus; a type with no case here, such as 1,
                // leaves it empty.
                String statusText = "";
                if (orderType == 2)
                    statusText = getResources().getString(R.string.text_otc_order_status2);
                if (orderType == 3)
                    statusText = getResources().getString(R.string.text_otc_order_status3);
                if (orderType == 4)
                    statusText = getResources().getString(R.string.text_otc_success_order);
                if (orderType == 5)
                    statusText = getResources().getString(R.string.text_otc_order_status5);
                if (orderType == 6)
                    statusText = getResources().getString(R.string.text_otc_order_status6);

                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    OtcOrder order = new OtcOrder();
                    // Every field is read as a string with a default, so an absent numeric field
                    // becomes 0; price, count and amount go into BigDecimal so their decimal text
                    // is kept exactly.
                    order.setId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fid", "0")));
                    order.setAdvertiseId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fadvertise", "0")));
                    order.setBusinessId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fbussinessid", "0")));
                    order.setOrderId(MapUtil.getStringOrDefault(map, "forderid", ""));
                    order.setUserId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fuserid", "0")));
                    order.setReference(Integer.valueOf(MapUtil.getStringOrDefault(map, "freference", "0")));
                    order.setCoinId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fcoinid", "0")));
                    order.setCoinName(MapUtil.getStringOrDefault(map, "coinName", ""));
                    order.setCurrency(Integer.valueOf(MapUtil.getStringOrDefault(map, "fcurrency", "0")));
                    order.setCurrencyName(MapUtil.getStringOrDefault(map, "currencyName", ""));
                    order.setType(Integer.valueOf(MapUtil.getStringOrDefault(map, "ftype", "0")));
                    order.setStatus(Integer.valueOf(MapUtil.getStringOrDefault(map, "fstatus", "0")));
                    order.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map, "fprice", "0")));
                    order.setCount(new BigDecimal(MapUtil.getStringOrDefault(map, "fcount", "0")));
                    order.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map, "famount", "0")));
                    order.setUid(Integer.valueOf(MapUtil.getStringOrDefault(map, "fuid", "0")));
                    order.setUsername(MapUtil.getStringOrDefault(map, "username", ""));
                    order.setCreateTime(MapUtil.getStringOrDefault(map, "fcreatetime", "0"));
                    order.setStatusText(statusText);
                    orders.add(order);
                }

                // Only the current-order types report a red dot: the value is the type when any
                // orders are loaded and its negative when none are, so type 3 with an empty list
                // posts "-3".
                if (orderType == 2 || orderType == 3 || orderType == 6) {
                    //发送事件，设置红点
                    RedDotEvent event = new RedDotEvent();
                    event.setAction("setRedView");
                    event.setValue(orders.size() > 0 ? orderType + "" : -orderType + "");
                    EventBus.getDefault().post(event);
                }

                // Notified once, after all rows of this page are appended.
                orderAdapter.notifyDataSetChanged();
            }

            // An unauthorized reply closes neither indicator and changes nothing.
            @Override
            public void onUnauthorized() {
            }
        });
    }


    /**
     * 加载当前订单
     */
    public void loadCurrentOrders(int _orderType) {
        // Same request fields as loadHistoryOrders, posted to the current-orders endpoint; its
        // callback repeats the history parsing, so a change to how records are read must be made
        // in both loaders.
        requestParams = new TreeMap<>();
        requestParams.put("queryType", String.valueOf(_orderType));
        requestParams.put("pageNumber", "" + pageNumber);
        requestParams.put("pageSize", "10");
        requestParams.put("type", "" + orderFilter.getType());
        requestParams.put("coin", orderFilter.getCoin());
        requestParams.put("begindate", orderFilter.getBeginDate());
        requestParams.put("enddate", orderFilter.getEndDate());

        HttpRequestHelper.post("/app/v1/allOrderCurrent", requestParams, new ApiCallback() {
            @Override
            public void onFailure(String error_info) {
                // Ignored once detached, since the handler needs the context for the toast.
                if (!isAdded()) return;
                // Same rollback as the history loader: a failed later page lowers pageNumber back
                // to the last page that loaded.
                if (pageNumber == 1) refreshLayout.finishRefresh(false); else { pageNumber--; refreshLayout.finishLoadMore(false); }
                ToastUtil.show(getContext(), error_info);
            }

            @Override
            public void onSuccess(Map<String, Object> responseMap) {
                // A reply that arrives after the fragment has left its screen is dropped.
                if (!isAdded()) return;
                // Page 1 clears earlier rows before appending; later pages append to them.
                if (pageNumber == 1) {
                    orders.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }

                Map<String, Object> dataMap = (Map<String, Object>) responseMap.get("data");
                List<Map<String, Object>> list = new ArrayList<>();
                list.addAll((Collection<Map<String, Object>>) dataMap.get("data"));
                String statusText = "";
                // Status text depends on the fragment's order type only; here that is 2, 3 or 6,
                // since reloadOrders sends only those types to this loader.
                if (orderType == 2)
                    statusText = getResources().getString(R.string.text_otc_order_status2);
                if (orderType == 3)
                    statusText = getResources().getString(R.string.text_otc_order_status3);
                if (orderType == 4)
                    statusText = getResources().getString(R.string.text_otc_success_order);
                if (orderType == 5)
                    statusText = getResources().getString(R.string.text_otc_order_status5);
                if (orderType == 6)
                    statusText = getResources().getString(R.string.text_otc_order_status6);

                for (int i = 0; i < list.size(); i++) {
                    Map<String, Object> map = list.get(i);
                    OtcOrder order = new OtcOrder();
                    // Absent fields fall back to "0" or an empty string, as in the history loader.
                    order.setId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fid", "0")));
                    order.setAdvertiseId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fadvertise", "0")));
                    order.setBusinessId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fbussinessid", "0")));
                    order.setOrderId(MapUtil.getStringOrDefault(map, "forderid", ""));
                    order.setUserId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fuserid", "0")));
                    order.setReference(Integer.valueOf(MapUtil.getStringOrDefault(map, "freference", "0")));
                    order.setCoinId(Integer.valueOf(MapUtil.getStringOrDefault(map, "fcoinid", "0")));
                    order.setCoinName(MapUtil.getStringOrDefault(map, "coinName", ""));
                    order.setCurrency(Integer.valueOf(MapUtil.getStringOrDefault(map, "fcurrency", "0")));
                    order.setCurrencyName(MapUtil.getStringOrDefault(map, "currencyName", ""));
                    order.setType(Integer.valueOf(MapUtil.getStringOrDefault(map, "ftype", "0")));
                    order.setStatus(Integer.valueOf(MapUtil.getStringOrDefault(map, "fstatus", "0")));
                    order.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map, "fprice", "0")));
                    order.setCount(new BigDecimal(MapUtil.getStringOrDefault(map, "fcount", "0")));
                    order.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map, "famount", "0")));
                    order.setUid(Integer.valueOf(MapUtil.getStringOrDefault(map, "fuid", "0")));
                    order.setUsername(MapUtil.getStringOrDefault(map, "username", ""));
                    order.setCreateTime(MapUtil.getStringOrDefault(map, "fcreatetime", "0"));
                    order.setStatusText(statusText);

                    orders.add(order);
                }
                // With two current orders of type 6 loaded, this posts "6"; with none, it posts
                // "-6".
                if (orderType == 2 || orderType == 3 || orderType == 6) {
                    //发送事件，设置红点
                    RedDotEvent event = new RedDotEvent();
                    event.setAction("setRedView");
                    event.setValue(orders.size() > 0 ? orderType + "" : -orderType + "");
                    EventBus.getDefault().post(event);
                }

                orderAdapter.notifyDataSetChanged();
            }

            @Override
            public void onUnauthorized() {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Removes the registration made in onCreateView, so filter events do not reach a fragment
        // that has no view.
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {//注销
            EventBus.getDefault().unregister(this);
        }
    }

    /*订阅事件*/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshEvent(OrderFilter event) {
        // Only events whose action is "refreshOtcOrder" are handled. The filter values are copied
        // into this fragment's own filter, and loading restarts from page 1 so the new results
        // replace the list.
        if (event.getAction().equals("refreshOtcOrder")) {
            orderFilter.setType(event.getType());
            orderFilter.setCoin(event.getCoin());
            orderFilter.setBeginDate(event.getBeginDate());
            orderFilter.setEndDate(event.getEndDate());
            pageNumber = 1;
            reloadOrders();
        }
    }
}
