/*
 * Renders withdrawal records: record number, time, method, status, amount, account holder, fee,
 * the tail of the account and a cancel button. A click on a cancel button is forwarded with its
 * row position to the listener registered through setCancelListener. That listener is called
 * directly, so it must be set before any button can be tapped.
 */
package com.alrolio.tftc.wallet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.wallet.model.CrashRecordModel;

import java.util.List;

/**
 * 提现记录
 */
public class CrashRecordAdapter extends ListItemAdapter<CrashRecordModel> {
    /**
     * This starts as null and stays null until setCancelListener is called.
     */
    private CrashCancelListener cancelListener = null;

    /**
     * The callback receives the clicked button view and the position of its row in the item list.
     */
    public interface  CrashCancelListener{
        void onCancel(View view, int position);
    }

    public CrashRecordAdapter(Context context, List<CrashRecordModel> items) {
        super(context, items);
    }

    public void setCancelListener(CrashCancelListener cancelListener){
        this.cancelListener = cancelListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CrashRecordHolder holder=null;
        if (convertView == null) {
            convertView=inflater.inflate(R.layout.item_crashing_record, null);
            holder=new CrashRecordHolder();
            holder.crashNum= (TextView) convertView.findViewById(R.id.crash_num);
            holder.crashTime= (TextView) convertView.findViewById(R.id.crash_time);
            holder.txfs = (TextView) convertView.findViewById(R.id.text_txfs);
            holder.statue= (TextView) convertView.findViewById(R.id.text_statue);
            holder.money= (TextView) convertView.findViewById(R.id.crash_money);
            holder.people= (TextView) convertView.findViewById(R.id.crash_people);
            holder.counterFee= (TextView) convertView.findViewById(R.id.crash_counter_fee);
            holder.account= (TextView) convertView.findViewById(R.id.crash_account);
            holder.cancelButton = (TextView) convertView.findViewById(R.id.btn_cancel);
            convertView.setTag(holder);
        }
        else {
            holder= (CrashRecordHolder) convertView.getTag();
        }
        CrashRecordModel info= (CrashRecordModel) getItem(position);
        holder.crashNum.setText(info.getRecordNumber() + "");
        holder.crashTime.setText(info.getTime());
        // A null withdrawal type falls back to the bank-card string resource.
        holder.txfs.setText(info.getWithdrawType() == null ? context.getResources().getString(R.string.text_bank_card) : info.getWithdrawType());
        String str=info.getStatus();
        // The cancel button is hidden when the status contains any of three fixed substrings,
        // matched anywhere in the text. Any other status, including an empty one, shows it. The
        // status must be non-null because contains is called on it.
        if (str.contains("成功") || str.contains("撤销") || str.contains("已经到账")) {
            holder.cancelButton.setVisibility(View.GONE);
        } else {
            holder.cancelButton.setVisibility(View.VISIBLE);
        }

        holder.statue.setText(str);
        holder.money.setText("" + info.getAmount());
        // The holder name comes from the current user session, not from the record, so every row
        // shows the same name.
        holder.people.setText(UserSession.getInstance().getRecord().getName());
        holder.counterFee.setText(info.getFee() + "");
        // Only the last four characters are shown, so an account of "12345678" becomes "5678". An
        // account shorter than four characters makes substring throw.
        holder.account.setText("尾号（" + info.getAccount().substring(info.getAccount().length()-4) + "）");
        // A new click listener is attached on every bind. This way a recycled button reports the
        // row it currently shows, not the row it was first created for.
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelListener.onCancel(v, position);
            }
        });
        return convertView;
    }


    private class CrashRecordHolder {
        TextView crashNum;
        TextView crashTime;
        TextView statue;
        TextView money;
        TextView people;
        TextView txfs; // 提现方式
        TextView counterFee;
        TextView cancelButton;
        TextView account;//账户
    }
}
