/*
 * Lists CoinSymbolPair entries in a RecyclerView. Each row shows the pair's name in
 * tv_output_title and its symbol in tv_output_count. The framework callbacks use the raw
 * ViewHolder type and forward to the typed inflateViewHolder and bindViewHolder. The cast in
 * onBindViewHolder holds because onCreateViewHolder only ever returns an OutputViewHolder.
 */
package com.alrolio.tftc.hallcoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.model.CoinSymbolPair;

import java.util.ArrayList;

public class CoinOutputAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CoinSymbolPair> items;

    public CoinOutputAdapter(Context context, ArrayList<CoinSymbolPair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OutputViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's size parameters be resolved
        // against the RecyclerView, while the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_coin_output, parent, false);
        return new OutputViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((OutputViewHolder) holder, position);
    }

    /**
     * Items are read by position from the caller's list, so any change to that list must be
     * reported to the adapter before rows are bound again.
     */
    public void bindViewHolder(OutputViewHolder holder, int position) {
        CoinSymbolPair output = items.get(position);
        holder.titleView.setText(output.getName());
        holder.countView.setText(output.getSymbol());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Looks up both text views once per created row, and the holder is then reused across rebinds.
     */
    class OutputViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, countView;

        public OutputViewHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.tv_output_count);
            titleView = (TextView) itemView.findViewById(R.id.tv_output_title);
        }
    }
}
