/*
 * Shows one row per TradeRecord in a ListView, with the record's fee, amount and their sum each
 * printed to four decimals, plus two buttons that start a charge flow or a cash-out flow. getView
 * reuses inflated rows through a holder stored in the row's tag. Each bind installs fresh click
 * listeners, so every listener captures the record now shown in that row. A code of "CNY" picks a
 * fixed icon and dedicated activities, while any other code loads an icon and passes the title,
 * code and order id as extras. The cash path also checks the session's two safe statuses and its
 * real-name status first.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.ChargeWebActivity;
import com.alrolio.tftc.newadd.activity.NewCoinCashActivity;
import com.alrolio.tftc.newadd.activity.NewCoinChargeActivity;
import com.alrolio.tftc.newadd.activity.NewRmbCashActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.ImageLoaderHelper;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.wallet.model.TradeRecord;
import com.bumptech.glide.Glide;

import java.util.List;

public class CoinAssetAdapter extends BaseAdapter {
	private Context context;
	private List<TradeRecord> items;
	protected LayoutInflater inflater;
	/**
	 * Shared by every row's listeners; each click assigns a new Intent here just before
	 * startActivity, so no earlier value carries over.
	 */
	private Intent intent = null;
	/**
	 * Kept in the row's tag so findViewById runs only when a row is first inflated, not on every
	 * scroll.
	 */
	class AssetViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView charge, cash;
		private TextView totalAsset, frozenAsset, borrowAsset;
	}

	public CoinAssetAdapter(Context context, List<TradeRecord> items) {
		this.items = items;
		this.context = context;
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
		// The position doubles as the id, so ids follow list order and are not tied to a record.
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		AssetViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_new_proper, null);
			viewHolder = new AssetViewHolder();
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.coin_trade_item_icon);
			viewHolder.name = (TextView) convertView.findViewById(R.id.coin_trade_item_name);
			viewHolder.charge = (TextView) convertView.findViewById(R.id.item_proper_charge);
			viewHolder.cash = (TextView) convertView.findViewById(R.id.item_proper_cash);
			viewHolder.totalAsset = (TextView) convertView.findViewById(R.id.proper_total_assest);
			viewHolder.frozenAsset = (TextView) convertView.findViewById(R.id.proper_frozen_assest);
			viewHolder.borrowAsset = (TextView) convertView.findViewById(R.id.proper_brrow_assest);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (AssetViewHolder) convertView.getTag();
		}
		final TradeRecord record = items.get(i);
		// getCode() must be non-null here, or equals throws; the same holds in both click
		// listeners.
		if(record.getCode().equals("CNY")){
			// Clearing Glide cancels any image load still pending from the row's previous record,
			// so a late coin image cannot replace the CNY background.
			Glide.with(context).clear(viewHolder.icon);
			viewHolder.icon.setBackgroundResource(R.mipmap.icon_proper_cny);
			// For example, fee 1.5 and amount 2.25 show "1.5000", "2.2500" and "3.7500";
			// String.format uses the default locale, so the decimal mark may be a comma.
			viewHolder.frozenAsset.setText(""+String.format("%.4f",record.getFee()));
			viewHolder.totalAsset.setText(""+String.format("%.4f",record.getAmount()));
			viewHolder.borrowAsset.setText(""+String.format("%.4f",record.getFee()+record.getAmount())+"");
		}else{
			// Resetting the background drops a CNY icon left on a recycled row before the helper
			// loads the image from getNote(), with R.mipmap.btc passed as the fallback.
			viewHolder.icon.setBackgroundResource(0);
			ImageLoaderHelper.displayImage(context,""+record.getNote(), viewHolder.icon,R.mipmap.btc);
			viewHolder.frozenAsset.setText(""+String.format("%.4f",record.getFee()));
			viewHolder.totalAsset.setText(""+String.format("%.4f",record.getAmount()));
			viewHolder.borrowAsset.setText(""+String.format("%.4f",record.getFee()+record.getAmount())+"");
		}
		viewHolder.name.setText(record.getTitle()+"账户");
		viewHolder.charge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ClickUtil.isRapidClick()) {
					return;
				}
				// Only refundable records can be charged; CNY opens ChargeWebActivity with no
				// extras.
				if(record.isRefundable()){
					if(record.getCode().equals("CNY")){
						intent = new Intent(context, ChargeWebActivity.class);
					}else{
						intent = new Intent(context, NewCoinChargeActivity.class);
						intent.putExtra("name",record.getTitle());
						intent.putExtra("shortname",record.getCode());
						intent.putExtra("id",record.getOrderId());
					}
					context.startActivity(intent);
				}else{
					ToastUtil.show(context,"该币种暂时无法充值!");
				}

			}
		});

		// The safe statuses are read once per bind and captured, while the real-name status is
		// read again at click time.
		final int statusA = UserSession.getInstance().getRecord().getPrimarySafeStatus();
		final int statusB = UserSession.getInstance().getRecord().getSecondarySafeStatus();
		viewHolder.cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (ClickUtil.isRapidClick()) {
					return;
				}
				String tip = "";
				// For example, statusA 0, statusB 2 and real-name status 1 on a paid CNY record
				// open NewRmbCashActivity; with both statuses 0 the safe-settings reminder is
				// shown instead.
				if(record.isPaid()){
					if(record.getCode().equals("CNY")){
						if(statusA != 0 || statusB != 0){
							if(UserSession.getInstance().getRecord().getRealNameStatus()==1){
								intent = new Intent(context, NewRmbCashActivity.class);
								context.startActivity(intent);
							}else{
								tip = context.getResources().getString(R.string.text_real_name_rz);
								ToastUtil.show(context,tip);
							}
						}else{
							tip = context.getResources().getString(R.string.text_user_safe_remind);
							ToastUtil.show(context,tip);
						}
					}else{
						if(statusA != 0 || statusB != 0){
							if(UserSession.getInstance().getRecord().getRealNameStatus()==1){
								intent = new Intent(context, NewCoinCashActivity.class);
								intent.putExtra("name",record.getTitle());
								intent.putExtra("shortname",record.getCode());
								intent.putExtra("id",record.getOrderId());
								context.startActivity(intent);
							}else{
								tip = context.getResources().getString(R.string.text_real_name_rz);
								ToastUtil.show(context,tip);
							}
						}else{
							tip = context.getResources().getString(R.string.text_user_safe_remind);
							ToastUtil.show(context,tip);
						}
					}
				}else{
					tip = "该币种暂时无法提现!";
					ToastUtil.show(context,tip);
				}

			}
		});
		return convertView;
	}
}
