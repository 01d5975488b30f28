/*
 * Finds fourteen views of the home screen in the inflated layout and assigns them to
 * HomeFragment's fields. Six of them also get a click listener that calls the fragment's single
 * onClick. Butterknife's findRequiredView fails with an IllegalStateException naming the field
 * when an id is missing from the layout. unbind clears every field, then detaches the six
 * listeners through the views it kept, and it throws if called a second time.
 */
package com.alrolio.tftc.tftc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.alrolio.tftc.R;
import com.taobao.library.VerticalBannerView;

public class HomeFragment_ViewBinding implements Unbinder {
    private HomeFragment target;

    /**
     * The six clickable views are kept here so unbind can remove their listeners after the
     * fragment fields are cleared.
     */
    private View viewTvCheckAll;
    private View viewTvSecondSelf;
    private View viewTvFirstGain;
    private View viewRlBigGain;
    private View viewTvNewGain;
    private View viewTvQuotesDetails;

    @UiThread
    public HomeFragment_ViewBinding(final HomeFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: it is found once, cast into the field, and then given a
        // listener.
        View view;
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
        target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", NestedScrollView.class);
        target.home_banner = Utils.findRequiredViewAsType(source, R.id.home_banner, "field 'home_banner'", BGABanner.class);
        target.vertical_banner = Utils.findRequiredViewAsType(source, R.id.vertical_banner, "field 'vertical_banner'", VerticalBannerView.class);
        // The message names both the field and the onClick method, so a missing id reports what
        // needed it.
        view = Utils.findRequiredView(source, R.id.tv_first_gain, "field 'tv_first_gain' and method 'onClick'");
        target.tv_first_gain = Utils.castView(view, R.id.tv_first_gain, "field 'tv_first_gain'", TextView.class);
        viewTvFirstGain = view;
        // Butterknife's debouncing listener drops a click that comes too soon after another one.
        // All six views call the same onClick, which must tell them apart by the view it receives.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_second_self, "field 'tv_second_self' and method 'onClick'");
        target.tv_second_self = Utils.castView(view, R.id.tv_second_self, "field 'tv_second_self'", TextView.class);
        viewTvSecondSelf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_new_gain, "field 'tv_new_gain' and method 'onClick'");
        target.tv_new_gain = Utils.castView(view, R.id.tv_new_gain, "field 'tv_new_gain'", TextView.class);
        viewTvNewGain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // These four lists and the pager are only assigned to fields; no listener is attached to
        // them.
        target.rl_gain = Utils.findRequiredViewAsType(source, R.id.rl_gain, "field 'rl_gain'", RecyclerView.class);
        target.rl_self = Utils.findRequiredViewAsType(source, R.id.rl_self, "field 'rl_self'", RecyclerView.class);
        target.rl_new_gain = Utils.findRequiredViewAsType(source, R.id.rl_new_gain, "field 'rl_new_gain'", RecyclerView.class);
        target.vp_big_gain = Utils.findRequiredViewAsType(source, R.id.vp_big_gain, "field 'vp_big_gain'", ViewPager.class);
        // Bound as a RecyclerView, but clicks on the whole list still go to onClick.
        view = Utils.findRequiredView(source, R.id.rl_big_gain, "field 'rl_big_gain' and method 'onClick'");
        target.rl_big_gain = Utils.castView(view, R.id.rl_big_gain, "field 'rl_big_gain'", RecyclerView.class);
        viewRlBigGain = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_quotes_details, "field 'tv_quotes_details' and method 'onClick'");
        target.tv_quotes_details = Utils.castView(view, R.id.tv_quotes_details, "field 'tv_quotes_details'", TextView.class);
        viewTvQuotesDetails = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_check_all, "field 'tv_check_all' and method 'onClick'");
        target.tv_check_all = Utils.castView(view, R.id.tv_check_all, "field 'tv_check_all'", TextView.class);
        viewTvCheckAll = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * The fields must be nulled before the listeners are detached. The local copy of target keeps
     * the fragment reachable for this.
     */
    @Override
    @CallSuper
    public void unbind() {
        HomeFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tv_title = null;
        target.scrollview = null;
        target.home_banner = null;
        target.vertical_banner = null;
        target.tv_first_gain = null;
        target.tv_second_self = null;
        target.tv_new_gain = null;
        target.rl_gain = null;
        target.rl_self = null;
        target.rl_new_gain = null;
        target.vp_big_gain = null;
        target.rl_big_gain = null;
        target.tv_quotes_details = null;
        target.tv_check_all = null;

        // Removing each listener drops the reference from the view back to the fragment, and
        // nulling the saved view ends this binding's hold on it.
        viewTvFirstGain.setOnClickListener(null);
        viewTvFirstGain = null;
        viewTvSecondSelf.setOnClickListener(null);
        viewTvSecondSelf = null;
        viewTvNewGain.setOnClickListener(null);
        viewTvNewGain = null;
        viewRlBigGain.setOnClickListener(null);
        viewRlBigGain = null;
        viewTvQuotesDetails.setOnClickListener(null);
        viewTvQuotesDetails = null;
        viewTvCheckAll.setOnClickListener(null);
        viewTvCheckAll = null;
    }
}
