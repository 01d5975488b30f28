/*
 * Lists AssetModel balances in a RecyclerView, showing coin name, total, frozen amount and CNY
 * value on each row. Binding truncates the amounts for display and, when hideZeroBalance is set,
 * collapses rows whose total is below 0.0001 instead of removing them, so item count and positions
 * stay unchanged. Tapping a row opens Otc_tranfer_Activity for that coin.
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
import com.alrolio.tftc.newadd.activity.Otc_tranfer_Activity;
import com.alrolio.tftc.newadd.model.AssetModel;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OtcAssetAdapter  extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<AssetModel> assets;
    /**
     * Starts false, so every row is shown until setHideZeroBalance(true) is called.
     */
    private boolean hideZeroBalance = false;

    class OtcAssetViewHolder extends RecyclerView.ViewHolder{
        TextView coinNameText;
        TextView totalText;
        TextView frozenText;
        TextView cnyText;

        public OtcAssetViewHolder(View itemView) {
            super(itemView);
            coinNameText = (TextView) itemView.findViewById(R.id.currency_coin_name);
            totalText = (TextView) itemView.findViewById(R.id.currency_coin_total);
            frozenText = (TextView) itemView.findViewById(R.id.currency_coin_frozen);
            cnyText = (TextView) itemView.findViewById(R.id.currency_coin_cny);

        }

        // collapses the row to zero size when hidden
        public void setItemVisible(boolean visible){
            // The visible branch restores wrap-content height and match-parent width because a
            // recycled holder may still be collapsed from an asset it showed earlier.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)itemView.getLayoutParams();
            if (visible) {
                params.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                params.width = RecyclerView.LayoutParams.MATCH_PARENT;
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                params.height = 0;
                params.width = 0;
            }
            // The modified params are set back on the view so the new size and visibility take
            // effect in the next layout.
            itemView.setLayoutParams(params);
        }
    }

    public OtcAssetAdapter(Context context, ArrayList<AssetModel> assets){
        this.context = context;
        this.assets = assets;
    }

    @Override
    public int getItemCount() {
        return assets.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public OtcAssetViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_otc_asset, viewGroup, false);
        return new OtcAssetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAsset((OtcAssetViewHolder)holder, position);
    }

    public void bindAsset(OtcAssetViewHolder holder, int position) {
        final AssetModel asset = assets.get(position);
        holder.coinNameText.setText("" + asset.getCoinName());
        // ROUND_DOWN truncates rather than rounds: a total of 1.23459 shows "1.2345", and a CNY
        // value of 10.239 shows "10.23".
        holder.totalText.setText("" +asset.getTotal().setScale(4,BigDecimal.ROUND_DOWN));
        holder.frozenText.setText("" + asset.getFrozen().setScale(4,BigDecimal.ROUND_DOWN));
        holder.cnyText.setText("" +asset.getCnyValue().setScale(2,BigDecimal.ROUND_DOWN));
        // The total is compared as a double, so 0.00009 is hidden while 0.0001 stays visible; both
        // branches run so reused holders never keep a stale hidden state.
        if (hideZeroBalance && asset.getTotal().doubleValue() < 0.0001){
            holder.setItemVisible(false);
        } else {
            holder.setItemVisible(true);
        }

        holder.itemView.setOnClickListener(
                new View.OnClickListener(){
                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent(context, Otc_tranfer_Activity.class);
                                // Both extras are sent as Strings, so the coin id arrives as text.
                                intent.putExtra("coinid", String.valueOf(asset.getCoinId()));
                                intent.putExtra("coinname", String.valueOf(asset.getCoinName()));
                                context.startActivity(intent);
                            }
                    }
        );
    }

    /**
     * Only stores the flag; rows change when they are next bound, so the caller must trigger a
     * rebind, for example with notifyDataSetChanged.
     */
    public void setHideZeroBalance(boolean hide){
        this.hideZeroBalance = hide;
    }
}
