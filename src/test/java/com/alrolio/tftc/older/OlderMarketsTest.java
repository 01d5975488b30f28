/*
 * Checks the older market screens against the stub server: the block and favourite lists of
 * Quotes_detail_second_Activity, the tab switch of Quotes_detail_Activity, the market search with
 * its lasting history, and the old HomePageFragment hosted in MainActivity. Lists are
 * RecyclerViews read through their adapters. Rows are tapped through tap, which first idles the
 * main looper so that the rows are laid out. An opened market is checked either through the intent
 * the activity started (its component, coin id and name) or through the result the activity set.
 */
package com.alrolio.tftc.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.hallcoin.coins.HomePageFragment;
import com.alrolio.tftc.newadd.activity.Quotes_detail_Activity;
import com.alrolio.tftc.newadd.activity.Quotes_detail_second_Activity;
import com.alrolio.tftc.newadd.activity.SearchTransactionActivity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.model.Index_Market;

import java.util.ArrayList;

import stub.server.State;

/**
 * The older market lists (Quotes_detail_second_Activity), the market search with its history, and
 * the old home page's tickers.
 */
public class OlderMarketsTest extends AppTest {

    @Before
    public void started() {
        // Reset before each test so that no test inherits another test's value of this static.
        BaseApplication.initState = 1;
    }

    private static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    /** Taps row n of a list, as laid out on the screen. */
    private static void tap(Activity activity, int id, int n) {
        // Idling the main looper first runs pending layout, since findViewHolderForAdapterPosition
        // returns null for a row that is not laid out and the click would then fail.
        shadowOf(Looper.getMainLooper()).idle();
        list(activity, id).findViewHolderForAdapterPosition(n).itemView.performClick();
    }

    @Test
    public void marketListsSortTheBlocksAndFavouritesAndOpenAMarket() {
        State.User user = loggedIn();
        synchronized (server.state) {
            // Market 23 is made a favourite on the server before the screen loads, so the
            // favourite lists contain it.
            user.favourites.add(23);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Quotes_detail_second_Activity.class)
                .putExtra("type", "kline");
        Quotes_detail_second_Activity activity = Robolectric.buildActivity(Quotes_detail_second_Activity.class, intent)
                .setup().get();
        // Waits until the innovation favourites list has a row, the list that market 23 falls
        // into.
        waitFor(() -> list(activity, R.id.rl_innovation_self_block).getAdapter().getItemCount() > 0);

        // type 7 is the main block, 8 innovation, the rest ecology
        assertEquals(4, list(activity, R.id.rl_main_block).getAdapter().getItemCount());
        assertEquals(1, list(activity, R.id.rl_innovation_block).getAdapter().getItemCount());
        assertEquals(0, list(activity, R.id.rl_ecology_block).getAdapter().getItemCount());
        activity.findViewById(R.id.tv_second_self).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_second).getVisibility());
        // Market 23 is the only favourite, and it sits in the innovation block.
        assertEquals(0, list(activity, R.id.rl_main_self_block).getAdapter().getItemCount());
        assertEquals(1, list(activity, R.id.rl_innovation_self_block).getAdapter().getItemCount());

        activity.findViewById(R.id.tv_first_gain).performClick();
        // After the gain tab, row 0 of the main block is BTC/USDT, coin 4, and tapping it opens
        // KLineActivity on it.
        tap(activity, R.id.rl_main_block, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(KLineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(4, opened.getIntExtra("coinid", 0));
        assertEquals("BTC/USDT", opened.getStringExtra("name"));

        // a favourite is handed back to the screen that asked for a market
        activity.findViewById(R.id.tv_second_self).performClick();
        tap(activity, R.id.rl_innovation_self_block, 0);
        // Result code 2 carries the trade id 23 back as a string extra.
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("23", shadowOf(activity).getResultIntent().getStringExtra("trade_id"));
    }

    @Test
    public void theTwoTabQuotesScreenSwitchesItsTabs() {
        Quotes_detail_Activity activity = Robolectric.buildActivity(Quotes_detail_Activity.class).setup().get();
        activity.findViewById(R.id.tv_second_self).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_first).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_second).getVisibility());
    }

    private static Index_Market market(String name, int tradeId) {
        // Builds a market that holds only a name and a trade id.
        Index_Market market = new Index_Market();
        market.setCoin_name(name);
        market.setTradeId(tradeId);
        return market;
    }

    private static SearchTransactionActivity search() {
        // Four markets reach the search screen through the allMarket extra; ETH/BTC has trade id
        // 5.
        ArrayList<Index_Market> markets = new ArrayList<>();
        markets.add(market("BTC/USDT", 1));
        markets.add(market("ETH/USDT", 2));
        markets.add(market("EOS/USDT", 3));
        markets.add(market("ETH/BTC", 5));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchTransactionActivity.class)
                .putExtra("allMarket", markets);
        return Robolectric.buildActivity(SearchTransactionActivity.class, intent).setup().get();
    }

    @Test
    public void searchFindsAPairKeepsItInTheHistoryAndOpensItsKLine() {
        SearchTransactionActivity activity = search();
        ((SearchView) activity.findViewById(R.id.search_view)).setQuery("eth", false);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_recent_view).getVisibility());
        assertEquals(2, list(activity, R.id.rv_search_transaction).getAdapter().getItemCount());
        // Row 1 is ETH/BTC, and its trade id 5 is sent as coinid.
        tap(activity, R.id.rv_search_transaction, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(KLineActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(5, opened.getIntExtra("coinid", 0));
        // Cancel shows the history, which now holds the pair that was just opened.
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_recent_view).getVisibility());
        assertEquals(1, list(activity, R.id.rv_recent_view).getAdapter().getItemCount());

        // the history outlives the screen, and opens its market again
        SearchTransactionActivity again = search();
        assertEquals(1, list(again, R.id.rv_recent_view).getAdapter().getItemCount());
        // Tapping the history entry opens coin 5 with its name.
        tap(again, R.id.rv_recent_view, 0);
        opened = shadowOf(again).getNextStartedActivity();
        assertEquals(5, opened.getIntExtra("coinid", 0));
        assertEquals("ETH/BTC", opened.getStringExtra("name"));
    }

    @Test
    public void oldHomePageShowsTheThirdPartyTickerItReadsAtItsFixedAddress() {
        // hosted where its code says it belongs: MainActivity, on its first page
        MainActivity main = shell(MainActivity.class).get();
        // commitNow attaches the fragment at once, so its views can be found straight after.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePageFragment()).commitNow();
        TextView last = (TextView) main.findViewById(R.id.home_btc_last_price);
        waitFor(() -> last.getText().length() > 0);
        assertEquals("65000.0", last.getText().toString());
    }

    @Test
    public void oldHomePageListsTheCoinsOnceTheyArrive() {
        MainActivity main = shell(MainActivity.class).get();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomePageFragment()).commitNow();
        ListView coins = (ListView) main.findViewById(R.id.trade_coin_list1);
        waitFor(() -> coins.getCount() > 0);
        // The list shows one row per pair the server holds.
        assertEquals(server.state.pairs.size(), coins.getCount());
        // A positive height is a fixed pixel size, as opposed to MATCH_PARENT or WRAP_CONTENT,
        // which are negative.
        assertTrue(coins.getLayoutParams().height > 0);
    }
}
