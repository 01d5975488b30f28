/*
 * Renders a question thread in a ListView, with a header only on the first item and a type icon,
 * description and answer block on every item. The header shows item 0's type, creation time and
 * status. Status 1 counts as unhandled in both the header and the answer block, and any other
 * value counts as handled. Rows are reused through a holder stored in the view tag, so every
 * branch sets each view it touches again to overwrite state left by the previous item.
 */
package com.alrolio.tftc.newadd.adapter;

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
import com.alrolio.tftc.newadd.model.QuestionDetailModel;
import com.alrolio.tftc.util.DateUtil;

import java.util.List;

public class QuestionDetailAdapter extends BaseAdapter {
	private Context context;
	private List<QuestionDetailModel> items;
	private LayoutInflater inflater;

	public QuestionDetailAdapter(Context context, List<QuestionDetailModel> answerFlows) {
		this.context = context;
		this.items = answerFlows;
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
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		QuestionDetailViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_question_detail, null);
			viewHolder = new QuestionDetailViewHolder();
			viewHolder.typeText = (TextView) convertView.findViewById(R.id.text_question_type);
			viewHolder.statusText = (TextView) convertView.findViewById(R.id.question_statue);
			viewHolder.timeText = (TextView) convertView.findViewById(R.id.text_createtime);
			viewHolder.contentText = (TextView)convertView.findViewById(R.id.text_question_content);
			viewHolder.answerText = (TextView)convertView.findViewById(R.id.text_answer_content);
			viewHolder.titleLayout = (LinearLayout)convertView.findViewById(R.id.question__title_lay);
			viewHolder.answerLayout = (LinearLayout)convertView.findViewById(R.id.answer_lay);
			viewHolder.questionLayout= (RelativeLayout)convertView.findViewById(R.id.question_lay);
			viewHolder.typeIcon = (ImageView)convertView.findViewById(R.id.qa_type_img);
			viewHolder.statusIcon = (ImageView)convertView.findViewById(R.id.qa_statue_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (QuestionDetailViewHolder) convertView.getTag();
		}

			// Only position 0 shows the header; on other positions it is set to GONE, because a
			// recycled row may still have it visible. Status 1 gives the no-deal text, black color
			// and no-deal icon, and any other status gives the deal versions in the Main color.
			if(i == 0){
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
				viewHolder.typeText.setText(items.get(i).getFtype_s());
				viewHolder.timeText.setText(DateUtil.formatMillis(items.get(i).getFcreateTime()));
				if(items.get(i).getFstatus() == 1){
					viewHolder.statusText.setText(context.getResources().getString(R.string.text_question_nodeal));
					viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.new_text_black));
					viewHolder.statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_nodeal));
				}else {
					viewHolder.statusText.setText(context.getResources().getString(R.string.text_quesiton_deal));
					viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.Main));
					viewHolder.statusIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_deal));
				}
			}else {
				viewHolder.titleLayout.setVisibility(View.GONE);
			}
			// The type text is matched in a fixed order and the first matching substring wins, so
			// a type containing both "绑定" and "充值" gets the binding icon. Any type with no match
			// gets the "other" icon. A null type throws here.
			String type = items.get(i).getFtype_s();
			if(type.contains("绑定")){
				viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_bd));
			}else if(type.contains("充值")){
				viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_cz));
			}else if(type.contains("业务")){
				viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_yw));
			}else{
				viewHolder.typeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.icon_question_other));
			}
			viewHolder.contentText.setText(items.get(i).getFdesc());
		// Status 1 hides the answer block. Otherwise the block is shown, and the text is set from
		// getFanswer(), or cleared when it is null.
		if(items.get(i).getFstatus() == 1){
			viewHolder.answerLayout.setVisibility(View.GONE);
		}else{
			viewHolder.answerLayout.setVisibility(View.VISIBLE);
			if(items.get(i).getFanswer()!=null){
				viewHolder.answerText.setText(""+items.get(i).getFanswer());
			}else{
				viewHolder.answerText.setText("");
			}
		}

		return convertView;
	}

	/**
	 * Holds the looked-up views for one row.
	 */
	class QuestionDetailViewHolder {
		TextView statusText, typeText;
		TextView timeText;
		TextView contentText;
		TextView answerText;
		LinearLayout titleLayout;
		LinearLayout answerLayout;
		RelativeLayout questionLayout;
		ImageView typeIcon,statusIcon;
	}
}
