/*
 * Exercises the C2C page of the main screen's fiat tab against the test server. c2cTab opens that
 * page and returns its fragment's view, on which the tests type amounts and tap buy or sell. A buy
 * or sell opens an order-details screen whose amount is the typed quantity times the fixed price,
 * and a sell freezes the quantity in the user's OTC balance. Other tests restart the server with a
 * seed lacking one ad, leave the order list before its replies arrive, and create orders through
 * the API to check which status tab lists each one.
 */
package com.alrolio.tftc.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.tftc.activity.C2COrderActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.fragment.C2CFragment;
import com.alrolio.tftc.tftc.fragment.C2COrderFragment;

import stub.server.State;
import stub.server.StubServer;

/** The C2C page of the fiat tab: buying and selling the platform coin at the fixed price, and its order list. */
public class C2CTest extends OtcAppTest {

    /**
     * Key of the user's OTC balance that a sell draws on; the order rows show quantities in ACN.
     */
    private static final int ACN = 5;

    @Test
    public void buysAndSellsAtTheFixedPrice() {
        State.User user = loggedIn();
        synchronized (server.state) {
            // Seeds 500 so that the sell side shows it as sellable and 50 of it can be frozen.
            user.otcWallet.computeIfAbsent(ACN, k -> new State.Balance()).total = new BigDecimal(500);
        }
        TftcMainActivity main = shell(TftcMainActivity.class).get();
        View c2c = c2cTab(main);
        assertEquals("7.20", text(c2c, R.id.tv_price_buy));
        c2c.findViewById(R.id.btn_buy).performClick();
        assertEquals(main.getString(R.string.pls_enter_amount), toast());
        runPosted();
        setText(c2c, R.id.et_amount_buy, "100");
        // 100 at the fixed 7.20 gives 720.00, shown before buying.
        assertEquals("720.00", text(c2c, R.id.tv_price_total_buy));
        c2c.findViewById(R.id.btn_buy).performClick();
        settle();
        Otc_ad_details_Activity bought = follow(main);
        settle();
        // The details screen shows the total without decimals: 720CNY.
        assertEquals("720CNY", text(bought, R.id.otc_pay_amount));

        c2c.findViewById(R.id.rb_sell).performClick();
        settle();
        assertTrue(text(c2c, R.id.tv_c2c_can_sell), text(c2c, R.id.tv_c2c_can_sell).contains("500"));
        setText(c2c, R.id.et_amount_sell, "50");
        c2c.findViewById(R.id.btn_sell).performClick();
        settle();
        Otc_ad_details_Sell_Activity sold = follow(main);
        settle();
        // 50 at 7.20 gives 360.
        assertEquals("360CNY", text(sold, R.id.otc_pay_amount));
        synchronized (server.state) {
            // The sell moves the 50 into the frozen part of the user's OTC balance.
            assertEquals(0, new BigDecimal(50).compareTo(user.otcWallet.get(ACN).frozen));
        }
    }

    @Test
    public void aListOfTheBuyAdAloneLeavesTheSellSideIdle() throws IOException {
        JsonObject seed = seed();
        // Removes ads[1] of merchant 2 from the seed; the server is restarted on that changed
        // seed, and the buy price of 7.20 is still shown.
        seed.getAsJsonArray("merchants").get(2).getAsJsonObject().getAsJsonArray("ads").remove(1);
        restartServer(seed);
        try {
            loggedIn();
            View c2c = c2cTab(shell(TftcMainActivity.class).get());
            assertEquals("7.20", text(c2c, R.id.tv_price_buy));
            // The missing ad raises no toast when the page loads.
            assertEquals(0, ShadowToast.shownToastCount());
            c2c.findViewById(R.id.rb_sell).performClick();
            settle();
            setText(c2c, R.id.et_amount_sell, "50");
            c2c.findViewById(R.id.btn_sell).performClick();
            settle();
            // The sell total stays empty after tapping sell.
            assertEquals("", text(c2c, R.id.tv_price_total_sell));
        } finally {
            // Restarts the server without the changed seed, whose property restartServer cleared
            // after starting, so later tests get the default data.
            server.stop();
            server = StubServer.start(Integer.getInteger("stub.port"));
        }
    }

    @Test
    public void theC2COrderListsLeftBeforeTheirOrdersArriveCrashNothing() {
        loggedIn();
        leftBeforeItsRepliesCome(C2COrderActivity.class, null);
        // No toast at all was shown.
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void listsTheC2COrdersUnderTheirStatus() throws IOException {
        loggedIn();
        // Two orders go on ad 9 with fswitch 1: one of 720 is left waiting and one of 144 is
        // cancelled. A third order, on ad 1 without fswitch, appears in none of the three tabs
        // checked below.
        String waiting = orderId(api("/app/v1/createOrder", "advertiseId", "9", "famount", "720", "fswitch", "1"));
        String cancelled = orderId(api("/app/v1/createOrder", "advertiseId", "9", "famount", "144", "fswitch", "1"));
        api("/app/v1/cancelOrder", "fid", cancelled);
        api("/app/v1/createOrder", "advertiseId", "1", "famount", "725");
        C2COrderActivity orders = Robolectric.buildActivity(C2COrderActivity.class).setup().get();
        settle();
        List<C2COrderFragment> tabs = fragments(orders.getSupportFragmentManager(), C2COrderFragment.class);
        // Tab 0 holds the waiting order, tab 1 none, and tab 2 the cancelled one.
        assertEquals(1, rows(tabs.get(0).getView(), R.id.rl_order));
        assertEquals(0, rows(tabs.get(1).getView(), R.id.rl_order));
        assertEquals(1, rows(tabs.get(2).getView(), R.id.rl_order));
        // The cancelled row shows the quantity: 144 at 7.20 is 20 ACN.
        assertEquals("20 ACN", text(row(tabs.get(2).getView().findViewById(R.id.rl_order), 0), R.id.otc_order_type));

        row(tabs.get(0).getView().findViewById(R.id.rl_order), 0).performClick();
        Otc_ad_details_Activity details = follow(orders);
        // Clicking the waiting row opens its details, with the order id passed as the fid extra.
        assertEquals(waiting, details.getIntent().getStringExtra("fid"));
    }

    /** The C2C tab of the shell, once its ads are in. */
    private static View c2cTab(TftcMainActivity main) {
        // Lets the ads load before switching to the fiat tab; the first C2CFragment found holds
        // the page.
        settle();
        main.findViewById(R.id.rb_otc).performClick();
        settle();
        return fragments(main.getSupportFragmentManager(), C2CFragment.class).get(0).getView();
    }
}
