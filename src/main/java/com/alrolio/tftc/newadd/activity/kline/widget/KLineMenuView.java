/*
 * Horizontal tab strip built from a list of titles: each title inflates an item layout that shares
 * the width equally, and a click selects that item by its child index. selectTab shows the
 * indicator and accent text colour on the chosen item, greys the rest and reports the index to the
 * listener; setData selects the first tab.
 */
package com.alrolio.tftc.newadd.activity.kline.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;

import java.util.List;

public class KLineMenuView extends LinearLayout {
    /**
     * Starts at -1 so the first selectTab(0) is never skipped.
     */
    private int selectedIndex = -1;
    private OnTabSelectListener tabSelectListener;
    private View itemView;
    private LinearLayout.LayoutParams itemParams;

    public interface OnTabSelectListener {
        void onTabSelected(int index);
    }

    public KLineMenuView(Context context) {
        this(context, null);
    }

    public KLineMenuView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void selectTab(int index) {
        // Tapping the current tab does nothing and doesn't notify the listener again.
        if (index == selectedIndex) {
            return;
        }

        selectedIndex = index;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View itemView = getChildAt(i);

            // Every item layout must contain the indicator and tv_content views.
            final View indicatorView = itemView.findViewById(R.id.indicator);

            final TextView textView = itemView.findViewById(R.id.tv_content);

            final boolean selected = i == index;

            indicatorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            textView.setTextColor(selected ? getResources().getColor(R.color.color_tftc_blue) : getResources().getColor(R.color.color_tftc_kline_text_gray));
        }

        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(index);
        }
    }

    private void addTab(String title, int index) {
        itemView = inflate(getContext(), R.layout.content_k_line_menu_item, null);

        final TextView textView = itemView.findViewById(R.id.tv_content);

        textView.setText(title);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index is read from the view's position at click time, not from the index the
                // tab was added with.
                int index = indexOfChild(view);

                selectTab(index);
            }
        });

        // Zero width with weight 1 splits the row evenly among all tabs.
        itemParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

        addView(itemView, index, itemParams);
    }

    public KLineMenuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(HORIZONTAL);
    }

    /**
     * Tabs are appended to any existing ones; the listener must be set beforehand to receive the
     * first selection, and if tab 0 is already selected the closing selectTab(0) returns early.
     */
    public void setData(List<String> data) {
        for (int i = 0; i < data.size(); i++) {
            addTab(data.get(i), i);
        }

        selectTab(0);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }
}
