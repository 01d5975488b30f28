/*
 * Opens a market's K-line screen with the extras that the home tab and the market list pass, and
 * waits for its last price. It then checks the periods, chart, depth and trades tabs, favourites
 * star, pair list and sell button against the stub server. Each test goes through open(), which
 * logs in and stores the controller so close() can destroy the screen afterwards. Reads of the
 * server's state happen under its monitor, and newest() reads the screen's chart adapter by
 * reflection to compare candles. Many checks use waitFor, because prices, candles and rows arrive
 * after the screen has started.
 */
package com.alrolio.tftc.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.DateUtil;
import com.github.fujianlian.klinechart.KLineChartAdapter;
import com.github.fujianlian.klinechart.KLineEntity;

import stub.server.State;

/** The K-line screen of a market, its depth and latest-trades tabs, its star and its buy and sell buttons. */
public class KLineTest extends AppTest {

    private ActivityController<KLineActivity> controller;
    private KLineActivity kLine;

    /** Closes the screen, which stops its refresh timer. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** A market's K-line screen, opened as the home tab and the market list open it, once its last price shows. */
    private State.User open(int pair, String name, String close) {
        // The logged-in user is returned for tests that read or change its server data.
        State.User user = loggedIn();
        controller = Robolectric.buildActivity(KLineActivity.class,
                new Intent().putExtra("coinid", pair).putExtra("name", name)).setup();
        kLine = controller.get();
        // Waits until the close price shows the expected text, for example 65000.00 for BTC/USDT,
        // so the screen has its first data.
        waitFor(() -> text(kLine, R.id.tv_close).equals(close));
        return user;
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Goes through the window's decor view so both overloads share the View lookup.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The newest candle of the chart (the screen keeps its candles in the chart's adapter). */
    private KLineEntity newest() throws ReflectiveOperationException {
        // chartAdapter is private, so it is read by reflection; renaming that field breaks this
        // lookup.
        Field field = KLineActivity.class.getDeclaredField("chartAdapter");
        field.setAccessible(true);
        KLineChartAdapter candles = (KLineChartAdapter) field.get(kLine);
        // An empty chart gives a blank KLineEntity, so a waitFor condition can read Date or Close
        // before candles arrive instead of failing.
        return candles.getCount() == 0 ? new KLineEntity() : candles.getItem(candles.getCount() - 1);
    }

    /** A row of one of the tabs' lists. */
    private View row(int list, int position) {
        RecyclerView view = kLine.findViewById(list);
        // A row exists only once its data has arrived and been laid out, so the wait ends when the
        // layout manager has a view at that position.
        waitFor(() -> view.getLayoutManager().findViewByPosition(position) != null);
        return view.getLayoutManager().findViewByPosition(position);
    }

    /** The pairs the server holds as the user's favourites. */
    private static Set<Integer> favourites(State.User user) {
        synchronized (server.state) {
            // Copied into a sorted set under the monitor, so the caller checks a snapshot that the
            // server cannot change.
            return new TreeSet<>(user.favourites);
        }
    }

    @Test
    public void drawsTheCandlesOfEachPeriod() throws Exception {
        open(4, "BTC/USDT", "65000.00");
        ViewGroup periods = kLine.findViewById(R.id.tab_kline);
        // Period lengths in seconds, one for each child of tab_kline in order, from one minute to
        // one week.
        long[] seconds = {60, 300, 900, 1800, 3600, 86400, 604800};
        for (int i = 0; i < seconds.length; i++) {
            periods.getChildAt(i).performClick();
            long step = seconds[i] * 1000;
            waitFor(() -> {
                long now = System.currentTimeMillis();
                // The newest candle must start at the current period's boundary. With a 300000 ms
                // step and now at 1000123456, now % step is 223456 and the start is 999900000,
                // which formatShortTime must turn into the candle's Date.
                return DateUtil.formatShortTime("" + (now - now % step)).equals(newest().Date);
            });
        }
        View chart = kLine.findViewById(R.id.kLineChartView);
        // The chart is drawn into a bitmap of its own size, and every pixel is read back.
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(drawn));
        int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
        drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
        int candles = 0;
        for (int pixel : pixels) {
            // Only exact matches to one of these two colours count, so at least one candle must
            // have been painted in them.
            if (pixel == 0xFFFD2D21 || pixel == 0xFF0A9955) candles++;
        }
        assertTrue(candles > 0);
    }

    @Test
    public void theDepthTabShowsTheBookAndTheTradesTabTheLatestTrades() {
        open(4, "BTC/USDT", "65000.00");
        // First rows of the buy and sell lists: 64990.00 below and 65010.00 above the 65000.00
        // last price.
        View bid = row(R.id.rv_buy, 0), ask = row(R.id.rv_sell, 0);
        assertEquals("64990.00", text(bid, R.id.tv_price));
        assertEquals("0.5000", text(bid, R.id.tv_amount));
        assertEquals("65010.00", text(ask, R.id.tv_price));
        assertEquals("0.4000", text(ask, R.id.tv_amount));
        ((ViewPager) kLine.findViewById(R.id.vp_kline)).setCurrentItem(1);
        // Page 1 of vp_kline, selected just above, holds the trades list.
        View trade = row(R.id.rv_transaction, 0);
        assertEquals("65000.00", text(trade, R.id.tv_price));
        assertEquals("0.1200", text(trade, R.id.tv_amount));
        assertEquals("卖出", text(trade, R.id.tv_status));
    }

    @Test
    public void aTradeMovesTheLastPriceTheNewestCandleTheBookAndTheTrades() throws Exception {
        State.User user = open(2, "ETH/USDT", "3400.00");
        synchronized (server.state) {
            // Sets the total of the user's wallet 1 to 100000 before the order below.
            server.state.wallet(user, 1).total = new BigDecimal("100000");
        }
        // Places the order straight with the stub server over HTTP, using the session's token and
        // the encoded trade password; the parameters go in the query string of a POST.
        HttpURLConnection buy = (HttpURLConnection) new URL(System.getProperty("tftc.server")
                + "/app/v1/buyCoinSubmit?tradeId=2&tradeCnyPrice=3402&tradeAmount=6&tradePwd="
                + State.encode(TRADE_PASSWORD) + "&token=" + UserSession.getInstance().getToken()).openConnection();
        buy.setRequestMethod("POST");
        assertEquals(200, buy.getResponseCode());
        // Both the shown text and the newest candle's float close must reach 3402 before the book
        // is checked.
        waitFor(() -> text(kLine, R.id.tv_close).equals("3402.00") && newest().Close == 3402f);
        View ask = row(R.id.rv_sell, 0);
        // The first row of rv_sell must show this order's 3402.00 price and 6.0000 amount.
        waitFor(() -> text(ask, R.id.tv_price).equals("3402.00") && text(ask, R.id.tv_amount).equals("6.0000"));
        ((ViewPager) kLine.findViewById(R.id.vp_kline)).setCurrentItem(1);
        View trade = row(R.id.rv_transaction, 0);
        // The first trade must be this one, at 3402.00 with the status text 买入.
        waitFor(() -> text(trade, R.id.tv_price).equals("3402.00") && text(trade, R.id.tv_status).equals("买入"));
    }

    @Test
    public void theStarAddsThePairToTheFavouritesAndPressedAgainRemovesIt() {
        State.User user = open(4, "BTC/USDT", "65000.00");
        kLine.findViewById(R.id.iv_trade_collect).performClick();
        // The wait ends once the server holds pair 4 among the user's favourites.
        waitFor(() -> favourites(user).contains(4));
        // A market list opened with type kline must show exactly BTC/USDT in its self block. It is
        // destroyed before the second press.
        ActivityController<QuotesDetailActivity> quotes = Robolectric.buildActivity(QuotesDetailActivity.class,
                new Intent().putExtra("type", "kline")).setup();
        QuotesTest.loaded(quotes.get());
        assertEquals(Arrays.asList("BTC/USDT"), QuotesTest.names(quotes.get().getWindow().getDecorView(), R.id.rl_main_self_block));
        quotes.pause().stop().destroy();
        kLine.findViewById(R.id.iv_trade_collect).performClick();
        waitFor(() -> favourites(user).isEmpty());
    }

    @Test
    public void theStarSendsAnExpiredSessionToTheLogInScreen() {
        open(4, "BTC/USDT", "65000.00");
        synchronized (server.state) {
            // Dropping the token from the server's sessions leaves the next request without a
            // session.
            server.state.sessions.remove(UserSession.getInstance().getToken());
        }
        kLine.findViewById(R.id.iv_trade_collect).performClick();
        waitFor(() -> {
            // getNextStartedActivity takes the intent off the queue, so each poll looks at the
            // next one until the log-in screen appears.
            Intent next = shadowOf(kLine).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void theChartKeepsRefreshingAfterTheLogInItAskedFor() {
        open(4, "BTC/USDT", "65000.00");
        // what an expired session does: the chart sends the user to log in, and gets an OK back
        Intent login = new Intent(kLine, LoginActivity.class);
        kLine.startActivityForResult(login, 10005);
        // Pauses and stops the screen as though the log-in screen covered it, then restarts it to
        // receive the result.
        controller.pause().stop().restart();
        // An OK result for that same request; the screen must keep refreshing afterwards.
        shadowOf(kLine).receiveResult(login, Activity.RESULT_OK, new Intent());
        controller.resume();
        ((TextView) kLine.findViewById(R.id.tv_close)).setText("");
        // tv_close was blanked just above, so only a later refresh can bring 65000.00 back.
        waitFor(() -> text(kLine, R.id.tv_close).equals("65000.00"));
    }

    @Test
    public void thePairNameOpensTheMarketListWhoseRowTakesThePlaceOfTheChart() {
        open(4, "BTC/USDT", "65000.00");
        kLine.findViewById(R.id.tv_trade_name).performClick();
        QuotesDetailActivity quotes = QuotesTest.loaded(follow(kLine));
        quotes.findViewById(R.id.rb_usdt).performClick();
        // Called for its looper idling and its visibility check, so the row clicked next is laid
        // out.
        QuotesTest.names(quotes.getWindow().getDecorView(), R.id.rl_main_block);
        ((RecyclerView) quotes.findViewById(R.id.rl_main_block)).getLayoutManager().findViewByPosition(1).performClick();
        // Choosing a row closes both the market list and the K-line screen it came from. The next
        // started screen carries the pair at position 1, ETH/USDT with coinid 2.
        assertTrue(kLine.isFinishing());
        assertTrue(quotes.isFinishing());
        Intent next = shadowOf(quotes).getNextStartedActivity();
        assertEquals(2, next.getIntExtra("coinid", -1));
        assertEquals("ETH/USDT", next.getStringExtra("name"));
    }

    @Test
    public void theSellButtonHandsThePairToTheTradeTab() {
        open(4, "BTC/USDT", "65000.00");
        // The main screen is built first so the sell intent can be delivered to it with newIntent.
        ActivityController<TftcMainActivity> main = Robolectric.buildActivity(TftcMainActivity.class).setup();
        kLine.findViewById(R.id.btn_sell).performClick();
        Intent intent = shadowOf(kLine).getNextStartedActivity();
        assertEquals(TftcMainActivity.class.getName(), intent.getComponent().getClassName());
        // Extras for the trade tab: flag 3, the pair's id and title, and type 1.
        assertEquals(3, intent.getIntExtra("flag", -1));
        assertEquals(4, intent.getIntExtra("trade_id", -1));
        assertEquals("BTC/USDT", intent.getStringExtra("title"));
        assertEquals(1, intent.getIntExtra("type", -1));
        main.newIntent(intent);
        // Page 1 of the main pager is the trade tab, and its radio button is checked with it.
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((RadioButton) main.get().findViewById(R.id.rb_trade)).isChecked());
        main.pause().stop().destroy();
    }
}
