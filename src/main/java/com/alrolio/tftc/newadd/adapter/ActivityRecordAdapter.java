/*
 * Feeds a ListView-style widget one row per HuoDongModel record from the list given at
 * construction. The adapter stores that list by reference and never copies it, so later changes to
 * it show once the view refreshes. getView inflates item_huodong_record only for a new row view
 * and caches its four text views in a holder kept as the view's tag. On reuse it reads the holder
 * back from the tag, then fills every field from the record at that position.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.HuoDongModel;

import java.util.List;

public class ActivityRecordAdapter extends BaseAdapter {

    private List<HuoDongModel> records;
    private Context context;
    protected LayoutInflater inflater;

    public ActivityRecordAdapter(Context context,List<HuoDongModel> records){
        this.records = records;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }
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
        ActivityRecordHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_huodong_record, null);
            holder = new ActivityRecordHolder();
            holder.typeView = convertView.findViewById(R.id.text_activity_type);
            holder.numView = convertView.findViewById(R.id.text_activity_num);
            holder.statusView = convertView.findViewById(R.id.text_activity_statu);
            holder.timeView = convertView.findViewById(R.id.text_activity_time);
            convertView.setTag(holder);
        } else {
            holder = (ActivityRecordHolder) convertView.getTag();
        }
        HuoDongModel record = records.get(position);
        holder.typeView.setText(record.getFtype_s());
        holder.numView.setText(record.getFamount() );
        holder.timeView.setText(record.getFlastupdate());
        // The status label is picked from the boolean state: true shows the text_czm_dh string
        // resource and false shows text_czm_nodu. Both are looked up through the context on every
        // bind, so a recycled row never keeps the previous record's status.
        if (record.isFstate()){
            holder.statusView.setText(context.getResources().getString(R.string.text_czm_dh));
        }else {
            holder.statusView.setText(context.getResources().getString(R.string.text_czm_nodu));
        }

        return convertView;
    }

    class ActivityRecordHolder{

        private TextView typeView;
        private TextView numView;
        private TextView statusView;
        private TextView timeView;
    }
}
