/*
 * Tests margin loans of USDT on LeverApplyActivity, whose apply, current and history pages are
 * fragments found by type through page and loans. borrowUsdt puts 1000 USDT in wallet 1, opens the
 * screen and picks USDT in the coin chooser; borrow enters an amount on the apply page; repay
 * opens the first current loan's repayment screen and pays. The results of the chooser, repayment
 * and login screens are handed back with receiveResult, after which the screen's lists and limit
 * are read again. Further tests cover refusals, a lapsed session, the old shell's net-asset figure
 * and how a wallet reply with missing fields is reported.
 */
package com.alrolio.tftc.promo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.newadd.activity.ChoiceLeverTypeActivity;
import com.alrolio.tftc.newadd.activity.LeverApplyActivity;
import com.alrolio.tftc.newadd.activity.LeverReturnActivity;
import com.alrolio.tftc.newadd.activity.NewUserProperActivity;
import com.alrolio.tftc.newadd.fragment.ApplyHistoryFragment;
import com.alrolio.tftc.newadd.fragment.CurrentApplyFragment;
import com.alrolio.tftc.newadd.fragment.LeverApplyFragment;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.UserSession;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.State;

/**
 * A margin loan of a coin shows as current, is repaid, and then shows in the history; the
 * old shell's asset overview counts it off the total.
 */
public class LeverTest extends PromoTest {

    private static View page(LeverApplyActivity screen, Class<? extends Fragment> type) {
        // All three pages live in the screen's fragment manager; the first fragment of the
        // requested type gives its view, and if there is none the test fails.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ListView loans(LeverApplyActivity screen, Class<? extends Fragment> type) {
        // The current and history pages both use list_lever_apply, so the fragment type decides
        // which list is returned.
        return page(screen, type).findViewById(R.id.list_lever_apply);
    }

    /** The loan screen of a user holding 1000 USDT, with USDT chosen as the coin to borrow. */
    private static LeverApplyActivity borrowUsdt(State.User user) {
        synchronized (server.state) {
            // 1000 USDT is set before the screen is built; the limit shown is twice the holding,
            // 2000USDT here and 1000USDT once the holding is cut to 500.
            server.state.wallet(user, 1).total = new BigDecimal("1000");
        }
        LeverApplyActivity screen = Robolectric.buildActivity(LeverApplyActivity.class).setup().get();
        settle();
        page(screen, LeverApplyFragment.class).findViewById(R.id.choice_lever_type).performClick();
        ChoiceLeverTypeActivity coins = follow(screen);
        // CNY first, then the server's coins: USDT
        ((ListView) coins.findViewById(R.id.list_question)).performItemClick(null, 1, 1);
        // The chooser's result is passed back by hand, since Robolectric does not route it, so
        // that the apply page shows the limit for USDT.
        shadowOf(screen).receiveResult(coins.getIntent(), shadowOf(coins).getResultCode(), shadowOf(coins).getResultIntent());
        settle();
        return screen;
    }

    private static void borrow(LeverApplyActivity screen, String amount) {
        View apply = page(screen, LeverApplyFragment.class);
        ((EditText) apply.findViewById(R.id.input_seje)).setText(amount);
        apply.findViewById(R.id.lever_apply).performClick();
        settle();
    }

    /** Opens the repayment of the first current loan and pays the amount. */
    private static LeverReturnActivity repay(LeverApplyActivity screen, String amount) {
        ListView current = loans(screen, CurrentApplyFragment.class);
        // The adapter builds the row afresh and its return button is clicked; the repay screen it
        // starts is read from the loan screen.
        current.getAdapter().getView(0, null, current).findViewById(R.id.lever_return).performClick();
        LeverReturnActivity repay = follow(screen);
        settle();
        ((EditText) repay.findViewById(R.id.lever_bcgh)).setText(amount);
        tap(repay.findViewById(R.id.lever_return_apply));
        settle();
        return repay;
    }

    @Test
    public void loanShowsAsCurrentIsRepaidAndMovesToHistory() {
        State.User user = loggedIn();
        LeverApplyActivity screen = borrowUsdt(user);
        assertEquals("2000USDT", ((TextView) page(screen, LeverApplyFragment.class).findViewById(R.id.lever_can_apply)).getText().toString());
        borrow(screen, "100");

        ListView current = loans(screen, CurrentApplyFragment.class);
        assertEquals(1, current.getAdapter().getCount());
        View loan = current.getAdapter().getView(0, null, current);
        assertEquals("USDT", ((TextView) loan.findViewById(R.id.lever_type)).getText().toString());
        // 100 borrowed is owed as 100.1, a fee of 0.1, which is 0.1% of the loan.
        assertEquals("100.1", ((TextView) loan.findViewById(R.id.lever_should_return)).getText().toString());

        LeverReturnActivity repay = repay(screen, "100.1");
        // Full repayment sets RESULT_OK; once that is handed back, the loan leaves the current
        // list and shows in history.
        assertEquals(Activity.RESULT_OK, shadowOf(repay).getResultCode());
        shadowOf(screen).receiveResult(repay.getIntent(), Activity.RESULT_OK, null);
        settle();
        assertEquals(0, loans(screen, CurrentApplyFragment.class).getAdapter().getCount());
        ListView history = loans(screen, ApplyHistoryFragment.class);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("100.1", ((TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.lever_should_return)).getText().toString());
        synchronized (server.state) {
            // 1000 + 100 borrowed − 100.1 repaid = 999.9, so the loan was paid into the wallet and
            // the fee was taken from it.
            assertEquals(0, new BigDecimal("999.9").compareTo(server.state.wallet(user, 1).total));
        }
    }

    @Test
    public void overTheLimitOrMoreThanOwedIsRefusedAndPartOfALoanStaysCurrent() {
        LeverApplyActivity screen = borrowUsdt(loggedIn());
        // 2000.01 is one cent over the 2000 limit for 1000 held, so no loan is made.
        borrow(screen, "2000.01");
        assertEquals("at most 2000 USDT can be borrowed", toast());
        assertEquals(0, loans(screen, CurrentApplyFragment.class).getAdapter().getCount());

        borrow(screen, "100");
        // Paying 200 against the 100.1 owed is refused with a toast, and the repay screen keeps
        // RESULT_CANCELED.
        LeverReturnActivity repay = repay(screen, "200");
        assertEquals("only 100.1 is owed", toast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(repay).getResultCode());

        repay = repay(screen, "50");
        // A part payment of 50 leaves 100.1 − 50 = 50.1 owed; the screen's own result code is
        // passed back, and the loan stays current while history stays empty.
        shadowOf(screen).receiveResult(repay.getIntent(), shadowOf(repay).getResultCode(), null);
        settle();
        ListView current = loans(screen, CurrentApplyFragment.class);
        assertEquals("50.1", ((TextView) current.getAdapter().getView(0, null, current).findViewById(R.id.lever_should_return)).getText().toString());
        assertEquals(0, loans(screen, ApplyHistoryFragment.class).getAdapter().getCount());
    }

    @Test
    public void aLoanOnAnExpiredSessionEndsItsSpinnerAndLoggingInAgainReloadsTheLimit() {
        State.User user = loggedIn();
        LeverApplyActivity screen = borrowUsdt(user);
        synchronized (server.state) {
            // The token is dropped and the holding halved under one lock, so the loan meets a
            // lapsed session and the limit after logging in must come from a new load: 2 × 500 =
            // 1000USDT, not the 2000USDT shown before.
            server.state.sessions.remove(UserSession.getInstance().getToken());
            server.state.wallet(user, 1).total = new BigDecimal("500");
        }
        borrow(screen, "100");
        // After two seconds of looper time no view may still show Uploading…, so the failed
        // request must not leave its progress indicator up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ArrayList<View> spinners = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(spinners, "Uploading…", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(0, spinners.size());

        // The lapsed session started LoginActivity; logging in through its fields and waiting
        // until it finishes gives the result that is handed back to the loan screen.
        LoginActivity login = follow(screen);
        ((EditText) login.findViewById(R.id.et_username)).setText(user.phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
        tap(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        shadowOf(screen).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        settle();
        assertEquals("1000USDT", ((TextView) page(screen, LeverApplyFragment.class).findViewById(R.id.lever_can_apply)).getText().toString());
    }

    @Test
    public void theOldOverviewCountsALoanOffTheTotal() {
        State.User user = loggedIn();
        borrow(borrowUsdt(user), "100");
        synchronized (server.state) {
            // the overview reads the capital of market 1, ACN/USDT, whose coin ACN is worth a USDT
            server.state.wallet(user, 5).total = new BigDecimal("500");
        }
        // The shell is built after the loan, so its overview sees both the 500 in wallet 5 and the
        // debt.
        MainActivity main = shell(MainActivity.class).get();
        settle();
        tap(main.findViewById(R.id.text_user));
        tap(main.findViewById(R.id.user_lay_proper));
        NewUserProperActivity overview = follow(main);
        // The total stays empty until the overview's request is answered, so waitFor polls until
        // it is filled.
        waitFor(() -> !((TextView) overview.findViewById(R.id.total_assets)).getText().toString().isEmpty());
        // The total shows the 500 capital with two decimals; the net figure below is 500 − 100.1 =
        // 399.90.
        assertEquals("500.00", ((TextView) overview.findViewById(R.id.total_assets)).getText().toString());
        // 100 USDT and its fee of 0.1 are owed
        assertEquals("399.90", ((TextView) overview.findViewById(R.id.net_assets)).getText().toString());
    }

    /** A wallet reply with a field the app cannot read reaches the screen as a server error. */
    @Test
    public void aWalletReplyMissingAFieldIsToldAsAServerError() throws Exception {
        List<Integer> told = new ArrayList<>();
        // A Handler on the main looper collects the what code of each message it receives, in
        // order.
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                told.add(message.what);
            }
        };
        // The wallet object has fid but no other field, so handleWalletJson cannot read it.
        ApiResponseHandler.handleWalletJson(screen, new JSONObject("{\"code\":200,\"data\":{\"vwallet\":[],\"wallet\":{\"fid\":1}}}"));
        // idle runs the messages posted to the main looper, so exactly one message, with what 30,
        // must have been delivered.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(30), told);
    }
}
