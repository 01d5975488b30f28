/*
 * Shows LoginRecordModel entries in a ListView-style widget, one item_login_record row each with
 * the login time and IP address. Row views are reused by caching a two-field holder in the view's
 * tag, and each call refills both fields from the record at that position.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.LoginRecordModel;
import com.alrolio.tftc.util.DateUtil;

import java.util.List;

public class LoginRecordAdapter extends BaseAdapter {

    private List<LoginRecordModel> records;

    private Context context;


    public LoginRecordAdapter(Context context, List<LoginRecordModel> records) {
        this.context = context;
        this.records = records;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Though declared after the constructor, this field has no initializer, so the value assigned
     * in the constructor is kept.
     */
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LoginRecordHolder holder = null;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_login_record, null);
            holder = new LoginRecordHolder();
            holder.loginTimeView = convertView.findViewById(R.id.login_time);
            holder.loginIpView = convertView.findViewById(R.id.login_ip);
            convertView.setTag(holder);
        } else {
            holder = (LoginRecordHolder) convertView.getTag();
        }
        LoginRecordModel record = records.get(position);
        // The raw login time is passed through DateUtil.formatMillis before display.
        holder.loginTimeView.setText(DateUtil.formatMillis(record.getLoginTime()));
        // Concatenating with an empty string makes a null IP show as "null" instead of failing.
        holder.loginIpView.setText(record.getIp() + "");
        return convertView;
    }

    class LoginRecordHolder {

        TextView loginTimeView;
        TextView loginIpView;
    }
}
