/*
 * Lists login records in a ListView, showing each one's time formatted by DateUtil.formatMillis,
 * its login IP and its type. Rows are reused through a holder kept in the view tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.LoginRecord;
import com.alrolio.tftc.util.DateUtil;
import com.alrolio.tftc.util.StringUtil;

import java.util.List;

public class SafeSetRecordAdapter extends BaseAdapter {
    private Context context;
    private List<LoginRecord> items;
    private LayoutInflater inflater;

    /**
     * Holds the three text views of one row.
     */
    class SafeSetViewHolder {
        TextView time, type;
        TextView loginIp;
    }

    public SafeSetRecordAdapter(Context context, List<LoginRecord> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order only.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        SafeSetViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_safeset_record, null);
            viewHolder = new SafeSetViewHolder();
            viewHolder.time = (TextView) convertView.findViewById(R.id.text_time);
            viewHolder.loginIp = (TextView) convertView.findViewById(R.id.text_login_ip);
            viewHolder.type = (TextView) convertView.findViewById(R.id.text_type);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SafeSetViewHolder) convertView.getTag();
        }
        LoginRecord record = items.get(i);
        viewHolder.time.setText( DateUtil.formatMillis(record.getTime()));
        // A blank IP is shown as an empty string, and any other value is shown as it is.
        viewHolder.loginIp.setText(StringUtil.isBlank(record.getLoginIp()) ? "" : "" + record.getLoginIp());
        // The empty-string prefix turns the type into text, so a null type shows as "null".
        viewHolder.type.setText(""+record.getType());
        return convertView;
    }
}
