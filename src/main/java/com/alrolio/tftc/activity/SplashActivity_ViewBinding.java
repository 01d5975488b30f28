package com.alrolio.tftc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.a;
import butterknife.internal.c;

import com.alrolio.tftc.R;

public class SplashActivity_ViewBinding implements Unbinder {
    private SplashActivity target;

    private View allLayout;

    @UiThread
    public SplashActivity_ViewBinding(final SplashActivity target, View source) {
        this.target = target;

        allLayout = c.a(source, R.id.all_lay, "method 'onClick'");
        allLayout.setOnClickListener(new a() {
            @Override
            public void a(View paramView) {
                target.onClick();
            }
        });
    }

    @Override
    @CallSuper
    public void a() {
        if(target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;
        allLayout.setOnClickListener(null);
        allLayout = null;

    }
}
