/*
 * Adapts a list of FeesInfosModel entries to rows showing each entry's fee text. It holds the
 * caller's list reference and recycles row views through a tagged holder.
 */
package com.alrolio.tftc.charge.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.charge.model.FeesInfosModel;

import java.util.List;

public class FeesInfoAdapter extends BaseAdapter {

	private Context context = null;
	private List<FeesInfosModel> feesList = null;
	private LayoutInflater inflater = null;

	public FeesInfoAdapter(Context context, List<FeesInfosModel> setList) {
		this.context = context;
		this.feesList = setList;
		this.inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return this.feesList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.feesList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the fee text is bound. The check icon is looked up and cached, but this method leaves
	 * it unchanged.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FeesViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = this.inflater.inflate(
					R.layout.item_dialog_choice_fees, null);
			viewHolder = new FeesViewHolder();
			viewHolder.feesText = (TextView) convertView
					.findViewById(R.id.bank_choice);
			viewHolder.checkIcon = (ImageView) convertView
					.findViewById(R.id.bank_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FeesViewHolder) convertView.getTag();
		}
		FeesInfosModel bean = this.feesList.get(position);
		viewHolder.feesText.setText(bean.getFees());

		return convertView;
	}

	class FeesViewHolder {
		TextView feesText;
		ImageView checkIcon;
	}
}
