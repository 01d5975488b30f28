/*
 * Robolectric tests of the USDT withdraw screen, its pay dialog and its limits screen, run against
 * the stub server. withdrawScreen builds the screen with the extras it is normally given, and
 * withdraw fills in the address and amount, opens the pay dialog, and then enters the password,
 * code and Google code. The balance is read from server state under its lock, so each test can
 * check whether money moved. Refusals are checked through the latest toast and an unchanged
 * balance.
 */
package com.alrolio.tftc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Get_coin_Activity;
import com.alrolio.tftc.newadd.activity.Quota_Activity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.fragment.BiBiProperFragment;
import com.alrolio.tftc.user.UserSession;

import stub.server.State;

/** Withdrawing coin: the pay dialog's checks, the server's refusals, and the limits screen. */
public class WithdrawTest extends AppTest {

    /** The withdraw screen of USDT, with the extras that the assets tab and the asset detail give it. */
    static Get_coin_Activity withdrawScreen(String used) {
        // The "used" extra is passed through as given, and coin id 1 is USDT.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Get_coin_Activity.class)
                .putExtra("used", used).putExtra("coinname", "USDT").putExtra("coinid", "1");
        Get_coin_Activity withdraw = Robolectric.buildActivity(Get_coin_Activity.class, intent).setup().get();
        settle();
        return withdraw;
    }

    /** Asks to withdraw the amount to the address and confirms in the pay dialog; code null sends one and types it. */
    static void withdraw(State.User user, Get_coin_Activity screen, String address, String amount, String password, String code, String google) {
        // The guard step comes before the first click on the screen.
        pastClickGuard();
        ((EditText) screen.findViewById(R.id.et_address)).setText(address);
        ((EditText) screen.findViewById(R.id.et_get_coin_num)).setText(amount);
        // This button opens the pay dialog. All the fields below belong to it, not to the screen.
        screen.findViewById(R.id.tv_update).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        if (code == null) {
            pay.findViewById(R.id.get_code_btn).performClick();
            settle();
            // With code null, a code is requested and then read after the request settles. Any
            // other value, including "", is typed as it is and no code is sent.
            code = code(user.phone);
        }
        ((EditText) pay.findViewById(R.id.forget_input_trade_code)).setText(password);
        ((EditText) pay.findViewById(R.id.forget_input_get_code)).setText(code);
        ((EditText) pay.findViewById(R.id.forget_input_google_code)).setText(google);
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
    }

    static BigDecimal usdt(State.User user) {
        // Reads USDT's total under the lock that the other accesses to server.state take.
        synchronized (server.state) {
            return server.state.wallet(user, 1).total;
        }
    }

    @Test
    public void aWithdrawalWithTheRightPasswordAndCodeLowersTheBalanceAndIsRecorded() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("100");
        }
        TftcMainActivity main = shell(TftcMainActivity.class).get();
        AssetsTest.assetsPage(main, BiBiProperFragment.class).getView().findViewById(R.id.rl_extract).performClick();
        Get_coin_Activity screen = follow(main);
        settle();
        // The screen shows a fee of 1 USDT.
        assertEquals("1", AssetsTest.text(screen.getWindow().getDecorView(), R.id.tv_hand_fee));
        // "All" fills in the whole balance of 100, with no fee taken off.
        screen.findViewById(R.id.tv_all_in_coin).performClick();
        assertEquals("100", ((EditText) screen.findViewById(R.id.et_get_coin_num)).getText().toString());

        ((EditText) screen.findViewById(R.id.et_memo)).setText("104729");
        withdraw(user, screen, "0x5eaf00d", "30", TRADE_PASSWORD, null, "");
        assertEquals(getString(R.string.withdraw_coin_success), AssetsTest.toast());
        assertTrue(screen.isFinishing());
        // The balance drops by the amount alone: 100 − 30 = 70.
        assertEquals(0, new BigDecimal("70").compareTo(usdt(user)));
        synchronized (server.state) {
            // The newest record is last in the list, and it must be this withdrawal.
            State.Record last = server.state.records.get(server.state.records.size() - 1);
            assertEquals(user.uid, last.uid);
            assertEquals(State.WITHDRAWAL, last.type);
            assertEquals(0, new BigDecimal("30").compareTo(last.amount));
            assertEquals("104729", last.memo);
        }
    }

    @Test
    public void aWrongCodeAWrongPasswordAndAnAmountOverTheLimitAreRefused() {
        State.User user = loggedIn();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("100");
        }
        Get_coin_Activity screen = withdrawScreen("100");
        // Given "000000", no code is sent, so the server refuses it as wrong.
        withdraw(user, screen, "0x5eaf00d", "30", TRADE_PASSWORD, "000000", "");
        assertEquals("wrong verification code", AssetsTest.toast());
        withdraw(user, screen, "0x5eaf00d", "30", "135790", null, "");
        assertEquals("wrong trade password", AssetsTest.toast());
        // 200000 is over the 100000 per-withdrawal maximum that the limits screen also shows.
        withdraw(user, screen, "0x5eaf00d", "200000", TRADE_PASSWORD, null, "");
        assertEquals("the most you can withdraw at once is 100000", AssetsTest.toast());
        // An empty address is refused by the screen with a string resource, not by the server.
        withdraw(user, screen, "", "30", TRADE_PASSWORD, null, "");
        assertEquals(getString(R.string.address_cannot_null), AssetsTest.toast());
        assertFalse(screen.isFinishing());
        // After four refusals the screen is still open and the balance is still 100.
        assertEquals(0, new BigDecimal("100").compareTo(usdt(user)));
    }

    @Test
    public void aRefusedWithdrawalWithAGoogleCodeTakesItsLoadingDialogDown() {
        State.User user = googleBoundUserWith100();
        Get_coin_Activity screen = withdrawScreen("100");
        withdraw(user, screen, "0x5eaf00d", "30", TRADE_PASSWORD, null, "000000");
        assertEquals("wrong Google code", AssetsTest.toast());
        // After the refusal, the latest dialog, the loading one, must be closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aBlankGoogleCodeIsRefusedWhereOnlyTheGoogleCodeIsAsked() {
        State.User user = googleBoundUserWith100();
        // Setting the session record's stage to 0 before the screen opens changes what the pay
        // dialog checks. An empty code then passes, and the blank Google code is refused.
        UserSession.getInstance().getRecord().setStage(0);
        Get_coin_Activity screen = withdrawScreen("100");
        withdraw(user, screen, "0x5eaf00d", "30", TRADE_PASSWORD, "", "");
        assertEquals(getString(R.string.text_insert_googlemodifty), AssetsTest.toast());
        assertEquals(0, new BigDecimal("100").compareTo(usdt(user)));
    }

    @Test
    public void theLimitsScreenShowsTheCoinsWithdrawalLimits() {
        loggedIn();
        Get_coin_Activity screen = withdrawScreen("100");
        screen.findViewById(R.id.iv_quota).performClick();
        Quota_Activity quota = follow(screen);
        settle();
        // The limits screen shows the minimum, the per-withdrawal maximum and the daily limit,
        // each followed by the coin name.
        assertEquals("10USDT", AssetsTest.text(quota.getWindow().getDecorView(), R.id.min_limit));
        assertEquals("100000USDT", AssetsTest.text(quota.getWindow().getDecorView(), R.id.max_limit));
        assertEquals("500000USDT", AssetsTest.text(quota.getWindow().getDecorView(), R.id.day_limit));
    }

    /** A logged-in user of level 1 with 100 USDT and a bound Google key. */
    private static State.User googleBoundUserWith100() {
        // googleBoundUser() gives a logged-in user with a bound Google key, who is then given 100
        // USDT.
        State.User user = googleBoundUser();
        synchronized (server.state) {
            server.state.wallet(user, 1).total = new BigDecimal("100");
        }
        return user;
    }

    private static String getString(int id) {
        // Resolved through the application, so static helpers need no activity.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
