/*
 * Shows OTC orders as rows with account, status number, amount with currency, and count with coin.
 * Tapping a row opens a screen chosen by the order's stage, its type and whether the signed-in
 * user's record code equals the order's busId. Stages 2 and 3 open a screen with every order field
 * as string extras. Stages 0 and 1 pass only the fid, plus an int type of 1 on most paths. Other
 * stages and types do nothing.
 */
package com.alrolio.tftc.tftc.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Otc_ad_cancel_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_complete_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_wait_Activity;
import com.alrolio.tftc.newadd.activity.Otc_wait_details_Activity;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.user.UserSession;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderViewHolder> {

    private ArrayList<OtcOrder> orders;
    private Context context;

    public OrderListAdapter(ArrayList<OtcOrder> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @NonNull
    @Override
    public OrderListAdapter.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_item, viewGroup, false);
        return new OrderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OrderListAdapter.OrderViewHolder holder, int i) {
        // The order is captured by the click listener. Each bind sets a new listener, so a
        // recycled row always opens its current order.
        OtcOrder order = orders.get(i);
        holder.accountText.setText(order.getAccount());
        // Shown as the raw status value turned into text, not as a label.
        holder.stateText.setText(order.getStatus() + "");
        // Example: the amount label followed by " 100 CNY".
        holder.priceText.setText(this.context.getResources().getString(R.string.text_otc_order_amount) + " " + order.getAmount() + " " + order.getCurrency());
        holder.typeText.setText(order.getCount() + " " + order.getCoin());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                // Stage 3 and stage 2 both fall through to the full-extras block at the end.
                // Stages 1 and 0 are handled inside the else block and return before reaching it.
                if (order.getStage() == 3) {
                    intent = new Intent(context, Otc_ad_cancel_Activity.class);
                } else if (order.getStage() == 2) {
                    intent = new Intent(context, Otc_ad_complete_Activity.class);
                } else {
                    if (order.getStage() == 1) {
                        // Reads the session's record, so the user data must already be loaded.
                        // Being the order's busId side swaps the screens: for type 1, the busId
                        // user gets Otc_ad_wait_Activity and anyone else gets
                        // Otc_wait_details_Activity.
                        if (UserSession.getInstance().getRecord().getCode() == order.getBusId()) {
                            if (order.getType() == 1) {
                                intent = new Intent(context, Otc_ad_wait_Activity.class);
                            } else if (order.getType() == 0) {
                                intent = new Intent(context, Otc_wait_details_Activity.class);
                            } else {
                                // A type other than 0 or 1 opens nothing.
                                return;
                            }
                        } else {
                            if (order.getType() == 1) {
                                intent = new Intent(context, Otc_wait_details_Activity.class);
                            } else if (order.getType() == 0) {
                                intent = new Intent(context, Otc_ad_wait_Activity.class);
                            } else {
                                return;
                            }
                        }
                    } else if (order.getStage() == 0) {
                        // Same side check for stage 0. Whichever branch leads to the sell details
                        // screen starts it at once, with only the fid and no "type" extra.
                        if (UserSession.getInstance().getRecord().getCode() == order.getBusId()) {
                            if (order.getType() == 1) {
                                intent = new Intent(context, Otc_ad_details_Activity.class);
                            } else if (order.getType() == 0) {
                                intent = new Intent(context, Otc_ad_details_Sell_Activity.class);
                                intent.putExtra("fid", String.valueOf(order.getFid()));
                                context.startActivity(intent);
                                return;
                            } else {
                                return;
                            }
                        } else {
                            if (order.getType() == 1) {
                                intent = new Intent(context, Otc_ad_details_Sell_Activity.class);
                                intent.putExtra("fid", String.valueOf(order.getFid()));
                                context.startActivity(intent);
                                return;
                            } else if (order.getType() == 0) {
                                intent = new Intent(context, Otc_ad_details_Activity.class);
                            } else {
                                return;
                            }
                        }
                    } else {
                        // Any stage outside 0 to 3 opens nothing.
                        return;
                    }
                    // Shared end for stage 1 and the non-sell stage 0 branches. Here "type" is the
                    // int 1, unlike the String sent below, so receivers must read it with the
                    // matching getter.
                    intent.putExtra("fid", String.valueOf(order.getFid()));
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                    return;
                }
                // Cancelled and completed orders are opened with the full order details
                intent.putExtra("fid", String.valueOf(order.getFid()));
                intent.putExtra("amount", String.valueOf(order.getAmount()));
                intent.putExtra("count", String.valueOf(order.getCount()));
                intent.putExtra("price", String.valueOf(order.getPrice()));
                intent.putExtra("num", String.valueOf(order.getNum()));
                intent.putExtra("code", String.valueOf(order.getCode()));
                intent.putExtra("time", String.valueOf(order.getTime()));
                // String.valueOf turns a null account into the text "null".
                intent.putExtra("account", String.valueOf(order.getAccount()));
                intent.putExtra("currency", String.valueOf(order.getCurrency()));
                intent.putExtra("coin", String.valueOf(order.getCoin()));
                // Sent as text here, for example "1", not as an int.
                intent.putExtra("type", String.valueOf(order.getType()));
                intent.putExtra("uid", String.valueOf(order.getUid()));
                intent.putExtra("busId", String.valueOf(order.getBusId()));
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the four text views once for each inflated row, so binding does not repeat
     * findViewById.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView accountText;
        TextView stateText;
        TextView priceText;
        TextView typeText;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            accountText = itemView.findViewById(R.id.otc_order_account);
            stateText = itemView.findViewById(R.id.otc_order_state);
            priceText = itemView.findViewById(R.id.otc_order_price);
            typeText = itemView.findViewById(R.id.otc_order_type);
        }
    }
}
