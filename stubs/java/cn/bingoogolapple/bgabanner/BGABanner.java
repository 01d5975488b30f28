// Stand-in for the BGABanner widget (cn.bingoogolapple.bgabanner), which isn't served: written for
// this app, with just the members it calls. A pager of ImageViews, one a model: the Adapter fills
// each page, the Delegate hears a tap on it, a line under the pages shows the current page's tip
// (when it has one).
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of ImageViews, one per model, with the tip line laid over the bottom. In this stub the
 * pages never turn by themselves and never wrap from the last page back to the first, unlike the
 * library's banner, which auto-plays in a loop by default.
 */
public class BGABanner extends FrameLayout {
    public interface Adapter<V extends View, M> {
        void fillBannerItem(BGABanner banner, V itemView, M model, int position);
    }

    public interface Delegate<V extends View, M> {
        void onBannerItemClick(BGABanner banner, V itemView, M model, int position);
    }

    private final ViewPager pager;
    private final TextView tipView;
    private final List<Object> models = new ArrayList<>();
    private final List<String> tips = new ArrayList<>();
    private Adapter adapter;
    private Delegate delegate;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        pager.setAdapter(new Pages());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTip(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        tipView = new TextView(context);
        tipView.setTextColor(Color.WHITE);
        tipView.setBackgroundColor(0x66000000);
        tipView.setPadding(16, 8, 16, 8);
        tipView.setVisibility(GONE);
        addView(tipView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        pager.getAdapter().notifyDataSetChanged();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * One page a model; tips, when given, hold the line shown under each page.
     */
    public void setData(List<?> models, List<String> tips) {
        this.models.clear();
        this.models.addAll(models);
        this.tips.clear();
        if (tips != null) {
            this.tips.addAll(tips);
        }
        pager.getAdapter().notifyDataSetChanged();
        showTip(pager.getCurrentItem());
    }

    private void showTip(int position) {
        String tip = position < tips.size() ? tips.get(position) : null;
        tipView.setText(tip);
        tipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return models.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        // Pages are built afresh whenever the models or the adapter change.
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final ImageView page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final Object model = models.get(position);
            if (adapter != null) {
                adapter.fillBannerItem(BGABanner.this, page, model, position);
            }
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onBannerItemClick(BGABanner.this, page, model, position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
