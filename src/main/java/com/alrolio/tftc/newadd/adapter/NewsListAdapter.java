/*
 * Shows NoticeModel items in a RecyclerView, each row with an image, a title and a formatted time.
 * onCreateViewHolder and onBindViewHolder delegate to inflateViewHolder and bindNews, which
 * inflate item_news_list into a NewsViewHolder and fill it from the notice at the given position.
 * Tapping a row starts Notice_into_activity with that notice's id.
 */
package com.alrolio.tftc.newadd.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Notice_into_activity;
import com.alrolio.tftc.newadd.model.NoticeModel;
import com.alrolio.tftc.util.DateUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class NewsListAdapter extends RecyclerView.Adapter {

    /**
     * The empty list is replaced by the constructor argument, which the adapter then reads
     * directly.
     */
    private ArrayList<NoticeModel> news = new ArrayList<>();
    Context context;

    public NewsListAdapter(Context context, ArrayList<NoticeModel> news){
        this.context = context;
        this.news = news;
    }
    @Override
    public int getItemCount() {
        return news.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    public NewsViewHolder inflateViewHolder(@NonNull  ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attach false gives the row the parent's layout params
        // while leaving attachment to RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_news_list, viewGroup, false);
        return new NewsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder this adapter hands out comes from inflateViewHolder.
        bindNews((NewsViewHolder)holder, position);
    }

    public void bindNews(@NonNull NewsViewHolder holder, final int position) {
        final NoticeModel notices = news.get(position);
        // centerCrop fills the image view by cropping, and dontAnimate skips the transition when
        // the image arrives.
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        options.dontAnimate();
        Glide.with(context).load(notices.getImageUrl()).apply(options).into(holder.picImage);
        holder.titleText.setText(notices.getTitle());
        holder.timeText.setText(DateUtil.formatMillis(notices.getTime()));

        // The listener is reset on each bind so a recycled row opens the notice now shown in it,
        // not the one it held before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, Notice_into_activity.class);
                // The id is sent as a String extra by concatenation, so an id of 42 arrives as
                // "42".
                intent.putExtra("id", "" + notices.getId());
                context.startActivity(intent);
            }
        });
    }

    class NewsViewHolder extends RecyclerView.ViewHolder{
        ImageView picImage;
        TextView titleText;
        TextView timeText;

        /**
         * Child views are looked up once per holder and reused across binds.
         */
        public NewsViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            picImage = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
