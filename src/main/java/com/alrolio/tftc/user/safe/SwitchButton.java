/*
 * Draws a two-state slide switch from bitmaps and toggles it by tap or horizontal drag, reporting
 * user toggles to one OnChangeListener. The bottom and knob bitmaps are wider than the frame.
 * onDraw copies a frame-wide window of them chosen by checked and offset, so moving that window is
 * what slides the knob. onTouchEvent turns drag distance into offset and decides on release
 * whether to snap back or toggle, while taps reach onClick through the listener the view sets on
 * itself. setSwitch changes the state from code.
 */
package com.alrolio.tftc.user.safe;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alrolio.tftc.R;

/**
 * 自定义开关
 */

public class SwitchButton extends View implements View.OnClickListener {

    private Bitmap switchBottomBitmap;// 底图
    private Bitmap pressedBitmap;// 操作按钮
    private Bitmap frameBitmap;// 边框
    private Bitmap maskBitmap;// 遮罩
    private float moveX = 0;// 移动的X
    private boolean checked = true;// 当前状态
    private float downX = 0;// 按下时的X坐标
    private Rect frameRect;// 边框rect
    private Rect srcRect;// 图片绘制区域的Rect
    /**
     * Signed drag distance in pixels, clamped to plus or minus maxOffset. Positive values only
     * move a checked switch and negative ones only an unchecked switch. It is reset to 0 after
     * each release or toggle.
     */
    private int offset = 0;// 滑块滑动的距离
    private Paint paint = new Paint();// 画笔
    /**
     * For example, a 120-pixel bottom bitmap in a 60-pixel frame gives 60.
     */
    private int maxOffset; // 最大滑动距离

    private OnChangeListener changeListener = null;// 状态监听

    /**
     * Set when a drag goes toward the side the knob already sits on, so that release is swallowed
     * instead of counting as a tap.
     */
    private boolean dragged = false;// 拖动

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchButton(Context context) {
        super(context);
        init();
    }

    /**
     * 初始化资源
     */
    public void init() {
        switchBottomBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.switch_bottom);
        pressedBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.switch_btn_pressed);
        frameBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.switch_frame);
        maskBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.switch_mask);

        this.setOnClickListener(this);

        // Returning false lets every touch go on to onTouchEvent.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });

        maxOffset = switchBottomBitmap.getWidth() - frameBitmap.getWidth();// 获得滑动的最大距离
        frameRect = new Rect(0, 0, frameBitmap.getWidth(),
                frameBitmap.getHeight());
        srcRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b = super.dispatchTouchEvent(ev);
        if (b) {
            // Once this view takes an event, scrolling parents are asked not to intercept the rest
            // of the gesture, so they cannot claim a horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);// 不让父容器拦截操作
        }
        return b;
    }

    @Override
    public void onClick(View v) {

        // invalidate only schedules a redraw, and offset is reset to 0 before onDraw runs, so the
        // frame shows the new state at rest.
        offset = checked ? maxOffset : -maxOffset;
        checked = !checked;
        if (changeListener != null) {
            changeListener.onChanged(this, checked);
        }
        invalidate();
        offset = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Checked uses the right-hand window, shifted left by a positive offset; unchecked uses
        // the left-hand window, shifted right by a negative one. With maxOffset 60 and a 60-pixel
        // frame, checked at rest copies x 60 to 120, checked dragged by 20 copies 40 to 100, and
        // unchecked dragged by -20 copies 20 to 80.
        if (offset > 0 || (offset == 0 && checked)) {
            if (srcRect != null)
                srcRect.set(maxOffset - offset, 0, switchBottomBitmap.getWidth()
                        - offset, frameBitmap.getHeight());
        } else if (offset < 0 || (offset == 0 && !checked)) {
            if (srcRect != null)
                srcRect.set(-offset, 0, frameBitmap.getWidth() - offset,
                        frameBitmap.getHeight());
        }

        canvas.drawBitmap(switchBottomBitmap, srcRect, frameRect, null);
        canvas.drawBitmap(pressedBitmap, srcRect, frameRect, null);
        // The frame is drawn last, unscaled at the origin, matching the size set in onMeasure.
        canvas.drawBitmap(frameBitmap, 0, 0, null);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is exactly the frame bitmap's size.
        setMeasuredDimension(frameBitmap.getWidth(), frameBitmap.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = event.getX();
                offset = (int) (moveX - downX);
                // A drag toward the side the knob already sits on is zeroed and marked as dragged.
                if ((checked && offset < 0) || (!checked && offset > 0)) {
                    dragged = true;
                    offset = 0;
                }
                if (Math.abs(offset) > maxOffset) {
                    offset = offset > 0 ? maxOffset : -maxOffset;
                }
                invalidate();
                // Returns without calling super, so the base view never sees move events.
                return true;
            case MotionEvent.ACTION_UP:
                // 松手时处理滑块左移还是右移
                if (Math.abs(offset) > 0 && Math.abs(offset) < maxOffset / 2) {
                    offset = 0;
                    invalidate();
                    return true;
                } else if (Math.abs(offset) > maxOffset / 2
                        && Math.abs(offset) <= maxOffset) {
                    offset = offset > 0 ? maxOffset : -maxOffset;
                    checked = !checked;
                    if (changeListener != null) {
                        changeListener.onChanged(this, checked);
                    }
                    invalidate();
                    offset = 0;
                    return true;
                }
                // 处理这次点击事件
                if (offset == 0 && dragged) {
                    offset = 0;
                    dragged = false;
                    return true;
                }
                return super.onTouchEvent(event);
        }
        // Down events end here and go to super, so the base view tracks the press it needs for
        // click handling.
        invalidate();
        return super.onTouchEvent(event);
    }

    /**
     * 切换监听接口
     */
    public static interface OnChangeListener {
        void onChanged(SwitchButton sb, boolean state);
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * 直接动态设值
     */
    public void setSwitch(boolean checked) {
        // Unlike taps and drags, this does not call the change listener.
        this.checked = checked;
        invalidate();
    }

    /**
     * 动态设置底图
     */
    public void setSwitchBottom(Bitmap bitmap) {
        // maxOffset and frameRect keep the values computed in init from the bitmaps loaded there.
        switchBottomBitmap = bitmap;
    }
}
