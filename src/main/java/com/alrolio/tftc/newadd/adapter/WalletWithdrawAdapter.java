/*
 * Adapts a list of TradeRecord into single-line rows. Each row shows the record's code followed by
 * a fixed suffix and reuses the item_kline_pop layout. Views are recycled through a
 * WalletCoinHolder stored in each row's tag.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.wallet.model.TradeRecord;

import java.util.List;

public class WalletWithdrawAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    private List<TradeRecord> assets;
    /**
     * Overwritten each time getView binds a row, so it holds the record bound most recently, not
     * any selection.
     */
    private TradeRecord currentAsset;

    public WalletWithdrawAdapter(Context mContext, List<TradeRecord> lists) {
        this.context = mContext;
        this.assets = lists;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return assets.size();
    }

    @Override
    public Object getItem(int i) {
        return assets.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        WalletCoinHolder holder = null;
        // A new row is inflated and its TextView cached. Recycled rows reuse the holder from the
        // tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_kline_pop, null);
            holder = new WalletCoinHolder();
            holder.coinNameText = (TextView) view.findViewById(R.id.kline_coin_name);
            view.setTag(holder);
        } else {
            holder = (WalletCoinHolder) view.getTag();
        }
        currentAsset = assets.get(i);
        // The label is the code with the suffix appended, with no separator between them.
        holder.coinNameText.setText(currentAsset.getCode()+ "提现");

        return view;
    }

    class WalletCoinHolder {
        private TextView coinNameText;
    }
}
