/*
 * Shows the user's login history (time and IP) as a paged list filled from the server. Pulling
 * down clears the list and reloads page 1; pulling up requests the next page and appends it. The
 * records list is shared with the adapter, the loadRecords callbacks append to it, and the page
 * field tracks the last requested page.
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
import com.alrolio.tftc.newadd.adapter.LoginRecordAdapter;
import com.alrolio.tftc.newadd.model.LoginRecordModel;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class LoginRecordFragment extends Fragment {

    private View rootView,noDataView;
    private Context context;
    private PullToRefreshListView listView;

    private LoginRecordAdapter adapter;
    private List<LoginRecordModel> records;
    /**
     * Page numbers start at 1; page 1 is requested from initViews before the adapter is attached.
     */
    private int  page = 1;
    private boolean loadingMore = false;
    private Intent resultIntent = null;
    private SortedMap<String, String> params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_record, null);
        context = getActivity();
        initViews();
        return rootView;
    }

    private void initViews() {
        noDataView = rootView.findViewById(R.id.trade_coin_show_no_data1);
        noDataView.setVisibility(View.INVISIBLE);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list_login_record);
        records = new ArrayList<LoginRecordModel>();
        loadRecords(page);
        // BOTH enables pull-down at the top and pull-up at the bottom, the two paths of the
        // refresh listener below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) covers only the bottom (end) layout, and (true,
        // false) only the top (start) layout, so the two ends get separate labels.
        listView.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));
        listView.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));
        listView.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        listView.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));

        adapter = new LoginRecordAdapter(context,records);
        listView.setAdapter(adapter);
        listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Records are cleared before the reload is sent, so the list is empty until page 1
                // returns.
                records.clear();
                adapter.notifyDataSetChanged();
                page = 1;
                loadRecords(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // page advances before the request and is rolled back on failure, so the next
                // pull-up asks for the same page again.
                page += 1;
                loadRecords(page);
                loadingMore = true;
            }
        });
    }


    /**
     * The page argument shadows the field; the field is changed by the refresh listeners, and a
     * failed later page rolls it back.
     */
    public void loadRecords(final int page) {
        params = new TreeMap<String, String>();

        // Only the page number is sent; the helper posts it to the login-log endpoint and reports
        // back through the callback.
        params.put("currentPage", NumberUtil.intToString(page));
        HttpRequestHelper.post("/app/v1/userLoginLog", params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> bodyMap) {
                // The body's data map holds another data entry with the list of records; both
                // casts are unchecked and throw if the shapes differ.
                Map<String, Object> data = (Map<String, Object>)bodyMap.get("data");
                List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
                dataList.addAll((List<Map<String, Object>>)data.get("data"));

                for (int i = 0; i < dataList.size(); i++) {
                    Map<String, Object> orderLog = dataList.get(i);
                    LoginRecordModel model = new LoginRecordModel();
                    model.setTime(MapUtil.getStringOrEmpty(orderLog,"fupdatetime"));
                    model.setIp(MapUtil.getStringOrEmpty(orderLog,"fip"));

                    // New rows are appended, so page 2 follows page 1 until a pull-down clears the
                    // list.
                    records.add(model);
                }

                // The no-data view depends on the whole list, so an empty later page leaves
                // earlier rows visible.
                if (records.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                } else {
                    noDataView.setVisibility(View.GONE);
                }

                // Ends the pull indicator before the adapter is told about the new rows.
                listView.onRefreshComplete();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
                // The rollback happens only if the field still holds this request's page; for
                // example, a failed page 3 sets the field back to 2, but if a pull-down has since
                // reset it to 1 it is left alone.
                if (page > 1 && LoginRecordFragment.this.page == page) LoginRecordFragment.this.page = page - 1;
                listView.onRefreshComplete();
            }

            @Override
            public void onUnauthorized() {
                // The login redirect uses request code 10005; the page rollback and
                // refresh-complete below still run.
                LoginRedirect.logoutForResult(context, 10005);
                if (page > 1 && LoginRecordFragment.this.page == page) LoginRecordFragment.this.page = page - 1;
                listView.onRefreshComplete();

            }
        });

    }


}
