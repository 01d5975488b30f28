/*
 * Shows market rows for a list of HallCoinInfo in a list view. getView reuses recycled rows
 * through a CoinViewHolder kept in the view tag. It formats the last, high and low prices, the
 * change rate and the volume, and colors the rate by its sign. It also compares the last price
 * with the previous entry from the HallCoinStorage singleton to choose the price color and arrow.
 * The adapter reads the caller's list directly, so that list's size and contents drive getCount
 * and every row.
 */
package com.alrolio.tftc.hallcoin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.entry.HallCoinInfo;
import com.alrolio.tftc.util.ImageLoaderHelper;
import com.alrolio.tftc.util.NumberUtil;

import java.util.List;

public class CoinListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<HallCoinInfo> coins;
    /**
     * This is set to the coin of the row being bound on each getView call, so between calls it
     * holds whichever row was bound last.
     */
    HallCoinInfo currentCoin;
    public CoinListAdapter(Context context, List<HallCoinInfo> coins) {
        this.context = context;
        this.coins = coins;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return coins.size();
    }

    @Override
    public Object getItem(int position) {
        return coins.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The coin's own id is the row id, so row ids stay tied to coins rather than positions,
        // provided coin ids are unique.
        return coins.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinViewHolder holder;
        // A null convertView means there is no recycled row to reuse. The code inflates item_coin,
        // looks up each child once and stores the holder as the tag, so reused rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coin, null);
            holder = new CoinViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.coin_trade_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.coin_trade_item_name);
            holder.currentPrice = (TextView) convertView.findViewById(R.id.coin_trade_item_current_price);
            holder.upIcon = (ImageView) convertView.findViewById(R.id.coin_trade_item_is_up);
            holder.highPrice = (TextView) convertView.findViewById(R.id.coin_trade_item_high_prices);
            holder.lowPrice = (TextView) convertView.findViewById(R.id.coin_trade_item_low_price);
            holder.mount = (TextView) convertView.findViewById(R.id.coin_trade_item_mount);
            holder.rate = (TextView) convertView.findViewById(R.id.coin_trade_item_rate);
            holder.mountLabel = (TextView) convertView.findViewById(R.id.coin_trade_item_mount_label);

            convertView.setTag(holder);
        } else {
            holder = (CoinViewHolder) convertView.getTag();
        }
        currentCoin = coins.get(position);
        holder.name.setText(""+currentCoin.getName());
        // Prices use four decimals in the default locale, so a last price of 12.3 shows as 12.3000
        // where the locale uses a dot.
        holder.currentPrice.setText("" + String.format("%.4f", currentCoin.getLast()));

        holder.highPrice.setText("" + String.format("%.4f", currentCoin.getHigh()));

        holder.lowPrice.setText("" + String.format("%.4f", currentCoin.getLow()));

        // The rate gets two decimals and a literal percent sign from %%, so 1.5 shows as 1.50%.
        holder.rate.setText(String.format("%.2f%%", currentCoin.getResult()));

        currentCoin.getShortname();

        // getVol() must be non-null, because doubleValue() is called on it directly before
        // formatWithWanUnit formats the number.
        holder.mount.setText(NumberUtil.formatWithWanUnit(currentCoin.getVol().doubleValue()));
        // every coin uses the same volume label
        if (currentCoin.getShortname().equals("BTC")){
        } else if (currentCoin.getShortname().equals("LTC")) {
        }else if (currentCoin.getShortname().equals("ETC")) {
        }
        holder.mountLabel.setText(context.getResources().getString(R.string.trade_mount_label));

        // The color follows the rate's sign: positive is red, negative is green, and exactly zero
        // uses the normal text color. Every branch sets a color, so a recycled row never keeps the
        // previous row's color.
        if (currentCoin.getResult() > 0) {
            holder.rate.setTextColor(context.getResources().getColor(R.color.red));
        } else if (currentCoin.getResult() < 0) {
            holder.rate.setTextColor(context.getResources().getColor(R.color.green));
        } else {
            holder.rate.setTextColor(context.getResources().getColor(R.color.home_text_color));
        }

        // The previous entry is looked up by coin id. If none is found or the last price is equal,
        // the price uses the normal color and the arrow is hidden but keeps its space. For
        // example, a last price of 10.5 against a previous 10.2 gives red text and the rise arrow.
        HallCoinInfo previousCoin = HallCoinStorage.getInstance().findPreviousCoin(currentCoin.getId());
        if (previousCoin != null && currentCoin.getLast() > previousCoin.getLast()) {
            holder.currentPrice.setTextColor(context.getResources().getColor(R.color.red));
            holder.upIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_rise));
            holder.upIcon.setVisibility(View.VISIBLE);
        } else if (previousCoin != null && currentCoin.getLast() < previousCoin.getLast()) {
            holder.currentPrice.setTextColor(context.getResources().getColor(R.color.green));
            holder.upIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.arrow_fall));
            holder.upIcon.setVisibility(View.VISIBLE);
        } else {
            holder.currentPrice.setTextColor(context.getResources().getColor(R.color.home_text_color));
            holder.upIcon.setVisibility(View.INVISIBLE);
        }

        // String concatenation turns a null URL into the text null instead of passing null. The
        // btc mipmap goes to ImageLoaderHelper as the last argument.
        ImageLoaderHelper.displayImage(context,currentCoin.getM_url()+"",holder.icon,R.mipmap.btc);
        return convertView;
    }

    /**
     * Holds the row's child views, so each row does its view lookups only once, when it is first
     * inflated.
     */
    class CoinViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView currentPrice;
        private ImageView upIcon;
        private TextView highPrice;
        private TextView lowPrice;
        private TextView mount;
        private TextView rate;
        private TextView mountLabel;
    }

}
