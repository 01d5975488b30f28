/*
 * Binds NewsItem rows into list views that show a picture, title, time, description and a like
 * button with its count. getView reuses recycled rows through a ViewHolder stored in the view's
 * tag. For each row it wires a click on either the button or the count to send a like for unliked
 * items. A liked item gets a short scale animation when bound, and the disabled flag sets both the
 * button's image and whether the like views can be clicked.
 */
package com.alrolio.tftc.news.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.ListItemAdapter;
import com.alrolio.tftc.news.model.NewsItem;
import com.alrolio.tftc.news.newslist.NewsCache;
import com.alrolio.tftc.news.newslist.NewsFragment;
import com.alrolio.tftc.util.ImageLoaderHelper;

import java.util.List;

public class NewsAdapter extends ListItemAdapter<NewsItem> {
				 
	
	public NewsAdapter(Context context, List<NewsItem> items) {
		super(context, items);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the news item's own id rather than its position.
		return ((NewsItem) getItem(position)).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		// A new row is inflated and its child views are looked up only once; a recycled row gets
		// its holder back from the tag instead.
		if (convertView == null) {
			// Inflating with a null parent means the root layout params from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.item_news, null);
			viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.home_fragment_adcell_title);
			viewHolder.pictureView = (ImageView) convertView.findViewById(R.id.home_fragment_adcell_pic);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.home_fragment_adcell_time);
			viewHolder.zanButton = (ImageButton) convertView.findViewById(R.id.home_fragment_adcell_zan);
			viewHolder.zanCountView = (TextView) convertView.findViewById(R.id.home_fragment_adcell_zan_num);
			viewHolder.descView = (TextView) convertView.findViewById(R.id.home_fragment_adcell_des);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final NewsItem item = (NewsItem) getItem(position);
		ImageLoaderHelper.displayImage(context, item.getPicture(), viewHolder.pictureView, R.mipmap.icon_news_default_list);
		viewHolder.titleView.setText(item.getTitle());
		viewHolder.timeView.setText(item.getTime());
		viewHolder.setId(item.getId());
		// %d formats the count with the default locale.
		viewHolder.zanCountView.setText(String.format("%d", item.getZanCount()));
		viewHolder.descView.setText(item.getDescription());
		
		// A new listener is built on each bind so it captures this row's current item rather than
		// the one a recycled view last showed.
		View.OnClickListener zanClickListen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A like is sent only when the item is not yet liked, and then the cache entry for
				// that id is set to false.
				if (!item.isLiked()) {
					NewsFragment.NewsActions.getInstance().sendLike(item.getId());
					NewsCache.getInstance().setLiked(item.getId(), false);
				}
			}
		};
		viewHolder.zanButton.setOnClickListener(zanClickListen);
		viewHolder.zanCountView.setOnClickListener(zanClickListen);
		
		// Each bind of a liked item sets its cache entry to false and scales the button from 1x to
		// 1.5x around its centre over 300 ms.
		if (item.isLiked()) {
			NewsCache.getInstance().setLiked(item.getId(), false);
			AnimationSet set = new AnimationSet(true);
			ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF,  
		            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			scaleAnimation.setDuration(300);
			set.addAnimation(scaleAnimation);
			
			viewHolder.zanButton.startAnimation(set);
		}
		// Both branches set the enabled state and the image explicitly, because a recycled row
		// would otherwise keep the previous item's state.
		if (item.isDisabled()) {
			viewHolder.zanButton.setEnabled(false);
			viewHolder.zanButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.home_z1));
			viewHolder.zanCountView.setEnabled(false);
		} else {
			viewHolder.zanButton.setEnabled(true);
			viewHolder.zanButton.setImageDrawable(context.getResources().getDrawable(R.mipmap.home_z2));
			viewHolder.zanCountView.setEnabled(true);
		}

		return convertView;
	}
	
	/**
	 * The holder caches the row's child views and the bound item's id, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		private TextView titleView;
		private ImageView pictureView;
		private TextView timeView;		
		private ImageButton zanButton;
		private TextView zanCountView;
		private TextView descView;
		private int id;

		public void setId(int id) {
			this.id = id;
		}
	}
}
