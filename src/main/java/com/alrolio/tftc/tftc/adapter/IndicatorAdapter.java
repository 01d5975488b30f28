/*
 * Shows one indicator dot for each group of up to three markets. Only the dot at selectedPosition
 * is drawn with the selected image. The adapter reads the market list it was given and does not
 * copy it, so it reflects later changes to that list.
 */
package com.alrolio.tftc.tftc.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.Index_Market;

import java.util.ArrayList;

public class IndicatorAdapter extends RecyclerView.Adapter<IndicatorAdapter.IndicatorViewHolder> {
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first dot is highlighted until setSelectedPosition is called; the value
     * is not range-checked.
     */
    private int selectedPosition = 0;
    private ArrayList<Index_Market> markets;
    private Context context;

    public IndicatorAdapter(Context context, ArrayList<Index_Market> markets) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.markets = markets;
    }

    @Override
    public int getItemCount() {
        // Rounds up the division by 3. Seven markets give divide 2, and since 7 > 6 that makes 3
        // dots. Six markets give 2 dots, and an empty list gives none.
        int divide = this.markets.size() / 3;
        if (this.markets.size() > divide * 3) {
            return divide + 1;
        }
        return divide;
    }

    @NonNull
    @Override
    public IndicatorViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view;
        // There is only one item layout, so the view type argument is ignored.
        view = inflater.inflate(R.layout.indicator, viewGroup, false);
        return new IndicatorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IndicatorViewHolder holder, int position) {
        if (position == selectedPosition) {
            holder.indicatorView.setImageResource(R.mipmap.indicator_select);
        } else {
            holder.indicatorView.setImageResource(R.mipmap.indicator_no_slect);
        }
    }

    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int index) {
        // Rebinds every dot so the previously selected one switches back to the unselected image.
        this.selectedPosition = index;
        notifyDataSetChanged();
    }

    class IndicatorViewHolder extends RecyclerView.ViewHolder {
        private ImageView indicatorView;

        public IndicatorViewHolder(View itemView) {
            super(itemView);
            indicatorView = (ImageView) itemView.findViewById(R.id.iv_indicator);
        }
    }
}
