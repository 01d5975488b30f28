/*
 * Shows a user's open trading orders in a RecyclerView, one row per order, with prices and amounts
 * cut to a set number of decimal places. onCreateViewHolder inflates each row through
 * createHolder, and onBindViewHolder hands off to bindItem, which fills the texts, colours the row
 * by order type and wires three click handlers. Tapping a row records its position in the shared
 * `selected` map and rebinds every row, so the operation panel opens under that row alone. The
 * panel's buttons either open the chart screen or post a cancel request, whose success callback
 * removes the order from the list the caller passed in. setParams swaps both digit counts and
 * rebinds.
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
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.TradeCommissionOrder;
import com.alrolio.tftc.util.ToastUtil;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CurrentOrderAdapter extends RecyclerView.Adapter {

  /**
   * Replaced by the constructor argument, so the adapter works on the caller's own list object and
   * a cancel removes the order from that list too.
   */
  private ArrayList<TradeCommissionOrder> items = new ArrayList<>();
  private Map<String, String> params;
  /**
   * Decimal places for coin counts, used until setParams replaces them; with 4, a count of
   * 1.23456789 shows as 1.2345 because RoundingMode.DOWN truncates instead of rounding.
   */
  private int coinDigit = 4;
  private int priceDigit = 2;
  private Context context;
  /**
   * Maps a row position to whether its operation panel is open; each tap clears the map before
   * putting, so it holds at most one entry.
   */
  private SparseBooleanArray selected;

  /**
   * Rebuilt for every cancel request; as a TreeMap it keeps its keys in sorted order.
   */
  private SortedMap<String, String> requestParams;

  public CurrentOrderAdapter(Context context, ArrayList<TradeCommissionOrder> items) {
    this.context = context;

    this.items = items;
    selected = new SparseBooleanArray();
  }

  private void cancelOrder(String id,final int position) {
    // Holding the order object rather than the index is what lets the success callback find the
    // right entry after the list has changed.
    final TradeCommissionOrder target = items.get(position);
    requestParams = new TreeMap<>();
    requestParams.put("id", id);
    HttpRequestHelper.post("/app/v1/cancelEntrust", requestParams, new ApiCallback() {
      @Override
      public void onFailure(String message) {
        // The failure message is shown to the user as it is, and the list stays unchanged.
        ToastUtil.show(context, message);
      }

      @Override
       public void onSuccess(Map<String, Object> data) {
        // Removes the order that was tapped, wherever it now sits. The full refresh then rebinds
        // every row, so later rows get their new indices and click handlers.
        items.remove(target);
        notifyDataSetChanged();
        ToastUtil.show(context,context.getResources().getString(R.string.cancel_order_success));
      }

      @Override
      public void onUnauthorized() {

      }
    });

  }

  @Override
  public int getItemCount() {
    // One row per order; there are no header or footer rows.
    return items.size();

  }

  @NonNull
  public CurrentViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_current_list, parent, false);
    return new CurrentViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    bindItem((CurrentViewHolder) holder, position);
  }

  public void bindItem(@NonNull CurrentViewHolder holder, int position) {
    final TradeCommissionOrder order = items.get(position);

    holder.symbolText.setText(order.getSellCoin() + "/" + order.getBuyCoin());
    holder.typeText.setText(order.getTypeName() + "");
    // Type 0 gets green text; any other type gets red.
    if (order.getType() == 0) {
      holder.typeText.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
    } else {
      holder.typeText.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
    }

    holder.statusText.setText(order.getStatusName() + "");
    // For match type 1 the price shows as "-" and the stop-price line is hidden; the amount shows
    // the count only when the type is not 0.
    if (order.getMatchType() == 1) {
      holder.stopLimitLayout.setVisibility(View.GONE);
      if (order.getType() == 0) {
        holder.priceText.setText("-");
        holder.amountText.setText("-");
      } else {
        holder.priceText.setText("-");
        holder.amountText
            .setText(order.getCount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());
      }
    } else {
      // For other match types both the price and the count are shown, truncated to priceDigit and
      // coinDigit places.
      holder.priceText
          .setText(order.getPrice().setScale(priceDigit, RoundingMode.DOWN).toPlainString());
      holder.amountText
          .setText(order.getCount().setScale(coinDigit, RoundingMode.DOWN).toPlainString());

      // Only match type 4 shows the stop line: "≥" for type 0 and "≤" otherwise, so a stop price
      // of 12.3456 with priceDigit 2 shows "≥12.34".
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
    // Filled amount is count minus remaining count; for example, count 10 and remaining 2.5 with
    // coinDigit 4 show 7.5000.
    holder.successAmountText
        .setText(order.getCount().subtract(order.getRemainCount()).setScale(coinDigit, RoundingMode.DOWN)
            .toPlainString());
    holder.successPriceText.setText(
        order.getLastPrice().setScale(priceDigit, RoundingMode.DOWN).toPlainString());
    // Only one row at a time shows its operation panel
    holder.itemView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {

        // The position captured at bind time stays current because every change to the list or the
        // selection calls notifyDataSetChanged. Tapping the open row closes it, and tapping
        // another row closes the old one and opens this one.
        if (selected.get(position)) {
          selected.clear();
          selected.put(position, false);
        } else {
          selected.clear();
          selected.put(position, true);
        }
        // A full rebind is needed because the row that was open before must also hide its panel.
        notifyDataSetChanged();
      }
    });

    // Visibility is set both ways on each bind because a recycled holder may still show the panel
    // from its last row.
    if (selected.get(position)) {

      holder.operatingLayout.setVisibility(View.VISIBLE);
    } else {

      holder.operatingLayout.setVisibility(View.GONE);
    }

    holder.klineLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Intent intent = new Intent(context, KLineActivity.class);
        // The chart screen gets the coin id and the same sell/buy pair label the row shows.
        intent.putExtra("coinid", order.getCoinId());
        intent.putExtra("name", order.getSellCoin() + "/" + order.getBuyCoin());

        context.startActivity(intent);
      }
    });


    holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // The id goes to the server as a string; the position is the one captured when this row
        // was last bound.
        cancelOrder(order.getId()+"",position);

      }
    });
  }

  public void setParams(Map<String, String> params) {
    this.params = params;
    // Both keys must hold integer strings; a missing key or a value that is not a number makes
    // Integer.valueOf throw NumberFormatException before anything is rebound.
    coinDigit = Integer.valueOf(params.get("coinDigit"));
    priceDigit = Integer.valueOf(params.get("priceDigit"));
    notifyDataSetChanged();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
    return createHolder(parent, viewType);
  }

  /**
   * Holds the row's views so that findViewById runs once per inflated row instead of on every
   * bind.
   */
  class CurrentViewHolder extends RecyclerView.ViewHolder {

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

    LinearLayout stopLimitLayout;
    LinearLayout klineLayout;
    LinearLayout deleteLayout;



    public CurrentViewHolder(final View view) {

      super(view);

      // The casts assume these ids are LinearLayouts in the row layout. The panel starts hidden,
      // and bindItem then sets its visibility on every bind.
      rootLayout = (LinearLayout) view.findViewById(R.id.ll_list_item);
      rootLayout.setVisibility(View.VISIBLE);
      operatingLayout = (LinearLayout) view.findViewById(R.id.ll_operating);
      operatingLayout.setVisibility(View.GONE);
      stopLimitLayout = (LinearLayout) view.findViewById(R.id.ll_stop_limit);
      klineLayout = (LinearLayout) view.findViewById(R.id.ll_kline);
      deleteLayout = (LinearLayout) view.findViewById(R.id.ll_delet_trate);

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
