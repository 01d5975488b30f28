/*
 * Opens the main screen, finds its home tab and waits until all of the tab's lists, its ticker and
 * its pagers have content, then checks what they show and where their rows lead. Each test builds
 * the screen through home(), which stores the controller and activity in fields; close() tears the
 * screen down after the test, and the tests read the activities it started. Market data comes from
 * the stub server. One test changes that data with a trade under the state's monitor and waits for
 * the page to refresh.
 */
package com.alrolio.tftc.market;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.NoticeDetailActivity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.fragment.HomeFragment;

/** The home tab of the main screen, and the announcements it opens. */
public class HomeTest extends AppTest {

    /**
     * Set by home(). close() relies on it, and every test here calls home().
     */
    private ActivityController<TftcMainActivity> controller;
    private TftcMainActivity main;

    /** Closes the main screen, which stops the home tab's timers. */
    @After
    public void close() {
        // Pause and stop come before destroy, the order Android takes a screen down in.
        controller.pause().stop().destroy();
    }

    /** The home tab's view, once the main screen has loaded what it shows. */
    private View home() {
        controller = Robolectric.buildActivity(TftcMainActivity.class).setup();
        main = controller.get();
        View found = null;
        // The last HomeFragment in the fragment manager wins. If there is none, home is null and
        // the lookups below fail.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) found = f.getView();
        }
        // Copied into a local that never changes so the lambda below may use it.
        View home = found;
        ViewGroup ticker = home.findViewById(R.id.vertical_banner);
        // The banner's pager is the first child of home_banner.
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        int[] lists = {R.id.rl_gain, R.id.rl_self, R.id.rl_new_gain};
        // Waits until the gainers', self and new-gainers lists have rows and the ticker and both
        // pagers have pages, so later reads see loaded data.
        waitFor(() -> {
            for (int list : lists) {
                if (((RecyclerView) home.findViewById(list)).getAdapter().getItemCount() == 0) return false;
            }
            return ticker.getChildCount() > 0 && banner.getAdapter().getCount() > 0 && ((ViewPager) home.findViewById(R.id.vp_big_gain)).getAdapter().getCount() > 0;
        });
        return home;
    }

    /** The first row of the gainers' list, which the home tab shows first. */
    private static View firstGainer(View home) {
        // Checks that EOS/USDT leads the gainers before handing back its row, so a click goes to
        // that market.
        assertEquals("EOS/USDT", QuotesTest.names(home, R.id.rl_gain).get(0));
        // findViewByPosition only gives rows already laid out; the names check above read row 0
        // the same way.
        return ((RecyclerView) home.findViewById(R.id.rl_gain)).getLayoutManager().findViewByPosition(0);
    }

    @Test
    public void homeShowsTheMarketsAndARowOpensItsKLine() {
        // Logged in, so the row's click opens the K-line screen rather than the log-in screen.
        loggedIn();
        View home = home();
        assertEquals(Arrays.asList("EOS/USDT", "BTC/USDT", "ETH/BTC", "ACN/USDT", "ETH/USDT"), QuotesTest.names(home, R.id.rl_gain));
        View row = firstGainer(home);
        assertEquals("0.8000", ((TextView) row.findViewById(R.id.tv_point_num)).getText().toString());
        assertEquals("+4.99%", ((TextView) row.findViewById(R.id.tv_up_or_down)).getText().toString());
        assertEquals("EOS/USDT", ((TextView) home.findViewById(R.id.tv_name1)).getText().toString());
        assertEquals(2, ((ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0)).getAdapter().getCount());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.vp_big_gain)).getAdapter().getCount());
        // Each tab header switches the list shown; the same five pairs come in a different order
        // in each.
        home.findViewById(R.id.tv_second_self).performClick();
        assertEquals(Arrays.asList("ETH/USDT", "ACN/USDT", "ETH/BTC", "BTC/USDT", "EOS/USDT"), QuotesTest.names(home, R.id.rl_self));
        home.findViewById(R.id.tv_new_gain).performClick();
        assertEquals(Arrays.asList("ETH/BTC", "BTC/USDT", "EOS/USDT", "ETH/USDT", "ACN/USDT"), QuotesTest.names(home, R.id.rl_new_gain));
        home.findViewById(R.id.tv_first_gain).performClick();
        firstGainer(home).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(KLineActivity.class.getName(), intent.getComponent().getClassName());
        // The extras KLineActivity is given: coinid 3 and the pair name.
        assertEquals(3, intent.getIntExtra("coinid", -1));
        assertEquals("EOS/USDT", intent.getStringExtra("name"));

        // a new price shows on the pager's page at its next refresh
        synchronized (server.state) {
            // Trades one unit of pairs.get(3) at 0.84, with the market maker on both sides, timed
            // now.
            server.state.trade(server.state.pairs.get(3), 0, new BigDecimal("0.84"), BigDecimal.ONE,
                    server.state.marketMaker, server.state.marketMaker, System.currentTimeMillis());
        }
        ViewGroup pager = home.findViewById(R.id.vp_big_gain);
        waitFor(() -> {
            // Every page the pager holds is checked, since the page for this pair need not be the
            // first child; the price shows with four decimals.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_point_num1)).getText().toString().equals("0.8400")) return true;
            }
            return false;
        });
    }

    @Test
    public void aRowOpensTheLogInScreenWhenLoggedOut() {
        // No loggedIn() here, so the click leads to the log-in screen.
        firstGainer(home()).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTickerAndABannerOpenTheirAnnouncements() {
        View home = home();
        View ticker = ((ViewGroup) home.findViewById(R.id.vertical_banner)).getChildAt(0);
        assertEquals("Welcome to the exchange", ((TextView) ticker.findViewById(R.id.tv_notice_content)).getText().toString());
        ticker.performClick();
        // The ticker's first notice opens with id 1.
        assertEquals("1", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.home_banner)).getChildAt(0);
        // The banner's second page opens its announcement, whose title and body load after that
        // screen starts.
        banner.getChildAt(1).performClick();
        NoticeDetailActivity notice = follow(main);
        TextView title = notice.findViewById(R.id.tv_title), body = notice.findViewById(R.id.tv_body);
        waitFor(() -> title.getText().toString().equals("C2C: buy ACN at a fixed price"));
        assertEquals("The C2C desk buys and sells ACN at 7.20 CNY.", body.getText().toString().trim());
    }
}
