/*
 * Binds BankListModel rows into swipeable list items, with a masked card number, a bank-specific
 * icon and background, and a right-hand button. The adapter holds the caller's list reference, so
 * the owner fills or clears that list and then calls notifyDataSetChanged. Views are recycled
 * through a tagged holder. A right-button tap is reported through BankItemClickListener with the
 * row position.
 */
package com.alrolio.tftc.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.charge.model.BankListModel;
import com.alrolio.tftc.util.StringUtil;

import java.util.List;

public class BankListAdapter extends BaseAdapter {

	private Context context = null;
	private List<BankListModel> bankList = null;
	private LayoutInflater inflater = null;
	/**
	 * Width in pixels given to each row's right-hand view, supplied by the owner when the adapter
	 * is built.
	 */
	private int itemWidth = 0;
	private BankItemClickListener clickListener = null;

	/**
	 * Keeps the passed list itself rather than a copy, so changes the caller makes show up after
	 * notifyDataSetChanged.
	 */
	public BankListAdapter(Context context, List<BankListModel> hisList,
			int itemWidth) {
		this.context = context;
		this.bankList = hisList;
		this.itemWidth = itemWidth;
		this.inflater = LayoutInflater.from(this.context);
	}
	
	public void setItemClickListener(BankItemClickListener clickListener){
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return this.bankList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.bankList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable across list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BankViewHolder viewHolder = null;
		// A new row is inflated only when no recycled view is offered. Its looked-up children are
		// cached in a holder stored as the view tag.
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.item_bank_list_slide, null);
			viewHolder = new BankViewHolder();
			viewHolder.bankIcon = (ImageView) convertView.findViewById(R.id.bank_icon);
			viewHolder.bankName = (TextView) convertView.findViewById(R.id.bank_name);
			viewHolder.userName = (TextView) convertView.findViewById(R.id.user_name);
			viewHolder.cardNum = (TextView) convertView.findViewById(R.id.card_num);
			viewHolder.bankItemContainer = (LinearLayout) convertView.findViewById(R.id.bank_item_container);
			viewHolder.itemRight = (RelativeLayout) convertView.findViewById(R.id.item_right);
			viewHolder.itemLeft = (RelativeLayout) convertView.findViewById(R.id.item_left);
			viewHolder.itemRightText=(TextView) convertView.findViewById(R.id.item_right_txt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BankViewHolder) convertView.getTag();
		}
		BankListModel bean = this.bankList.get(position);
		viewHolder.bankName.setText(bean.getBankname());
		viewHolder.userName.setText(bean.getUsername());
		String num = bean.getCardnum();
		// Only non-blank numbers of 5 or more characters are masked, keeping the last 4. For
		// example "6222021234567890" becomes "**** **** **** 7890". Shorter or blank numbers clear
		// the field.
		if (!StringUtil.isBlank(num) && num.length() >= 5) {
			num = "**** **** **** " + num.substring(num.length() - 4);
			viewHolder.cardNum.setText("" + num);
		} else {
			viewHolder.cardNum.setText("");
		}

		// 设置不同银行卡  网络请求数据需要拟合真实银行名称***
		String bankname=bean.getBankname();
		// Bank names are matched by substring in this order, and the first match sets both the
		// icon and the row background. The plain "shb" and "bjb" checks match only names that
		// contain those exact Latin letters.
		if (bankname.contains("宁波")) {
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_nbcb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_nbcb);
		}else if(bankname.contains("东亚银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_bea);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_bea);
		}else if(bankname.contains("兴业银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_cib);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_cib);
		}else if(bankname.contains("shb")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_shb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_shb);
		}else if(bankname.contains("邮政")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_psbc);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_psbc);
		}else if(bankname.contains("平安")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_pab);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_pab);
		}else if(bankname.contains("bjb")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_bjb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_bjb);
		}else if(bankname.contains("中信")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_cncb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_cncb);
		}else if(bankname.contains("广发")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_cgb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_cgb);
		}else if(bankname.contains("浦发")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_spdb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_spdb);
		}else if(bankname.contains("民生")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_cmsb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_cmsb);
		}else if(bankname.contains("华夏")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_hxb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_hxb);
		}else if(bankname.contains("光大")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_ceb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_ceb);
		}else if(bankname.contains("招商银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_cmb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_cmb);
		}else if(bankname.contains("交通银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_comm);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_comm);
		}else if(bankname.contains("建设银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_ccb);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_ccb);
		}else if(bankname.contains("中国银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_boc);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_boc);
		}else if(bankname.contains("农业银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_abc);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_abc);
		}else if(bankname.contains("工商银行")){
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_icbc);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_icbc);
		}else{
			// Names that match no branch get the default icon, together with the same background
			// as the "工商银行" branch.
			viewHolder.bankIcon.setBackgroundResource(R.mipmap.icon_bank_defalut);
			viewHolder.bankItemContainer.setBackgroundResource(R.drawable.bg_bank_icbc);
		}

		// The right view's width is set again on every bind, so recycled rows keep the width
		// passed in the constructor.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		viewHolder.itemRight.setLayoutParams(lp1);
		// The listener is re-attached on every bind, so a recycled view reports its current
		// position and not the one it was first built for.
		viewHolder.itemRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener !=null) {
					clickListener.onRightItemClick(v, position);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one inflated row so that recycled rows skip findViewById.
	 */
	class BankViewHolder {
		ImageView bankIcon;
		TextView bankName;
		TextView userName;
		TextView cardNum;
		LinearLayout bankItemContainer;
		RelativeLayout itemRight;
		RelativeLayout itemLeft;
		TextView itemRightText;
	}

	/**
	 * Implemented by the owning screen to act on a row's right-hand button, such as starting a
	 * delete.
	 */
	public interface BankItemClickListener {
		void onRightItemClick(View v, int position);
	}
}
