/*
 * A ViewFlipper of full-size children that auto-advances every 2000 ms and can also be swiped.
 * onTouchEvent stops auto-flipping on touch down, flips once a horizontal drag passes
 * swipeThreshold, and then restarts flipping. showNext and showPrevious install the matching
 * animation pair before flipping; the in-animations' listener blocks touches while they run and
 * reports the new child index to OnFlipListener when they end.
 */
package com.alrolio.tftc.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

public class ImageFlipper extends ViewFlipper {

	private boolean animating;

	private float touchStartX;

	private float touchDeltaX;

	private OnFlipListener pageChangeListener;

	private Animation prevInAnimation;

	private Animation prevOutAnimation;

	private Animation nextInAnimation;

	private Animation nextOutAnimation;

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			animating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			animating = false;
			if (pageChangeListener != null) {
				// Reports the index of the child now shown, after the in-animation ends rather
				// than when the flip is requested.
				pageChangeListener.onFlipped(indexOfChild(getCurrentView()));
			}
		}
	};

	private int swipeThreshold = 100;

	public ImageFlipper(Context context) {
		super(context);
		configure();
	}

	public ImageFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure();
	}

	private void configure() {
		setFlipInterval(2000);
		setAutoStart(true);
	}

	public void addImageView(int resId) {
		ImageView iv = new ImageView(getContext());
		iv.setImageResource(resId);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		this.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
	}

	public OnFlipListener getOnPageChangeListener() {
		return pageChangeListener;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches during a flip animation are swallowed, so a gesture cannot start another flip
		// mid-animation.
		if (animating)
			return true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 触摸按下时停止自动播放
			if (this.isFlipping()) {
				this.stopFlipping();
			}
			// 设置触摸起始祖标
			touchStartX = ev.getX();
		}
			break;
		case MotionEvent.ACTION_MOVE: {
			// 计算手指移动距离
			if (touchStartX == -1)
				return true;
			// Example: a down at x 300 and a move to x 180 give a delta of -120, which is beyond
			// 100, so showNext runs; a drag to the right shows the previous child instead.
			touchDeltaX = ev.getX() - touchStartX;
			if (Math.abs(touchDeltaX) > swipeThreshold) {
				// 左右翻页
				if (touchDeltaX > 0)
					showPrevious();
				else
					showNext();
				this.startFlipping();
				// -1 marks the gesture as used, so further moves are ignored until the next down
				// resets touchStartX.
				touchStartX = -1;
				return true;
			}

		}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!this.isFlipping())
				this.startFlipping();
			return true;
		default:
		}
		// Returning true for every action keeps this view receiving the rest of the gesture after
		// ACTION_DOWN.
		return true;
	}

	public void setAnimation(int prevIn, int prevOut, int nextIn, int nextOut) {
		this.setAnimation(AnimationUtils.loadAnimation(getContext(), prevIn),
				AnimationUtils.loadAnimation(getContext(), prevOut),
				AnimationUtils.loadAnimation(getContext(), nextIn),
				AnimationUtils.loadAnimation(getContext(), nextOut));
	}

	public void setAnimation(Animation prevIn, Animation prevOut, Animation nextIn, Animation nextOut) {
		this.prevInAnimation = prevIn;
		this.prevOutAnimation = prevOut;
		this.nextInAnimation = nextIn;
		this.nextOutAnimation = nextOut;

		// Only the two in-animations get the listener, so they must be non-null, and the animating
		// flag tracks them alone.
		prevInAnimation.setAnimationListener(animationListener);
		nextInAnimation.setAnimationListener(animationListener);
	}

	public void setOnPageChangeListener(OnFlipListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * 图片资源
	 * 
	 * @param resIds
	 *            资源数组
	 */
	public void setViews(int[] resIds) {
		// Replaces all children, whereas setViews(View[]) below appends to the existing ones.
		this.removeAllViews();
		for (int i = 0; i < resIds.length; i++) {
			this.addImageView(resIds[i]);
		}
	}

	public void setViews(View[] views) {
		for (int i = 0; i < views.length; i++) {
			this.addView(views[i], new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void showNext() {
		// ViewFlipper's own timed advance also calls showNext, so automatic flips use the next
		// animations too.
		setInAnimation(nextInAnimation);
		setOutAnimation(nextOutAnimation);
		super.showNext();
	}

	@Override
	public void showPrevious() {
		setInAnimation(prevInAnimation);
		setOutAnimation(prevOutAnimation);
		super.showPrevious();
	}

	public interface OnFlipListener {
		public void onFlipped(int index);
	}
}
