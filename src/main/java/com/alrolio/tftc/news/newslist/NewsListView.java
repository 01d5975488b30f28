/*
 * Callbacks the presenter uses to report list and like results to the screen.
 */
package com.alrolio.tftc.news.newslist;

import android.os.Bundle;

import com.android.volley.VolleyError;

public interface NewsListView {
    void onNewsLoaded(Bundle bundle);

    void onNewsError(VolleyError error);

    void onNewsRejected(Bundle bundle);
}
