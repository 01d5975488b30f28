/*
 * Lists completed trades in a RecyclerView, one KLineDoneModel per item_kline_done row showing
 * time, type label, price and amount. onCreateViewHolder and onBindViewHolder cast and delegate to
 * createHolder and bindItem. The holder finds its four text views once, and bindItem overwrites
 * all of them, including the type color, on each bind.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.KLineDoneModel;

import java.util.ArrayList;

public class KLineDoneAdapter extends RecyclerView.Adapter {

    private ArrayList<KLineDoneModel> trades;
    private Context context;

    public KLineDoneAdapter(ArrayList<KLineDoneModel> trades, Context context) {
        this.trades = trades;
        this.context = context;
    }

    @NonNull
    public KLineDoneHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_kline_done, parent, false);
        return new KLineDoneHolder(view);
    }

    public void bindItem(@NonNull KLineDoneHolder holder, int position) {
        KLineDoneModel trade = trades.get(position);
        holder.tradeTimeView.setText("" + trade.getTime());
        // The label text comes from getTypeLabel, while the color below is chosen from getType, so
        // the shown label and its color can disagree.
        holder.tradeTypeView.setText("" + trade.getTypeLabel());
        holder.tradePriceView.setText("" + trade.getPrice());
        holder.tradeAmountView.setText("" + trade.getAmount());
        // Only a type exactly equal to "bid" turns the label green. Any other value, such as
        // "Bid", makes it red, and a null type throws because equals is called on it.
        if (trade.getType().equals("bid"))
            holder.tradeTypeView.setTextColor(context.getResources().getColor(R.color.green));
        else holder.tradeTypeView.setTextColor(context.getResources().getColor(R.color.red));
    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((KLineDoneHolder) holder, position);
    }

    class KLineDoneHolder extends RecyclerView.ViewHolder {

        TextView tradeTimeView;
        TextView tradeTypeView;
        TextView tradePriceView;
        TextView tradeAmountView;

        public KLineDoneHolder(@NonNull View view) {
            super(view);
            tradeTimeView = view.findViewById(R.id.market_trades_time);
            tradeTypeView = view.findViewById(R.id.market_trades_type);
            tradePriceView = view.findViewById(R.id.market_trades_price);
            tradeAmountView = view.findViewById(R.id.market_trades_amount);
        }
    }
}
