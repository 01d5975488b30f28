/*
 * Shows buy and sell depth in a RecyclerView, where each DepthItem2 fills one item_kline_depth row
 * holding both sides next to each other: count, amount and price for each side. onCreateViewHolder
 * and onBindViewHolder only cast and delegate to createHolder and bindItem. KLineDepthHolder looks
 * up its six text views once, when it is built.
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
import com.alrolio.tftc.newadd.model.DepthItem2;

import java.util.ArrayList;

public class KLineDepthAdapter extends RecyclerView.Adapter {

    private ArrayList<DepthItem2> depths;
    /**
     * The context is kept only to read color resources while binding.
     */
    private Context context;

    public KLineDepthAdapter(ArrayList<DepthItem2> depths, Context context) {
        this.depths = depths;
        this.context = context;
    }

    @NonNull
    public KLineDepthHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_kline_depth, parent, false);
        return new KLineDepthHolder(view);
    }

    public void bindItem(@NonNull KLineDepthHolder holder, int position) {
        DepthItem2 depth = depths.get(position);
        // Each value goes through string concatenation, so a number prints in its default string
        // form and a null value shows as the text "null".
        holder.buyNumView.setText("" + depth.getBuyNum());
        holder.buyAmountView.setText("" + depth.getBuyAmount());
        holder.buyPriceView.setText("" + depth.getBuyPrice());
        // Colors are set on every bind, green for the buy price and red for the sell price, read
        // from the context's resources each time rather than left to the layout.
        holder.buyPriceView.setTextColor(context.getResources().getColor(R.color.green));
        holder.sellPriceView.setText("" + depth.getSellPrice());
        holder.sellPriceView.setTextColor(context.getResources().getColor(R.color.red));
        holder.sellAmountView.setText("" + depth.getSellAmount());
        holder.sellNumView.setText("" + depth.getSellNum());
    }

    @Override
    public int getItemCount() {
        return depths.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((KLineDepthHolder) holder, position);
    }

    class KLineDepthHolder extends RecyclerView.ViewHolder {

        TextView buyNumView;
        TextView buyAmountView;
        TextView buyPriceView;
        TextView sellPriceView;
        TextView sellAmountView;
        TextView sellNumView;

        public KLineDepthHolder(@NonNull View view) {
            super(view);
            buyNumView = view.findViewById(R.id.kline_depth_buy_num);
            buyAmountView = view.findViewById(R.id.kline_depth_buy_amount);
            buyPriceView = view.findViewById(R.id.kline_depth_buy_price);
            sellPriceView = view.findViewById(R.id.kline_depth_sell_price);
            sellAmountView = view.findViewById(R.id.kline_depth_sell_amount);
            sellNumView = view.findViewById(R.id.kline_depth_sell_num);
        }
    }
}
