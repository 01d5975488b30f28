/*
 * Drives the older bank-card and CNY withdrawal screens against the test server. addCard opens the
 * card list and binds one card through the bank picker, the area wheels and an SMS code, then
 * hands the result back so the list reloads. The first test checks the listed row and deletes it
 * through its confirm dialog. The second seeds a balance in server.state, withdraws to the card,
 * then cancels the withdrawal from the records screen and checks the balance is restored. Balances
 * are read and written only under the lock on server.state.
 */
package com.alrolio.tftc.olderwallet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import java.math.BigDecimal;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.R;
import com.alrolio.tftc.charge.activity.BankListActivity;
import com.alrolio.tftc.newadd.activity.NewRmbCashActivity;
import com.alrolio.tftc.view.widget.views.WheelView;
import com.alrolio.tftc.wallet.activity.BindBankCardActivity;
import com.alrolio.tftc.wallet.activity.CashingRecordActivity;
import com.alrolio.tftc.wallet.activity.ChoiceBankActivity;

import stub.server.State;

/** Bank cards (added with their area, listed, deleted), and a CNY withdrawal to one, listed and cancelled. */
public class CnyWithdrawTest extends OlderWalletTest {

    /** Adds a card of China Construction Bank in Guangdong, Shenzhen, Nanshan through the card list of the manage screen. */
    static BankListActivity addCard(State.User user) {
        // The bind screen is started for a result from here, so each returnTo below feeds that
        // result back and lets the calling screen refresh.
        BankListActivity cards = start(BankListActivity.class);
        tap(cards.findViewById(R.id.add_bank_lay));
        BindBankCardActivity bind = follow(cards);
        settle();
        tap(bind.findViewById(R.id.choice_bank));
        ChoiceBankActivity banks = follow(bind);
        clickRow(banks.findViewById(R.id.list), 1);
        returnTo(bind, banks);

        // Opens the area picker; wheel positions 2, 1 and 1 must give the three names the next
        // assertion expects, joined with no separator.
        tap(bind.findViewById(R.id.choice_card_address_lay));
        ((WheelView) bind.findViewById(R.id.id_province)).setCurrentItem(2);
        ((WheelView) bind.findViewById(R.id.id_city)).setCurrentItem(1);
        ((WheelView) bind.findViewById(R.id.id_district)).setCurrentItem(1);
        tap(bind.findViewById(R.id.area_choice_sure));
        assertEquals("GuangdongShenzhenNanshan", text(bind, R.id.choice_bank_area));

        type(bind, R.id.init_banknum, "6217000012345678");
        type(bind, R.id.init_username, "Li Lei");
        type(bind, R.id.init_bankaddress, "Keyuan sub-branch");
        // The code must be requested before it is typed, since code(user.phone) reads the one
        // issued for this phone.
        tap(bind.findViewById(R.id.get_identify));
        type(bind, R.id.init_identify, code(user.phone));
        tap(bind.findViewById(R.id.commit));
        // The bind screen waits a second before finishing; later() idles the looper for two
        // seconds so that finish has happened before the result is handed back.
        later();
        returnTo(cards, bind);
        return cards;
    }

    @Test
    public void aCardIsAddedWithItsAreaListedAndDeleted() {
        State.User user = loggedIn();
        BankListActivity cards = addCard(user);
        // the old title bar shows no "OTC orders" where nothing asks for it
        assertEquals(View.GONE, cards.getActionBar().getCustomView().findViewById(R.id.ll_right_text).getVisibility());
        View list = cards.findViewById(R.id.add_bank_list);
        assertEquals(1, rows(list));
        assertEquals("China Construction Bank", text(row(list, 0), R.id.bank_name));
        assertEquals("Li Lei", text(row(list, 0), R.id.user_name));
        // Only the last four digits (5678 of 6217000012345678) stay visible; the rest become three
        // groups of asterisks.
        assertEquals("**** **** **** 5678", text(row(list, 0), R.id.card_num));

        row(list, 0).findViewById(R.id.item_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(0, rows(list));
    }

    @Test
    public void aWithdrawalToACardLowersTheBalanceIsListedAndCancelled() {
        State.User user = loggedIn();
        addCard(user);
        synchronized (server.state) {
            // Wallet 0 holds the CNY balance this screen withdraws from; 1000 less the 500
            // withdrawn leaves the 500 checked after commit.
            server.state.wallet(user, 0).total = new BigDecimal("1000");
        }
        NewRmbCashActivity cash = start(NewRmbCashActivity.class);
        tap(cash.findViewById(R.id.change_bankcard));
        BankListActivity choice = follow(cash);
        // Opened from the withdraw screen, the card list acts as a picker: clicking row 0 returns
        // that card, which the withdraw screen shows in full.
        clickRow(choice.findViewById(R.id.add_bank_list), 0);
        returnTo(cash, choice);
        assertEquals("6217000012345678", text(cash, R.id.cashing_type));
        type(cash, R.id.cashing_num, "500");
        // The fee is shown as soon as the amount is typed: 2.5 of 500 is 0.5%, with four decimal
        // places.
        assertEquals("2.5000 CNY", text(cash, R.id.cash_fees));
        type(cash, R.id.trans_pass, TRADE_PASSWORD);
        tap(cash.findViewById(R.id.get_identify));
        type(cash, R.id.init_identify, code(user.phone));
        tap(cash.findViewById(R.id.commit));
        later();
        synchronized (server.state) {
            // compareTo is used because BigDecimal.equals would tell 500 from 500.00 by their
            // scale.
            assertEquals(0, new BigDecimal("500").compareTo(server.state.wallet(user, 0).total));
        }
        sentInTheBody("/app/v1/withdrawUserWallet.shtml");

        CashingRecordActivity records = follow(cash);
        View list = records.findViewById(R.id.list_crashing_record);
        assertEquals(1, rows(list));
        assertEquals("500.0", text(row(list, 0), R.id.crash_money));
        tap(row(list, 0).findViewById(R.id.btn_cancel));
        assertEquals("withdrawal cancelled", toast());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_cancel).getVisibility());
        synchronized (server.state) {
            // Cancelling returns the 500 to the wallet, bringing it back to the 1000 seeded.
            assertEquals(0, new BigDecimal("1000").compareTo(server.state.wallet(user, 0).total));
        }
    }
}
