/*
 * Renders recharge records on a plain BaseAdapter: order id, payment method, status, amount, time
 * and a cancel button. It does not use the shared list adapter, so it keeps its own context, list
 * and inflater. A click on a cancel button is passed with its row position to an optional
 * listener.
 */
package com.alrolio.tftc.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.wallet.model.RechargeRecordModel;

import java.util.List;

/**
 * 充值记录
 */
public class RechargeRecordAdapter extends BaseAdapter {
    /**
     * This stays null until setCancelListener is called. Clicks are ignored while it is null.
     */
    private RechargeCancelListener cancelListener = null;

    public interface RechargeCancelListener {
        void onCancel(View view, int i);
    }

    public RechargeRecordAdapter(Context context, List<RechargeRecordModel> infoList) {
        this.context = context;
        this.records = infoList;
        inflater = LayoutInflater.from(context);
    }

    public void setCancelListener(RechargeCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * The list passed to the constructor is held directly. getCount and getItem read it on each
     * call, so any change to it shows on the next refresh.
     */
    private List<RechargeRecordModel> records;
    private Context context;
    private LayoutInflater inflater;

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id, so ids are not stable when records are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RechargeRecordHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_recharge_record, null);
            holder = new RechargeRecordHolder();
            holder.orderNum = (TextView) convertView.findViewById(R.id.order_num);
            holder.payType = (TextView) convertView.findViewById(R.id.text_czfs);
            holder.statue = (TextView) convertView.findViewById(R.id.text_statue);
            holder.amount = (TextView) convertView.findViewById(R.id.text_money);
            holder.time = (TextView) convertView.findViewById(R.id.text_time);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(holder);
        } else {
            holder = (RechargeRecordHolder) convertView.getTag();
        }
        RechargeRecordModel info = records.get(position);
        holder.orderNum.setText(info.getOrderid() + "");
        // When the bank name is blank, null or the literal text "null", a fixed bank-transfer
        // label is shown instead. Otherwise the bank name is shown as given.
        holder.payType.setText(StringUtil.isBlank(info.getBankName()) || info.getBankName() == null || info.getBankName().equals("null") ? "银行卡转账" :
                "" + info.getBankName());
        // The cancel button is hidden when the status contains any of three fixed substrings, and
        // shown for every other status. The status must be non-null.
        if (info.getStatu().contains("成功") || info.getStatu().contains("撤销") || info.getStatu().contains("已经到账")) {
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            holder.cancelButton.setVisibility(View.VISIBLE);
        }

        holder.statue.setText(info.getStatu());
        holder.amount.setText(info.getAmount() + "");
        holder.time.setText(info.getTime() + "");
        // The listener is rebuilt on each bind so that a recycled row reports its current
        // position.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard lets rows be tapped before any listener is registered without
                // anything happening.
                if (cancelListener != null)
                    cancelListener.onCancel(v, position);
            }
        });
        return convertView;
    }

    class RechargeRecordHolder {
        TextView orderNum;
        TextView statue;
        TextView amount;
        TextView time;
        TextView cancelButton;
        TextView payType;
    }
}
