/*
 * Renders OTC advertisements in rows inflated from item_otc. Each row shows a one-character avatar
 * taken from the nickname, trade count, completion rate, price truncated to two decimals, the
 * limit range with currency, the amount with coin name, and one icon per enabled payment method.
 * Row taps report the bound position to the OnOtcItemClickListener. The listener must be
 * registered through setItemClickListener before the user taps a row, since the tap handler calls
 * it without a null check.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.Advertisement;

import java.math.RoundingMode;
import java.util.ArrayList;

public class OtcAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Replaced by the constructor argument, so the adapter shows the caller's list by reference.
     */
    private ArrayList<Advertisement> items = new ArrayList<>();

    /**
     * Read at tap time and called without a null check.
     */
    OnOtcItemClickListener itemClickListener;




    public interface OnOtcItemClickListener{
        /**
         * Receives a text id and the adapter position of the tapped row.
         */
        void onOtcItemClick(String id,int position);
    }

    public OtcAdapter(Context context, ArrayList<Advertisement> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 创建ViewHolder视图
     * @param parent ViewHolder父视图
     * @param viewType 视图类型
     * @return ViewHolder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public OtcViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {

        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_otc, parent, false);
        return new OtcViewHolder(itemView);
    }

    /**
     * 视图Binder,数据绑定
     *
     * @param holder   ViewHolder
     * @param position 位置
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((OtcViewHolder) holder, position);
    }

    /**
     * 注册子条目点击监听
     * @param listener 子条目点击监听
     */
    public void setItemClickListener(OnOtcItemClickListener listener) {
        // Sets the listener that every row's tap handler calls; a later call replaces it for all
        // rows.
        this.itemClickListener = listener;
    }

    /**
     * 绑定视图
     * @param holder 视图持有对象
     * @param position 位置
     */
    public void bindItem(@NonNull OtcViewHolder holder, final int position) {

        // The avatar takes the nickname's first character with substring(0, 1), so an empty
        // nickname throws StringIndexOutOfBoundsException.
        final Advertisement item = items.get(position);

        // 头像占位符
        holder.avatarText.setText(item.getNickName().substring(0, 1));
        // 用户昵称
        holder.businessNameText.setText(item.getNickName() + "");
        // 成交总数量
        holder.businessNumText.setText(item.getTradeStats().getTradeCount() + "");
        // The completion rate gets a "%" appended, e.g. 98.5 shows "98.5%". The price below uses
        // setScale(2, RoundingMode.DOWN), which truncates, e.g. 6.789 shows "6.78", and
        // toPlainString keeps exponent notation out.
        holder.rateText.setText(item.getTradeStats().getCompletionRate() + "%");

        // 广告单价
        holder.priceText.setText(item.getPrice().setScale(2, RoundingMode.DOWN).toPlainString());
        // Builds "min-max currency", e.g. 100, 5000 and CNY give "100-5000 CNY".
        holder.limitText.setText(item.getMinLimit() + "-" + item.getMaxLimit() + " " + item.getLimitCurrency());
        // Amount and coin name are separated by a single space.
        holder.amountText.setText(item.getAmount() + " " + item.getCoinName());

        // 付款方式
        // 银行卡
        if (item.isBankPay()) {
            // Both branches set visibility because holders are reused; GONE also frees the icon's
            // space so the remaining icons close up.
            holder.bankIcon.setVisibility(View.VISIBLE);
        } else {
            holder.bankIcon.setVisibility(View.GONE);
        }

        //支付宝
        if (item.isAliPay()) {
            holder.aliIcon.setVisibility(View.VISIBLE);
        } else {
            holder.aliIcon.setVisibility(View.GONE);
        }

        //微信
        if (item.isWechatPay()) {
            holder.wechatIcon.setVisibility(View.VISIBLE);
        } else {
            holder.wechatIcon.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when the row was bound.
                itemClickListener.onOtcItemClick("id",position);
            }
        });

    }


    /**
     * Caches the row's views once per holder, so bindItem can skip the lookups.
     */
    class OtcViewHolder extends RecyclerView.ViewHolder {

        TextView businessNameText, businessNumText, rateText, priceText, limitText, amountText,
                avatarText;
        ImageView bankIcon, aliIcon, wechatIcon;

        /**
         * 查找条目中的控件
         *
         * @param view 条目视图
         */
        public OtcViewHolder(@NonNull View view) {
            super(view);
            businessNameText = view.findViewById(R.id.otc_bussiness_name);
            businessNumText = view.findViewById(R.id.otc_bussiness_num);
            rateText = view.findViewById(R.id.otc_bussiness_rate);
            priceText = view.findViewById(R.id.otc_advertise_price);
            limitText = view.findViewById(R.id.otc_advertise_limit);
            amountText = view.findViewById(R.id.otc_advertise_amount);
            bankIcon = view.findViewById(R.id.otc_payment_bank);
            aliIcon = view.findViewById(R.id.otc_payment_ali);
            wechatIcon = view.findViewById(R.id.otc_payment_wechat);
            avatarText = view.findViewById(R.id.iv_avatar);
        }
    }
}
