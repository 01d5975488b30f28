/*
 * Covers the older coin deposit and withdrawal screens against the test server. The deposit test
 * reads the address the server assigned, credits deposits through a GET that only the test server
 * answers, and checks the records list, including after a pull-to-refresh. withdrawScreen seeds 1
 * BTC, then saves and picks an address through the picker and add screens, and withdraw fills in
 * and submits the form. The tests then check the chosen fee, the server balance, the records
 * screen and its cancel, and each refused input. State is read and written under the lock on
 * server.state.
 */
package com.alrolio.tftc.olderwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import com.alrolio.tftc.R;
import com.alrolio.tftc.charge.fragment.ChoiceFeesActivity;
import com.alrolio.tftc.newadd.activity.AddCoinAddressActivity;
import com.alrolio.tftc.newadd.activity.ChoiceCoinAddressActivity;
import com.alrolio.tftc.newadd.activity.NewCoinCashActivity;
import com.alrolio.tftc.newadd.activity.NewCoinChargeActivity;
import com.alrolio.tftc.wallet.activity.ChargeCoinRecordActivity;
import com.alrolio.tftc.wallet.activity.VtrCoinTXRecordsActivity;

import stub.server.State;

/** On the older screens: the deposit address and QR, deposit records, a withdrawal with a chosen fee, its records and cancel. */
public class OlderCoinTest extends OlderWalletTest {

    @Test
    public void theDepositScreenShowsTheAddressAndQrAndItsRecordsListDeposits() throws Exception {
        State.User user = loggedIn();
        NewCoinChargeActivity charge = start(NewCoinChargeActivity.class, "name", "Ethereum", "shortname", "ETH");
        // The address stays empty until the QR image is tapped; after the tap it matches the one
        // held in server.state for this user and coin.
        assertEquals("", text(charge, R.id.coin_address));
        tap(charge.findViewById(R.id.img_ewm));
        String address;
        synchronized (server.state) {
            address = server.state.address(user, server.state.coin("ETH"));
        }
        assertEquals(address, text(charge, R.id.coin_address));
        // The same tap draws the QR into the image view, so its drawable holds a bitmap.
        assertNotNull(((BitmapDrawable) ((ImageView) charge.findViewById(R.id.img_ewm)).getDrawable()).getBitmap());

        // Opening the stream sends the GET that credits 2.5 ETH to the user; reading one byte
        // waits for the reply before the screen is opened again.
        try (InputStream in = new URL(System.getProperty("tftc.server") + "/stub/deposit?to=" + user.login + "&coin=ETH&amount=2.5").openStream()) {
            in.read();
        }
        // A fresh screen shows the address at once, now that one exists.
        charge = start(NewCoinChargeActivity.class, "name", "Ethereum", "shortname", "ETH");
        assertEquals(address, text(charge, R.id.coin_address));
        tap(charge.findViewById(R.id.title_bar_option));
        ChargeCoinRecordActivity records = follow(charge);
        settle();
        View list = records.findViewById(R.id.list_coin_record);
        assertEquals(1, rows(list));
        assertEquals("2.5", text(row(list, 0), R.id.charge_coin_num));
        assertEquals(address, text(row(list, 0), R.id.charge_address));

        // a later deposit shows once the list is pulled down
        try (InputStream in = new URL(System.getProperty("tftc.server") + "/stub/deposit?to=" + user.login + "&coin=ETH&amount=1").openStream()) {
            in.read();
        }
        // The list was loaded before the second deposit, so it shows the new one only after a
        // refresh; pullDown drags far enough to start one and then idles.
        pullDown(list);
        assertEquals(2, rows(list));
    }

    /** The withdraw screen of BTC, holding 1 BTC, with an address saved through its address picker. */
    static NewCoinCashActivity withdrawScreen(State.User user) {
        synchronized (server.state) {
            // Wallet 9 is the one the BTC screen reads: it shows the seeded 1 as 1.0000 available.
            server.state.wallet(user, 9).total = BigDecimal.ONE;
        }
        NewCoinCashActivity cash = start(NewCoinCashActivity.class, "name", "Bitcoin", "shortname", "BTC");
        assertEquals("1.0000", text(cash, R.id.ky_vtrcoin));
        // The scan button opens the address picker; with no saved address yet, one is added from
        // the picker first, then row 0 is picked and returned to the withdraw screen.
        tap(cash.findViewById(R.id.scan_ewm));
        ChoiceCoinAddressActivity picker = follow(cash);
        settle();
        tap(picker.findViewById(R.id.lay_add_address));
        AddCoinAddressActivity add = follow(picker);
        type(add, R.id.forget_input_new, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        type(add, R.id.forget_input_confirm_new, "cold wallet");
        type(add, R.id.forget_input_trade_code, TRADE_PASSWORD);
        tap(add.findViewById(R.id.get_code_btn));
        type(add, R.id.forget_input_get_code, code(user.phone));
        tap(add.findViewById(R.id.password_forgot_reset));
        returnTo(picker, add);
        clickRow(picker.findViewById(R.id.list_coin_address), 0);
        returnTo(cash, picker);
        return cash;
    }

    static void withdraw(State.User user, NewCoinCashActivity cash, String amount, String password) {
        type(cash, R.id.vtrcoin_amount, amount);
        type(cash, R.id.vtrcoin_tradepwd, password);
        // The SMS code must be requested before it is typed, since code(user.phone) reads the one
        // issued.
        tap(cash.findViewById(R.id.vtrcoin_pcode_btn));
        type(cash, R.id.vtrcoin_pcode, code(user.phone));
        tap(cash.findViewById(R.id.vtrcode_tixian));
    }

    @Test
    public void aWithdrawalWithAChosenFeeIsListedAndCancelled() {
        State.User user = loggedIn();
        NewCoinCashActivity cash = withdrawScreen(user);
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", text(cash, R.id.vtrcoin_addr));
        tap(cash.findViewById(R.id.fee_lay));
        ChoiceFeesActivity fees = follow(cash);
        // Row 4 of the fee list is the fee shown as 0.0005BTC below.
        clickRow(fees.findViewById(R.id.list), 4);
        returnTo(cash, fees);
        assertEquals("0.0005BTC", text(cash, R.id.text_fee));
        withdraw(user, cash, "0.5", TRADE_PASSWORD);
        assertEquals("withdrawal submitted", toast());
        synchronized (server.state) {
            // The total falls by exactly the 0.5 withdrawn, from 1 to 0.5.
            assertEquals(0, new BigDecimal("0.5").compareTo(server.state.wallet(user, 9).total));
        }
        sentInTheBody("/app/v1/withdrawUserVirtualWallet.shtml");

        // The records screen is built from the intent the withdraw screen started next, under a
        // controller so that its lifecycle can be driven.
        ActivityController<VtrCoinTXRecordsActivity> screen = shell(VtrCoinTXRecordsActivity.class, shadowOf(cash).getNextStartedActivity());
        settle();
        VtrCoinTXRecordsActivity records = screen.get();
        View list = records.findViewById(R.id.list_tx_records);
        // Sends the screen to the background and back; the list is checked after it resumes.
        screen.pause().stop().restart().start().resume();
        assertEquals(1, rows(list));
        assertEquals("1BoatSLRHtKNngkdXEeobR76b53LETtpyT", text(row(list, 0), R.id.tx_addr));
        assertEquals("0.0010", text(row(list, 0), R.id.tx_fee));
        tap(row(list, 0).findViewById(R.id.btn_cancel));
        assertEquals("withdrawal cancelled", toast());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_cancel).getVisibility());
        synchronized (server.state) {
            // Cancelling restores the full 1 BTC.
            assertEquals(0, BigDecimal.ONE.compareTo(server.state.wallet(user, 9).total));
        }
    }

    @Test
    public void anAmountOfADecimalPointAloneIsRefused() {
        State.User user = loggedIn();
        NewCoinCashActivity cash = start(NewCoinCashActivity.class, "name", "Bitcoin", "shortname", "BTC");
        // Even with no address chosen, the toast expected is the one for the amount.
        withdraw(user, cash, ".", TRADE_PASSWORD);
        assertEquals("Please enter a valid amount", toast());
    }

    @Test
    public void moreThanIsAvailableATypedAddressAndAWrongTradePasswordAreRefused() {
        State.User user = loggedIn();
        NewCoinCashActivity cash = withdrawScreen(user);
        // 2 is more than the 1 held, so it is refused with the app's over-available toast; the
        // next attempt uses a trade password that differs from TRADE_PASSWORD.
        withdraw(user, cash, "2", TRADE_PASSWORD);
        assertEquals("提现数量不能大于可用数量", toast());
        withdraw(user, cash, "0.5", "135790");
        assertEquals("wrong trade password", toast());

        cash = start(NewCoinCashActivity.class, "name", "Bitcoin", "shortname", "BTC");
        // An address typed by hand instead of picked is refused, even with a valid amount and
        // password.
        type(cash, R.id.vtrcoin_addr, "1BoatSLRHtKNngkdXEeobR76b53LETtpyT");
        withdraw(user, cash, "0.5", TRADE_PASSWORD);
        assertEquals("please choose one of your withdrawal addresses", toast());
        synchronized (server.state) {
            // None of the attempts above left a withdrawal record for this user.
            assertTrue(server.state.records.stream().noneMatch(r -> r.uid == user.uid));
        }
    }
}
