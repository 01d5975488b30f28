/*
 * Turns vertical touch input into signed scroll deltas for a ScrollListener. Drags are reported
 * directly from onTouchEvent, while a fling or smoothScrollBy starts the Scroller. scrollHandler
 * then re-posts its own message, reporting each change in Y. A scrollMessage run ends in
 * onScrollFinished and then a settleMessage run, which ends in onScrollStop and clears flinging.
 */
package com.alrolio.tftc.view.widget.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class FlingScroller {
	/**
	 * 手势处理
	 */
	private GestureDetector gestureDetector;

	/**
	 * 惯性滚动
	 */
	private Scroller scroller;

	private boolean flinging;

	private int lastScrollY;
	private float lastTouchY;

	private final int scrollMessage = 0;
	private final int settleMessage = 1;

	private ScrollListener listener;

	private Context context;

	private Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Scroller 对滚动距离进行计算
			scroller.computeScrollOffset();
			// 获取计算后的y值
			int curY = scroller.getCurrY();
			// The Scroller step is negated: smoothScrollBy(100) moving curY from 0 to 30 reports
			// -30, and the whole run totals -100.
			int delta = lastScrollY - curY;
			lastScrollY = curY;
			if (delta != 0) {
				listener.onScrolled(delta);
			}
			if (Math.abs(curY - scroller.getFinalY()) < 1) {
				scroller.getFinalY();
				scroller.forceFinished(true);
			}
			//未完成则继续发送消息
			if (!scroller.isFinished()) {
				scrollHandler.sendEmptyMessage(msg.what);
			} else {
				if (msg.what == scrollMessage) {
					finishScroll();
				} else {
					stopFlinging();
				}
			}
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener
			= new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			final int maxY = Integer.MAX_VALUE;
			final int minY = -maxY;
			// Velocity is negated so that, after the handler's own negation, a downward fling
			// reports positive deltas as a downward drag does.
			scroller.fling(0, lastScrollY, 0, (int) -velocityY, 0, 0, minY, maxY);
			sendScrollMessage(scrollMessage);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}
	};

	private void sendScrollMessage(int message) {
		removeScrollMessages();
		scrollHandler.sendEmptyMessage(message);
	}

	private void removeScrollMessages() {
		scrollHandler.removeMessages(scrollMessage);
		scrollHandler.removeMessages(settleMessage);
	}

	/**
	 * If onScrollFinished calls smoothScrollBy, the settle send below removes that scrollMessage,
	 * so the settle run drives the new scroll and ends in stopFlinging rather than another finish.
	 */
	private void finishScroll() {
		listener.onScrollFinished();
		sendScrollMessage(settleMessage);
	}

	private void startFlinging() {
		if (!flinging) {
			flinging = true;
			listener.onScrollStart();
		}
	}

	public FlingScroller(Context context, ScrollListener listener) {
		gestureDetector = new GestureDetector(context, gestureListener);
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		this.listener = listener;
		this.context = context;
	}

	/**
	 * 停止滚动
	 */
	public void stopScroll() {
		scroller.forceFinished(true);
	}

	/**
	 * 滚动delta距离
	 *
	 * @param delta
	 * @param time
	 */
	public void smoothScrollBy(int delta, int time) {
		scroller.forceFinished(true);
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, delta, time != 0 ? time : 400);
		sendScrollMessage(scrollMessage);
		startFlinging();
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		scroller = new Scroller(context, interpolator);
	}

	/**
	 * ACTION_DOWN drops pending runs without calling onScrollStop, so flinging stays true and the
	 * next drag does not repeat onScrollStart.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getY();
				scroller.forceFinished(true);
				removeScrollMessages();
				break;
			case MotionEvent.ACTION_MOVE:
				// Truncated to whole pixels, and lastTouchY moves only when a pixel is reported,
				// so small moves add up: three 0.4 px moves give 0, 0, then 1.
				int distanceY = (int) (event.getY() - lastTouchY);
				if (distanceY != 0) {
					startFlinging();
					listener.onScrolled(distanceY);
					lastTouchY = event.getY();
				}
				break;
		}
		// onFling makes the detector return true on its ACTION_UP, so a fling finishes later
		// through the handler, while any other release finishes at once.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
			finishScroll();
		}
		return true;
	}

	void stopFlinging() {
		if (flinging) {
			listener.onScrollStop();
			flinging = false;
		}
	}

	public interface ScrollListener {
		void onScrollStart();

		void onScrolled(int delta);

		void onScrollStop();

		void onScrollFinished();
	}
}
