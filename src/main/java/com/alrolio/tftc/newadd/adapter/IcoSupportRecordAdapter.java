/*
 * Adapts a list of IcoRecordModel into support-record rows that show the support amount in BTC,
 * coins in XQG and the time. Rows have no click handling. Child views are cached in an
 * IcoSupportRecordHolder kept in each row's tag, so recycled rows skip findViewById.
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
import com.alrolio.tftc.newadd.model.IcoRecordModel;

import java.util.List;

public class IcoSupportRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<IcoRecordModel> records = null;
    private Intent intent = null;
    private SupportRecordClickListener listener = null;


    public IcoSupportRecordAdapter(Context mContext, List<IcoRecordModel> lists) {
        this.context = mContext;
        this.records = lists;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int i) {
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        IcoSupportRecordHolder holder = null;
        // Only a new row is inflated and gets a holder. A recycled row reuses its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_ico_support_record, null);
            holder = new IcoSupportRecordHolder();
            holder.supportText = (TextView) view.findViewById(R.id.text_support);
            holder.coinText = (TextView) view.findViewById(R.id.text_getcoin);
            holder.scoreText = (TextView) view.findViewById(R.id.text_getscore);
            holder.timeText = (TextView) view.findViewById(R.id.text_time);
            view.setTag(holder);
        } else {
            holder = (IcoSupportRecordHolder) view.getTag();
        }
        final IcoRecordModel model = records.get(i);
        double supportNum = model.getSupportnum();
        // Four decimals in the default locale plus " BTC", for example 1.23456 becomes "1.2346
        // BTC".
        String strnum = String.format("%.4f", supportNum)+ " BTC";
        holder.supportText.setText(strnum);
        // Unlike the reward adapter, a space separates the amount from the unit.
        holder.coinText.setText(model.getGetcoin()+ " XQG");
        holder.timeText.setText(model.getTime()+ "");
        return view;
    }

    class IcoSupportRecordHolder {
        TextView supportText;
        TextView coinText;
        TextView scoreText;
        TextView timeText;
    }

    public interface SupportRecordClickListener {
    }

}
