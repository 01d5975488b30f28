/*
 * Adapts a list of Index_Market entries for a ListView-style widget, filling
 * item_home_fragment_list rows with the coin name, a mining badge, the change, the 24-hour total,
 * the price and a converted money value. New rows get their views looked up and cached in the tag.
 * Recycled rows read the cached holder back, so the holder created at the top of getView is used
 * only for fresh views.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.Index_Market;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IndexMarketAdapter extends BaseAdapter {
    private ArrayList<Index_Market>items = new ArrayList<Index_Market>();
    private LayoutInflater inflater;;
    public IndexMarketAdapter(ArrayList<Index_Market> mdata,Context mcontext){
        items = mdata;
       this.inflater = LayoutInflater.from(mcontext);
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarketViewHolder holder = new MarketViewHolder();
        if(null ==convertView){
              convertView = inflater.inflate(R.layout.item_home_fragment_list,null);
              holder.nameView = convertView.findViewById(R.id.tv_name);
              holder.moneyView = convertView.findViewById(R.id.tv_money);
              holder.pointNumView = convertView.findViewById(R.id.tv_point_num);
              holder.roseView = convertView.findViewById(R.id.tv_up_or_down);
              holder.timeView = convertView.findViewById(R.id.tv_time);
              holder.mineView = convertView.findViewById(R.id.iv_mine);
              convertView.setTag(holder);


        }else {
            holder = (MarketViewHolder) convertView.getTag();
        }
        holder.nameView.setText(""+items.get(position).getCoin_name());
        // The mining icon is set in both branches on every bind, so a recycled row does not keep
        // the previous entry's visibility.
        if(items.get(position).getMining()){
            holder.mineView.setVisibility(View.VISIBLE);
        }else {
            holder.mineView.setVisibility(View.GONE);
        }
        holder.roseView.setText(""+items.get(position).getRose());
        holder.timeView.setText("24h量 "+items.get(position).getTotal());
        // The price is cut, not rounded, to getCnyDigit decimals: with 2 digits, 1.23456 shows as
        // 1.23.
        holder.pointNumView.setText(""+items.get(position).getPrice().setScale(items.get(position).getCnyDigit(), BigDecimal.ROUND_DOWN));
        // The money value is the price times getPriceCNY, truncated to two decimals on the next
        // line; for example, 1.234 × 7 = 8.638 shows as 8.63.
        BigDecimal assets = items.get(position).getPrice().multiply(items.get(position).getPriceCNY());
        holder.moneyView.setText(""+assets.setScale(2,BigDecimal.ROUND_DOWN));

        return convertView;
    }
    class MarketViewHolder{

        TextView nameView;
        TextView moneyView;
        TextView pointNumView;
        TextView roseView;
        TextView timeView;
        ImageView mineView ;
    }
}
