/*
 * Shows question records in a ListView as rows with a status, a type with a matching icon, a
 * creation time and a description. The context, item list and inflater used here come from the
 * ListItemAdapter base. Only status 2 counts as handled here, so a status of 0 or 1 both show the
 * no-deal text, while QuestionDetailAdapter treats only 1 as unhandled.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.newadd.model.QuestionRecordModel;
import com.alrolio.tftc.util.DateUtil;

import java.util.List;

public class QuestionRecordAdapter extends ListItemAdapter<QuestionRecordModel> {
	public QuestionRecordAdapter(Context context, List<QuestionRecordModel> items) {
		super(context, items);
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		QuestionRecordViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_question_record, null);
			viewHolder = new QuestionRecordViewHolder();
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.question_type);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.question_statues);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.question_createtime);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.question_content);
			viewHolder.typeIcon = (ImageView)convertView.findViewById(R.id.qa_type_img);
			viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.qa_statue_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (QuestionRecordViewHolder) convertView.getTag();
		}

		// The status text, its color and its icon are set in both branches so a recycled row never
		// keeps the previous record's status.
		if(items.get(i).getFstatus() == 2){
			viewHolder.statusText.setText(context.getResources().getString(R.string.text_quesiton_deal));
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.Main));
			viewHolder.statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_deal));
		}else {
			viewHolder.statusText.setText(context.getResources().getString(R.string.text_question_nodeal));
			viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.new_edit_hint));
			viewHolder.statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_nodeal));
		}
		String type = items.get(i).getFtype_s();
		viewHolder.typeText.setText(type);
		// The first substring that matches in this order picks the icon; a type with none of the
		// three gets the "other" icon.
		if(type.contains("绑定")){
			viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_bd));
		}else if(type.contains("充值")){
			viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_cz));
		}else if(type.contains("业务")){
			viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_yw));
		}else{
			viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_other));
		}
		viewHolder.timeText.setText(DateUtil.formatMillis(items.get(i).getFcreateTime()));
		// The empty-string prefix turns a null description into the text "null" instead of
		// throwing.
		viewHolder.contentText.setText(""+items.get(i).getFdesc());

		return convertView;
	}
	/**
	 * Caches the views of one row in its tag.
	 */
	private class QuestionRecordViewHolder {
		TextView statusText, typeText;
		TextView timeText;
		TextView contentText;
		ImageView typeIcon,statusIcon;
	}
}
