package com.alrolio.tftc.newadd;

import android.os.Bundle;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseActivity;
import com.alrolio.tftc.newadd.fragment.Trade_Commission_fragment;
import com.alrolio.tftc.newadd.fragment.Trade_Commission_histroy_fragment;

/**
 * "View all" of the trade tab's order lists. The extra "status" 0 shows the open orders of the pair
 * "tradeId", 1 its order history, each in the fragment that lists them on the trade tab.
 */
public class TradeCommissionActivity extends BaseActivity {
    private String tradeId;
    private Trade_Commission_fragment currentFragment;
    private Trade_Commission_histroy_fragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trade_commission);
        setContainerBackground(R.color.white);
        setTitleTextColor(R.color.black);
        setLogoResource(R.mipmap.icon_arrow_left);
        tradeId = getIntent().getStringExtra("tradeId");
        if (getIntent().getIntExtra("status", 0) == 0) {
            setTitle(getResources().getString(R.string.string_current_wt));
            currentFragment = (Trade_Commission_fragment) getSupportFragmentManager().findFragmentById(R.id.fl_trade_commission);
            if (currentFragment == null) {
                currentFragment = new Trade_Commission_fragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_trade_commission, currentFragment).commit();
            }
        } else {
            setTitle(getResources().getString(R.string.trade_detail_entrust_before));
            historyFragment = (Trade_Commission_histroy_fragment) getSupportFragmentManager().findFragmentById(R.id.fl_trade_commission);
            if (historyFragment == null) {
                historyFragment = new Trade_Commission_histroy_fragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_trade_commission, historyFragment).commit();
            }
        }
    }

    /**
     * The fragment's views exist once super.onStart has run; the list reloads each time the screen
     * comes back.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (currentFragment != null) {
            currentFragment.loadOrders(tradeId);
        } else {
            historyFragment.loadTradeHistory(tradeId);
        }
    }
}
