package com.alrolio.tftc.olderwallet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Base of the tests of the older wallet screens (CNY gateway, bank cards, coin deposit and withdrawal, address books). */
public abstract class OlderWalletTest extends AppTest {

    /** Starts the activity as the host would, with the extras given as name, value pairs, and lets its first replies run. */
    static <T extends Activity> T start(Class<T> type, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
            else intent.putExtra((String) extras[i], (String) extras[i + 1]);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Taps the view as a user who paused since the last tap (the screens drop taps within a second of the one before). */
    static void tap(View view) {
        pastClickGuard();
        view.performClick();
        settle();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The text of the latest toast (ToastUtil shows it in its own view). */

    /** Runs what the screens post with a delay (their one-second pause before the next screen). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
    }

    /** Hands the result of a finished activity back to the one that started it for a result. */
    static void returnTo(Activity caller, Activity done) {
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        settle();
    }

    /** The view of the list's i-th row, as its adapter makes it (a pull-to-refresh list's header left out). */
    static View row(View list, int i) {
        ListView view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        int at = view.getHeaderViewsCount() + i;
        return view.getAdapter().getView(at, null, view);
    }

    /** The number of rows of a list, less a pull-to-refresh list's header and footer. */
    static int rows(View list) {
        ListView view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        return view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    /** Clicks the list's i-th row as a user would. */
    static void clickRow(View list, int i) {
        ListView view = list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
        int at = view.getHeaderViewsCount() + i;
        view.performItemClick(view.getAdapter().getView(at, null, view), at, at);
        settle();
    }

    /** Pulls the list down from its top and lets go, as a user refreshes it. */
    static void pullDown(View list) {
        long now = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1000, 0));
        later();
    }
}
