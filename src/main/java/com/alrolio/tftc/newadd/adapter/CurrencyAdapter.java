/*
 * Lists wallet coins with their amounts truncated for display, and can collapse rows whose total
 * is below 0.0001. bindHolder sets the texts, then shows or collapses the row through the holder,
 * then wires a tap that opens the asset detail screen. The hide flag is read only while binding,
 * so after setHideZero the caller has to rebind rows, for example by notifying the adapter, before
 * the change appears.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Asset_detail_Activity;
import com.alrolio.tftc.newadd.model.CoinWalletModel;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CurrencyAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<CoinWalletModel> coins;
    /**
     * False by default, so every coin is shown until setHideZero(true) is called.
     */
    private boolean hideZero = false;

    public CurrencyAdapter(Context context, ArrayList<CoinWalletModel> coins) {
        this.context = context;
        this.coins = coins;
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public CurrencyHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_currency_list, parent, false);
        return new CurrencyHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((CurrencyHolder) holder, position);
    }

    public void bindHolder(CurrencyHolder holder, int position) {
        final CoinWalletModel coin = coins.get(position);
        holder.nameView.setText(coin.getName() + "");
        // Total and frozen are truncated to four decimals and CNY to two, so 0.123456 shows as
        // 0.1234 and 12.349 shows as 12.34, and a null amount throws here.
        holder.totalView.setText(coin.getTotal().setScale(4, BigDecimal.ROUND_DOWN) + "");
        holder.frozenView.setText(coin.getFrozen().setScale(4, BigDecimal.ROUND_DOWN) + "");
        holder.cnyView.setText(coin.getCny().setScale(2, BigDecimal.ROUND_DOWN) + "");

        // The check uses the untruncated total as a double, so 0.00009 is hidden while 0.0001
        // stays, and any negative total is hidden too.
        if (hideZero && coin.getTotal().doubleValue() < 0.0001) {
            // Rows are collapsed rather than removed, so adapter positions and the list size stay
            // unchanged.
            holder.setItemVisible(false);
        } else {
            // Restoring visibility on every bind is needed because a recycled holder may still be
            // collapsed from the coin it showed before.
            holder.setItemVisible(true);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Asset_detail_Activity.class);
                intent.putExtra("tradeid", coin.getTradeId() + "");
                intent.putExtra("coinid", coin.getCoinId() + "");
                intent.putExtra("coinname", coin.getName());
                // The detail screen gets the truncated texts, such as 0.1234, not the full model
                // values.
                intent.putExtra("used", holder.totalView.getText() + "");
                intent.putExtra("frozen", holder.frozenView.getText() + "");
                intent.putExtra("cny", holder.cnyView.getText() + "");
                intent.putExtra("symbol", coin.getCoinId() + "");
                context.startActivity(intent);
            }
        });
    }

    public void setHideZero(boolean hideZero) {
        this.hideZero = hideZero;
    }

    class CurrencyHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView totalView;
        TextView frozenView;
        TextView cnyView;
        public CurrencyHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.currency_coin_name);
            totalView = (TextView) itemView.findViewById(R.id.currency_coin_total);
            frozenView = (TextView) itemView.findViewById(R.id.currency_coin_frozen);
            cnyView = (TextView) itemView.findViewById(R.id.currency_coin_cny);
        }

        /**
         * Hides a row by making it GONE and zero-sized, or restores it to full width and wrapped
         * height.
         */
        public void setItemVisible(boolean visible) {

            // The cast holds because createHolder inflates against the RecyclerView parent, which
            // gives the row RecyclerView layout params.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();

            if (visible) {
                param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                // Zeroing the size stops the hidden row from taking up space in the list as well
                // as hiding its content.
                param.height = 0;
                param.width = 0;
            }
            // Setting the params again is what makes the new size take effect in the next layout
            // pass.
            itemView.setLayoutParams(param);
        }
    }
}
