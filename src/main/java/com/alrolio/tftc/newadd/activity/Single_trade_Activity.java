/*
 * Shows paged release records for one coin and one log entry, filtered by record type.
 * Pull-to-refresh reloads page 1, and load-more fetches the next page and appends it. currentPage
 * is shared by both listeners and the request callback. The callback uses it to decide whether to
 * clear the list and which spinner to stop.
 */
package com.alrolio.tftc.newadd.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.SingleTradeAdapter;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ToastUtil;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Single_trade_Activity extends BaseActivity {
    /**
     * Filled in by Single_trade_Activity_ViewBinding, which looks these views up by the same ids.
     */
    @BindView(R.id.mSmartRefresh)
    SmartRefreshLayout mSmartRefresh;
    @BindView(R.id.rv_single)
    RecyclerView rv_single;
    private String typeName;
    private int coinId;
    private int logId;
    private int recordType;
    /**
     * Pages start at 1; page 1 means a fresh load that replaces the list.
     */
    private int currentPage = 1;
    private SingleTradeAdapter adapter;
    private List<Map<String,Object>> lst=new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return  R.layout.activity_single_trade;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The extras map as follows: "fid" to logId, "coinId" to coinId, "type" to recordType and
        // "type_s" to the title. The int extras default to 0.
        logId=getIntent().getIntExtra("fid",0);
        coinId=getIntent().getIntExtra("coinId",0);
        recordType=getIntent().getIntExtra("type",0);
        typeName=getIntent().getStringExtra("type_s");
        setActionBarTitle(typeName);
        initViews();
    }
    private void initViews(){
        rv_single.setLayoutManager(new LinearLayoutManager(context));
        adapter=new SingleTradeAdapter(context,lst);
        rv_single.setAdapter(adapter);
        mSmartRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                currentPage = 1;
                loadRecords();
            }
        });
        mSmartRefresh.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request. If it fails, onFailure lowers it
                // again: a failed page 2 drops back to 1, so the next load-more asks for page 2
                // again.
                currentPage++;
                loadRecords();
            }
        });
        loadRecords();

    }

    private void loadRecords(){
        // All values are sent as strings, and the TreeMap keeps the keys in alphabetical order.
        SortedMap<String, String> params = new TreeMap<>();
        params.put("symbol", "" + coinId);
        params.put("currentPage", "" + currentPage);
        params.put("type", "" + recordType);
        params.put("logId","" + logId);
        HttpRequestHelper.get("/app/v1/release/record", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String err) {
                // A failed page 1 only stops the refresh spinner and keeps the records already
                // shown.
                if (currentPage == 1) {
                    mSmartRefresh.finishRefresh();
                } else {
                    mSmartRefresh.finishLoadMore();
                    currentPage--;
                }
                ToastUtil.show(context, err);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                if (currentPage == 1) {
                    // Clearing only on page 1 makes a refresh replace the list, while later pages
                    // append to it.
                    lst.clear();
                    mSmartRefresh.finishRefresh();
                } else {
                    mSmartRefresh.finishLoadMore();
                }
                // Expects the records at data → list → data as a list of maps; these casts are
                // unchecked.
                Map<String, Object> dataMap = (Map<String, Object>) data.get("data");
                Map<String, Object> recordMap = (Map<String, Object>) dataMap.get("list");
                lst.addAll((Collection<? extends Map<String, Object>>) recordMap.get("data"));
                adapter.notifyDataSetChanged();
            }
        });

    }
}
