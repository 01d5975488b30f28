/*
 * Adapts a list of IcoRecordModel into reward rows that show time, coins and reward type. Rows
 * have no click handling. Views are recycled through an IcoRewardRecordHolder kept in each row's
 * tag.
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

public class IcoRewardRecordAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<IcoRecordModel> records = null;
    private Intent intent = null;
    private RewardRecordClickListener listener = null;


    public IcoRewardRecordAdapter(Context mContext, List<IcoRecordModel> lists) {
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
        IcoRewardRecordHolder holder = null;
        // Inflates and caches child views only for a new row. A recycled row reuses its holder
        // from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_reward_record, null);
            holder = new IcoRewardRecordHolder();
            holder.coinText = (TextView) view.findViewById(R.id.text_getcoin);
            holder.timeText = (TextView) view.findViewById(R.id.text_time);
            holder.rewardTypeText = (TextView) view.findViewById(R.id.text_reward_type);
            view.setTag(holder);
        } else {
            holder = (IcoRewardRecordHolder) view.getTag();
        }
        final IcoRecordModel model = records.get(i);

        holder.timeText.setText(model.getTime()+ "");
        // The unit is appended with no space, so a value of 12 shows as "12XQG".
        holder.coinText.setText(model.getGetcoin()+ "XQG");
        // The reward type goes to setText as returned by the model.
        holder.rewardTypeText.setText(model.getRewardtype());

        return view;
    }

    class IcoRewardRecordHolder {
        TextView coinText;
        TextView timeText;
        TextView rewardTypeText;
    }

    public interface RewardRecordClickListener {
    }

}
