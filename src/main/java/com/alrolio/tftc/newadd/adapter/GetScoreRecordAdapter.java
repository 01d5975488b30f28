/*
 * Binds ScoreLog entries to RecyclerView rows that show the time, the type and the amount with a
 * leading "+".
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.ScoreLog;

import java.util.List;

public class GetScoreRecordAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<ScoreLog> items;

	public GetScoreRecordAdapter(Context context, List<ScoreLog> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

		// createHolder returns the concrete holder type, so onBindViewHolder's casts always match.
		return createHolder(parent, viewType);
	}

	@NonNull
	public GetScoreViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {

		// Passing the parent with attachToRoot false applies the row's layout params and leaves
		// attaching to RecyclerView.
		View contactView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_getscore_record, parent, false);
		GetScoreViewHolder viewHolder = new GetScoreViewHolder(contactView);

		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		// An amount of 5 is shown as "+5"; the "+" is added to every value, including negative
		// ones.
		ScoreLog scoreLog = items.get(position);
		((GetScoreViewHolder) holder).time.setText(scoreLog.getTime());
		((GetScoreViewHolder) holder).type.setText(scoreLog.getType());
		((GetScoreViewHolder) holder).amount.setText("+" + scoreLog.getAmount());
	}

	class GetScoreViewHolder extends RecyclerView.ViewHolder {

		TextView time;
		TextView type;
		TextView amount;

		public GetScoreViewHolder(@NonNull View itemView) {
			super(itemView);
			this.time = (TextView) itemView.findViewById(R.id.text_time);
			this.type = (TextView) itemView.findViewById(R.id.text_getscore_type);
			this.amount = (TextView) itemView.findViewById(R.id.text_getscore_amount);

		}
	}
}
