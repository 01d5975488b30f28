/*
 * Robolectric tests of the assets tab, together with static helpers that the other wallet tests
 * reuse to find pages and read texts and toasts. Wallet balances are written into the stub
 * server's state before the main screen opens, inside blocks synchronized on that state, the lock
 * that every access in these tests takes. Rows are read as plain text and compared with expected
 * lines, so the tests check the formatting of amounts as well as their values. A transfer is
 * driven through its own screen and then checked on both asset pages.
 */
package com.alrolio.tftc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Otc_tranfer_Activity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.fragment.BiBiProperFragment;
import com.alrolio.tftc.tftc.fragment.OtcProperFragment;
import com.alrolio.tftc.tftc.fragment.ProperFragment;

import stub.server.State;

/** The assets tab: the coin and OTC wallets, their totals, the eye and the small-balance switch. */
public class AssetsTest extends AppTest {

    /** Opens the assets tab of the main screen and returns its page of the given class. */
    static <T extends Fragment> T assetsPage(TftcMainActivity main, Class<T> page) {
        // Clicking the assets tab attaches ProperFragment, and the settle lets its pages load
        // before they are searched.
        main.findViewById(R.id.rb_proper).performClick();
        settle();
        // The coin and OTC pages are children of ProperFragment, so the search goes through each
        // ProperFragment's child manager, not the activity's.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ProperFragment)) continue;
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (page.isInstance(child)) return page.cast(child);
            }
        }
        // Throws AssertionError so that a missing page fails the test, naming the class that was
        // asked for.
        throw new AssertionError("no " + page.getSimpleName());
    }

    /** The texts of the visible rows of an asset list: name, available, frozen and CNY value. */
    static String rows(Fragment page) {
        // Only rows the RecyclerView has laid out are read, so rows scrolled off screen are
        // missed.
        RecyclerView list = page.getView().findViewById(R.id.rl_currency_list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Skipping rows that are not VISIBLE lets the small-balance switch show up in the
            // result.
            if (row.getVisibility() != View.VISIBLE) continue;
            rows.append(text(row, R.id.currency_coin_name)).append(' ').append(text(row, R.id.currency_coin_total)).append(' ')
                    .append(text(row, R.id.currency_coin_frozen)).append(' ').append(text(row, R.id.currency_coin_cny)).append('\n');
        }
        return rows.toString();
    }

    /** The texts of the text views in a view, joined by spaces. */
    static String texts(View view) {
        // EditTexts are TextViews too, so typed text is included as well.
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder texts = new StringBuilder();
        // For a view that is not a ViewGroup, the condition fails at once and the result is "".
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty texts are skipped, so no double spaces appear. A space goes only between two
            // non-empty texts.
            if (!text.isEmpty()) texts.append(texts.length() == 0 ? "" : " ").append(text);
        }
        return texts.toString();
    }

    /** The text of the latest toast, ToastUtil's own view or a plain one. */
    protected static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        // A toast with its own view is read from its toast_content view. A plain toast has no
        // view, so its text is read from the shadow instead.
        return view != null ? text(view, R.id.toast_content) : ShadowToast.getTextOfLatestToast();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void coinAssetsShowEachCoinAndTheSumAndHideOnRequest() {
        State.User user = loggedIn();
        synchronized (server.state) {
            // Coin 9 is BTC and coin 1 is USDT, as the row assertions below show.
            server.state.wallet(user, 9).total = new BigDecimal("0.5");
            server.state.wallet(user, 9).frozen = new BigDecimal("0.25");
            server.state.wallet(user, 1).total = new BigDecimal("100");
        }
        TftcMainActivity main = shell(TftcMainActivity.class).get();
        BiBiProperFragment coins = assetsPage(main, BiBiProperFragment.class);
        View page = coins.getView();
        String rows = rows(coins);
        // The CNY column fits 7.2 CNY per USDT and 468000 per BTC, applied to available plus
        // frozen: 100 × 7.2 = 720.00, and (0.5 + 0.25) × 468000 = 351000.00.
        assertTrue(rows, rows.contains("USDT 100.0000 0.0000 720.00\n"));
        assertTrue(rows, rows.contains("BTC 0.5000 0.2500 351000.00\n"));
        // ETH is listed at zero balance until small balances are hidden.
        assertTrue(rows, rows.contains("ETH 0.0000 0.0000 0.00\n"));

        assertEquals(View.GONE, page.findViewById(R.id.ll_eyes_open).getVisibility());
        main.findViewById(R.id.iv_see_proper).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_eyes_open).getVisibility());
        // The total is the sum of the rows: 720 + 351000 = 351720.00 CNY.
        assertEquals("≈¥351720.00 CNY", text(page, R.id.tv_eyes_open_two));
        // The BTC figure is the same total at 468000 CNY per BTC: 351720 / 468000 = 0.751538461…,
        // cut to 8 places.
        assertEquals("0.75153846 BTC", text(page, R.id.tv_eyes_open_one));

        // After the hide-small-balances box is clicked, the zero ETH row is gone while USDT and
        // BTC stay.
        page.findViewById(R.id.cb_hide_small_coin).performClick();
        settle();
        rows = rows(coins);
        assertTrue(rows, rows.contains("USDT") && rows.contains("BTC") && !rows.contains("ETH"));
    }

    @Test
    public void transferMovesCoinToTheOtcWalletAndBackAndBothTabsShowIt() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("100");
        }
        TftcMainActivity main = shell(TftcMainActivity.class).get();
        BiBiProperFragment coins = assetsPage(main, BiBiProperFragment.class);
        // Asking for the second page clicks the tab again. By then both pages are attached under
        // ProperFragment.
        OtcProperFragment otc = assetsPage(main, OtcProperFragment.class);
        assertTrue(rows(otc), rows(otc).contains("USDT 0.0000 0.0000 0.00\n"));

        // Moving 40 of 100 USDT to OTC leaves 60 × 7.2 = 432.00 on the coin page and gives 40 ×
        // 7.2 = 288.00 on the OTC page.
        transfer(main, otc, true, "40");
        assertTrue(rows(coins), rows(coins).contains("USDT 60.0000 0.0000 432.00\n"));
        assertTrue(rows(otc), rows(otc).contains("USDT 40.0000 0.0000 288.00\n"));

        // Moving 15 back gives 75 × 7.2 = 540.00 and 25 × 7.2 = 180.00.
        transfer(main, otc, false, "15");
        assertTrue(rows(coins), rows(coins).contains("USDT 75.0000 0.0000 540.00\n"));
        assertTrue(rows(otc), rows(otc).contains("USDT 25.0000 0.0000 180.00\n"));
        synchronized (server.state) {
            // compareTo is used because BigDecimal.equals also compares scale, and 25 and 25.0000
            // would differ.
            assertEquals(0, new BigDecimal("25").compareTo(server.state.otcWallet(user, 1).total));
        }
    }

    @Test
    public void aTransferWithoutAnAmountOrPasswordOrWithAWrongPasswordOrTooMuchIsRefused() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("100");
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Otc_tranfer_Activity.class).putExtra("coinid", "1").putExtra("coinname", "USDT");
        Otc_tranfer_Activity transfer = Robolectric.buildActivity(Otc_tranfer_Activity.class, intent).setup().get();
        settle();
        // This click sets the direction toward the OTC wallet, the same step transfer() takes when
        // toOtc is true.
        transfer.findViewById(R.id.otc_tranfer).performClick();
        EditText amount = transfer.findViewById(R.id.tranfer_amount), password = transfer.findViewById(R.id.tranfer_password);
        // The checks come in order: the amount first, then the password, both on the screen. The
        // server then refuses a wrong password, and finally an amount of 100.5 that is over the
        // 100 USDT balance.
        transfer.findViewById(R.id.tranfer_confirm).performClick();
        assertEquals(transfer.getString(R.string.text_icon_input_num), toast());
        amount.setText("40");
        transfer.findViewById(R.id.tranfer_confirm).performClick();
        assertEquals(transfer.getString(R.string.trade_input_pwd), toast());
        password.setText("135790");
        transfer.findViewById(R.id.tranfer_confirm).performClick();
        settle();
        assertEquals("wrong trade password", toast());
        amount.setText("100.5");
        password.setText(TRADE_PASSWORD);
        transfer.findViewById(R.id.tranfer_confirm).performClick();
        settle();
        assertEquals("insufficient balance", toast());
        // None of the refusals closes the screen or changes the balance.
        assertFalse(transfer.isFinishing());
        synchronized (server.state) {
            assertEquals(0, new BigDecimal("100").compareTo(server.state.wallet(user, 1).total));
        }
    }

    /** Opens the transfer screen from the USDT row of the OTC page and moves the amount. */
    private static void transfer(TftcMainActivity main, OtcProperFragment otc, boolean toOtc, String amount) {
        RecyclerView list = otc.getView().findViewById(R.id.rl_currency_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row whose name is USDT is clicked, so the test expects exactly one such row.
            if (text(list.getChildAt(i), R.id.currency_coin_name).equals("USDT")) list.getChildAt(i).performClick();
        }
        // The row click starts the transfer screen through the main activity, so that is where
        // follow looks.
        Otc_tranfer_Activity transfer = follow(main);
        settle();
        // Without this click the screen keeps its other direction, which the second transfer uses
        // to move coin out of the OTC wallet.
        if (toOtc) transfer.findViewById(R.id.otc_tranfer).performClick();
        ((EditText) transfer.findViewById(R.id.tranfer_amount)).setText(amount);
        ((EditText) transfer.findViewById(R.id.tranfer_password)).setText(TRADE_PASSWORD);
        transfer.findViewById(R.id.tranfer_confirm).performClick();
        settle();
        // The screen finishing is what marks the transfer as accepted.
        assertTrue(transfer.isFinishing());
    }
}
