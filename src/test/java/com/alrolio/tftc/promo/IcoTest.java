/*
 * Tests supporting the ICO from the ICO page of MainActivity, under Robolectric against the server
 * from PromoTest. icoPage pages the shell on to the ICOFragment and returns its view; support
 * fills in the amount, taps apply and types the trade password into the confirmation dialog that
 * appears; btc reads the user's BTC total from the server state under its lock so waitFor can poll
 * it. Balances are set on server.state before the shell is built, so its first load sees them. The
 * tests then check the balance, the several record screens, refusals, the amount offered and the
 * info pages.
 */
package com.alrolio.tftc.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.activity.WebViewActivity;
import com.alrolio.tftc.newadd.activity.ICOAllRecordActivity;
import com.alrolio.tftc.newadd.activity.ICORecordActivity;
import com.alrolio.tftc.newadd.activity.MyICORecordActivity;
import com.alrolio.tftc.newadd.activity.MyRewardsRecordActivity;
import com.alrolio.tftc.newadd.activity.MySupportRecordActivity;
import com.alrolio.tftc.newadd.fragment.ICOFragment;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

import stub.server.State;

/** Supporting the ICO from the old shell's ICO page, and the records and info pages it opens. */
public class IcoTest extends PromoTest {

    /** The old shell, paged on to its ICO page once the ICO's figures are in. */
    private static View icoPage(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        settle();
        // The fragment manager holds every page the pager has made, so the page that is an
        // ICOFragment is picked by type; if none is there, the test fails with an AssertionError.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ICOFragment) return fragment.getView();
        }
        throw new AssertionError("no ICO page");
    }

    private static BigDecimal btc(State.User user) {
        synchronized (server.state) {
            // Wallet 9 is the holding this class reads as BTC; it is read under server.state's
            // lock, as every other access here is.
            return server.state.wallet(user, 9).total;
        }
    }

    /** Supports with the amount; the confirmation dialog takes the trade password. */
    private static void support(View page, String amount, String tradePassword) {
        // The latest dialog is noted before applying, so the wait below ends only when a new
        // dialog appears, not on one left over from an earlier step.
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) page.findViewById(R.id.input_btc_num)).setText(amount);
        page.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) confirm.findViewById(R.id.input)).setText(tradePassword);
        // The confirm tap sends the support; callers then wait on the server's BTC total, because
        // the result is there only once the request has been answered.
        confirm.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void supportWithTradePasswordPaysAndShowsInTheRecords() {
        State.User user = loggedIn();
        synchronized (server.state) {
            // 1 BTC is set before the shell exists, so the ICO page loads it.
            server.state.wallet(user, 9).total = new BigDecimal("1");
        }
        MainActivity main = shell(MainActivity.class).get();
        View page = icoPage(main);

        support(page, "0.5", TRADE_PASSWORD);
        // Supporting 0.5 out of 1 leaves 0.5 on the server; the page then shows the supported
        // amount with four decimals, 0.5000.
        waitFor(() -> btc(user).compareTo(new BigDecimal("0.5")) == 0);
        settle();
        assertEquals("0.5000", ((TextView) page.findViewById(R.id.current_ico_num)).getText().toString());
        sentInTheBody("/app/v1/crowdfunding.shtml");

        tap(page.findViewById(R.id.lay_ico_record));
        ICOAllRecordActivity records = follow(main);
        settle();
        ViewPager tabs = records.findViewById(R.id.pager);
        // The first tab of the records pager holds one row; tapping the mine label moves to the
        // second tab, whose one row shows the 0.5 BTC as 10000.0 XQG.
        assertEquals(1, rows(tabs.getChildAt(0).findViewById(R.id.list_ico_record)));
        tap(records.findViewById(R.id.text_ico_mine));
        settle();
        PullToRefreshListView mine = tabs.getChildAt(1).findViewById(R.id.list_ico_record);
        assertEquals(1, rows(mine));
        View row = row(mine, 0);
        assertEquals("0.5000 BTC", ((TextView) row.findViewById(R.id.text_support)).getText().toString());
        // These figures fix the server's amounts: 0.5 BTC brings 10000.0 XQG, and the rewards
        // screen below shows 50.0XQG, with no space.
        assertEquals("10000.0 XQG", ((TextView) row.findViewById(R.id.text_getcoin)).getText().toString());

        // my holding opens on to its supports and to the points they earned
        row.findViewById(R.id.to_support_record).performClick();
        // Both detail screens are started from the records screen, so follow reads them from
        // records even though the buttons sit in a row view.
        MySupportRecordActivity supports = follow(records);
        settle();
        assertEquals(1, rows(supports.findViewById(R.id.list_ico_record)));
        assertEquals("0.5000 BTC", ((TextView) row(supports.findViewById(R.id.list_ico_record), 0).findViewById(R.id.text_support)).getText().toString());
        row.findViewById(R.id.to_rewards_record).performClick();
        MyRewardsRecordActivity rewards = follow(records);
        settle();
        assertEquals("50.0XQG", ((TextView) row(rewards.findViewById(R.id.list_ico_record), 0).findViewById(R.id.text_getcoin)).getText().toString());

        // the older record screens: everyone's, then mine from its title bar
        ICORecordActivity all = Robolectric.buildActivity(ICORecordActivity.class).setup().get();
        settle();
        assertEquals(1, rows(all.findViewById(R.id.list_ico_record)));
        assertEquals("0.5000 BTC", ((TextView) row(all.findViewById(R.id.list_ico_record), 0).findViewById(R.id.order_num)).getText().toString());
        // The title bar option lives in the action bar's custom view, not in the content, so it is
        // looked up there.
        all.getActionBar().getCustomView().findViewById(R.id.title_bar_option).performClick();
        MyICORecordActivity own = follow(all);
        settle();
        assertEquals(1, rows(own.findViewById(R.id.list_ico_record)));
        assertEquals("0.5000 BTC", ((TextView) row(own.findViewById(R.id.list_ico_record), 0).findViewById(R.id.text_support)).getText().toString());
    }

    /** My supports, paged on past a lapsed session and listed again after logging in, show each support once. */
    @Test
    public void mySupportsListedAgainAfterLoggingInShowEachOnce() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 9).total = new BigDecimal("1");
        }
        // The support is made through the page so the server records it; MyICORecordActivity then
        // lists exactly that one.
        support(icoPage(shell(MainActivity.class).get()), "0.5", TRADE_PASSWORD);
        waitFor(() -> btc(user).compareTo(new BigDecimal("0.5")) == 0);
        MyICORecordActivity own = Robolectric.buildActivity(MyICORecordActivity.class).setup().get();
        settle();
        PullToRefreshListView list = own.findViewById(R.id.list_ico_record);
        assertEquals(1, rows(list));

        synchronized (server.state) {
            // Removing the token from the server's sessions ends the login without the app
            // knowing, so the next page request meets a lapsed session.
            server.state.sessions.remove(UserSession.getInstance().getToken());
        }
        // paged on: a finger drawn up from the foot of the list, with the list drawn meanwhile
        long now = SystemClock.uptimeMillis();
        // The finger goes down 10 px above the list's foot, in the middle, and moves up in 30
        // steps of 30 px, 900 px in all, before lifting; every event carries the same time.
        float x = list.getWidth() / 2f, bottom = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bottom, 0));
        for (int y = 30; y <= 900; y += 30) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, bottom - y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bottom - 900, 0));
        // idleFor moves the main looper's clock two seconds on, so work the list posted with a
        // delay runs; the page request then meets the lapsed session, and a login screen is
        // started for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        Intent login = shadowOf(own).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        String[] session;
        synchronized (server.state) {
            // server.state.login returns the new token and the user id, which are put into
            // UserSession as a login would, before RESULT_OK is handed to the list screen.
            session = server.state.login(user);
        }
        UserSession.getInstance().setToken(session[0]);
        UserSession.getInstance().setUserId(session[1]);
        shadowOf(own).receiveResult(login, Activity.RESULT_OK, null);
        settle();
        // After the reload the list still holds one row, so the support listed before the lapse
        // does not appear twice.
        assertEquals(1, rows(list));
    }

    @Test
    public void wrongTradePasswordOrTooLittleBtcIsRefused() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 9).total = new BigDecimal("1");
        }
        View page = icoPage(shell(MainActivity.class).get());

        // 135790 is not the trade password, so the support is refused with a toast and the balance
        // stays at 1.
        support(page, "0.5", "135790");
        waitFor(() -> "wrong trade password".equals(toast()));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((EditText) page.findViewById(R.id.input_btc_num)).setText("2");
        page.findViewById(R.id.btn_apply).performClick();
        waitFor(() -> "not enough BTC".equals(toast()));
        assertEquals(confirm, ShadowDialog.getLatestDialog());
        assertEquals(0, btc(user).compareTo(BigDecimal.ONE));
    }

    @Test
    public void aLonePointAsTheAmountAsksForTheAmount() {
        loggedIn();
        View page = icoPage(shell(MainActivity.class).get());
        ((EditText) page.findViewById(R.id.input_btc_num)).setText(".");
        page.findViewById(R.id.btn_apply).performClick();
        assertEquals("Please enter the quantity", toast());
    }

    @Test
    public void thePageOffersTheBtcThatTheUserHolds() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 9).total = new BigDecimal("1.5");
        }
        View page = icoPage(shell(MainActivity.class).get());
        // The 1.5 held shows in the reminder as 1.5000 once loaded, and the amount field is filled
        // in with the holding as 1.5.
        waitFor(() -> "1.5000".equals(((TextView) page.findViewById(R.id.ico_btcnum_remind)).getText().toString()));
        assertEquals("1.5", ((EditText) page.findViewById(R.id.input_btc_num)).getText().toString());
    }

    @Test
    public void infoPagesOpenFromTheServer() throws Exception {
        MainActivity main = shell(MainActivity.class).get();
        View page = icoPage(main);
        // links and urls are paired by index: each info row must open a WebViewActivity that loads
        // the matching ServerConfig URL.
        int[] links = {R.id.lay_ico_comment, R.id.lay_ico_team, R.id.lay_ico_rule};
        String[] urls = {ServerConfig.icoInfoUrl1, ServerConfig.icoInfoUrl2, ServerConfig.icoInfoUrl3};
        for (int i = 0; i < links.length; i++) {
            page.findViewById(links[i]).performClick();
            WebViewActivity web = follow(main);
            assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
            // Each URL is also fetched directly and must answer 200; the \A delimiter makes
            // Scanner return the whole body as one token, which must contain an h1 heading.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[i]).openConnection();
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<h1>"));
            }
        }
    }
}
