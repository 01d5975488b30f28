/*
 * Lists OtcCoinItem trades by name, using rows inflated from item_select_otc_trade_list. A tap on
 * a row passes the item's id as text and its name to the OnOtcTradeSelectListener. Binding reads
 * the caller's list directly, so changes to that list need a notify call before they appear. The
 * listener must be set before a tap, since it is called without a null check.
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
import com.alrolio.tftc.newadd.model.OtcCoinItem;

import java.util.ArrayList;

public class SelectOtcTradeAdapter extends RecyclerView.Adapter {



    Context context;
    /**
     * The caller's list, held by reference; getItemCount and bindItem both read it.
     */
    ArrayList<OtcCoinItem> trades;


    public interface OnOtcTradeSelectListener {
        /**
         * Receives the trade id already converted to text, plus the display name.
         */
        void onTradeSelected(String tradeId, String tradeName);
    }


   /**
    * Called from row taps with no null check, so register it through setItemClickListener first.
    */
   OnOtcTradeSelectListener itemClickListener;

    int selectedCount = 0;




    public SelectOtcTradeAdapter(ArrayList<OtcCoinItem> trades, Context context ) {
        this.trades = trades;
        this.context = context;


    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    /**
     * 创建视图持有对象
     *
     * @param parent viewGroup
     * @param viewType 视图类型
     * @return 创建的视图持有对象
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public OtcTradeViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_otc_trade_list, parent, false);
        return new OtcTradeViewHolder(itemView);
    }

    /**
     * 视图集合Binder
     *
     * @param holder 视图持有对象
     * @param position 当前位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((OtcTradeViewHolder) holder, position);
    }

    /**
     * 视图Binder
     * @param holder 视图持有对象
     * @param position 在视图中的位置
     */
    public void bindItem(@NonNull OtcTradeViewHolder holder, final int position) {
        // Held as final so the tap handler reports the item bound to this row at bind time.
        final OtcCoinItem item = trades.get(position);
        holder.tradeName.setText(item.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id becomes text by concatenation, e.g. 7 becomes "7".
                itemClickListener.onTradeSelected(item.getId()+"",item.getName());
            }
        });

    }


    /**
     * Finds the name TextView once per inflated row.
     */
    class OtcTradeViewHolder extends RecyclerView.ViewHolder{

        TextView tradeName;
        public OtcTradeViewHolder(@NonNull View view) {
            super(view);
            tradeName = view.findViewById(R.id.otc_trade_name);
        }
    }

    /**
     * Replaces the listener for every row, including rows already bound.
     */
    public void setItemClickListener(OnOtcTradeSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
