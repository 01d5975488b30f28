/*
 * Feeds a list of bank entries to a list widget. Each row shows the bank name and an icon that
 * marks the entry whose id equals the id given at construction. A row view is inflated once and
 * kept with a holder in its tag, so later binds only rewrite the text and the icon.
 */
package com.alrolio.tftc.wallet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.wallet.model.BankMessageModel;

import java.util.List;

public class BankChoiceAdapter extends BaseAdapter {

    private Context context;
    private List<BankMessageModel> banks;
    private LayoutInflater inflater;
    /**
     * Each model's id is compared with this value in getView. A value that matches no entry leaves
     * every row with the gray icon.
     */
    private int selectedId;

    public BankChoiceAdapter(Context context, List<BankMessageModel> infoList, int selectedId) {
        this.context = context;
        this.banks = infoList;
        this.selectedId = selectedId;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return banks.size();
    }

    @Override
    public Object getItem(int i) {
        return banks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the item id, so ids shift whenever the list order or size
        // changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BankChoiceHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_dialog_choice_bank, null);
            holder = new BankChoiceHolder();
            holder.bankName = (TextView) convertView.findViewById(R.id.bank_choice);
            holder.checkIcon= (ImageView) convertView.findViewById(R.id.bank_check);
            convertView.setTag(holder);
        } else {
            holder = (BankChoiceHolder) convertView.getTag();
        }
        BankMessageModel info = banks.get(position);
        // Both branches set the icon because a recycled row may still show the check from the row
        // it held before.
        if(info.getId() == selectedId){
            holder.checkIcon.setBackgroundResource(R.mipmap.icon_bank_check);
        }else{
            holder.checkIcon.setBackgroundResource(R.mipmap.icon_bank_gray);
        }
        holder.bankName.setText(info.getBankName());
        return convertView;
    }

    class BankChoiceHolder {
        TextView bankName;
        ImageView checkIcon;
    }
}
