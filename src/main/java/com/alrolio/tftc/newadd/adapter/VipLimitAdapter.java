/*
 * Shows per-coin limits for seven VIP levels, 0 through 6, in rows inflated from vip_limit_list.
 * Each row puts the coin name followed by the text_day_limit string in the first column, then one
 * column per level. Values are converted to text by concatenation with no formatting. The adapter
 * reads the caller's list on each bind and has no click handling.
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
import com.alrolio.tftc.newadd.model.VipLimitItem;

import java.util.ArrayList;

public class VipLimitAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * The caller's list of limit items, held by reference.
     */
    private ArrayList<VipLimitItem> limits;




    public VipLimitAdapter(Context context, ArrayList<VipLimitItem> limits) {
        this.context = context;
        this.limits = limits;

    }

    @Override
    public int getItemCount() {
        return limits.size();
    }

    /**
     * 创建视图持有对象
     *
     * @param parent parent
     * @param viewType viewType
     * @return holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public VipLimitViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.vip_limit_list, parent, false);
        return new VipLimitViewHolder(itemView);
    }

    /**
     * 视图Binder
     *
     * @param holder   view holder
     * @param position in view position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((VipLimitViewHolder) holder, position);
    }

    /**
     * 视图Binder
     *
     * @param holder   view holder
     * @param position in view position
     */
    public void bindItem(@NonNull VipLimitViewHolder holder, final int position) {
        // One VipLimitItem fills a whole row.
        final VipLimitItem item = limits.get(position);

        // The label appends the resource string straight after the coin name with no separator,
        // e.g. "BTC" plus the resource text.
        holder.coinNameText.setText(item.getCoinName()+context.getResources().getString(R.string.text_day_limit));
        // "" + converts each limit to text exactly as its value prints, so a null limit shows as
        // "null".
        holder.vip0Text.setText(""+item.getVip0Limit());
        holder.vip1Text.setText(""+item.getVip1Limit());
        holder.vip2Text.setText(""+item.getVip2Limit());
        holder.vip3Text.setText(""+item.getVip3Limit());
        holder.vip4Text.setText(""+item.getVip4Limit());
        holder.vip5Text.setText(""+item.getVip5Limit());
        holder.vip6Text.setText(""+item.getVip6Limit());


    }





    /**
     * Finds the name view and the seven level views once per inflated row.
     */
    class  VipLimitViewHolder extends RecyclerView.ViewHolder{

        TextView coinNameText,vip0Text,vip1Text,vip2Text,vip3Text,vip4Text,vip5Text,vip6Text;
        public VipLimitViewHolder(View view) {
            super(view);
            coinNameText = view.findViewById(R.id.rule_coin_name);
            vip0Text =  view.findViewById(R.id.tv_vip0);
            vip1Text =  view.findViewById(R.id.tv_vip1);
            vip2Text =  view.findViewById(R.id.tv_vip2);
            vip3Text =  view.findViewById(R.id.tv_vip3);
            vip4Text =  view.findViewById(R.id.tv_vip4);
            vip5Text =  view.findViewById(R.id.tv_vip5);
            vip6Text =  view.findViewById(R.id.tv_vip6);
        }
    }



}
