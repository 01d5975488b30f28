/*
 * Lists selectable coin entries, each with an icon, a label and a selection mark, and highlights
 * the ones flagged as selected. Items, context and inflater are read from the parent adapter. Row
 * views are recycled through a holder kept in the view tag.
 */
package com.alrolio.tftc.wallet.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.util.ImageLoaderHelper;
import com.alrolio.tftc.wallet.model.SelectableItem;

/**
 * 币种选择
 */
public class CoinChoiceAdapter extends ListItemAdapter<SelectableItem> {

    protected CoinChoiceAdapter() {
        super(null, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinChoiceHolder holder = null;
        SelectableItem info = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chose_coin, null);
            holder = new CoinChoiceHolder();
            holder.selectedMark= (ImageView)convertView.findViewById(R.id.trade_chose_coin_isSelected);
            holder.icon = (ImageView) convertView.findViewById(R.id.trade_chose_coin_icon);
            holder.name = (TextView) convertView.findViewById(R.id.trade_chose_coin_name);
            holder.price = (TextView) convertView.findViewById(R.id.trade_chose_coin_price);
            // The price is hidden once, when the row is created. No bind path makes it visible
            // again, so recycled rows keep it hidden.
            holder.price.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (CoinChoiceHolder) convertView.getTag();
        }
        // Both branches reset the text color and the mark, because a recycled row may still carry
        // the previous row's selected look. INVISIBLE keeps the mark's space in the layout, so
        // labels stay aligned across rows.
        if (info.isSelected()) {
            holder.name.setTextColor(context.getResources().getColor(R.color.Main));
            holder.selectedMark.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.name.setTextColor(context.getResources().getColor(R.color.white));
            holder.selectedMark.setVisibility(View.INVISIBLE);
        }
        holder.name.setText(info.getLabel());

        // The item's value is handed to the loader as the image source, together with a default
        // mipmap resource.
        ImageLoaderHelper.displayImage(context, info.getValue(), holder.icon, R.mipmap.btc);
        return convertView;
    }

    class CoinChoiceHolder {
        private ImageView selectedMark;
        private ImageView icon;
        private TextView name;
        private TextView price;
    }

}
