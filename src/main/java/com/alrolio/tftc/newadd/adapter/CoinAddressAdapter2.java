/*
 * Lists coin address entries in a RecyclerView, each row showing a coin icon, the coin's name and
 * how many addresses it has, and reports row taps to a listener the caller supplies.
 * onCreateViewHolder and onBindViewHolder only delegate to createHolder and bindItem, which
 * inflate item_mine_coin_type_list and fill a CoinAddressHolder from the model at the given
 * position. The listener is set separately through setOnItemClickListener and must be in place
 * before any row is tapped, because the click handler calls it without a check.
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
import com.alrolio.tftc.newadd.model.Mine_CoinAddress_list_Model;

import java.util.ArrayList;

public class CoinAddressAdapter2 extends RecyclerView.Adapter {

    private Context context;

    public CoinAddressAdapter2(Context context,ArrayList<Mine_CoinAddress_list_Model>addresses){
        this.context = context;
        this.addresses = addresses;
    }

    /**
     * This empty list is assigned before the constructor body runs, so it is always replaced by
     * the list passed in; a null argument leaves the field null and getItemCount then throws.
     */
    private ArrayList<Mine_CoinAddress_list_Model>addresses = new ArrayList<>();
    OnItemClickListener listener;

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public CoinAddressHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_mine_coin_type_list, parent, false);
        return new CoinAddressHolder(view);
    }

    public void bindItem(@NonNull CoinAddressHolder holder, final int position) {
        final Mine_CoinAddress_list_Model address = addresses.get(position);
        // Prefixing an empty string forces the count through string conversion, so setText
        // receives text; for example, a count of 3 displays as "3".
        holder.addressCountView.setText(""+address.getCoin_address_count());
        holder.coinNameView.setText(address.getCoin_name());
        String typeName = address.getCoin_name();
        // The match is exact and case-sensitive. Unlisted names such as "USDT" show no icon,
        // and a null name throws.
        switch (typeName) {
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
            default:
                // Clearing the image matters because holders are recycled: without it, a row could
                // keep the icon of the coin it showed before.
                holder.coinIconView.setImageDrawable(null);
                break;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured when this row was last bound, not looked up
                // again at click time.
                listener.onItemClick(position);
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((CoinAddressHolder) holder, position);
    }

    class CoinAddressHolder extends RecyclerView.ViewHolder {

        ImageView coinIconView;
        TextView coinNameView;
        TextView addressCountView;

        public CoinAddressHolder(@NonNull View view) {
            super(view);
            coinIconView = view.findViewById(R.id.iv_coin);
            coinNameView = view.findViewById(R.id.tv_coinname);
            addressCountView = view.findViewById(R.id.tv_coin_address_num);
        }
    }

    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
