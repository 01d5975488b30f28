/*
 * Fills RecyclerView rows with market quotes, binding each Index_Market to a name, a coin icon, a
 * mining badge, a change badge, a price and a CNY value. The sign of getRose() sets the badge
 * background, the price color and whether a "+" is shown. Price and CNY value are truncated, not
 * rounded, with the price scale taken from each market's getCnyDigit(). A row tap either passes
 * the trade id and coin name to the TradeListener set through setListener, or redirects to login
 * when the session is not logged in.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.Index_Market;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class QuotesDetailAdapter extends RecyclerView.Adapter {
    private ArrayList<Index_Market> coins;
    private Context context;

    public QuotesDetailAdapter(ArrayList<Index_Market> coins, Context context) {
        this.coins = coins;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public QuotesDetailAdapter.QuotesViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quotes_detail, parent, false);
        QuotesViewHolder viewHolder = new QuotesViewHolder(contactView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final Index_Market market = coins.get(position);

        ((QuotesViewHolder) holder).name.setText("" + market.getCoin_name());

        // The switch compares exact strings; a name with no case clears the icon so a recycled
        // holder does not keep the previous coin's image. A null name makes the switch throw.
        String name = StringUtil.substringBefore(market.getCoin_name(), "/");
        switch (name) {
            case "BTC":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_btc);
                break;
            case "XRP":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_xrp);
                break;
            case "ETH":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_eth);
                break;
            case "BCH":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_bch);
                break;
            case "LTC":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_ltc);
                break;
            case "EOS":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_eos);
                break;
            case "USDT":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_usdt);
                break;
            case "VFPTF":
                ((QuotesViewHolder) holder).coinIcon.setImageResource(R.mipmap.img_icon_vfptf);
                break;
            default:
                ((QuotesViewHolder) holder).coinIcon.setImageDrawable(null);
                break;
        }
        //挖矿
        if (market.getMining()) {
            ((QuotesViewHolder) holder).mineIcon.setVisibility(View.VISIBLE);
        } else {
            ((QuotesViewHolder) holder).mineIcon.setVisibility(View.GONE);
        }

        // Negative changes get the green background and price color, positive ones the red ones
        // and a "+", and zero the red ones without "+". setScale(2, DOWN) truncates toward zero,
        // so -1.237 shows "-1.23%" and 2.999 shows "+2.99%".
        if (market.getRose().compareTo(BigDecimal.ZERO) < 0) {
            ((QuotesViewHolder) holder).upOrDown.setText(market.getRose().setScale(2, RoundingMode.DOWN) + "%");
            ((QuotesViewHolder) holder).upOrDown.setBackground(context.getResources().getDrawable(R.drawable.bg_button_tftc_green));
            ((QuotesViewHolder) holder).pointNum.setTextColor(context.getResources().getColor(R.color.color_tftc_green));
        } else if (market.getRose().compareTo(BigDecimal.ZERO) > 0) {
            ((QuotesViewHolder) holder).upOrDown.setText("+" + market.getRose().setScale(2, RoundingMode.DOWN) + "%");
            ((QuotesViewHolder) holder).upOrDown.setBackground(context.getResources().getDrawable(R.drawable.bg_button_tftc_red));
            ((QuotesViewHolder) holder).pointNum.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        } else if (market.getRose().compareTo(BigDecimal.ZERO) == 0) {
            ((QuotesViewHolder) holder).upOrDown.setText(market.getRose().setScale(2, RoundingMode.DOWN) + "%");
            ((QuotesViewHolder) holder).upOrDown.setBackground(context.getResources().getDrawable(R.drawable.bg_button_tftc_red));
            ((QuotesViewHolder) holder).pointNum.setTextColor(context.getResources().getColor(R.color.color_tftc_red));
        }
        ((QuotesViewHolder) holder).time.setText(context.getResources().getString(R.string.market_24) + market.getTotal());
        ((QuotesViewHolder) holder).pointNum.setText("" + market.getPrice().setScale(market.getCnyDigit(), BigDecimal.ROUND_DOWN));
        // Like the price above, which at cnyDigit 2 turns 123.4567 into 123.45, the CNY value is
        // truncated: price 0.123 times priceCNY 7.25 is 0.89175 and shows "¥0.89".
        BigDecimal value = market.getPrice().multiply(market.getPriceCNY());
        ((QuotesViewHolder) holder).money.setText("¥" + value.setScale(2, BigDecimal.ROUND_DOWN));
        ((QuotesViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login check and the listener field are both read when the tap happens, so
                // setListener may be called after rows are bound.
                if (UserSession.getInstance().getRecord().isLoggedIn()) {
                    listener.onTrade("" + market.getTradeId(), market.getCoin_name());
                } else {
                    LoginRedirect.logoutAndRedirect(context);
                }
            }
        });
    }

    TradeListener listener;

    public void setListener(TradeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the market's trade id converted to a string and the full coin name as given by the
     * model.
     */
    public interface TradeListener {
        void onTrade(String tradeId, String coin_name);
    }

    class QuotesViewHolder extends RecyclerView.ViewHolder {
        ImageView coinIcon, mineIcon;
        TextView name;
        TextView time;
        TextView upOrDown;
        TextView pointNum;
        TextView money;

        /**
         * Looks up each row view once so binds only set values.
         */
        public QuotesViewHolder(@NonNull View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.tv_name);
            this.money = (TextView) itemView.findViewById(R.id.tv_money);
            this.pointNum = (TextView) itemView.findViewById(R.id.tv_point_num);
            this.upOrDown = (TextView) itemView.findViewById(R.id.tv_up_or_down);
            this.time = (TextView) itemView.findViewById(R.id.tv_time);
            this.mineIcon = (ImageView) itemView.findViewById(R.id.iv_mine);
            this.coinIcon = (ImageView) itemView.findViewById(R.id.iv_coin);
        }
    }

}
