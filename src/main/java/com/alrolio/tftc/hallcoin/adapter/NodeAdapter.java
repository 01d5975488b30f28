/*
 * Lists CoinNamePair entries in item_home_node_list rows inside a RecyclerView. Each row puts the
 * pair's name into tv_yesterday_num and its symbol into tv_today_num. onCreateViewHolder and
 * onBindViewHolder forward to the typed helpers. The cast to NodeViewHolder holds because
 * inflateViewHolder is the only place holders are created.
 */
package com.alrolio.tftc.hallcoin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.model.CoinNamePair;

import java.util.ArrayList;

public class NodeAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<CoinNamePair> items;

    public NodeAdapter(Context context, ArrayList<CoinNamePair> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public NodeViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without attaching it, so its layout parameters
        // fit the RecyclerView, which adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_node_list, parent, false);
        return new NodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((NodeViewHolder) holder, position);
    }

    /**
     * Binding reads the caller's list by position, so that list must still contain the position
     * when the RecyclerView asks for it.
     */
    public void bindViewHolder(NodeViewHolder holder, int position) {
        CoinNamePair nodeNum = items.get(position);
        holder.yesterdayNum.setText(nodeNum.getName());
        holder.todayNum.setText(nodeNum.getSymbol());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Finds the two text views once when the row is created, and rebinds only set their text.
     */
    class NodeViewHolder extends RecyclerView.ViewHolder {
        TextView yesterdayNum, todayNum;

        public NodeViewHolder(View itemView) {
            super(itemView);
            yesterdayNum = (TextView) itemView.findViewById(R.id.tv_yesterday_num);
            todayNum = (TextView) itemView.findViewById(R.id.tv_today_num);
        }
    }
}
