/*
 * Renders transaction records: creation time, status, amount, fee, address and a cancel button.
 * Context, inflater and item access are inherited from the shared list adapter. Cancel clicks go
 * with the row position to the listener set through setCancelListener. That listener is invoked
 * without a check, so it must be registered before rows can be tapped.
 */
package com.alrolio.tftc.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.wallet.bean.TxRecord;

import java.util.List;

public class TxRecordAdapter extends ListItemAdapter<TxRecord> {
    /**
     * This stays null until setCancelListener is called.
     */
    private TxCancelListener cancelListener = null;

    public interface  TxCancelListener{
        void onCancel(View view, int position);
    }

    public TxRecordAdapter(Context context, List<TxRecord> items) {
        super(context, items);
    }

    public void setCancelListener(TxCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TxRecordHolder holder=null;
        if(convertView == null){
            convertView=inflater.inflate(R.layout.cell_vtrcoin_txrecord, null);
            holder=new TxRecordHolder();
            holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
            holder.statue = (TextView) convertView.findViewById(R.id.statue);
            holder.amount = (TextView) convertView.findViewById(R.id.tx_amount);
            holder.fee = (TextView) convertView.findViewById(R.id.tx_fee);
            holder.address= (TextView) convertView.findViewById(R.id.tx_addr);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(holder);
        } else {
            holder= (TxRecordHolder) convertView.getTag();
        }
        TxRecord info= (TxRecord) getItem(position);
        holder.createTime.setText(info.getCreateTime());
        String str = info.getStatus();
        holder.statue.setText(str);
        // The amount is turned into text and passed through NumberUtil.toPlainString2 before
        // display, while the fee is shown as plain concatenated text.
        holder.amount.setText(NumberUtil.toPlainString2("" + info.getAmount()));
        holder.fee.setText(info.getFee() + "");
        holder.address.setText(info.getAddress());
        // The listener is replaced on every bind so that a recycled button carries the position of
        // the row it now shows.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onCancel(v, position);
            }
        });
        // The cancel button is hidden when the status contains any of three fixed substrings and
        // shown otherwise. The status must be non-null, because contains is called on it after it
        // has already been displayed.
        if (str.contains("成功") || str.contains("撤销") || str.contains("已经到账")) {
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            holder.cancelButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class TxRecordHolder {
        TextView createTime;
        TextView statue;
        TextView amount;
        TextView fee;
        TextView address;
        TextView cancelButton;
    }
}
