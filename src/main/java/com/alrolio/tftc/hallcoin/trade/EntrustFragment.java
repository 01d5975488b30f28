/*
 * Shows one coin's order list in a pull-to-refresh list driven by a TradeDataSource. The coin id
 * comes from the fragment arguments, and the adapter is given the list from getEntrusts together
 * with the data source itself. Pulling down resets the page counter to 1 and reloads the first
 * page; pulling up requests whatever page the data source's counter holds. Paging therefore
 * depends on the data source advancing that counter after each non-empty page.
 */
package com.alrolio.tftc.hallcoin.trade;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.adapter.TradeOrderAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class EntrustFragment extends Fragment {

    private PullToRefreshListView entrustList;
    private TradeOrderAdapter adapter;
    private Context context;
    private TradeDataSource presenter;
    private View noDataView;
    private int coinId;


    /**
     * Must run after context is set in onCreateView, since the adapter and every label read
     * resources from it.
     */
    private void initViews(View view) {
        entrustList = (PullToRefreshListView) view.findViewById(R.id.entrust_list);
        adapter = new TradeOrderAdapter(context, presenter.getEntrusts(), presenter);
        entrustList.setAdapter(adapter);

        // BOTH enables the header (pull down) and footer (pull up) gestures handled by the
        // listener below.
        entrustList.setMode(PullToRefreshBase.Mode.BOTH);
        // getLoadingLayoutProxy(false, true) addresses only the footer layout shown while pulling
        // up.
        entrustList.getLoadingLayoutProxy(false, true).setPullLabel(context.getResources().getString(R.string.load_more));
        entrustList.getLoadingLayoutProxy(false, true).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        entrustList.getLoadingLayoutProxy(false, true).setRefreshingLabel(context.getResources().getString(R.string.loading));

        // getLoadingLayoutProxy(true, false) addresses only the header layout shown while pulling
        // down.
        entrustList.getLoadingLayoutProxy(true, false).setPullLabel(context.getResources().getString(R.string.pull_refresh));
        entrustList.getLoadingLayoutProxy(true, false).setReleaseLabel(context.getResources().getString(R.string.refresh_load));
        entrustList.getLoadingLayoutProxy(true, false).setRefreshingLabel(context.getResources().getString(R.string.refreshing));

        entrustList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset before loading so the counter read by pull-up restarts at 1;
                // TradePresenter then moves it to 2 after a non-empty first page.
                presenter.setPageNum(1);
                presenter.loadEntrusts(coinId, 0, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // In TradePresenter, status 0 loads into the history list that getEntrusts
                // returns.
                presenter.loadEntrusts(coinId, 0, presenter.getPageNum());
            }
        });
        noDataView = view.findViewById(R.id.show_no_data1);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.context = getActivity();
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // Without arguments coinId keeps its default of 0, and that value is sent in every
            // request.
            coinId = bundle.getInt("id");
        }
        View view = inflater.inflate(R.layout.fragment_entrust, container, false);
        this.initViews(view);

        return view;
    }

}
