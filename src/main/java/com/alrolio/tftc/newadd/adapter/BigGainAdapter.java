/*
 * Shows the first ten market entries from the given list as tiles one third of the screen wide,
 * each with coin name, change percentage, dollar price and an estimated CNY value. RecyclerView
 * reaches createHolder and bindHolder through its create and bind callbacks. Binding colours the
 * price and change by the sign of the change. A tap opens the K-line screen for the entry's trade
 * id when the session record reports a login, and otherwise shows a tip, resets the session and
 * opens the login screen.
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
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.DensityUtils;
import com.alrolio.tftc.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BigGainAdapter extends RecyclerView.Adapter {

    /**
     * The empty list here is replaced by the constructor argument, which is kept by reference, so
     * later changes the caller makes to that list show once the adapter is notified.
     */
    private ArrayList<Index_Market> items = new ArrayList<>();
    private Context context;

    public BigGainAdapter(ArrayList<Index_Market> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Caps the row count at ten: with 15 entries only positions 0 to 9 are ever bound, and
        // with 4 entries all four show.
        if (items.size() > 10) {
            return 10;
        }
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BigGainHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_fragment_big_gain, parent, false);

        return new BigGainHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BigGainHolder) holder, position);
    }

    public void bindHolder(@NonNull BigGainHolder holder, int position) {
        final Index_Market item = items.get(position);
        // The tile width is the value from DensityUtils.getScreenWidth divided by three with
        // integer division, so 1080 gives 360, and the height wraps the content.
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(DensityUtils.getScreenWidth(context) / 3, ViewGroup.LayoutParams.WRAP_CONTENT);

        holder.itemView.setLayoutParams(layoutParams);
        holder.nameView.setText(item.getCoin_name() + "");
        holder.riseView.setText(item.getRose() + "%");
        // The price is truncated, not rounded, to getCnyDigit decimal places, so 1.23456 with 2
        // digits shows as $1.23.
        holder.pointView.setText("$" + item.getPrice().setScale(item.getCnyDigit(), BigDecimal.ROUND_DOWN));

        // Only a strictly negative change is red, and a change of exactly zero is coloured green
        // like a rise.
        if (item.getRose().compareTo(BigDecimal.ZERO) < 0) {
            holder.riseView.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
            holder.pointView.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        } else {
            holder.riseView.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
            holder.pointView.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
        }

        // The CNY estimate is price times getPriceCNY, truncated to two decimals, so 1.5 × 6.93 =
        // 10.395 shows as ≈¥10.39 CNY.
        BigDecimal price = item.getPrice().multiply(item.getPriceCNY());
        holder.moneyView.setText("≈¥" + price.setScale(2, BigDecimal.ROUND_DOWN) + " CNY");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Login is checked when the tile is tapped, not when it is bound, so the session
                // state at tap time decides the target.
                if (UserSession.getInstance().getRecord().isLoggedIn()) { // 已登录
                    intent = new Intent(context, KLineActivity.class);
                    intent.putExtra("coinid", item.getTradeId());
                    intent.putExtra("name", item.getCoin_name());
                } else {
                    ToastUtil.show(context, context.getResources().getString(R.string.exit_tip));
                    UserSession.getInstance().reset();
                    intent = new Intent(context, LoginActivity.class);
                }
                // Both branches converge here, so exactly one activity is started per tap.
                context.startActivity(intent);
            }
        });
    }

    /**
     * Looks up the four text views once per inflated tile so that rebinding only sets their text
     * and colour.
     */
    class BigGainHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView pointView; // 当前价格
        TextView riseView;  // 涨跌百分比
        TextView moneyView; // 折合人民币价格
        public BigGainHolder(@NonNull View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            pointView = (TextView) itemView.findViewById(R.id.tv_point_num);
            riseView = (TextView) itemView.findViewById(R.id.tv_up_or_down);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }
}
