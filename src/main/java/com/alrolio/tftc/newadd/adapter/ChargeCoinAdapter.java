/*
 * Lists ChargeCoinModel entries as single text rows, each showing the coin's short name followed
 * by the suffix given to the constructor. getView reuses a recycled row through its tagged holder
 * and only rewrites the name text.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;

import java.util.List;

public class ChargeCoinAdapter extends BaseAdapter {
    private List<ChargeCoinModel> coins;
    private LayoutInflater inflater;
    private Context context;
    private String suffix;

    /**
     * Overwritten on every getView call, so it holds the coin of the most recently bound row
     * rather than any user selection.
     */
    ChargeCoinModel currentCoin;

    class ChargeCoinViewHolder{
        private TextView coinName;
    }

    public ChargeCoinAdapter(Context context, List<ChargeCoinModel> coins, String suffix) {
        this.context = context;
        this.coins = coins;
        this.suffix = suffix;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coins.size();
    }

    @Override
    public Object getItem(int position) {
        return coins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the model's own id instead of the position, so an item keeps its id if the list
        // order changes.
        return coins.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeCoinViewHolder holder = null;
        if (convertView == null){
            convertView = inflater.inflate(R.layout.item_kline_pop, null);
            holder = new ChargeCoinViewHolder();
            holder.coinName = (TextView) convertView.findViewById(R.id.kline_coin_name);
            convertView.setTag(holder);
        } else{
            holder = (ChargeCoinViewHolder) convertView.getTag();
        }

        currentCoin = coins.get(position);
        // The suffix is appended as is; a short name "ABC" with suffix "-X" shows "ABC-X".
        holder.coinName.setText(currentCoin.getShortname() + suffix);
        return convertView;
    }
}
