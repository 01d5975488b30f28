/*
 * Lists AssetRecord entries, each with type name, plain amount, status and time; the time is shown
 * as stored or formatted from a timestamp. Records of type 10 or 11 get an arrow icon. Tapping one
 * of those opens Single_trade_Activity with the record's fid, coinId, type and type name as
 * extras. Taps on other records do nothing.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Single_trade_Activity;
import com.alrolio.tftc.newadd.model.AssetRecord;
import com.alrolio.tftc.util.DateUtil;

import java.util.ArrayList;

public class SingleOrderAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * The caller's list, read by reference on every bind.
     */
    private ArrayList<AssetRecord> orders;


    public SingleOrderAdapter(ArrayList<AssetRecord> orders, Context context) {
        this.orders = orders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    /**
     * 创建view holder
     * @param parent parent view
     * @param viewType 视图类型
     * @return view holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public SingleOrderViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_order, parent, false);
        return new SingleOrderViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SingleOrderViewHolder) holder, position);
    }


    public void bindItem(SingleOrderViewHolder holder, final int position) {
        final AssetRecord record = orders.get(position);
        // The "" + prefix turns a null type name into the text "null" instead of failing in
        // setText.
        holder.typeText.setText("" + record.getTypeName());
        // toPlainString avoids exponent notation, e.g. a value stored as 1E+3 shows "1000".
        holder.amountText.setText(record.getAmount().toPlainString());
        holder.statusText.setText("" + record.getStatus());
        // 已是日期时间格式则直接显示，否则按时间戳格式化
        holder.timeText.setText(DateUtil.isValidDateTime("" + record.getTime()) ? "" + record.getTime()
                : DateUtil.formatMillis("" + record.getTime()));

        // 仅类型10、11显示箭头并可查看详情
        if (record.getType() == 10 || record.getType() == 11) {
            // Visibility is set in both branches because a reused holder may still show the arrow
            // from an earlier record.
            holder.arrowIcon.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is checked again inside the handler, so records without the arrow
                // ignore taps even though every row gets a listener.
                if (record.getType() == 10 || record.getType() == 11) {
                    Intent intent = new Intent(context, Single_trade_Activity.class);
                    // These extras keys ("fid", "coinId", "type", "type_s") are the names the
                    // started activity has to read.
                    intent.putExtra("fid", record.getFid());
                    intent.putExtra("coinId", record.getCoinId());
                    intent.putExtra("type", record.getType());
                    intent.putExtra("type_s", record.getTypeName());
                    context.startActivity(intent);
                }
            }
        });

    }



    /**
     * Finds the four text views and the arrow icon once per inflated row.
     */
    class SingleOrderViewHolder extends RecyclerView.ViewHolder{

        TextView typeText,amountText,statusText,timeText;
        ImageView arrowIcon;
        public SingleOrderViewHolder(View view) {
            super(view);
            typeText = view.findViewById(R.id.single_order_type);
            amountText = view.findViewById(R.id.single_order_amount);
            statusText = view.findViewById(R.id.single_order_status);
            timeText = view.findViewById(R.id.single_order_time);
            arrowIcon = view.findViewById(R.id.iv_right);
        }
    }

}
