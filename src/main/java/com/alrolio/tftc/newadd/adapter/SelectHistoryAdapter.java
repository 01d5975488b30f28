/*
 * Shows a given number of rows inflated from item_select_histroy_list, with no per-row data. Each
 * tap calls OnHistorySelectListener with the row position and a text built from that position. The
 * listener must be set through setClickListener before the user taps, because the handler calls it
 * without a null check.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrolio.tftc.R;

public class SelectHistoryAdapter extends RecyclerView.Adapter {


    Context context;
    /**
     * Number of rows; set only by the constructor and returned unchanged by getItemCount.
     */
    int count = 0;

    /**
     * Read when a row is tapped, with no null check.
     */
    OnHistorySelectListener clickListener;



    public SelectHistoryAdapter( int count, Context context) {
        this.count = count;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * 创建view holder
     *
     * @param parent parent
     * @param viewType 类型
     * @return holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public HistoryViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_histroy_list, parent, false);
        return new HistoryViewHolder(itemView);
    }

    /**
     * on bind
     *
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((HistoryViewHolder) holder, position);
    }

    /**
     * bind
     * @param holder holder
     * @param position position
     */
    public void bindItem(@NonNull HistoryViewHolder holder, final int position) {

        // The only binding work is the tap handler; the position is captured as final so the
        // handler reports the row it was bound for.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both arguments come from the position alone; no list data is involved.
                clickListener.onHistorySelected(position,position+"haha");
            }
        });


    }




    /**
     * Holds no child views, since bindItem touches only itemView.
     */
    class HistoryViewHolder extends RecyclerView.ViewHolder{

        public HistoryViewHolder(@NonNull View view) {
            super(view);
        }
    }


    public interface OnHistorySelectListener{
        /**
         * The first argument receives the adapter position.
         */
        void onHistorySelected(int id,String orderType);
    }

    public void setClickListener(OnHistorySelectListener listener) {
        this.clickListener = listener;
    }
}
