/*
 * Shows a list of strings as tappable labels and reports each tap to a listener as the index of
 * that label. RecyclerView reaches createHolder and bindHolder through its create and bind
 * callbacks, and bindHolder attaches a click handler to each label. A listener must be installed
 * with setListener before any label can be tapped, because the handler calls it directly.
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

import java.util.ArrayList;

public class BottomTabAdapter extends RecyclerView.Adapter {

    private ArrayList<String> items = new ArrayList<>();
    private Context context;
    /**
     * Read only when a click happens, so it can be replaced after rows are bound and the new
     * listener receives later taps.
     */
    OnItemClickListener listener;

    public BottomTabAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BottomTabHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bottom_recycle, parent, false);

        return new BottomTabHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((BottomTabHolder) holder, position);
    }

    public void bindHolder(@NonNull BottomTabHolder holder, final int position) {
        // The click handler sits on the label view rather than the whole row, so only taps on the
        // text are reported.
        holder.labelView.setText(items.get(position));
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound, so the index matches the
                // list only while rows are rebound after every change to it.
                listener.onItemClick(position);
            }
        });
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class BottomTabHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        public BottomTabHolder(@NonNull View itemView) {
            super(itemView);

            labelView = (TextView) itemView.findViewById(R.id.tv_item);
        }
    }

    /**
     * Receives the index into the string list of the label that was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
