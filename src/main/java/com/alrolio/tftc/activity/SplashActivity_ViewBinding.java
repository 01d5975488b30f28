/*
 * Links SplashActivity's onClick to the all_lay view and releases that link on unbind.
 */
package com.alrolio.tftc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alrolio.tftc.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    private View allLayout;

    @UiThread
    public SplashActivity_ViewBinding(final SplashActivity target, View source) {
        this.target = target;

        allLayout = Utils.findRequiredView(source, R.id.all_lay, "method 'onClick'");
        // The debouncing listener ignores repeat taps until the next main-loop pass, then forwards
        // the tap to the activity.
        allLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A second unbind throws, and clearing the listener drops the view's reference back to the
        // activity.
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        allLayout.setOnClickListener(null);
        allLayout = null;

    }
}
