package com.alrolio.tftc.shell;

import static org.junit.Assert.assertEquals;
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

import java.lang.reflect.Field;
import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.newadd.fragment.NewTradeFragment;
import com.alrolio.tftc.util.ClickUtil;

import stub.server.State;

/** Job 86: the old main shell, started by an Intent as the host would, and its tabs. */
public class ShellTest extends AppTest {

    static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        settle();
        return main;
    }

    /** The view of the shell's page of the given class. */
    static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A tap, as a hand makes it: past the app's one-second guard against double taps (ClickUtil). */
    static void tap(View view) {
        try {
            Field last = ClickUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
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
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("ETH/USDT".equals(grid.getAdapter().getItem(i))) eth = i;
        }
        grid.performItemClick(null, eth, eth);
        waitFor(() -> text(trade, R.id.trade_last_price).equals("3400.00"));

        ((TextView) trade.findViewById(R.id.input_price)).setText("3000");
        ((TextView) trade.findViewById(R.id.input_amount)).setText("2");
        tap(trade.findViewById(R.id.trade_buy));
        Dialog password = ShadowDialog.getLatestDialog();
        ((TextView) password.findViewById(R.id.forget_input_trade_code)).setText(TRADE_PASSWORD);
        tap(password.findViewById(R.id.pay_btn));
        settle();
        synchronized (server.state) {
            State.Order order = server.state.orders.get(server.state.orders.size() - 1);
            assertEquals(user.uid, order.uid);
            assertEquals(2, order.pairId);
            assertEquals(0, new BigDecimal("6000").compareTo(server.state.wallet(user, 1).frozen));
        }

        // the open order is listed under the form, and cancelled there
        RecyclerView open = trade.findViewById(R.id.rl_current_list);
        waitFor(() -> open.getAdapter().getItemCount() == 1);
        open.measure(0, 0);
        open.layout(0, 0, 720, 1000);
        tap(open.getChildAt(0).findViewById(R.id.ll_delet_trate));
        settle();
        synchronized (server.state) {
            assertEquals(4, server.state.orders.get(server.state.orders.size() - 1).status);
            assertEquals(0, new BigDecimal("10000").compareTo(server.state.wallet(user, 1).total));
        }
        assertEquals(0, open.getAdapter().getItemCount());
    }
}
