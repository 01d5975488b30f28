package com.alrolio.tftc.promo;

import android.view.View;
import android.widget.ListView;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.util.ClickUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;

/** Base of this area's tests: the older screens run after the splash, which marks the app as set up. */
public abstract class PromoTest extends AppTest {

    @Before
    public void splashHasRun() {
        BaseApplication.initState = 1;
    }

    /** The text of the last toast (ToastUtil shows it in its own view), or null. */

    /**
     * Taps the view as a user who paused since the last tap: the screens drop taps that come
     * within a second of the one before (ClickUtil, or the guard's own lastClickTime).
     */
    protected static void tap(View view, Class<?> guard) {
        pastClickGuard(guard);
        view.performClick();
    }

    protected static void tap(View view) {
        tap(view, ClickUtil.class);
    }

    /** The rows that the pull-to-refresh list shows, less its header and footer views. */
    protected static int rows(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The view of the list's i-th row, as its adapter makes it. */
    protected static View row(PullToRefreshListView view, int i) {
        ListView list = view.getRefreshableView();
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }
}
