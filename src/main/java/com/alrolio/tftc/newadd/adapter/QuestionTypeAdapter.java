/*
 * Fills a list with question-type choices, showing each model's value in one text row taken from
 * the same choice layout used for charge coins. getView inflates a row and keeps its text view in
 * a holder stored in the tag only when no recycled view is passed. Otherwise it reuses the holder
 * from the tag, and it always writes the value for the current position.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.QuestionTypeModel;

import java.util.List;

public class QuestionTypeAdapter extends BaseAdapter {

    private List<QuestionTypeModel> items;
    private Context context;
    private LayoutInflater inflater;

    public QuestionTypeAdapter(Context context, List<QuestionTypeModel> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        QuestionTypeHolder holder;

        if (convertView == null) {
            // A null parent means layout params set on the layout's root are ignored for this row.
            convertView = inflater.inflate(R.layout.item_choice_question, null);
            holder = new QuestionTypeHolder();

            holder.choiceText = (TextView) convertView.findViewById(R.id.question_choice);

            convertView.setTag(holder);
        } else {
            holder = (QuestionTypeHolder) convertView.getTag();
        }

        QuestionTypeModel model = items.get(position);
        // Written on every call so recycled rows never keep a previous choice's text.
        holder.choiceText.setText(model.getValue());

        return convertView;
    }

    /**
     * Stored as the row's tag so the text view is found once per inflated row.
     */
    class QuestionTypeHolder {
        TextView choiceText;
    }
}
