/*
 * Renders coin deposit records, one row per model, showing time, amount, status, confirmation
 * count and receiving address. Context, inflater and item access are inherited from the shared
 * list adapter. Rows are recycled through a holder kept in the view tag.
 */
package com.alrolio.tftc.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.wallet.model.ChargeCoinModel;

import java.util.List;

/**
 * 充币记录
 */
public class ChargeCoinRecordAdapter extends ListItemAdapter<ChargeCoinModel> {


    public ChargeCoinRecordAdapter(Context context, List<ChargeCoinModel> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if(convertView == null){
            convertView=inflater.inflate(R.layout.item_charge_coin_record, null);
            holder=new ViewHolder();
            holder.chargeTime= (TextView) convertView.findViewById(R.id.charge_time);
            holder.coinNum= (TextView) convertView.findViewById(R.id.charge_coin_num);
            holder.statue= (TextView) convertView.findViewById(R.id.charge_statue);
            holder.address= (TextView) convertView.findViewById(R.id.charge_address);
            holder.sureNum= (TextView) convertView.findViewById(R.id.text_sure_num);
            convertView.setTag(holder);
        } else {
            holder= (ViewHolder) convertView.getTag();
        }
        // getItem returns Object, so the cast restores the model type for the getters below.
        ChargeCoinModel info= (ChargeCoinModel) getItem(position);
        // Appending an empty string turns the value into text, so a null value appears as "null"
        // rather than throwing.
        holder.chargeTime.setText(info.getLastUpdateTime() + "");
        holder.coinNum.setText(info.getAmount() + "");
        context.getResources().getString(R.string.text_charge_sucess);

        String statue = info.getStatus();
        // A null confirmation count is shown as "0". Any other value is converted to text, so 3
        // becomes "3".
        holder.sureNum.setText(info.getFconfirmations() == null ? "0" : "" + info.getFconfirmations());
        holder.statue.setText(statue);
        holder.address.setText(info.getRechargeVirtualAddress() + "");
        return convertView;
    }

    /**
     * Looked up once per inflated row and reused on every later bind of that view.
     */
    private class ViewHolder {
        TextView chargeTime;
        TextView coinNum;
        TextView statue;
        TextView address;
        TextView sureNum; // 确认数
    }
}
