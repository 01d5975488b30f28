/*
 * Lists lending records in one of two modes chosen at construction. In mode 1 each row shows a
 * return button and hides the status, operator and divider; any other mode does the reverse and
 * also fills in the operator. Amount and fee text come from one pair of model fields for CNY and
 * from the num-suffixed pair for other types. Labels get a currency mark picked by the lever type.
 * Every return button uses this adapter as its click listener, which passes the tapped view to the
 * OnReturnClickListener, and the button's tag carries the row position so the receiver can look up
 * the record.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.CurrentLeverApplyModel;

import java.util.List;

/**
 * Description：当前借贷/历史借贷
 */
public class LeverApplyAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    private List<CurrentLeverApplyModel> leverList;
    private LayoutInflater inflater;
    /**
     * 1 selects the current-loan layout, and any other value selects the history layout.
     */
    private int mode;

    /**
     * Receives every return-button tap; it must be non-null whenever mode 1 rows can be tapped,
     * because onClick calls it directly.
     */
    private OnReturnClickListener listener;

    public LeverApplyAdapter(Context context, List<CurrentLeverApplyModel> items,
                             int mode, OnReturnClickListener listener) {
        this.context = context;
        this.leverList = items;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return leverList.size();
    }

    @Override
    public Object getItem(int position) {
        return leverList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, matching the Integer position placed in each button's tag.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LeverApplyHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the layout's root are not
            // applied to the row.
            convertView = inflater.inflate(R.layout.item_lever_apply, null);

            holder = new LeverApplyHolder();
            holder.typeView = (TextView) convertView.findViewById(R.id.lever_type);
            holder.timeView = (TextView) convertView.findViewById(R.id.lever_time);
            holder.statusView = (TextView) convertView.findViewById(R.id.return_status);
            // The button is stored in a TextView field, which works because Button extends
            // TextView.
            holder.returnButton = (Button) convertView.findViewById(R.id.lever_return);
            holder.shouldReturnView = (TextView) convertView.findViewById(R.id.lever_should_return);
            holder.feeView = (TextView) convertView.findViewById(R.id.lever_sxf);
            holder.rateView = (TextView) convertView.findViewById(R.id.lever_fl);
            holder.operatorView = (TextView) convertView.findViewById(R.id.lever_czr);
            holder.operatorLayout = (LinearLayout) convertView.findViewById(R.id.lay_czr);
            holder.limitView = (TextView) convertView.findViewById(R.id.text_yhze);
            holder.rateLabel = (TextView) convertView.findViewById(R.id.coin_trade_item_mount_label);
            holder.feeLabel = (TextView) convertView.findViewById(R.id.coin_trade_item_low_price_label);
            holder.divider = convertView.findViewById(R.id.line_latest);

            convertView.setTag(holder);
        } else {
            holder = (LeverApplyHolder) convertView.getTag();
        }

        // getItem returns Object, so the record is cast back to its model type.
        final CurrentLeverApplyModel item = (CurrentLeverApplyModel) getItem(position);

        // A null lever type throws at the first equals check below, because every comparison is
        // called on this value.
        String fleverType = item.getFleverType();
        holder.typeView.setText(item.getFleverType());
        holder.timeView.setText(item.getFcreateTime());

        // The comparison is exact and case-sensitive: only the string CNY uses the plain amount
        // fields, and every other type uses the num-suffixed fields.
        if (item.getFleverType().equals("CNY")) {
            holder.shouldReturnView.setText(item.getFrestrepay() + "");
            holder.feeView.setText(item.getFpoundage() + "");
        } else {
            holder.shouldReturnView.setText(item.getFrestrepaynum() + "");
            holder.feeView.setText(item.getFpoundagenum() + "");
        }
        holder.rateView.setText(item.getFrate() + "");

        // The same adapter instance listens on every button, so resetting it on each bind costs
        // nothing.
        holder.returnButton.setOnClickListener(this);
        // The tag is rewritten on every bind, so a recycled button reports the position it now
        // shows, which the receiver reads back as an Integer with getTag.
        holder.returnButton.setTag(position); // 默认上送position

        // 当前借贷
        if (mode == 1) {
            // Current loans show the return button and hide the returned status, the operator row
            // and the divider.
            holder.statusView.setVisibility(View.GONE);
            holder.returnButton.setVisibility(View.VISIBLE);
            holder.operatorLayout.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);

            // Five lever types are recognised, each adding its own mark, with the
            // outstanding-limit string as the limit label.
            if (fleverType.equals("BTC")) { // B
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_yhze) + "(B)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(B)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(B)");
            } else if (fleverType.equals("LTC")) { // Ł
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_yhze) + "(Ł)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(Ł)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(Ł)");
            } else if (fleverType.equals("ETC")) { // E
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_yhze) + "(E)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(E)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(E)");
            } else if (fleverType.equals("ANS")) { // ₳
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_yhze) + "(A)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(A)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(A)");
            } else if (fleverType.equals("CNY")) { // ￥
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_yhze) + "(\uffe5)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(\uffe5)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(\uffe5)");
            } else {
                // For an unrecognised type the method returns early, and the three labels keep
                // whatever text the view had before, while type, time, amounts and rate were
                // already set above.
                return convertView;
            }

            // 历史借贷
        } else {
            // History rows show the returned status, the operator row and the divider, and hide
            // the return button.
            holder.statusView.setVisibility(View.VISIBLE);
            holder.returnButton.setVisibility(View.GONE);
            holder.operatorLayout.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);

            // The operator is only written in history mode, because its layout stays hidden in
            // current mode.
            holder.operatorView.setText(item.getFoperator());

            if (fleverType.equals("BTC")) { // B
                // History uses the total-amount string for the limit label instead of the
                // outstanding-limit string used for current loans.
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_ze) + "(B)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(B)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(B)");
            } else if (fleverType.equals("LTC")) { // Ł
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_ze) + "(Ł)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(Ł)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(Ł)");
            } else if (fleverType.equals("ETC")) { // E
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_ze) + "(E)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(E)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(E)");
            } else if (fleverType.equals("ANS")) { // ₳
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_ze) + "(A)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(A)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(A)");
            } else if (fleverType.equals("CNY")) { // ￥
                holder.limitView.setText(context.getResources().getString(R.string.text_lever_ze) + "(\uffe5)");
                holder.feeLabel.setText(context.getResources().getString(R.string.text_lever_sxf_str) + "(\uffe5)");
                holder.rateLabel.setText(context.getResources().getString(R.string.text_lever_fl) + "(\uffe5)");
            } else {
                // Same early return for an unrecognised type, and the operator text has already
                // been set above it.
                return convertView;
            }
        }

        return convertView;
    }

    /**
     * Holds the row's views found at inflation so binding skips the lookups.
     */
    private class LeverApplyHolder {
        TextView typeView; // 币种，如BTC
        TextView timeView; // 申请时间
        TextView statusView; // “已归还”
        TextView limitView; // 限额
        TextView returnButton; // 归还按钮
        TextView shouldReturnView; // 应归还
        TextView feeView; // 手续费
        TextView rateView; // 费率
        TextView operatorView; // 操作人
        LinearLayout operatorLayout; // 操作人父布局
        View divider; // 最外层的底部分割线
        TextView feeLabel; // 手续费标题
        TextView rateLabel; // 费率标题

    }

    @Override
    public void onClick(View v) {
        // Forwards the tapped button itself, so the receiver can read the position from its tag.
        listener.onReturn(v);
    }

    /**
     * Implemented by the host to handle a return request for the record whose position is in the
     * view's tag.
     */
    public interface OnReturnClickListener {
        void onReturn(View v);
    }
}
