/*
 * Shows a paged, pull-to-refresh list of account-setting log entries, each with an update time, a
 * type name and an IP. initView asks for the first page and wires the list: pulling down clears
 * the records and reloads page 1, pulling up requests the next page. loadPage posts the page
 * number and appends parsed entries to the shared records list that the adapter displays. pageNum
 * and loadingMore together let onLoadFailed undo a failed pull-up, so the same page is asked for
 * again.
 */
package com.alrolio.tftc.newadd.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.adapter.SafeSetRecordAdapter;
import com.alrolio.tftc.newadd.model.LoginRecord;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class SafeSetFragment extends Fragment {
    private Context context;
     private  View rootView;
    private SortedMap<String,String> params;
    private List<LoginRecord>records;
    private Intent intent = null;
    private View noDataView;
    private  PullToRefreshListView listView;
    private SafeSetRecordAdapter adapter;
    /**
     * Page numbers start at 1 and are sent as the "currentPage" parameter.
     */
    private int pageNum = 1;
     /**
      * True while a pull-up load is pending; it marks that a failure must roll pageNum back.
      */
     private boolean loadingMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView= inflater.inflate(R.layout.fragment_safeset_record,null);
        context = getActivity();
        initView();
        return rootView;
    }
    private void initView(){
        noDataView = rootView.findViewById(R.id.trade_coin_show_no_data1);
        // Hidden until a reply decides whether any rows exist.
        noDataView.setVisibility(View.INVISIBLE);
        listView= (PullToRefreshListView) rootView.findViewById(R.id.list_safe_set_record);
            records= new ArrayList<>();
            loadPage(pageNum);
            // BOTH enables the pull-down header and the pull-up footer.
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            // The (false, true) proxy sets the footer labels for pull-up; the (true, false) calls
            // below set the header labels for pull-down.
            listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));
            listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
            listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));
            listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));
            listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
            listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));

            adapter = new SafeSetRecordAdapter(context, records);

            listView.setAdapter(adapter);

            listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                }
            });
            listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Rows are cleared and redrawn before the reload so stale entries don't stay
                    // on screen, and the pull-up flag is reset so a failure here does not roll the
                    // page back.
                    records.clear();
                    adapter.notifyDataSetChanged();
                    pageNum = 1;
                    loadingMore = false;
                    loadPage(pageNum);
                }
                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // The page number advances before the request is sent.
                    pageNum ++;
                    loadPage(pageNum);
                    loadingMore = true;
                }
            });


    }
    /**
     * Each successful reply appends to records rather than replacing them, so pages accumulate
     * until a pull-down clears the list.
     */
    public void loadPage(int pageNo) {
        params  = new TreeMap<>();
        params.put("currentPage", NumberUtil.intToString(pageNo));
        HttpRequestHelper.post("/app/v1/userSettingLog", params,
                new ApiCallback() {
                    @Override
                    public void onUnauthorized() {
                    // Hands off to LoginRedirect with request code 10005, then ends the refresh
                    // the same way as any other failure.
                    LoginRedirect.logoutForResult(context,10005);
                    onLoadFailed();
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtil.show(context, message);
                        onLoadFailed();
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {

                        // The list sits under data.data in the reply; a missing field becomes an
                        // empty string.
                        Map d= (Map) data.get("data");
                        List dataList = new ArrayList();
                        dataList.addAll(((Collection) d.get("data")));
                        for(int i =0 ;i < dataList.size();i++){
                            Map map = (Map) dataList.get(i);
                            LoginRecord record = new LoginRecord();
                            record.setUpdateTime(MapUtil.getStringOrEmpty(map,"fupdatetime"));
                           record.setTypeName(MapUtil.getStringOrEmpty(map,"ftype_s"));
                           record.setIp(MapUtil.getStringOrEmpty(map,"fip"));
                            records.add(record);
                        }
                            // The check uses the whole accumulated list, so an empty later page
                            // keeps earlier rows visible and the placeholder hidden.
                            if(records.size()  == 0){
                                noDataView.setVisibility(View.VISIBLE);
                            }else{
                                noDataView.setVisibility(View.GONE);
                            }

                        // Stops the header or footer spinner.
                        listView.onRefreshComplete();
                        adapter.notifyDataSetChanged();

                    }

                });
    }

    /**
     * A failed pull-up gives its page number back; for example pageNum 3 drops to 2, so the next
     * pull-up asks for page 3 again.
     */
    private void onLoadFailed() {
        if (loadingMore) {
            pageNum--;
            loadingMore = false;
        }
        listView.onRefreshComplete();
    }


}
