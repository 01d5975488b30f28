/*
 * Fills a list view with the names of charge coin models, one text row per model. getView inflates
 * the row layout and stores a holder with its text view in the row's tag only when no recycled
 * view is passed in. Otherwise it reuses the holder from the tag, and in both cases it sets the
 * name for the current position. The model list is kept by reference, so the caller's changes to
 * it appear after the adapter is notified.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.ChargeCoinModel;

import java.util.List;

public class ChargeCoinAdapter2 extends BaseAdapter {

    private Context context;
    private List<ChargeCoinModel> models;
    private LayoutInflater inflater;

    public ChargeCoinAdapter2(Context context, List<ChargeCoinModel> models) {
        this.context = context;
        this.models = models;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id names a different model whenever the list is reordered
        // or changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeCoinHolder holder;

        if (convertView == null) {
            // Inflating with a null parent means layout parameters declared on the layout's root
            // are not applied to the row.
            convertView = inflater.inflate(R.layout.item_choice_question, null);
            holder = new ChargeCoinHolder();

            holder.choiceText = (TextView) convertView.findViewById(R.id.question_choice);
            convertView.setTag(holder);
        } else {
            holder = (ChargeCoinHolder) convertView.getTag();
        }

        ChargeCoinModel model = models.get(position);
        // Set on every call, so a recycled row never keeps a previous model's name.
        holder.choiceText.setText(model.getName());
        return convertView;
    }

    /**
     * Kept in the row's tag so findViewById runs once per inflated row rather than on every
     * scroll.
     */
    class ChargeCoinHolder {
        TextView choiceText;
    }
}
