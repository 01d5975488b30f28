/*
 * Shows depth entries for trading. Each row shows the handicap, the order count and the price,
 * with the price coloured red for type 1 and green otherwise; a blank count or price is shown as
 * "---". Tapping a row with a non-blank price passes the price as plain text to the
 * OnTradeBuyClickListener. The listener must be set before a tap, since it is called without a
 * null check.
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
import com.alrolio.tftc.newadd.model.DepthItem;
import com.alrolio.tftc.util.StringUtil;

import java.util.ArrayList;

public class TradeBuyAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * The caller's list of depth items, held by reference.
     */
    private ArrayList<DepthItem> trades;

    /**
     * 条目点击接口
     */
    public interface OnTradeBuyClickListener {
        /**
         * Receives the price as plain decimal text.
         */
        void onTradeBuyClick(String price);
    }

    /**
     * Read when a row is tapped; there is no null check.
     */
    private OnTradeBuyClickListener clickListener;


    public TradeBuyAdapter(Context context, ArrayList<DepthItem> trades) {
        this.context = context;
        this.trades = trades;
    }

    @Override
    public int getItemCount() {
        return trades.size();
    }

    /**
     * 创建view holder
     *
     * @param parent parent
     * @param viewType 类型
     * @return view holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public TradeBuyViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_trade_buy, parent, false);
        return new TradeBuyViewHolder(itemView);
    }

    /**
     * on bind
     *
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((TradeBuyViewHolder) holder, position);
    }

    /**
     * bind item
     *
     * @param holder holder
     * @param position position
     */
    public void bindItem(@NonNull TradeBuyViewHolder holder, final int position) {
        final DepthItem item = trades.get(position);
        // Concatenation turns the handicap into text, including a null value, which shows as
        // "null".
        holder.handicapText.setText("" + item.getHandicap());
        // 类型为1时价格显示红色，否则显示绿色
        if (item.getType() == 1) {
            // Both colours are set explicitly so a reused holder does not keep the previous row's
            // colour.
            holder.priceText.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        } else {
            holder.priceText.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
        }

        // 委托数
        if (!StringUtil.isBlank(item.getCount() + "")) {
            // The count is written as text built by concatenation.
            holder.tradeNumText.setText(item.getCount() + "");
        } else {
            holder.tradeNumText.setText("---");
        }

        // 价格
        if (!StringUtil.isBlank(item.getPrice() + "")) {
            // The price is written as text built by concatenation.
            holder.priceText.setText(item.getPrice() + "");
        } else {
            holder.priceText.setText("---");
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The tap forwards only when the price text is not blank.
                if (!StringUtil.isBlank(item.getPrice() + "")) {
                    // toPlainString keeps small prices readable, e.g. 0.00012 is passed as
                    // "0.00012" rather than "1.2E-4".
                    clickListener.onTradeBuyClick(item.getPrice().toPlainString());
                }

            }
        });

    }


    /**
     * Finds the handicap, count and price views once per inflated row.
     */
    class TradeBuyViewHolder extends RecyclerView.ViewHolder {

        TextView handicapText;
        TextView priceText;
        TextView tradeNumText;

        public TradeBuyViewHolder(@NonNull View view) {
            super(view);
            handicapText = view.findViewById(R.id.tv_handicap);
            tradeNumText = view.findViewById(R.id.tv_trade_num);
            priceText = view.findViewById(R.id.tv_trade_price);

        }
    }

    /**
     * Replaces the listener that every row's tap handler calls.
     */
    public void setClickListener(OnTradeBuyClickListener listener) {
        this.clickListener = listener;
    }
}
