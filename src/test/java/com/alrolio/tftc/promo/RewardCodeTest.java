/*
 * Redeems reward codes through two activity screens. The newer screen hands over to a separate
 * records screen, while the one-screen version reloads its own list. Results are checked in the UI
 * and, for the wallet, in the test server's state under its lock.
 */
package com.alrolio.tftc.promo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.HuoDongActivity;
import com.alrolio.tftc.newadd.activity.HuoDongNewActivity;
import com.alrolio.tftc.newadd.activity.HuodongRecordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.math.BigDecimal;

import stub.server.State;

/** A reward code is redeemed once and shows in the user's records; an unknown or used one is refused. */
public class RewardCodeTest extends PromoTest {

    @Test
    public void codeIsRedeemedOnceAndListed() {
        State.User user = loggedIn();
        HuoDongNewActivity screen = Robolectric.buildActivity(HuoDongNewActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.init_cznum)).setText("WELCOME-USDT-10");
        tap(screen.findViewById(R.id.czm_sure));
        // On the newer screen, a redemption shows up as a started activity, and follow() then
        // gives that records screen.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);

        HuodongRecordActivity records = follow(screen);
        settle();
        assertEquals(1, rows(records.findViewById(R.id.czm_list)));
        View row = row(records.findViewById(R.id.czm_list), 0);
        assertEquals("Welcome gift", ((TextView) row.findViewById(R.id.text_activity_type)).getText().toString());
        assertEquals("10 USDT", ((TextView) row.findViewById(R.id.text_activity_num)).getText().toString());
        synchronized (server.state) {
            // BigDecimal.compareTo ignores scale, so a total held as 10.00 still counts as equal
            // to 10.
            assertEquals(0, new BigDecimal(10).compareTo(server.state.wallet(user, 1).total));
        }
    }

    @Test
    public void unknownOrUsedCodeIsRefused() {
        loggedIn();
        HuoDongActivity screen = Robolectric.buildActivity(HuoDongActivity.class).setup().get();
        settle();
        EditText code = screen.findViewById(R.id.init_cznum);
        code.setText("NO-SUCH-CODE");
        // tap() gets past the one-second double-tap guard, so every submit in this test is handled
        // and none is dropped.
        tap(screen.findViewById(R.id.czm_sure));
        waitFor(() -> "no such code".equals(toast()));

        code.setText("SPRING-EOS-50");
        tap(screen.findViewById(R.id.czm_sure));
        // redeemed: the one-screen version reloads its records
        waitFor(() -> rows(screen.findViewById(R.id.czm_list)) == 1);
        // The same code, still in the field, is submitted a second time.
        tap(screen.findViewById(R.id.czm_sure));
        waitFor(() -> "this code has been used".equals(toast()));
    }
}
