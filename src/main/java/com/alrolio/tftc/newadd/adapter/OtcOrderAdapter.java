/*
 * Lists OtcOrder entries in a RecyclerView and routes a tapped order to a screen chosen by its
 * status and type. Binding shows the account, state text, amount with currency and count with
 * coin. For statuses 0 and 1 the click handler also compares the logged-in user's id from
 * UserSession with the order's busId, so the same order opens a different screen for each side of
 * the trade. Statuses other than 0 to 4, and types other than 0 and 1 where type is checked, start
 * nothing.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Otc_ad_appeal_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_cancel_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_complete_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_wait_Activity;
import com.alrolio.tftc.newadd.activity.Otc_wait_details_Activity;
import com.alrolio.tftc.newadd.model.OtcOrder;
import com.alrolio.tftc.user.UserSession;

import java.util.ArrayList;

public class OtcOrderAdapter extends RecyclerView.Adapter{
    private ArrayList<OtcOrder> orders;
    private int pageSize = 10;
    private Context context;

    /**
     * Caches the four text views of an order_item row so binding only sets text.
     */
    class OtcOrderViewHolder extends RecyclerView.ViewHolder {
        TextView accountText;
        TextView stateText;
        TextView priceText;
        TextView typeText;
        public OtcOrderViewHolder(@NonNull  View itemView) {
            super(itemView);
            accountText = (TextView) itemView.findViewById(R.id.otc_order_account);
            stateText = (TextView) itemView.findViewById(R.id.otc_order_state);
            priceText = (TextView) itemView.findViewById(R.id.otc_order_price);
            typeText = (TextView) itemView.findViewById(R.id.otc_order_type);
        }
    }

    public OtcOrderAdapter(ArrayList<OtcOrder> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public OtcOrderViewHolder inflateViewHolder(@NonNull  ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.order_item, viewGroup, false);
        return new OtcOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindOrder((OtcOrderViewHolder)holder, position);
    }

    public void bindOrder(OtcOrderViewHolder holder, int position) {
        final OtcOrder order = orders.get(position);
        holder.accountText.setText(order.getAccount());
        holder.stateText.setText("" + order.getStateText());
        // Prefixes the amount with the localized label from text_otc_order_amount and follows it
        // with the currency, separated by spaces.
        holder.priceText.setText(context.getResources().getString(R.string.text_otc_order_amount) +
                " " + order.getAmount() + " " + order.getCurrency());
        // Shows the order count followed by the coin, for example a count of 2 and coin "ABC"
        // gives "2 ABC".
        holder.typeText.setText(order.getCount() + " " + order.getCoin());

        // opens the page for the order's status; cancelled and completed orders receive the full order details
        holder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent;
                        // Status 3 sends every order field as a String extra, so the receiving
                        // screen reads even numeric values such as amount and type as text.
                        if (order.getStatus() == 3){
                            intent = new Intent(context, Otc_ad_cancel_Activity.class);
                            intent.putExtra("fid", String.valueOf(order.getFid()));
                            intent.putExtra("amount", String.valueOf(order.getAmount()));
                            intent.putExtra("count", String.valueOf(order.getCount()));
                            intent.putExtra("price", String.valueOf(order.getPrice()));
                            intent.putExtra("num", String.valueOf(order.getNum()));
                            intent.putExtra("code", String.valueOf(order.getCode()));
                            intent.putExtra("time", String.valueOf(order.getTime()));
                            intent.putExtra("account", String.valueOf(order.getAccount()));
                            intent.putExtra("currency", String.valueOf(order.getCurrency()));
                            intent.putExtra("coin", String.valueOf(order.getCoin()));
                            intent.putExtra("type", String.valueOf(order.getType()));
                            intent.putExtra("uid", String.valueOf(order.getUid()));
                            intent.putExtra("busId", String.valueOf(order.getBusId()));
                            context.startActivity(intent);
                        } else if (order.getStatus() == 1) {
                            // The session is read at click time, so the comparison uses whoever is
                            // logged in when the row is tapped. Example: status 1, type 0 opens
                            // Otc_wait_details_Activity for the user whose id equals busId, and
                            // Otc_ad_wait_Activity for anyone else.
                            if (UserSession.getInstance().getRecord().getUserId() == order.getBusId()){
                                if (order.getType() == 0) {
                                    intent = new Intent(context, Otc_wait_details_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    context.startActivity(intent);
                                } else if (order.getType() == 1){
                                    intent = new Intent(context, Otc_ad_wait_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    // This "type" extra is the int 0 whatever the order's type,
                                    // unlike the String "type" extras sent for statuses 2 and 3.
                                    intent.putExtra("type", 0);
                                    context.startActivity(intent);
                                }
                            } else {
                                // The other party gets the mirrored mapping: type 0 goes to the
                                // waiting screen and type 1 to the wait-details screen.
                                if (order.getType() == 0) {
                                    intent = new Intent(context, Otc_ad_wait_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    intent.putExtra("type", 0);
                                    context.startActivity(intent);
                                } else if (order.getType() == 1){
                                    intent = new Intent(context, Otc_wait_details_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    context.startActivity(intent);
                                }
                            }
                        } else if (order.getStatus() == 2){
                            // Status 2 sends the same full set of String extras as status 3 but
                            // opens the completion screen.
                            intent = new Intent(context, Otc_ad_complete_Activity.class);
                            intent.putExtra("fid", String.valueOf(order.getFid()));
                            intent.putExtra("amount", String.valueOf(order.getAmount()));
                            intent.putExtra("count", String.valueOf(order.getCount()));
                            intent.putExtra("price", String.valueOf(order.getPrice()));
                            intent.putExtra("num", String.valueOf(order.getNum()));
                            intent.putExtra("code", String.valueOf(order.getCode()));
                            intent.putExtra("time", String.valueOf(order.getTime()));
                            intent.putExtra("account", String.valueOf(order.getAccount()));
                            intent.putExtra("currency", String.valueOf(order.getCurrency()));
                            intent.putExtra("coin", String.valueOf(order.getCoin()));
                            intent.putExtra("type", String.valueOf(order.getType()));
                            intent.putExtra("uid", String.valueOf(order.getUid()));
                            intent.putExtra("busId", String.valueOf(order.getBusId()));
                            context.startActivity(intent);
                        } else if (order.getStatus() == 0){
                            // Status 0 follows the same side-dependent pattern as status 1: for
                            // busId's user type 0 opens Otc_ad_details_Sell_Activity and type 1
                            // opens Otc_ad_details_Activity, and the other party gets the two
                            // swapped.
                            if (UserSession.getInstance().getRecord().getUserId() == order.getBusId()){
                                if (order.getType() == 0) {
                                    intent = new Intent(context, Otc_ad_details_Sell_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    context.startActivity(intent);
                                } else if (order.getType() == 1){
                                    intent = new Intent(context, Otc_ad_details_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    // As with status 1, the details screen receives an int "type"
                                    // of 0 while the sell screen receives only the fid.
                                    intent.putExtra("type", 0);
                                    context.startActivity(intent);
                                }
                            } else {
                                if (order.getType() == 0) {
                                    intent = new Intent(context, Otc_ad_details_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    intent.putExtra("type", 0);
                                    context.startActivity(intent);
                                } else if (order.getType() == 1){
                                    intent = new Intent(context, Otc_ad_details_Sell_Activity.class);
                                    intent.putExtra("fid", String.valueOf(order.getFid()));
                                    context.startActivity(intent);
                                }
                            }
                        } else if (order.getStatus() == 4){
                            // The appeal screen receives only the order fid.
                            intent = new Intent(context, Otc_ad_appeal_Activity.class);
                            intent.putExtra("fid", String.valueOf(order.getFid()));
                            context.startActivity(intent);
                        }
                    }
                }
        );
    }
}
