/*
 * Renders sell-side order book levels the same way the buy adapter does, but inflates
 * item_depth_sell so the rows can look different. Each DepthItem in the shared list becomes one
 * row with its rank, amount and price. The list belongs to the owner, who refills it and calls
 * notifyDataSetChanged. onCreateViewHolder and onBindViewHolder forward to typed helpers that cast
 * to DepthSellViewHolder.
 */
package com.alrolio.tftc.newadd.activity.kline.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.DepthItem;
import com.alrolio.tftc.util.StringUtil;

import java.util.ArrayList;

public class DepthSellAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<DepthItem> items;

    public DepthSellAdapter(Context context, ArrayList<DepthItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public DepthSellViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_depth_sell, parent, false);
        return new DepthSellViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((DepthSellViewHolder) holder, position);
    }

    /**
     * Reads the item at position, which must fall within the list the owner last notified about.
     * It sets all three cells every time, so a recycled row keeps no text from its previous item.
     */
    public void bindHolder(@NonNull DepthSellViewHolder holder, int position) {
        DepthItem item = items.get(position);
        holder.positionView.setText(item.getPosition() + "");
        if (!StringUtil.isBlank(item.getAmount() + "")) {
            holder.amountView.setText(item.getAmount() + "");
        } else {
            holder.amountView.setText("---");
        }

        // As with the amount, a price whose text form is blank shows "---".
        if (!StringUtil.isBlank(item.getPrice() + "")) {
            holder.priceView.setText(item.getPrice() + "");
        } else {
            holder.priceView.setText("---");
        }
    }

    /**
     * 卖盘ViewHolder
     */
    class DepthSellViewHolder extends RecyclerView.ViewHolder {

        TextView positionView;
        TextView amountView;
        TextView priceView;

        /**
         * Looks up the three cells once per inflated row, so binding a recycled row needs no
         * further view searches.
         */
        public DepthSellViewHolder(@NonNull View itemView) {
            super(itemView);
            // 找出子view
            amountView = itemView.findViewById(R.id.tv_amount);
            priceView = itemView.findViewById(R.id.tv_price);
            positionView = itemView.findViewById(R.id.tv_position);
        }
    }
}
