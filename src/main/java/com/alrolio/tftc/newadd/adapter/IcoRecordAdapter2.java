/*
 * Adapts a list of IcoRecordModel into rows of a list view. Each row shows the support amount,
 * coins, time and reward. Two tappable areas in each row open either the support-record screen or
 * the rewards-record screen for that row's icoid. Rows are recycled through an IcoRecordHolder
 * stored as the view tag, so findViewById runs only when a row is first inflated.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.MyRewardsRecordActivity;
import com.alrolio.tftc.newadd.activity.MySupportRecordActivity;
import com.alrolio.tftc.newadd.model.IcoRecordModel;

import java.util.List;

public class IcoRecordAdapter2 extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context = null;
    /**
     * The caller's list is kept by reference, so changes to it show on the next
     * notifyDataSetChanged.
     */
    private List<IcoRecordModel> records = null;
    /**
     * Overwritten on every tap. It only carries the intent for the activity about to start.
     */
    private Intent intent = null;
    private RecordClickListener listener = null;


    public IcoRecordAdapter2(Context mContext, List<IcoRecordModel> lists) {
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
        IcoRecordHolder holder = null;
        // A null convertView means a fresh row. Otherwise the holder saved in the tag is reused.
        if (view == null) {
            view = inflater.inflate(R.layout.item_my_ico_record, null);
            holder = new IcoRecordHolder();
            holder.supportText = (TextView) view.findViewById(R.id.text_support);
            holder.coinText = (TextView) view.findViewById(R.id.text_getcoin);
            holder.scoreText = (TextView) view.findViewById(R.id.text_getscore);
            holder.timeText = (TextView) view.findViewById(R.id.text_time);
            holder.supportLayout = (LinearLayout) view.findViewById(R.id.to_support_record);
            holder.rewardsLayout = (RelativeLayout) view.findViewById(R.id.to_rewards_record);
            view.setTag(holder);
        } else {
            holder = (IcoRecordHolder) view.getTag();
        }
        // final so both click listeners can capture this row's model.
        final IcoRecordModel model = records.get(i);
        double supportNum = model.getSupportnum();
        // The amount is formatted to four decimals in the default locale, for example 0.5 becomes
        // "0.5000 BTC".
        String strnum = String.format("%.4f", supportNum)+ " BTC";
        holder.supportText.setText(strnum);
        holder.coinText.setText(model.getGetcoin()+ " XQG");
        holder.timeText.setText(model.getTime()+ "");
        holder.scoreText.setText(model.getReward()+ "");
        //点击条目
        holder.supportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(context, MySupportRecordActivity.class);
                intent.putExtra("icoid",model.getIcoid());
                context.startActivity(intent);

            }
        });
        holder.rewardsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent = new Intent(context, MyRewardsRecordActivity.class);
                intent.putExtra("icoid",model.getIcoid());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Caches the row's child views so getView does no lookups on reuse.
     */
    class IcoRecordHolder {
        TextView supportText;
        TextView coinText;
        TextView scoreText;
        TextView timeText;
        LinearLayout supportLayout;
        RelativeLayout rewardsLayout;
    }

    public interface RecordClickListener {
    }

}
