/*
 * Places, lists and cancels orders on the main shell's trade tab for a logged-in user whose wallet
 * is seeded on the server. Each test checks both what the tab shows and the balances the server
 * holds. openTradeTab builds the shell and finds its TradeFragment, and the helpers then type into
 * its fields, pick an order type, tap the order button and answer the trade password dialog.
 * Orders land in two child pages, open orders and history, which are read after a short idle so
 * their rows are laid out. Every read or write of server.state holds its lock, and each test's
 * shell is destroyed afterwards.
 */
package com.alrolio.tftc.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.hallcoin.dialog.PayDialog;
import com.alrolio.tftc.newadd.TradeCommissionActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.fragment.TradeFragment;
import com.alrolio.tftc.util.PrefsUtil;

import java.math.BigDecimal;
import java.time.Duration;

import stub.server.State;

/** The trade tab: orders, the open-order and history lists, cancelling. */
public class TradeTest extends AppTest {
    /**
     * Built by openTradeTab and destroyed after each test; it stays null in a test that never
     * opens the tab.
     */
    private ActivityController<TftcMainActivity> controller;
    private TradeFragment trade;
    private State.User user;
    /**
     * Time of the last order-button tap in milliseconds. It starts at zero, so the first tap needs
     * no wait.
     */
    private long tapped;

    /** As after the splash screen, which the tests skip. */
    @Before
    public void pastTheSplash() {
        // Set before every test so the shell builds directly, without handing over to the splash
        // screen.
        BaseApplication.initState = 1;
    }

    @After
    public void closeApp() {
        if (controller != null) controller.destroy();
    }

    /** A logged-in user holding 100000 USDT and 1 BTC, on the trade tab of the home tab's first pair, BTC/USDT. */
    private void openTradeTab() {
        user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("100000");
            // The balances are set before the shell is built, so its first replies already carry
            // them.
            server.state.wallet(user, 9).total = BigDecimal.ONE;
        }
        controller = Robolectric.buildActivity(TftcMainActivity.class).setup();
        settle();
        controller.get().findViewById(R.id.rb_trade).performClick();
        // The tab's fragment is looked up among the shell's fragments after the tap; if several
        // matched, the last one would be kept.
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TradeFragment) trade = (TradeFragment) fragment;
        }
        // Waits for the pair's name and a non-zero available balance, so the form has loaded
        // before a test types into it.
        waitFor(() -> text(R.id.tv_trade_name).equals("BTC/USDT") && !text(R.id.trade_down_val1).equals("0"));
        settle();
    }

    private String text(int id) {
        return ((TextView) trade.getView().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((TextView) trade.getView().findViewById(id)).setText(text);
    }

    /** Chooses the order type in the tab's sheet: tv_one limit, tv_two market, tv_three stop-limit. */
    private void orderType(int choice) {
        trade.getView().findViewById(R.id.tv_limit_type).performClick();
        // The latest dialog is the order-type sheet opened by the tap above.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
    }

    /** Taps the order button a second after the last tap, as a user would (a quicker tap is refused as a double tap). */
    private void tapOrderButton() {
        // The gap must exceed 1100 ms rather than exactly a second, so the app's double-tap guard
        // does not refuse the tap.
        waitFor(() -> System.currentTimeMillis() - tapped > 1100);
        trade.getView().findViewById(R.id.trade_buy).performClick();
        tapped = System.currentTimeMillis();
    }

    /** Taps the order button and answers the trade password dialog. */
    private void submit(String tradePassword) {
        tapOrderButton();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is answered only when the tap opened a showing PayDialog. A tap refused
        // earlier, such as one with no price, just settles.
        if (dialog instanceof PayDialog && dialog.isShowing()) {
            ((TextView) dialog.findViewById(R.id.forget_input_trade_code)).setText(tradePassword);
            dialog.findViewById(R.id.pay_btn).performClick();
        }
        settle();
    }


    /** The open orders (page 0) or the history (page 1) under the form, laid out as the next frame shows them. */
    private RecyclerView orders(int page) {
        // A 50 ms idle lets the list lay out its rows before they are counted or read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return trade.getChildFragmentManager().getFragments().get(page).getView().findViewById(R.id.rl_current_list);
    }

    /** How many rows that list shows: none while it is hidden for want of orders. */
    private int shown(int page) {
        RecyclerView list = orders(page);
        // A list that is not shown counts as empty, even if it still holds old rows.
        return list.isShown() ? list.getChildCount() : 0;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    private BigDecimal[] balance(int coin) {
        synchronized (server.state) {
            State.Balance balance = server.state.wallet(user, coin);
            // total is the free amount and frozen is the part held by open orders, as the tests
            // below compare them.
            return new BigDecimal[]{balance.total, balance.frozen};
        }
    }

    @Test
    public void limitBuyBelowTheBestAskRestsAmongTheOpenOrders() {
        openTradeTab();
        type(R.id.input_price, "60000");
        type(R.id.input_amount, "0.5");
        submit(TRADE_PASSWORD);
        assertEquals("Order placed", toast());
        waitFor(() -> shown(0) == 1);
        assertEquals("60000.00", row(orders(0), 0, R.id.entrust_list_price));
        assertEquals("0.5000", row(orders(0), 0, R.id.entrust_list_amount));
        // A buy of 0.5 at 60000 freezes 30000 USDT, leaving 70000 of the 100000 free.
        assertEquals(0, new BigDecimal("30000").compareTo(balance(1)[1]));
        assertEquals(0, new BigDecimal("70000").compareTo(balance(1)[0]));

        // The open-orders page's view-all control opens a screen that must list the same order.
        trade.getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_check_all).performClick();
        Activity all = follow(controller.get());
        settle();
        RecyclerView list = all.findViewById(R.id.rl_current_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("60000.00", row(list, 0, R.id.entrust_list_price));
    }

    @Test
    public void limitSellAtTheBestBidFillsIntoTheHistory() {
        openTradeTab();
        ((RadioButton) trade.getView().findViewById(R.id.rb_trade_sell)).performClick();
        // Switching to sell fills the price with the best bid, 64990.
        assertEquals("64990.00", text(R.id.input_price));
        // The 25 percent button takes a quarter of the 1 BTC held, which is 0.2500.
        trade.getView().findViewById(R.id.rb_amount_25).performClick();
        assertEquals("0.2500", text(R.id.input_amount));
        submit(TRADE_PASSWORD);
        // At the best bid the order fills at once: it moves to history, and the free BTC drops
        // from 1 to 0.75.
        waitFor(() -> shown(1) == 1 && text(R.id.trade_down_val1).equals("0.7500"));
        assertEquals("Filled", row(orders(1), 0, R.id.entrust_list_status));
        assertEquals(0, shown(0));
        // Selling 0.25 BTC at 64990 adds 16247.5 to the 100000 USDT, giving 116247.5.
        assertEquals(0, new BigDecimal("116247.5").compareTo(balance(1)[0]));

        // The row is tapped before its detail control is used.
        orders(1).getChildAt(0).performClick();
        orders(1).getChildAt(0).findViewById(R.id.ll_histroy_detail).performClick();
        Activity detail = follow(controller.get());
        assertEquals("sell BTC/USDT", ((TextView) detail.findViewById(R.id.order_detail_type)).getText().toString());
        assertEquals("0.2500BTC", ((TextView) detail.findViewById(R.id.order_detail_successcount)).getText().toString());
        assertEquals("Filled", ((TextView) detail.findViewById(R.id.order_detail_status)).getText().toString());
    }

    @Test
    public void theOrderHistoryLeftBeforeItsListArrivesCrashesNothing() {
        user = loggedIn();
        synchronized (server.state) {
            // The order is written straight into the server's state and given status 4 before the
            // history screen opens.
            server.state.place(user.uid, server.state.pairs.get(4), 1, new BigDecimal("70000"), new BigDecimal("0.1")).status = 4;
        }
        Intent intent = new Intent().putExtra("tradeId", "4").putExtra("status", 1);
        leftBeforeItsRepliesCome(TradeCommissionActivity.class, intent);
        // No toast may appear from replies that arrive after the screen is gone.
        assertEquals(null, toast());
    }

    /** A stop-limit buy waits over the last price; a market buy takes the best ask, and its trade reaches the stop. */
    @Test
    public void marketOrderFillsAtOnceAndStopLimitWaitsForItsStop() {
        openTradeTab();
        // tv_three picks stop-limit, which brings in the trigger price field.
        orderType(R.id.tv_three);
        type(R.id.input_price_stop_limit, "65010");
        type(R.id.input_price, "65010");
        type(R.id.input_amount, "0.1");
        submit(TRADE_PASSWORD);
        waitFor(() -> shown(0) == 1);
        // The open order shows its trigger as ≥65010.00, and 65010 × 0.1 = 6501 USDT is frozen for
        // it.
        assertEquals("≥65010.00", row(orders(0), 0, R.id.tv_stop_limit));
        assertEquals(0, new BigDecimal("6501").compareTo(balance(1)[1]));

        orderType(R.id.tv_two);
        // This market buy is sized in USDT: 6501 buys 0.1 BTC at 65010, and that trade reaches the
        // stop.
        type(R.id.input_amount, "6501");
        submit(TRADE_PASSWORD);
        waitFor(() -> shown(1) == 2 && shown(0) == 0);
        // Both orders filled: 1 + 0.1 + 0.1 = 1.2 BTC, and 100000 − 6501 − 6501 = 86998 USDT free,
        // with nothing frozen.
        assertEquals(0, new BigDecimal("1.2").compareTo(balance(9)[0]));
        assertEquals(0, new BigDecimal("86998").compareTo(balance(1)[0]));
        assertEquals(0, BigDecimal.ZERO.compareTo(balance(1)[1]));
    }

    @Test
    public void cancellingAnOpenOrderRemovesItAndFreesItsAmount() {
        openTradeTab();
        synchronized (server.state) {
            // The order is placed straight on the server, and the wait below lasts until the tab
            // lists it.
            server.state.place(user.uid, server.state.pairs.get(4), 0, new BigDecimal("60000"), new BigDecimal("0.5"));
        }
        waitFor(() -> shown(0) == 1);
        orders(0).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row is tapped first, then its cancel control.
        orders(0).getChildAt(0).findViewById(R.id.ll_delet_trate).performClick();
        settle();
        assertEquals("Order cancelled", toast());
        assertEquals(0, shown(0));
        // Cancelling releases the frozen funds: 100000 free and none frozen.
        assertEquals(0, new BigDecimal("100000").compareTo(balance(1)[0]));
        assertEquals(0, BigDecimal.ZERO.compareTo(balance(1)[1]));
    }

    @Test
    public void refusedOrdersShowWhy() {
        openTradeTab();
        type(R.id.input_price, "60000");
        type(R.id.input_amount, "0.5");
        // A wrong trade password is refused, and the refusal is shown as its message.
        submit("000000");
        assertEquals("wrong trade password", toast());
        // 2 BTC at 60000 costs 120000, more than the 100000 USDT held.
        type(R.id.input_amount, "2");
        submit(TRADE_PASSWORD);
        assertEquals("insufficient balance", toast());
        // An empty price is refused with its own message.
        type(R.id.input_price, "");
        type(R.id.input_amount, "0.5");
        submit(TRADE_PASSWORD);
        assertEquals("Please enter the price", toast());
        orderType(R.id.tv_three);
        type(R.id.input_price_stop_limit, "60000");
        // 66001 is over 110 percent of the 60000 trigger, which is 66000.
        type(R.id.input_price, "66001");
        type(R.id.input_amount, "0.1");
        submit(TRADE_PASSWORD);
        assertEquals("The buy price may not exceed 110 percent of the trigger price", toast());
        synchronized (server.state) {
            // None of the refused attempts may leave an order of this user on the server.
            for (State.Order order : server.state.orders) assertTrue(order.uid != user.uid);
        }
    }

    /** The trade password is kept nowhere: the next order asks for it again, and nothing is left in the app's settings. */
    @Test
    public void eachOrderAsksForTheTradePassword() {
        openTradeTab();
        type(R.id.input_price, "60000");
        type(R.id.input_amount, "0.1");
        submit(TRADE_PASSWORD);
        assertEquals("Order placed", toast());
        // The empty default comes back only if nothing is stored under trade_password in the app's
        // settings.
        assertEquals("", PrefsUtil.load(trade.getContext(), "trade_password", ""));
        type(R.id.input_price, "60000");
        type(R.id.input_amount, "0.1");
        // The order button is tapped without answering, to check that the password dialog is asked
        // for again.
        tapOrderButton();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PayDialog && dialog.isShowing());
    }

    /** The receiving end of the K-line screen's sell button: the tab on that pair, on the sell side. */
    @Test
    public void klineSellOpensThisTabOnThatPairAndSide() {
        openTradeTab();
        controller.get().findViewById(R.id.rb_home).performClick();
        settle();
        Intent intent = new Intent(controller.get(), TftcMainActivity.class);
        intent.putExtra("flag", 3);
        intent.putExtra("type", 1);
        // Pair id 2, titled ETH/USDT, with type 1 for the sell side.
        intent.putExtra("trade_id", 2);
        intent.putExtra("title", "ETH/USDT");
        controller.newIntent(intent);
        // Once that pair's replies arrive, the sell side fills the price as 3399.00.
        waitFor(() -> text(R.id.tv_trade_name).equals("ETH/USDT") && text(R.id.input_price).equals("3399.00"));
        assertTrue(((RadioButton) controller.get().findViewById(R.id.rb_trade)).isChecked());
        assertTrue(((RadioButton) trade.getView().findViewById(R.id.rb_trade_sell)).isChecked());
        // The available figure must then settle at 0.0000 for the new pair.
        waitFor(() -> text(R.id.trade_down_val1).equals("0.0000"));
    }
}
