/*
 * A RelativeLayout whose horizontal position is set as a fraction of its own width. It becomes
 * transparent at exactly -1 or 1, is made opaque again for other finite values, and notifies a
 * listener after each change.
 */
package com.alrolio.tftc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 通过translation属性移动空间，完全通过代码控制
 * 
 * 
 */
public class FractionTranslateLayout extends RelativeLayout {

	private float fractionX;

	private int width;

	private TranslateListener listener;

	public FractionTranslateLayout(Context context) {
		super(context);
	}

	public FractionTranslateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FractionTranslateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public float getFractionX() {
		return fractionX;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.width = w;
		super.onSizeChanged(w, h, oldw, oldh);
		// Reapplies the stored fraction once the width is known, so a fraction set before layout
		// (when setX got 0) takes effect; for example, width 400 and fraction -0.5 give x = -200.
		this.setX(w * fractionX);
	}

	/**
	 * 设置移动的倍数，0-[0,1],-1到0移动其宽度倍数[-1,0]，负数往左移动，正数往右移
	 * 
	 * @param x
	 */
	public void setFractionX(float x) {
		this.fractionX = x;
		this.setX(width > 0 ? width * x : 0);
		if (x == 1F || x == -1F) {
			this.setAlpha(0);
		} else if (x < 1F || x > -1F) {
			if (this.getAlpha() != 1F)
				this.setAlpha(1F);
		}
		if (listener != null)
			listener.onTranslate(this, x);
	}

	public void setOnLayoutTranslateListener(TranslateListener listener) {
		this.listener = listener;
	}

	public interface TranslateListener {
		void onTranslate(FractionTranslateLayout layout, float fractionX);
	}

}
