/*
 * Robolectric tests start the main shell from an Intent and walk its tabs against the stub server:
 * home, OTC, assets, Me and trade, plus the left-hand switch and language restarts. main() builds
 * and settles the shell, page() finds a tab's fragment view by class, and tap() clicks past the
 * app's click guard and then drains the main looper, so each assertion after a tap sees the work
 * that tap posted. Results from screens started for a result are relayed by hand with
 * receiveResult, and RecyclerViews are measured and laid out before their rows are read. Balances
 * and orders are seeded and checked inside server.state's monitor.
 */
package com.alrolio.tftc.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.newadd.activity.Otc_Asset_Activity;
import com.alrolio.tftc.newadd.activity.Select_Otc_Trade_Activity;
import com.alrolio.tftc.newadd.fragment.HomePageFragmentNew;
import com.alrolio.tftc.newadd.fragment.NewOTCFragment;
import com.alrolio.tftc.newadd.fragment.NewProperFragment;
import com.alrolio.tftc.newadd.fragment.NewTradeFragment;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.fragment.UserFragmentNew;
import com.alrolio.tftc.user.setting.LanguageActivity;

import stub.server.State;

/** The old main shell, started by an Intent as the host would, and its tabs. */
public class ShellTest extends AppTest {

    static MainActivity main() {
        // settle runs after the shell starts so that its first server replies have arrived before
        // any assertion.
        MainActivity main = shell(MainActivity.class).get();
        settle();
        return main;
    }

    /** The view of the shell's page of the given class. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        // Only fragments already added to the shell's support fragment manager are searched; the
        // first one of the class wins.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        // A missing page fails the test with the fragment class's simple name rather than a null
        // view.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A tap, as a hand makes it: past the app's one-second guard against double taps (ClickUtil). */
    static void tap(View view) {
        pastClickGuard();
        view.performClick();
        // Idling the main looper runs whatever the click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The number of rows that a list of the view shows. */
    static int rows(View view, int id) {
        // Counts the adapter's items, not laid-out children, so it needs no measure or layout
        // pass.
        return ((RecyclerView) view.findViewById(id)).getAdapter().getItemCount();
    }

    /** Where the view with the id starts, across the window. */
    static int left(View root, int id) {
        int[] at = new int[2];
        // Window coordinates let two views in the same page be compared left to right.
        root.findViewById(id).getLocationInWindow(at);
        return at[0];
    }

    @Test
    public void fiveTabsShowTheServersDataAndTheTitleBarOpensTheirScreens() {
        State.User user = loggedIn();
        synchronized (server.state) {
            // Wallet balances are seeded before the shell starts, so the first load shows them.
            server.state.wallet(user, 1).total = new BigDecimal("250");
            server.state.otcWallet(user, 1).total = new BigDecimal("40");
        }
        MainActivity main = main();
        View home = page(main, HomePageFragmentNew.class);
        // The home page's rl_gain list must show five rows.
        assertEquals(5, rows(home, R.id.rl_gain));

        // OTC: opens on BTC and its one buy ad; the coin chosen from the title lists its ads
        tap(main.findViewById(R.id.text_otc));
        settle();
        assertEquals(1, rows(page(main, NewOTCFragment.class), R.id.rl_otc_buy_list));
        tap(main.findViewById(R.id.title_bar_title));
        // Peeking leaves the intent queued for follow(main) while keeping it for receiveResult
        // below.
        Intent choose = shadowOf(main).peekNextStartedActivity();
        Select_Otc_Trade_Activity coins = follow(main);
        settle();
        RecyclerView coinList = coins.findViewById(R.id.r1_otc_trading_select);
        // The list has no child views until it is measured and laid out, and getChildAt(0) would
        // be null without this.
        coinList.measure(0, 0);
        coinList.layout(0, 0, 720, 1000);
        coinList.getChildAt(0).performClick();
        // The chooser's result code and intent are passed back to the shell by hand under the
        // original request.
        shadowOf(main).receiveResult(choose, shadowOf(coins).getResultCode(), shadowOf(coins).getResultIntent());
        settle();
        assertEquals("USDT", text(main.getWindow().getDecorView(), R.id.title_bar_title));
        // After USDT is chosen the title shows it, and its buy list holds two ads against BTC's
        // one.
        assertEquals(2, rows(page(main, NewOTCFragment.class), R.id.rl_otc_buy_list));

        // assets: the spot wallets, and the OTC wallets from the title bar
        tap(main.findViewById(R.id.text_proper));
        settle();
        View proper = page(main, NewProperFragment.class);
        RecyclerView wallets = proper.findViewById(R.id.rl_currency_list);
        wallets.measure(0, 0);
        wallets.layout(0, 0, 720, 2000);
        // The seeded total of 250 is shown with four decimals.
        assertEquals("250.0000", text(wallets.getChildAt(0), R.id.currency_coin_total));
        tap(main.findViewById(R.id.otc_asset_button));
        Otc_Asset_Activity otc = follow(main);
        settle();
        // The OTC wallet's 40 shows on the screen opened from the assets title bar, again with
        // four decimals.
        assertEquals("40.0000", text(otc.findViewById(R.id.rl_currency_list), R.id.currency_coin_total));

        tap(main.findViewById(R.id.text_user));
        assertEquals(user.phone, text(page(main, UserFragmentNew.class), R.id.text_acconut));
    }

    /** The "Me" tab's left-hand switch starts the shell anew with the trade form on the left. */
    @Test
    public void leftHandSwitchPutsTheTradeFormLeftOfTheBook() {
        loggedIn();
        MainActivity main = main();
        View trade = page(main, NewTradeFragment.class);
        // Before the switch, the buy button sits to the right of the sale book.
        assertTrue(left(trade, R.id.trade_buy) > left(trade, R.id.rl_sale_list));
        tap(main.findViewById(R.id.text_user));
        tap(main.findViewById(R.id.switchbutton));
        // The switch finishes the shell and starts it anew, and the new shell puts the buy button
        // to the left.
        assertTrue(main.isFinishing());
        MainActivity again = follow(main);
        trade = page(again, NewTradeFragment.class);
        assertTrue(left(trade, R.id.trade_buy) < left(trade, R.id.rl_sale_list));
    }

    /** A pair handed back by the quotes screen on a lapsed session takes its loading down when its capital is refused. */
    @Test
    public void aPairPickedOnALapsedSessionTakesTheLoadingDown() {
        loggedIn();
        MainActivity main = main();
        tap(main.findViewById(R.id.text_trade));
        settle();
        tap(main.getActionBar().getCustomView().findViewById(R.id.title_bar_title));
        // The quotes screen is the activity started for a result when the trade tab's title is
        // tapped.
        Intent quotes = shadowOf(main).getNextStartedActivityForResult().intent;
        synchronized (server.state) {
            // Dropping the session token on the server makes the next request with it fail, as a
            // lapsed session would.
            server.state.sessions.remove(UserSession.getInstance().getToken());
        }
        // The quotes screen's answer is forged with result code 2 and the pair's title and
        // trade_id extras.
        shadowOf(main).receiveResult(quotes, 2, new Intent().putExtra("title", "ETH/USDT").putExtra("trade_id", "2"));
        settle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The refused request must lead to the login screen and leave the loading dialog
        // dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tradeTabPlacesAnOrderOnTheChosenPairAndCancelsIt() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("10000");
        }
        MainActivity main = main();
        tap(main.findViewById(R.id.text_trade));
        settle();
        View trade = page(main, NewTradeFragment.class);

        // ETH/USDT from the pairs' grid: its book shows
        tap(trade.findViewById(R.id.ll_trade_couple));
        settle();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_trade_dialog);
        int eth = -1;
        // The grid's position for ETH/USDT is looked up by its item label instead of being fixed.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("ETH/USDT".equals(grid.getAdapter().getItem(i))) eth = i;
        }
        grid.performItemClick(null, eth, eth);
        // The pair's book loads asynchronously; its last price of 3400.00 shows it has arrived.
        waitFor(() -> text(trade, R.id.trade_last_price).equals("3400.00"));

        ((TextView) trade.findViewById(R.id.input_price)).setText("3000");
        ((TextView) trade.findViewById(R.id.input_amount)).setText("2");
        tap(trade.findViewById(R.id.trade_buy));
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.forget_input_trade_code)).setText(TRADE_PASSWORD);
        // The order is only sent once the trade password is entered in the dialog the buy button
        // opens.
        tap(password.findViewById(R.id.pay_btn));
        settle();
        synchronized (server.state) {
            State.Order order = server.state.orders.get(server.state.orders.size() - 1);
            assertEquals(user.uid, order.uid);
            assertEquals(2, order.pairId);
            // A buy of 2 at 3000 freezes 3000 × 2 = 6000 of wallet 1's balance; compareTo ignores
            // the scale of the BigDecimal.
            assertEquals(0, new BigDecimal("6000").compareTo(server.state.wallet(user, 1).frozen));
        }

        // the open order is listed under the form, and cancelled there
        RecyclerView open = trade.findViewById(R.id.rl_current_list);
        // The open-orders list refreshes asynchronously, so the test waits for its one row.
        waitFor(() -> open.getAdapter().getItemCount() == 1);
        open.measure(0, 0);
        open.layout(0, 0, 720, 1000);
        tap(open.getChildAt(0).findViewById(R.id.ll_delet_trate));
        settle();
        synchronized (server.state) {
            // After the cancel tap the newest order's status must be 4, and wallet 1's total must
            // be back at 10000.
            assertEquals(4, server.state.orders.get(server.state.orders.size() - 1).status);
            assertEquals(0, new BigDecimal("10000").compareTo(server.state.wallet(user, 1).total));
        }
        assertEquals(0, open.getAdapter().getItemCount());
    }

    /** The sell side shows the chosen pair's coin balance, whatever price is typed, a lone point first. */
    @Test
    public void sellSideKeepsTheChosenPairsCoinBalanceWhilePriceAndAmountAreTyped() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("10000");
            server.state.wallet(user, 9).total = BigDecimal.ONE;
            server.state.wallet(user, 3).total = new BigDecimal("7");
        }
        MainActivity main = main();
        tap(main.findViewById(R.id.text_trade));
        settle();
        View trade = page(main, NewTradeFragment.class);
        // The sale side is chosen before the pair, so it must show the pair's coin balance once
        // the pair loads.
        tap(trade.findViewById(R.id.trade_detail_sale));
        tap(trade.findViewById(R.id.ll_trade_couple));
        settle();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_trade_dialog);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("ETH/USDT".equals(grid.getAdapter().getItem(i))) grid.performItemClick(null, i, i);
        }
        // The test expects wallet 3's seeded 7 to be the balance shown, with four decimals, once
        // ETH/USDT loads.
        waitFor(() -> text(trade, R.id.trade_down_val1).equals("7.0000"));

        TextView price = trade.findViewById(R.id.input_price), amount = trade.findViewById(R.id.input_amount);
        amount.setText("2");
        price.setText(".");
        // A lone point typed into the price becomes "0.".
        assertEquals("0.", price.getText().toString());
        price.setText("3000");
        assertEquals("7.0000", text(trade, R.id.trade_down_val1));
        // Amount 2 at price 3000 gives a total of 6000.00, while the balance above stays at
        // 7.0000.
        assertEquals("6000.00", text(trade, R.id.trade_jye_val));
        amount.setText(".");
        assertEquals("0.", amount.getText().toString());
    }

    /** Each language chosen from the "Me" tab shows on the shell that the choice starts anew. */
    @Test
    public void eachLanguageChosenShowsOnTheNextScreens() {
        loggedIn();
        MainActivity main = main();
        tap(main.findViewById(R.id.text_user));
        // Rows and expected home-tab titles are index-aligned: choosing rows[i] must show
        // homes[i].
        int[] rows = {R.id.language_chinese, R.id.language_chinese_tw, R.id.language_english};
        String[] homes = {"首页", "首頁", "Home"};
        for (int i = 0; i < rows.length; i++) {
            tap(main.findViewById(R.id.user_lay_language));
            LanguageActivity language = follow(main);
            tap(language.findViewById(rows[i]));
            assertTrue(language.isFinishing());
            // The language screen starts the login screen first; started pops that intent so the
            // next one builds the new shell.
            assertEquals(LoginActivity.class.getName(), SettingsTest.started(language));
            // main is replaced by the restarted shell, so the next round taps the language row
            // there.
            main = shell(MainActivity.class, shadowOf(language).getNextStartedActivity()).get();
            settle();
            assertEquals(homes[i], text(main.getWindow().getDecorView(), R.id.text_homepage));
        }
    }
}
