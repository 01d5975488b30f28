/*
 * Opens the market list through Robolectric, waits until its markets have loaded, and reads the
 * pair names each list shows from top to bottom to check its tabs, search, sorting and what a
 * chosen row does. quotes() logs in and stores the controller for close() to destroy. loaded() and
 * names() are static, and KLineTest and HomeTest use them on screens they open. names() idles the
 * main looper before reading, so updates posted by a tab click or by search text are applied
 * first.
 */
package com.alrolio.tftc.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;

/** All markets, in the blocks of their tabs, filtered by a search text, sorted, a row opening its market. */
public class QuotesTest extends AppTest {

    private ActivityController<QuotesDetailActivity> controller;

    /** Closes the screen, which takes it off the event bus. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    /** The market list, opened the way the home tab opens it (or as another screen does, by type). */
    private QuotesDetailActivity quotes(String type) {
        loggedIn();
        // The type extra decides what a row does. With home it opens the K-line screen; with null
        // it returns the pair as a result.
        controller = Robolectric.buildActivity(QuotesDetailActivity.class, new Intent().putExtra("type", type)).setup();
        return loaded(controller.get());
    }

    /** The market list once its markets have arrived. */
    static QuotesDetailActivity loaded(QuotesDetailActivity quotes) {
        RecyclerView main = quotes.findViewById(R.id.rl_main_block);
        // Only the main block is waited on before the screen is handed back.
        waitFor(() -> main.getAdapter().getItemCount() > 0);
        return quotes;
    }

    /** The pair names that a list shows, top to bottom. */
    static List<String> names(View screen, int list) {
        // Runs posted work due within the next 100 ms, so filtering and sorting triggered by a
        // click are applied before reading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView view = screen.findViewById(list);
        // The list must be the visible one, so a tab switch that did not happen fails here.
        assertEquals(View.VISIBLE, view.getVisibility());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getItemCount(); i++) {
            // Every row must already be laid out, since findViewByPosition gives no view for rows
            // that aren't.
            names.add(((TextView) view.getLayoutManager().findViewByPosition(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void itsTabsShowThePairsOfTheirCoinAndASearchTextFiltersAndARowOpensItsKLine() {
        QuotesDetailActivity quotes = quotes("home");
        View screen = quotes.getWindow().getDecorView();
        // each tab lists the pairs of the coin that it names; no pair is quoted in ETH
        quotes.findViewById(R.id.rb_usdt).performClick();
        assertEquals(Arrays.asList("BTC/USDT", "ETH/USDT", "EOS/USDT", "ACN/USDT"), names(screen, R.id.rl_main_block));
        assertEquals(View.GONE, quotes.findViewById(R.id.rl_ecology_block).getVisibility());
        quotes.findViewById(R.id.rb_btc).performClick();
        assertEquals(Arrays.asList("ETH/BTC"), names(screen, R.id.rl_ecology_block));
        quotes.findViewById(R.id.rb_eth).performClick();
        // No pair is quoted in ETH, so the innovation block is empty.
        assertEquals(Arrays.asList(), names(screen, R.id.rl_innovation_block));
        ((EditText) quotes.findViewById(R.id.et_search)).setText(" eth");
        // The leading space and lower case still match both ETH pairs.
        assertEquals(Arrays.asList("ETH/USDT", "ETH/BTC"), names(screen, R.id.rl_search));
        ((RecyclerView) quotes.findViewById(R.id.rl_search)).getLayoutManager().findViewByPosition(1).performClick();
        Intent intent = shadowOf(quotes).getNextStartedActivity();
        assertEquals(KLineActivity.class.getName(), intent.getComponent().getClassName());
        // ETH/BTC is coinid 23.
        assertEquals(23, intent.getIntExtra("coinid", -1));
        assertEquals("ETH/BTC", intent.getStringExtra("name"));
        ((EditText) quotes.findViewById(R.id.et_search)).setText(" ");
        // A blank search text brings the tab view back.
        assertEquals(View.VISIBLE, quotes.findViewById(R.id.ll_quotes).getVisibility());
    }

    /** ETH/USDT, cheaper than BTC/USDT, rises more after a trade at 3600, so the two orders differ. */
    @Test
    public void sortsByPriceAndByChange() {
        // Trades one unit of pairs.get(2) at 3600 before the screen opens, so the list's prices
        // include this trade.
        synchronized (server.state) {
            server.state.trade(server.state.pairs.get(2), 0, new BigDecimal("3600"), BigDecimal.ONE,
                    server.state.marketMaker, server.state.marketMaker, System.currentTimeMillis());
        }
        View screen = quotes("home").getWindow().getDecorView();
        screen.findViewById(R.id.rb_usdt).performClick();
        screen.findViewById(R.id.tv_price_01).performClick();
        // tv_price_01 puts the pairs in price order, EOS/USDT's 0.80 first and BTC/USDT's 65000
        // last.
        assertEquals(Arrays.asList("EOS/USDT", "ACN/USDT", "ETH/USDT", "BTC/USDT"), names(screen, R.id.rl_main_block));
        screen.findViewById(R.id.tv_price_02).performClick();
        // tv_price_02 gives a different order, since ETH/USDT's rise does not follow its rank by
        // price.
        assertEquals(Arrays.asList("ACN/USDT", "BTC/USDT", "ETH/USDT", "EOS/USDT"), names(screen, R.id.rl_main_block));
        screen.findViewById(R.id.iv_price_02).performClick();
        // iv_price_02 gives that order reversed.
        assertEquals(Arrays.asList("EOS/USDT", "ETH/USDT", "BTC/USDT", "ACN/USDT"), names(screen, R.id.rl_main_block));
        screen.findViewById(R.id.iv_price_01).performClick();
        screen.findViewById(R.id.tv_price_01).performClick();
        // The other arrow, followed by the price header, leaves the price order reversed.
        assertEquals(Arrays.asList("BTC/USDT", "ETH/USDT", "ACN/USDT", "EOS/USDT"), names(screen, R.id.rl_main_block));
    }

    @Test
    public void opensForAResultItReturnsThePair() {
        // With no type, choosing a row returns the pair instead of opening a screen.
        QuotesDetailActivity quotes = quotes(null);
        quotes.findViewById(R.id.rb_usdt).performClick();
        names(quotes.getWindow().getDecorView(), R.id.rl_main_block);
        ((RecyclerView) quotes.findViewById(R.id.rl_main_block)).getLayoutManager().findViewByPosition(1).performClick();
        assertTrue(quotes.isFinishing());
        // Result code 2, with trade_id as the string 2 and the pair name as title.
        assertEquals(2, shadowOf(quotes).getResultCode());
        assertEquals("2", shadowOf(quotes).getResultIntent().getStringExtra("trade_id"));
        assertEquals("ETH/USDT", shadowOf(quotes).getResultIntent().getStringExtra("title"));
    }
}
