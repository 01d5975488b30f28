/*
 * Shows one kind of trade order as a paged list with pull-to-refresh and load-more. The order type
 * comes from the fragment arguments and picks both the endpoint and the status label. loadOrders
 * sends types 2, 3 and 6 to the current-orders request and every other type to the history
 * request. Both requests read the shared pageNumber and filter, turn each row of the reply into an
 * OtcOrder, and append it to the list the adapter displays. A page-1 reply replaces the list and a
 * later page extends it. The current-orders path also posts a red-dot event, and a
 * "refreshOtcOrder" event on the bus reloads from page 1.
 */
package com.alrolio.tftc.tftc.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.newadd.model.OrderFilter;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.newadd.model.RedDotEvent;
import com.alrolio.tftc.tftc.adapter.OrderListAdapter;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * C2C 交易
 */
@SuppressLint("ValidFragment")
public class C2COrderFragment extends BaseFragment {

    /**
     * Filled in by C2COrderFragment_ViewBinding; both the refresh and load-more callbacks are
     * attached to it in initData.
     */
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.rl_order)
    RecyclerView rl_order;
    /**
     * Built in initData over the same orders list object, so the callbacks change that list in
     * place and then call notifyDataSetChanged.
     */
    private OrderListAdapter orderAdapter;
    /**
     * One-based page counter. A value of 1 means the next reply replaces the list instead of
     * extending it.
     */
    private int pageNumber = 1;
    /**
     * Accumulates rows across pages. It is cleared only when a page-1 reply succeeds, so a failed
     * refresh keeps the rows already shown.
     */
    ArrayList<OtcOrder> orders = new ArrayList<>();
    /**
     * Its type, coin and date range go into every request. It is created fresh in initData, so
     * requests start from OrderFilter's defaults.
     */
    private OrderFilter filter;
    private int orderType = 0;
    /**
     * Rebuilt from scratch on each request. A TreeMap keeps the keys in sorted order: begindate,
     * coin, enddate, fswitch, pageNumber, pageSize, queryType, type.
     */
    private SortedMap<String, String> params;

    /**
     * orderType picks the endpoint and the status label for every row. It is also sent as
     * queryType. It rides in the arguments, which the system hands back to a fragment it makes
     * again.
     */
    public C2COrderFragment() {
    }

    /**
     * The value is read back in initData. A fragment made with the no-argument constructor has no
     * arguments for initData to read.
     */
    public C2COrderFragment(int orderType) {
        Bundle arguments = new Bundle();
        arguments.putInt("orderType", orderType);
        setArguments(arguments);
    }

    // 类型 2、3、6 查询当前订单，其余查询历史订单
    private void loadOrders() {
        // Uses pageNumber as it stands, so callers set or bump it first.
        if (orderType == 2 || orderType == 3 || orderType == 6) {
            requestCurrent(orderType);
        } else {
            requestHistory(orderType);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Requires arguments holding "orderType", which the int constructor supplies.
        orderType = getArguments().getInt("orderType");
        // A view made again for the same fragment starts over from page 1.
        pageNumber = 1;
        filter = new OrderFilter();
        rl_order.setLayoutManager(new LinearLayoutManager(getContext()));
        // Gets the orders list object itself, not a copy, so rows added by the callbacks appear
        // after notifyDataSetChanged.
        orderAdapter = new OrderListAdapter(orders, getContext());
        rl_order.setAdapter(orderAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Starting again at page 1 makes the reply clear the list before adding rows.
                pageNumber = 1;
                loadOrders();
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is bumped before the request is sent. The failure callbacks step it
                // back, so a failed page 3 leaves the counter at 2 and the next load-more asks for
                // page 3 again.
                pageNumber++;
                loadOrders();
            }
        });
        // The first load runs with pageNumber 1 and the default filter.
        loadOrders();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_c2c_order;
    }

    public void requestHistory(int queryType) {
        params = new TreeMap<>();
        params.put("queryType", String.valueOf(queryType));
        params.put("pageNumber", pageNumber + "");
        // Ten rows per page, so page n covers rows 10(n-1)+1 to 10n; for example, page 3 holds
        // rows 21 to 30.
        params.put("pageSize", "10");
        params.put("type", filter.getType() + "");
        params.put("coin", filter.getCoin());
        params.put("begindate", filter.getBeginDate());
        params.put("enddate", filter.getEndDate());
        params.put("fswitch", "1");
        HttpRequestHelper.post("/app/v1/allOrderHistory", params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String message) {
                // A detached fragment has no context, and its views may be gone, so nothing below
                // should run then.
                if (!isAdded()) return;
                // On page 1 there was no increment to undo. On a later page the counter steps back
                // so the same page is requested next time.
                if (pageNumber == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    pageNumber--;
                    refreshLayout.finishLoadMore(false);
                }
                ToastUtil.show(getContext(), message);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // A reply that arrives after the fragment has left its screen is dropped.
                if (!isAdded()) return;
                // Page 1 replaces the list; any later page appends to it. The matching finish call
                // stops the spinner that the user's gesture started.
                if (pageNumber == 1) {
                    orders.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                // Rows are expected under data.data of the reply, as a collection of maps.
                Map data = (Map<String, Object>) map.get("data");
                List<Map> list = new ArrayList<>();
                list.addAll((Collection<? extends Map>) data.get("data"));
                String statusString = "";
                // Only type 4 (success label) and type 5 set a label on this path. Any other type
                // leaves every row's label empty.
                if (orderType == 2) {
                    statusString = getResources().getString(R.string.text_otc_order_status2);
                }
                if (orderType == 3) {
                    statusString = getResources().getString(R.string.text_otc_order_status3);
                }
                if (orderType == 4) {
                    statusString = getResources().getString(R.string.text_otc_success_order);
                }
                if (orderType == 5) {
                    statusString = getResources().getString(R.string.text_otc_order_status5);
                }
                if (orderType == 6) {
                    statusString = getResources().getString(R.string.text_otc_order_status6);
                }
                // Each row is copied field by field into a new OtcOrder. An empty page adds
                // nothing, but the adapter is still notified.
                for (int i = 0; i < list.size(); i++) {
                    Map map1 = list.get(i);
                    OtcOrder otcOrder = new OtcOrder();
                    // A missing key falls back to "0". Present values must be whole-number text,
                    // because Integer.valueOf accepts "12" but throws NumberFormatException on
                    // "12.0".
                    otcOrder.setId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fid", "0")));
                    otcOrder.setAdvertiseId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fadvertise", "0")));
                    otcOrder.setBusinessId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fbussinessid", "0")));
                    otcOrder.setOrderId(MapUtil.getStringOrDefault(map1, "forderid", ""));
                    otcOrder.setUserId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fuserid", "0")));
                    otcOrder.setReference(Integer.valueOf(MapUtil.getStringOrDefault(map1, "freference", "0")));
                    otcOrder.setCoinId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fcoinid", "0")));
                    otcOrder.setCoinName(MapUtil.getStringOrDefault(map1, "coinName", ""));
                    otcOrder.setCurrency(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fcurrency", "0")));
                    otcOrder.setCurrencyName(MapUtil.getStringOrDefault(map1, "currencyName", ""));
                    otcOrder.setType(Integer.valueOf(MapUtil.getStringOrDefault(map1, "ftype", "0")));
                    otcOrder.setStatus(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fstatus", "0")));
                    // BigDecimal keeps the exact decimal text of price, count and amount. An
                    // absent field becomes 0.
                    otcOrder.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map1, "fprice", "0")));
                    otcOrder.setCount(new BigDecimal(MapUtil.getStringOrDefault(map1, "fcount", "0")));
                    otcOrder.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map1, "famount", "0")));
                    otcOrder.setUid(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fuid", "0")));
                    otcOrder.setUsername(MapUtil.getStringOrDefault(map1, "username", ""));
                    // The creation time is stored as the raw string, or "0" when the key is
                    // absent.
                    otcOrder.setCreateTime(MapUtil.getStringOrDefault(map1, "fcreatetime", "0"));

                    otcOrder.setStatusText(statusString);
                    orders.add(otcOrder);
                }

                // Signed value: a positive type means rows exist, and the negated type means none.
                // For example, type 3 with an empty list posts "-3". The check counts every
                // accumulated row, not just this page.
                if (orderType == 2 || orderType == 3 || orderType == 6) {
                    RedDotEvent re = new RedDotEvent();
                    re.setType("setRedView");
                    if (orders.size() > 0) {
                        re.setValue(orderType + "");
                    } else {
                        re.setValue(-orderType + "");
                    }
                    EventBus.getDefault().post(re);
                }
                // A single full refresh covers both the cleared and the appended cases.
                orderAdapter.notifyDataSetChanged();
            }
        });
    }

    public void requestCurrent(int queryType) {
        params = new TreeMap<>();
        params.put("queryType", String.valueOf(queryType));
        params.put("pageNumber", pageNumber + "");
        params.put("pageSize", "10");
        params.put("type", filter.getType() + "");
        params.put("coin", filter.getCoin());
        params.put("begindate", filter.getBeginDate());
        params.put("enddate", filter.getEndDate());
        params.put("fswitch", "1");
        // Same parameters as the history request, but sent to the current-orders endpoint.
        // loadOrders uses this path only for types 2, 3 and 6.
        HttpRequestHelper.post("/app/v1/allOrderCurrent", params, new ApiCallback() {

            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String message) {
                // Same rollback as the history path: a failed later page steps the counter back so
                // load-more retries that page.
                if (!isAdded()) return;
                if (pageNumber == 1) {
                    refreshLayout.finishRefresh(false);
                } else {
                    pageNumber--;
                    refreshLayout.finishLoadMore(false);
                }
                ToastUtil.show(getContext(), message);
            }

            @Override
            public void onSuccess(Map<String, Object> map) {
                // A reply that arrives after the fragment has left its screen is dropped.
                if (!isAdded()) return;
                // Page 1 clears the shared list before adding rows. Later pages append.
                if (pageNumber == 1) {
                    orders.clear();
                    refreshLayout.finishRefresh();
                } else {
                    refreshLayout.finishLoadMore();
                }
                Map data = (Map<String, Object>) map.get("data");
                List<Map> list = new ArrayList<>();
                list.addAll((Collection<? extends Map>) data.get("data"));
                String statusString = "";
                // On this path the type is 2, 3 or 6, so one of those three labels is always
                // applied.
                if (orderType == 2) {
                    statusString = getResources().getString(R.string.text_otc_order_status2);
                }
                if (orderType == 3) {
                    statusString = getResources().getString(R.string.text_otc_order_status3);
                }
                if (orderType == 4) {
                    statusString = getResources().getString(R.string.text_otc_success_order);
                }
                if (orderType == 5) {
                    statusString = getResources().getString(R.string.text_otc_order_status5);
                }
                if (orderType == 6) {
                    statusString = getResources().getString(R.string.text_otc_order_status6);
                }
                // Rows are parsed exactly as on the history path, with "0" or "" defaults for
                // missing keys.
                for (int i = 0; i < list.size(); i++) {
                    Map map1 = list.get(i);
                    OtcOrder otcOrder = new OtcOrder();
                    otcOrder.setId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fid", "0")));
                    otcOrder.setAdvertiseId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fadvertise", "0")));
                    otcOrder.setBusinessId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fbussinessid", "0")));
                    otcOrder.setOrderId(MapUtil.getStringOrDefault(map1, "forderid", ""));
                    otcOrder.setUserId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fuserid", "0")));
                    otcOrder.setReference(Integer.valueOf(MapUtil.getStringOrDefault(map1, "freference", "0")));
                    otcOrder.setCoinId(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fcoinid", "0")));
                    otcOrder.setCoinName(MapUtil.getStringOrDefault(map1, "coinName", ""));
                    otcOrder.setCurrency(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fcurrency", "0")));
                    otcOrder.setCurrencyName(MapUtil.getStringOrDefault(map1, "currencyName", ""));
                    otcOrder.setType(Integer.valueOf(MapUtil.getStringOrDefault(map1, "ftype", "0")));
                    otcOrder.setStatus(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fstatus", "0")));
                    otcOrder.setPrice(new BigDecimal(MapUtil.getStringOrDefault(map1, "fprice", "0")));
                    otcOrder.setCount(new BigDecimal(MapUtil.getStringOrDefault(map1, "fcount", "0")));
                    otcOrder.setAmount(new BigDecimal(MapUtil.getStringOrDefault(map1, "famount", "0")));
                    otcOrder.setUid(Integer.valueOf(MapUtil.getStringOrDefault(map1, "fuid", "0")));
                    otcOrder.setUsername(MapUtil.getStringOrDefault(map1, "username", ""));
                    otcOrder.setCreateTime(MapUtil.getStringOrDefault(map1, "fcreatetime", "0"));

                    otcOrder.setStatusText(statusString);
                    orders.add(otcOrder);
                }

                // Always runs here, because only types 2, 3 and 6 reach this request. For example,
                // type 6 with rows posts "6", and with none posts "-6".
                if (orderType == 2 || orderType == 3 || orderType == 6) {
                    RedDotEvent re = new RedDotEvent();
                    re.setType("setRedView");
                    if (orders.size() > 0) {
                        re.setValue(orderType + "");
                    } else {
                        re.setValue(-orderType + "");
                    }
                    EventBus.getDefault().post(re);
                }
                // The adapter redraws from the shared list after the red-dot event is posted.
                orderAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onEvent(EventMessage eventMessage) {
        super.onEvent(eventMessage);
        // Any other event type is left to the base class. This one reloads from page 1, so the
        // list is replaced rather than extended.
        if (eventMessage.getType().equals("refreshOtcOrder")) {
            pageNumber = 1;
            loadOrders();
        }
    }

}
