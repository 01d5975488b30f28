/*
 * Shows IcoRecordModel entries in a ListView-style widget, one item_ico_record row per record. Row
 * views are reused by caching a holder of five text views in each view's tag. getView rebuilds
 * every text from the record at that position, so a recycled view never keeps another record's
 * values.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.IcoRecordModel;

import java.util.List;

public class IcoRecordAdapter extends BaseAdapter {

    private List<IcoRecordModel> records;

    private Context context;
    private LayoutInflater inflater;

    public IcoRecordAdapter(Context context, List<IcoRecordModel> records) {
        this.context = context;
        this.records = records;
        inflater = LayoutInflater.from(context);
    }

    private RecordCallback callback = null;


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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IcoRecordHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_ico_record, null);
            holder = new IcoRecordHolder();
            holder.supportView = convertView.findViewById(R.id.order_num);

            holder.usernameView = convertView.findViewById(R.id.text_czfs);
            holder.coinView = convertView.findViewById(R.id.text_statue);
            holder.scoreView = convertView.findViewById(R.id.text_money);
            holder.timeView = convertView.findViewById(R.id.text_time);
            convertView.setTag(holder);
        } else {
            holder = (IcoRecordHolder) convertView.getTag();
        }
        IcoRecordModel record = records.get(position);
        holder.usernameView.setText(record.getUsername() + "");
        holder.coinView.setText(record.getGetcoin() + " XQG");
        // A score of exactly 0 is shown as a fixed placeholder label instead of the number; any
        // other value, negatives included, is printed as is.
        if (record.getGetscore()==0){
            holder.scoreView.setText("(待定)");
        }else {
            holder.scoreView.setText(record.getGetscore() + "");
        }
        holder.timeView.setText(record.getTime() + "");
        // The support amount is printed with exactly four decimals and a BTC suffix, so 1.5
        // becomes "1.5000 BTC". String.format here uses the default locale, so the decimal
        // separator can be a comma on some devices.
        holder.supportView.setText(String.format("%.4f",(record.getSupportnum())) + " BTC");

        return convertView;
    }

    class IcoRecordHolder {

        TextView supportView;
        TextView usernameView;
        TextView coinView;
        TextView scoreView;
        TextView timeView;
    }

    public interface RecordCallback {

    }
}
