/*
 * Shows at most ten Index_Market entries in a RecyclerView, each row with a coin icon, name,
 * mining badge, colored percentage change, 24-hour total, price and a ¥-prefixed converted value.
 * onCreateViewHolder and onBindViewHolder delegate to createHolder and bindItem. bindItem also
 * sets a click handler: if the session record says the user is logged in, it opens KLineActivity
 * for that market; otherwise it resets the session and starts LoginActivity. The list passed in is
 * held by reference, so changes made to it show once the adapter is notified.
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
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

public class IndexMarketRecyclerAdapter extends RecyclerView.Adapter {

    private ArrayList<Index_Market> items = new ArrayList<>();
    private Context context;

    public IndexMarketRecyclerAdapter(ArrayList<Index_Market> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @NonNull
    public IndexMarketViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_home_fragment_list, parent, false);
        return new IndexMarketViewHolder(view);
    }

    public void bindItem(@NonNull IndexMarketViewHolder holder, final int position) {
        final Index_Market market = items.get(position);
        holder.nameView.setText("" + market.getCoin_name());
        // The icon key is whatever StringUtil.substringBefore returns for the coin name and "/".
        // The switch below matches that key exactly and case-sensitively against eight symbols,
        // and a null key would throw.
        String typename = StringUtil.substringBefore(market.getCoin_name(), "/");
        switch (typename) {
            case "BTC":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_btc);
                break;
            case "ETH":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_eth);
                break;
            case "LTC":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_ltc);
                break;
            case "XRP":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_xrp);
                break;
            case "BCH":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_bch);
                break;
            case "EOS":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_eos);
                break;
            case "USDT":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_usdt);
                break;
            case "VFPTF":
                holder.coinIconView.setImageResource(R.mipmap.img_icon_vfptf);
                break;
            default:
                holder.coinIconView.setImageDrawable(null);
                break;
        }
        // The default case clears the icon, so a name with no matching case shows no icon on the
        // reused holder.
        if (market.getMining()) {
            holder.mineView.setVisibility(View.VISIBLE);
        } else {
            holder.mineView.setVisibility(View.GONE);
        }
        // The sign of the change picks the badge. A negative value gets a green background and
        // green price text and keeps its own minus sign, so -1.5 shows "-1.5%". A positive value
        // gets red styling and an added plus, so 2.3 shows "+2.3%". Zero also gets red styling
        // with no sign, e.g. "0.00%" for a zero with scale 2.
        if (market.getRose().compareTo(BigDecimal.ZERO) < 0) {
            holder.upOrDownView.setText(market.getRose() + "%");
            holder.upOrDownView.setBackground(context.getResources().getDrawable(R.drawable.bg_button_tftc_green));
            holder.pointNumView.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
        } else if (market.getRose().compareTo(BigDecimal.ZERO) > 0) {
            holder.upOrDownView.setText("+" + market.getRose() + "%");
            holder.upOrDownView.setBackground(context.getResources().getDrawable(R.drawable.bg_button_tftc_red));
            holder.pointNumView.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        } else if (market.getRose().compareTo(BigDecimal.ZERO) == 0) {
            holder.upOrDownView.setText("" + market.getRose() + "%");
            holder.upOrDownView.setBackground(context.getResources().getDrawable(R.drawable.bg_button_tftc_red));
            holder.pointNumView.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        }
        holder.timeView.setText(context.getResources().getString(R.string.market_24) + market.getTotal());
        // The price is truncated, not rounded, to getCnyDigit decimals, so 1.23456 at 2 digits
        // shows 1.23.
        holder.pointNumView.setText("" + market.getPrice().setScale(market.getCnyDigit(), BigDecimal.ROUND_DOWN));
        BigDecimal assets = market.getPrice().multiply(market.getPriceCNY());
        // The shown value is the price times getPriceCNY, truncated to two decimals after a ¥
        // sign; for example, 0.5 × 6.9 = 3.45 shows "¥3.45".
        holder.moneyView.setText("¥" + assets.setScale(2, BigDecimal.ROUND_DOWN));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
        // The login check runs at click time, not at bind time, so a row bound while logged in
        // still routes to login if the session has since ended.
        if (UserSession.getInstance().getRecord().isLoggedIn()) {
            Intent intent = new Intent(context, KLineActivity.class);
            // KLineActivity receives the market's trade id under "coinid" and the coin name under
            // "name".
            intent.putExtra("coinid", market.getTradeId());
            intent.putExtra("name", market.getCoin_name());
            context.startActivity(intent);
        } else {
            ToastUtil.show(context, context.getResources().getString(R.string.exit_tip));
            UserSession.getInstance().reset();
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        }
    }
});
    }

    @Override
    public int getItemCount() {
        // The row count is capped at ten, so with 25 markets only the first 10 are shown and later
        // positions are never bound.
        if (items.size() > 10) return 10;
        else return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((IndexMarketViewHolder) holder, position);
    }

    class IndexMarketViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView moneyView;
        TextView pointNumView;
        TextView upOrDownView;
        TextView timeView;
        ImageView mineView;
        ImageView coinIconView;

        public IndexMarketViewHolder(@NonNull View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            moneyView = view.findViewById(R.id.tv_money);
            pointNumView = view.findViewById(R.id.tv_point_num);
            upOrDownView = view.findViewById(R.id.tv_up_or_down);
            timeView = view.findViewById(R.id.tv_time);
            mineView = view.findViewById(R.id.iv_mine);
            coinIconView = view.findViewById(R.id.iv_coin);
        }
    }
}
