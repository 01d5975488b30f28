/*
 * Shows the coin list alone, without ticker rows. onCreateView builds a CoinListPresenter, and
 * initViews binds the adapter, requests once and starts a loop on refreshHandler that reposts
 * every 2000 ms and asks the presenter to reload only while MainActivity's page 0 is current and
 * refreshEnabled is true. The presenter answers through onLoaded, onError and onMessage, each of
 * which resyncs the empty view; onError pauses requests and onDestroyView ends the loop.
 */
package com.alrolio.tftc.hallcoin.coins;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.hallcoin.NetworkErrorToast;
import com.alrolio.tftc.hallcoin.adapter.CoinListAdapter;
import com.alrolio.tftc.util.ListViewHelper;

public class HomePageFragmentBF extends Fragment implements CoinListView {
    private CoinListSource coinData;
    private ListView tradeListOne;
    private ListView tradeListTwo;
    private CoinListAdapter coinAdapter;
    private View noDataView;
    private Context context;
    private View rootView;
    /**
     * Cleared by onError and onDestroyView and set again by onCreateView; while false the loop
     * keeps reposting without requesting.
     */
    private boolean refreshEnabled = true;
    private Handler refreshHandler;
    private MainActivity mainActivity;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home_page_bf, null);
        context = getContext();
        mainActivity = (MainActivity) getActivity();
        coinData = new CoinListPresenter(this, context);
        refreshEnabled = true;
        initViews(rootView);
        return rootView;
    }


    @Override
    public void onLoaded(Bundle args) {
        coinAdapter.notifyDataSetChanged();
        ListViewHelper.setListViewHeightBasedOnChildren(tradeListOne);

        // firstLoad is held per instance, so bundleFirstCoinId runs once even across recreated
        // views.
        if (firstLoad) {
            mainActivity.bundleFirstCoinId();
            firstLoad = false;
        }
        updateNoDataView();
    }

    @Override
    public void onError(VolleyError err) {
        NetworkErrorToast.showNetworkError(context, err);
        updateNoDataView();
        refreshEnabled = false;
    }

    @Override
    public void onDestroyView() {
        refreshEnabled = false;
        // Removing every pending post here ends the loop; onDestroy does not remove them again.
        refreshHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public void onMessage(Bundle args) {
        updateNoDataView();
    }


    private boolean firstLoad = true;

    /**
     * Shows or hides the empty view in both directions: 0 coins makes it VISIBLE, 1 or more makes
     * it INVISIBLE; nothing happens before initViews has found it.
     */
    private void updateNoDataView() {
        if (noDataView == null) return;
        noDataView.setVisibility(coinData.getCoins().size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void initViews(View view) {
        noDataView = view.findViewById(R.id.trade_coin_show_no_data11);
        tradeListOne = (ListView) rootView.findViewById(R.id.trade_coin_list1);
        tradeListTwo = (ListView) rootView.findViewById(R.id.trade_coin_list2);
        coinAdapter = new CoinListAdapter(context, coinData.getCoins());
        tradeListOne.setAdapter(coinAdapter);
        ListViewHelper.setListViewHeightBasedOnChildren(tradeListOne);
        tradeListOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("coinID", (int) id);
                bundle.putInt("position", position);
                MainActivity.instance.showTradeFromBundle(bundle);
            }
        });
        // One immediate request, then the loop's first run 2000 ms later.
        refreshCoins();
        refreshHandler = new Handler();
        refreshHandler.postDelayed(new Runnable() {
            void tick() {
                refreshCoins();
            }

            @Override
            public void run() {
                if (MainActivity.instance.getCurrentPage() == 0 && refreshEnabled) {
                    tick();
                }
                refreshHandler.postDelayed(this, 2000);
            }
        }, 2000);
    }

    private void refreshCoins() {
        coinData.refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

}
