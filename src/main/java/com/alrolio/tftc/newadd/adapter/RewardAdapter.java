/*
 * Displays a fixed number of rows inflated from item_reward_list, the count given to the
 * constructor. Each holder looks up a count and a title TextView. bindItem writes nothing into
 * them, so rows show whatever the layout itself defines.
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

public class RewardAdapter extends RecyclerView.Adapter {



    private Context context;
    /**
     * Returned as the item count; there is no setter, so the row count stays fixed for the
     * adapter's lifetime.
     */
    private int count;





    /**
     * The context is stored but not read by the code in this class.
     */
    public RewardAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getItemCount() {
        return count;
    }

    /**
     * 创建条目持有对象
     *
     * @param parent parent
     * @param viewType view type
     * @return holder
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @NonNull
    public RewardViewHolder createItemView(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false; RecyclerView attaches the view itself, and the parent
        // still supplies the layout parameters.
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reward_list, parent, false);
        return new RewardViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        bindItem((RewardViewHolder) holder, position);
    }

    public void bindItem(@NonNull RewardViewHolder holder, final int position) {


    }


    /**
     * Finds the tv_count and tv_title views once per inflated row.
     */
    class RewardViewHolder extends RecyclerView.ViewHolder {

        TextView countText;
        TextView titleText;

        public RewardViewHolder(View view) {
            super(view);
            countText = view.findViewById(R.id.tv_count);
            titleText = view.findViewById(R.id.tv_title);
        }
    }

}
