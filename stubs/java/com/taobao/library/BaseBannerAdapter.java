// Stand-in for VerticalBannerView's adapter (com.taobao.library), which isn't served: written for
// this app, with just the members it calls. It holds the rows' list (read live, so rows added to it
// later are shown too), makes a row's view and fills it with one row.
package com.taobao.library;

import android.view.View;

import java.util.List;

public abstract class BaseBannerAdapter<T> {
    private final List<T> data;

    public BaseBannerAdapter(List<T> data) {
        this.data = data;
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);

    int getCount() {
        return data.size();
    }

    T getItem(int position) {
        return data.get(position);
    }
}
