/*
 * Shows recent trades in a RecyclerView, one item_depth_transaction row per map holding time,
 * type, amount and price. Amount and price are cut to amountScale and priceScale decimals when a
 * row binds, and the owner changes those scales through the setters. The trade list belongs to the
 * owner, who refills it and calls notifyDataSetChanged; onCreateViewHolder and onBindViewHolder
 * forward to typed helpers.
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
import com.alrolio.tftc.util.MapUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

/**
 * 最新成交适配器
 */

public class TransactionAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<Map<String, Object>> items;
    /**
     * The defaults of 4 amount decimals and 2 price decimals apply until the owner sets other
     * scales, and they equal the fallbacks DepthFragment passes for missing digit counts.
     */
    private int amountScale = 4;
    private int priceScale = 2;

    public TransactionAdapter(Context context, ArrayList<Map<String, Object>> items) {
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
    public TransactionViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_depth_transaction, parent, false);
        return new TransactionViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((TransactionViewHolder) holder, position);
    }

    public void bindHolder(@NonNull TransactionViewHolder holder, int position) {
        Map<String, Object> item = items.get(position);
        holder.timeView.setText(MapUtil.getStringOrEmpty(item, "time"));
        holder.statusView.setText(MapUtil.getStringOrEmpty(item, "type"));
        // Only a type equal to the exact text "卖出" is coloured red, and every other value is shown
        // green.
        if (MapUtil.getStringOrEmpty(item, "type").equals("卖出")) {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        } else {
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
        }
        // "0" is passed as the default value. The number is truncated, not rounded, and
        // toPlainString avoids exponent form, so amount "1.234567" at scale 4 shows "1.2345" and
        // "0" shows "0.0000". Text that is not a number makes the BigDecimal constructor throw.
        holder.amountView.setText(new BigDecimal(MapUtil.getStringOrDefault(item, "amount", "0")).setScale(amountScale, RoundingMode.DOWN).toPlainString());
        holder.priceView.setText(new BigDecimal(MapUtil.getStringOrDefault(item, "price", "0")).setScale(priceScale, RoundingMode.DOWN).toPlainString());
    }

    public int getAmountScale() {
        return amountScale;
    }

    /**
     * Neither setter refreshes the list, so rows already on screen keep the old scale until they
     * are bound again.
     */
    public void setAmountScale(int amountScale) {
        this.amountScale = amountScale;
    }

    public int getPriceScale() {
        return priceScale;
    }

    public void setPriceScale(int priceScale) {
        this.priceScale = priceScale;
    }

    /**
     * 交易ViewHolder
     */
    class TransactionViewHolder extends RecyclerView.ViewHolder {

        TextView timeView;
        TextView amountView;
        TextView priceView;
        TextView statusView;

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
            // 找出子view
            timeView = itemView.findViewById(R.id.tv_time);
            statusView = itemView.findViewById(R.id.tv_status);
            amountView = itemView.findViewById(R.id.tv_amount);
            priceView = itemView.findViewById(R.id.tv_price);
        }
    }
}
