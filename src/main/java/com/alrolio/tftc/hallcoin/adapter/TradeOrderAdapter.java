/*
 * Renders trade records as order rows with a cancel button, building on ListItemAdapter, which
 * supplies the context, the inflater and getItem. getView reuses rows through a holder and chooses
 * sell or buy styling and fee labels from getCoinLen(). It fills the figures from record fields:
 * getLast as the entrusted price, getLow as the entrusted amount, their product as the total,
 * getVol as the dealt amount, and getResult and getRatio as four-decimal values. Each row's button
 * sends the record's getMoneyLen() to the TradeDataSource given at construction.
 */
package com.alrolio.tftc.hallcoin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.hallcoin.entry.TradeRecord;
import com.alrolio.tftc.hallcoin.trade.TradeDataSource;
import com.alrolio.tftc.newadd.model.CoinBaseMessageModel;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.util.List;

public class TradeOrderAdapter extends ListItemAdapter<TradeRecord> {
    /**
     * Receives a cancel request from any row's button and is shared by all rows.
     */
    private TradeDataSource tradeController;

    public TradeOrderAdapter(Context context, List<TradeRecord> items, TradeDataSource tradeController) {
        super(context, items);
        this.tradeController = tradeController;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TradeOrderViewHolder holder;
        // With no recycled row, the code inflates item_trade_order, finds every child once and
        // stores the holder as the tag for later reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_trade_order, null);
            holder = new TradeOrderViewHolder();
            holder.orderType = (TextView) convertView.findViewById(R.id.trade_detail_order_type);
            holder.orderDate = (TextView) convertView.findViewById(R.id.trade_detail_order_date);
            holder.orderState = (TextView) convertView.findViewById(R.id.trade_detail_order_state);
            holder.optionButton = (Button) convertView.findViewById(R.id.trade_detail_order_option);
            holder.trustPriceLabel = (TextView) convertView.findViewById(R.id.trade_detail_order_trust_price_label);
            holder.trustPrice = (TextView) convertView.findViewById(R.id.trade_detail_order_trust_price);
            holder.averagePriceLabel = (TextView) convertView.findViewById(R.id.trade_detail_order_average_label);
            holder.averagePrice = (TextView) convertView.findViewById(R.id.trade_detail_order_average_price);
            holder.trustNumLabel = (TextView) convertView.findViewById(R.id.trade_detail_order_trust_num_label);
            holder.trustNum = (TextView) convertView.findViewById(R.id.trade_detail_order_trust_num);
            holder.numLabel = (TextView) convertView.findViewById(R.id.trade_detail_order_num_label);
            holder.num = (TextView) convertView.findViewById(R.id.trade_detail_order_num);
            holder.averagePc = (TextView) convertView.findViewById(R.id.trade_detail_order_average_pc);
            holder.feeNum = (TextView) convertView.findViewById(R.id.trade_detail_order_fee_num);
            holder.feeSet = (TextView) convertView.findViewById(R.id.trade_fee_set);

            convertView.setTag(holder);
        } else {
            holder = (TradeOrderViewHolder) convertView.getTag();
        }
        // getItem comes from ListItemAdapter, and the cast expects the item at this position to be
        // a TradeRecord.
        final TradeRecord record = (TradeRecord) getItem(position);
        // getCoinLen() equal to 1 marks a sell, shown in green. Any other value, including 0, is
        // treated as a buy and shown in the Main color.
        if ((record.getCoinLen()==1)) {
            holder.orderType.setText(context.getResources().getText(R.string.trade_detail_sale_text));
            holder.orderType.setTextColor(context.getResources().getColor(R.color.green));
            // The ratio is the fee figure at four decimals, so 0.002 shows as 0.0020.
            holder.feeNum.setText(String.format("%.4f", record.getRatio()));
            String coinNameA =  CoinBaseMessageModel.getSymbol(record.getId());
            // A sell labels the fee in ￥. When the symbol is blank, feeSet shows the plain fee label.
            if (!StringUtil.isBlank(coinNameA)) {
                holder.feeSet.setText(context.getResources().getString(R.string.wallet_fees)+"(￥)");
            } else {
                holder.feeSet.setText(context.getResources().getString(R.string.wallet_fees));
            }
        } else {
            holder.orderType.setText(context.getResources().getText(R.string.trade_detail_buy_text));
            holder.orderType.setTextColor(context.getResources().getColor(R.color.Main));
            holder.feeNum.setText(String.format("%.4f", record.getRatio()));
            String coinNameA =  CoinBaseMessageModel.getSymbol(record.getId());
            // A buy labels the fee with the coin's symbol. A blank symbol gives the plain fee label,
            // as in the sell branch.
            if (!StringUtil.isBlank(coinNameA)) {
                holder.feeSet.setText(context.getResources().getString(R.string.wallet_fees)+"("+ CoinBaseMessageModel.getSymbol(record.getId())+")");
            } else {
                holder.feeSet.setText(context.getResources().getString(R.string.wallet_fees));
            }
        }
        // A new listener replaces the old one on every bind, so a recycled row's button cancels
        // the record it now shows, which is captured here as final.
        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(context, context.getResources().getString(R.string.canceling));
                // getMoneyLen() identifies the order to cancel. The toast appears before the
                // request is made, whatever the request's result.
                tradeController.cancelEntrust(record.getMoneyLen());
            }
        });
        // The date view shows the record's name field.
        holder.orderDate.setText(record.getName());

        // The state view is hidden on every bind but still takes up its space.
        holder.orderState.setVisibility(View.INVISIBLE);

        holder.trustPriceLabel.setText(context.getResources().getText(R.string.trade_trust_price));
        holder.trustPrice.setText(""+String.format("%.4f", record.getLast()));
        // The averagePrice view carries the entrusted amount, taken from getLow and formatted by
        // NumberUtil.formatAmount.
        holder.averagePriceLabel.setText(context.getResources().getText(R.string.trade_trust_num));
        holder.averagePrice.setText(String.format("%s", NumberUtil.formatAmount(record.getLow())));


        holder.trustNumLabel.setText(context.getResources().getText(R.string.trade_trust_total));
        // The total is the price times the amount, so a price of 2.5 and an amount of 4 give 10
        // before formatPrice formats it.
        holder.trustNum.setText(NumberUtil.formatPrice(record.getLast()*record.getLow()));

        holder.numLabel.setText(context.getResources().getText(R.string.trade_deal_num));
        holder.num.setText(NumberUtil.formatAmount(record.getVol()));

        // averagePc shows the record's result at four decimals.
        holder.averagePc.setText(String.format("%.4f", record.getResult()));

        return convertView;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row only sets text, colors and the
     * listener.
     */
    final class TradeOrderViewHolder {
        private TextView orderType; // 卖(sale)/买(buy)
        private TextView orderDate; // 时间
        private TextView orderState;
        private Button optionButton; // 撤单
        private TextView trustPriceLabel;
        private TextView trustPrice;
        private TextView averagePriceLabel;
        private TextView averagePrice;
        private TextView trustNumLabel;
        private TextView trustNum;
        private TextView numLabel;
        private TextView num;
        private TextView averagePc;
        private TextView feeNum;
        private TextView feeSet;
    }


}
