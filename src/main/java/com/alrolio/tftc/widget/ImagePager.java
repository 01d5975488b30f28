/*
 * Turns an array of drawable ids into pages. setViews builds one center-cropped ImageView per id,
 * forwards its taps to the pager's own click, and installs an adapter over that fixed list.
 */
package com.alrolio.tftc.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of pictures given as drawable ids, one page each. A tap on a picture counts as a click
 * on the pager.
 */
public class ImagePager extends ViewPager {

	public ImagePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViews(int[] imageRes) {
		final List<ImageView> views = new ArrayList<ImageView>();
		for (int res : imageRes) {
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageResource(res);
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forwarding lets a click listener set on the pager itself receive taps on any
					// picture.
					performClick();
				}
			});
			views.add(image);
		}
		// Each call installs a new adapter. The views list is fixed when the call is made, so the
		// page count stays at the length of that array.
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are the prebuilt views themselves, so the returned key is the view, and
				// isViewFromObject matches them by identity.
				container.addView(views.get(position));
				return views.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
