// Stand-in for the VerticalBannerView widget (com.taobao.library), which isn't served: written for
// this app, with just the members it calls. It shows one row of its adapter at a time and, once
// started, moves on to the next row every few seconds, back to the first after the last.
package com.taobao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {
    private static final long INTERVAL = 3000L;

    private BaseBannerAdapter adapter;
    private View row;
    private int position;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (adapter.getCount() > 0) {
                position = (position + 1) % adapter.getCount();
                show();
            }
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        removeCallbacks(next);
        removeAllViews();
        this.adapter = adapter;
        position = 0;
        row = adapter.getView(this);
        addView(row);
        show();
    }

    public void start() {
        if (adapter == null) {
            return;
        }
        removeCallbacks(next);
        postDelayed(next, INTERVAL);
    }

    public void stop() {
        removeCallbacks(next);
    }

    @SuppressWarnings("unchecked")
    private void show() {
        if (position < adapter.getCount()) {
            adapter.setItem(row, adapter.getItem(position));
        }
    }
}
