/*
 * Lists coin addresses, each row showing an address and its remark. getView inflates
 * item_coin_address against the parent, without attaching it, only when no recycled view is given,
 * and keeps both text views in a holder set as the view's tag. Every call, new or recycled, then
 * rewrites both texts from the model at that position.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.CoinAddressListModel;

import java.util.List;

public class CoinAddressAdapter extends BaseAdapter {

    private List<CoinAddressListModel> addresses;
    private Context context;
    protected LayoutInflater inflater;

    private Intent intent = null;

    public CoinAddressAdapter(Context context, List<CoinAddressListModel> list) {
        this.addresses = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return addresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CoinAddressHolder holder;

        if (convertView == null) {
            // Inflating against the parent without attaching lets the layout's own size attributes
            // apply while the list view adds the row itself.
            convertView = inflater.inflate(R.layout.item_coin_address, parent, false);

            holder = new CoinAddressHolder();
            holder.addressView = (TextView) convertView.findViewById(R.id.text_address);
            holder.remarkView = (TextView) convertView.findViewById(R.id.text_remark);

            convertView.setTag(holder);
        } else {
            holder = (CoinAddressHolder) convertView.getTag();
        }

        // Both texts are written on every call, so a recycled row never shows the address or
        // remark of the entry it held before.
        holder.addressView.setText(addresses.get(position).getAddress());
        holder.remarkView.setText(addresses.get(position).getRemark());

        return convertView;
    }

    /**
     * Holds the two views found at inflation so recycled rows skip the lookups.
     */
    class CoinAddressHolder {
        private TextView addressView; // 地址
        private TextView remarkView; // 备注
    }
}
