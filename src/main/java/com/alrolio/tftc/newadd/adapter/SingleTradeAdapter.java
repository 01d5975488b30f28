/*
 * Shows trade-release rows taken from raw maps. Each map supplies totalAmount, createTime,
 * releasedAmount and releaseCycle, read as text through MapUtil.getStringOrEmpty. createTime is
 * formatted from milliseconds by DateUtil.formatMillis. The numeric releaseCycle code picks a
 * duration string resource: 1 one day, 2 seven days, 3 fifteen days, 4 one month, 5 two months.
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
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.DateUtil;

import java.util.List;
import java.util.Map;

public class SingleTradeAdapter extends RecyclerView.Adapter {


    private Context context;
    /**
     * The caller's list of maps, read directly on each bind; the keys named in bindItem must be
     * present for the fields to show values.
     */
    private List<Map<String, Object>> items;


    public SingleTradeAdapter(Context context, List<Map<String, Object>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 创建条目视图持有对象
     *
     * @param parent parent
     * @param viewType viewType
     * @return 创建的视图
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public SingleTradeViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_trade, parent, false);
        return new SingleTradeViewHolder(itemView);
    }

    /**
     * 绑定binder
     *
     * @param holder holder
     * @param position position
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((SingleTradeViewHolder) holder, position);
    }

    /**
     * 绑定view
     * @param holder holder
     * @param position position
     */
    public void bindItem(@NonNull SingleTradeViewHolder holder, final int position) {
        Map<String, Object> item = items.get(position);
        // Total and released amounts are shown exactly as the map's text, with no rounding.
        holder.totalText.setText(MapUtil.getStringOrEmpty(item, "totalAmount"));
        holder.timeText.setText(DateUtil.formatMillis(MapUtil.getStringOrEmpty(item, "createTime"))); // 时间戳转时间
        holder.releasedText.setText(MapUtil.getStringOrEmpty(item, "releasedAmount"));
        // The cycle text must parse as an integer; a value such as "abc" makes Integer.valueOf
        // throw NumberFormatException. For example "3" selects the fifteen-day string.
        switch (Integer.valueOf(MapUtil.getStringOrEmpty(item, "releaseCycle"))) {
            case 1:
                // Text is read from resources on each bind, so it follows the context's current
                // locale.
                holder.cycleText.setText(context.getResources().getString(R.string.string_time_one_day));
                break;
            case 2:
                holder.cycleText.setText(context.getResources().getString(R.string.string_time_seven_day));
                break;
            case 3:
                holder.cycleText.setText(context.getResources().getString(R.string.string_time_fifteen_day));
                break;
            case 4:
                holder.cycleText.setText(context.getResources().getString(R.string.string_time_one_month));
                break;
            case 5:
                holder.cycleText.setText(context.getResources().getString(R.string.string_time_two_month));
                break;
            // Any other code clears cycleText.
            default:
                holder.cycleText.setText("");
                break;
        }
    }




    /**
     * Finds the time, total, released and cycle views once per inflated row.
     */
    class SingleTradeViewHolder extends RecyclerView.ViewHolder{

        TextView timeText,totalText,releasedText,cycleText;

        public SingleTradeViewHolder(@NonNull View view) {
            super(view);
            timeText = view.findViewById(R.id.tv_time);
            totalText = view.findViewById(R.id.tv_amount_total);
            releasedText = view.findViewById(R.id.tv_ysf);
            cycleText = view.findViewById(R.id.tv_sfzq);
        }
    }


}
