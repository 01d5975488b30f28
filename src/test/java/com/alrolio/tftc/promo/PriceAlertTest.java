/*
 * Sets price alerts through the per-market alert form, then checks them on the alert list screen,
 * whose GridView adapter holds AlarmClockModel entries. alertOf() fills and submits the form. The
 * helpers read the list's first entry both as a model, for its open flag, and as the row view its
 * adapter draws. Replies arrive after the taps, so the tests wait for the form to finish or for
 * the list's adapter to fill before reading. The refusal tests check the toast and that nothing
 * was switched on.
 */
package com.alrolio.tftc.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Alarm_clock_Activity;
import com.alrolio.tftc.newadd.activity.AlarmclockRemindActivity;
import com.alrolio.tftc.newadd.model.AlarmClockModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A price alert set on a market with a lowest and a highest price is listed, and switching it off closes it. */
public class PriceAlertTest extends PromoTest {

    /** The alert screen of one market (BTC/USDT, id 1), its alert off. */
    private static Alarm_clock_Activity alertOf(String high, String low) {
        // These extras are what the form reads for its market. Both prices are typed before the
        // start button is tapped, so the caller gets the screen right after the submit.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Alarm_clock_Activity.class)
                .putExtra("tradeid", "4").putExtra("tradeName", "BTC/USDT").putExtra("priceLock", "0");
        Alarm_clock_Activity screen = Robolectric.buildActivity(Alarm_clock_Activity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_top)).setText(high);
        ((EditText) screen.findViewById(R.id.et_low)).setText(low);
        screen.findViewById(R.id.tv_start_alarm).performClick();
        return screen;
    }

    /**
     * Position 0 is taken to be the BTC/USDT market, and the tests rely on the list putting it
     * first.
     */
    private static AlarmClockModel btcUsdt(AlarmclockRemindActivity list) {
        return (AlarmClockModel) ((GridView) list.findViewById(R.id.clock_remind_list)).getAdapter().getItem(0);
    }

    private static View btcUsdtRow(AlarmclockRemindActivity list) {
        GridView grid = list.findViewById(R.id.clock_remind_list);
        // A fresh row built with no convertView, so it reflects the adapter's data at this moment.
        return grid.getAdapter().getView(0, null, grid);
    }

    @Test
    public void alertIsListedAndSwitchedOff() {
        loggedIn();
        Alarm_clock_Activity alert = alertOf("70000", "60000");
        // The form finishing is taken as the sign that the alert was accepted.
        waitFor(alert::isFinishing);

        AlarmclockRemindActivity list = Robolectric.buildActivity(AlarmclockRemindActivity.class).setup().get();
        waitFor(() -> ((GridView) list.findViewById(R.id.clock_remind_list)).getAdapter().getCount() > 0);
        assertEquals(1, btcUsdt(list).getIsopen());
        View row = btcUsdtRow(list);
        assertEquals("BTC/USDT", ((TextView) row.findViewById(R.id.coin_name)).getText().toString());
        // The typed "70000" comes back as "70000.0", so the row shows the stored prices as decimal
        // numbers, not the text that was entered.
        assertEquals("70000.0", ((EditText) row.findViewById(R.id.edit_remidn_high_price)).getText().toString());
        assertEquals("60000.0", ((EditText) row.findViewById(R.id.edit_remidn_low_price)).getText().toString());

        row.findViewById(R.id.switchbutton).performClick();
        // Because the count check comes first, && keeps btcUsdt() from reading position 0 of an
        // empty adapter.
        waitFor(() -> ((GridView) list.findViewById(R.id.clock_remind_list)).getAdapter().getCount() > 0 && btcUsdt(list).getIsopen() == 0);
    }

    @Test
    public void highestPriceBelowLowestIsRefusedOnBothScreens() {
        loggedIn();
        // A high of 50000 below a low of 60000 must be refused: the form shows the toast and stays
        // open.
        Alarm_clock_Activity alert = alertOf("50000", "60000");
        assertEquals("Price is mandatory", toast());
        assertFalse(alert.isFinishing());

        AlarmclockRemindActivity list = Robolectric.buildActivity(AlarmclockRemindActivity.class).setup().get();
        // The list still has a row for the market although no alert was saved, so the same rule
        // can be checked on the row's own fields.
        waitFor(() -> ((GridView) list.findViewById(R.id.clock_remind_list)).getAdapter().getCount() > 0);
        View row = btcUsdtRow(list);
        ((EditText) row.findViewById(R.id.edit_remidn_high_price)).setText("50000");
        ((EditText) row.findViewById(R.id.edit_remidn_low_price)).setText("60000");
        row.findViewById(R.id.switchbutton).performClick();
        assertEquals("最高价不能小于最低价", toast());
        settle();
        // After the refusal, the market's open flag must still be 0.
        assertEquals(0, btcUsdt(list).getIsopen());
    }

    /** A closed market drawn in the row of an open alert shows none of its prices, and a lone point is no price. */
    @Test
    public void closedRowShowsNoOldPricesAndRefusesALonePoint() {
        loggedIn();
        Alarm_clock_Activity alert = alertOf("70000", "60000");
        waitFor(alert::isFinishing);

        AlarmclockRemindActivity list = Robolectric.buildActivity(AlarmclockRemindActivity.class).setup().get();
        GridView grid = list.findViewById(R.id.clock_remind_list);
        waitFor(() -> grid.getAdapter().getCount() > 1);
        // Row 0's view, holding 70000.0 and 60000.0, is passed as the convertView for position 1.
        // The adapter must therefore clear a recycled row's fields when it draws a market with no
        // alert.
        View row = grid.getAdapter().getView(1, btcUsdtRow(list), grid);
        EditText high = row.findViewById(R.id.edit_remidn_high_price), low = row.findViewById(R.id.edit_remidn_low_price);
        assertEquals("", high.getText().toString());
        assertEquals("", low.getText().toString());
        high.setText("4000");
        // A low price of only "." must be refused when the switch is tapped, even with a valid
        // high price. The toast is read at once, without waiting.
        low.setText(".");
        row.findViewById(R.id.switchbutton).performClick();
        assertEquals("请输入最低价", toast());
    }
}
