/*
 * Shows a user's past trading orders in a RecyclerView, following the same create, bind and
 * single-selection flow as the open-orders list. Tapping a row stores its position in `selected`
 * and rebinds every row, so only that row shows its panel. The panel offers a detail button, which
 * packs the order's fields into extras for Transaction_details_Activity, and a chart button; there
 * is no cancel. For match type 1 the filled amount is the full count, while other types use count
 * minus remaining. setParams sets both digit counts, and setDigit sets only the amount scale; both
 * rebind every row.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Transaction_details_Activity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.TradeCommissionOrder;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;

public class HistoryOrderAdapter extends RecyclerView.Adapter {


  /**
   * Replaced by the constructor argument, so the adapter shows the caller's own list object.
   */
  private ArrayList<TradeCommissionOrder> items = new ArrayList<>();
  private Map<String, String> params;
  /**
   * Default decimal places for counts and prices until setParams or setDigit changes them; values
   * are truncated with RoundingMode.DOWN, so a price of 3.459 with 2 digits shows 3.45.
   */
  private int coinDigit = 4;
  private int priceDigit = 2;
  private Context context;
  /**
   * Holds at most one open position, because each tap clears the map before putting.
   */
  private SparseBooleanArray selected;

  public HistoryOrderAdapter(Context context, ArrayList<TradeCommissionOrder> items) {
    this.context = context;

    this.items = items;
    selected = new SparseBooleanArray();

  }

  @Override
  public int getItemCount() {
    return items.size();

  }

  @NonNull
  public HistoryViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    // Every row uses the same history layout, whatever the viewType.
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_current_histroy_list, parent, false);
    return new HistoryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindItem((HistoryViewHolder) holder, position);
  }

  public void bindItem(@NonNull HistoryViewHolder holder, int position) {
    final TradeCommissionOrder order = items.get(position);

    holder.symbolText.setText(order.getSellCoin() + "/" + order.getBuyCoin());
    holder.typeText.setText(order.getTypeName() + "");
    if (order.getType() == 0) {
      holder.typeText.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
    } else {
      holder.typeText.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
    }
    holder.statusText.setText(order.getStatusName() + "");
    // Match type 1 shows "-" for the price and hides the stop line; the amount is "-" for type 0
    // and the count otherwise.
    if (order.getMatchType() == 1) {
      holder.stopLimitLayout.setVisibility(View.GONE);
      if (order.getType() == 0) {
        holder.priceText.setText("-");
        holder.amountText.setText("-");
      } else {
        holder.priceText.setText("-");
        holder.amountText.setText(order.getCount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());
      }
      // For match type 1 the whole count is shown as filled.
      holder.successAmountText
          .setText(order.getCount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());
    } else {
      holder.priceText.setText(order.getPrice().setScale(priceDigit, RoundingMode.DOWN).toPlainString());
      holder.amountText.setText(order.getCount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());

      // Otherwise the filled amount is count minus remaining; for example, count 5 and remaining
      // 1.25 with coinDigit 4 show 3.7500.
      holder.successAmountText
          .setText(order.getCount().subtract(order.getRemainCount()).setScale(coinDigit, RoundingMode.DOWN).toPlainString());

      // The stop line appears only for match type 4, with "≥" for type 0 and "≤" for any other
      // type.
      if (order.getMatchType() != 4) {
        holder.stopLimitLayout.setVisibility(View.GONE);
      } else {
        holder.stopLimitLayout.setVisibility(View.VISIBLE);
        if (order.getType() == 0) {

          holder.stopLimitText.setText("≥" + order.getStopPrice().setScale(priceDigit, RoundingMode.DOWN)
              .toPlainString());
        } else {
          holder.stopLimitText.setText("≤" + order.getStopPrice().setScale(priceDigit, RoundingMode.DOWN)
              .toPlainString());
        }

      }
    }

    holder.successPriceText
        .setText(order.getLastPrice().setScale(priceDigit, RoundingMode.DOWN).toPlainString());
    // Only one row at a time shows its operation panel
    holder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // The position captured at bind time stays current because each selection change calls
        // notifyDataSetChanged. A second tap on the open row closes it, and a tap on another row
        // moves the panel there.
        if (selected.get(position)) {
          selected.clear();
          selected.put(position, false);

        } else {
          selected.clear();
          selected.put(position, true);
        }
        notifyDataSetChanged();
      }
    });

    // Set both ways on each bind because recycled holders may still show a panel from another row.
    if (selected.get(position)) {

      holder.operatingLayout.setVisibility(View.VISIBLE);


    } else {

      holder.operatingLayout.setVisibility(View.GONE);

    }


    holder.detailLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {


        // Numeric fields go to the detail screen as strings truncated the same way as the row, so
        // both screens agree. Type, status and match type go through as the getters return them.
        Intent intent = new Intent(context, Transaction_details_Activity.class);
        intent.putExtra("type", order.getType());
        intent.putExtra("time", order.getTime() + "");
        intent.putExtra("price", order.getPrice().setScale(priceDigit, RoundingMode.DOWN)
            .toPlainString());

        intent.putExtra("buycoin", order.getBuyCoin() + "");
        intent.putExtra("sellcoin", order.getSellCoin() + "");
        intent.putExtra("amount",
            order.getAmount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());

        intent.putExtra("count",
            order.getCount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());
        // Repeats the row's filled-amount rule: the full count for match type 1, otherwise count
        // minus remaining.
        intent.putExtra("successcount",
            (order.getMatchType() == 1 ? order.getCount() : order.getCount().subtract(order.getRemainCount()))
                .setScale(coinDigit, RoundingMode.DOWN).toPlainString());
        intent.putExtra("stopPrice",
            order.getStopPrice().setScale(priceDigit, RoundingMode.DOWN).toPlainString());

        // The fee and the filled amount are cut to coinDigit places, not priceDigit.
        intent.putExtra("fee", order.getFee()
            .setScale(coinDigit, RoundingMode.DOWN).toPlainString());
        intent.putExtra("status", order.getStatus());
        intent.putExtra("successamount", order.getSuccessAmount()
            .setScale(coinDigit, RoundingMode.DOWN).toPlainString());
        intent.putExtra("last", order.getLastPrice().setScale(priceDigit, RoundingMode.DOWN)
            .toPlainString());
        intent.putExtra("matchtype",order.getMatchType());

        context.startActivity(intent);
      }
    });

    holder.klineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent=new Intent(context, KLineActivity.class);
        // The chart screen gets the coin id and the sell/buy pair label.
        intent.putExtra("coinid", order.getCoinId());

        intent.putExtra("name",order.getSellCoin()+"/"+order.getBuyCoin());

        context.startActivity(intent);
      }
    });


  }

  public void setParams(Map<String, String> params) {
    this.params = params;
    // Both keys must hold integer strings; otherwise Integer.valueOf throws NumberFormatException
    // and the scales stay as they were.
    coinDigit = Integer.valueOf(params.get("coinDigit"));
    priceDigit = Integer.valueOf(params.get("priceDigit"));
    notifyDataSetChanged();
  }

  /**
   * Sets the amount scale alone (the digit event's count) and rebinds every row.
   */
  public void setDigit(int digit) {
    // priceDigit is left unchanged; with digit 2, a count of 1.2399 then shows 1.23.
    coinDigit = digit;
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Caches the row's views once per inflated row, so binding skips findViewById.
   */
  class HistoryViewHolder extends RecyclerView.ViewHolder {

    TextView symbolText;
    TextView typeText;
    TextView statusText;
    TextView amountText;
    TextView priceText;
    TextView successAmountText;
    TextView successPriceText;
    TextView stopLimitText;
    LinearLayout rootLayout;

    LinearLayout operatingLayout;
    LinearLayout detailLayout;
    LinearLayout stopLimitLayout;
    LinearLayout klineLayout;


    public HistoryViewHolder(final View view) {

      super(view);
      // The casts assume these ids are LinearLayouts. The panel starts hidden until bindItem finds
      // its position selected.
      rootLayout = (LinearLayout) view.findViewById(R.id.ll_list_item);
      rootLayout.setVisibility(View.VISIBLE);
      operatingLayout= (LinearLayout) view.findViewById(R.id.ll_operating);
      operatingLayout.setVisibility(View.GONE);
      detailLayout= (LinearLayout) view.findViewById(R.id.ll_histroy_detail);

      stopLimitLayout = (LinearLayout) view.findViewById(R.id.ll_stop_limit);
      klineLayout = (LinearLayout) view.findViewById(R.id.ll_kline);

      symbolText = (TextView) view.findViewById(R.id.entrust_list_symbol);
      typeText = (TextView) view.findViewById(R.id.entrust_list_type);

      statusText = (TextView) view.findViewById(R.id.entrust_list_status);

      amountText = (TextView) view.findViewById(R.id.entrust_list_amount);

      priceText = (TextView) view.findViewById(R.id.entrust_list_price);

      successAmountText = (TextView) view.findViewById(R.id.entrust_list_successAmount);

      successPriceText = (TextView) view.findViewById(R.id.entrust_list_successPrice);

      stopLimitText = (TextView) view.findViewById(R.id.tv_stop_limit);

    }
  }

}
