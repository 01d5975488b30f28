/*
 * Checks the older address books against the test server; every book opens the same add screen.
 * add fills in the address, the remark, the trade password and an SMS code, plus a TOTP code for a
 * Google-bound user, and hands the result back to the book only if the add screen finished.
 * addresses flattens a list into one line per row, so a whole book is compared as one string, and
 * an empty book as "". Books on different screens read the same saved addresses, so one added in
 * one book appears in the other. The paged books are read through their first page.
 */
package com.alrolio.tftc.olderwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.AddCoinAddressActivity;
import com.alrolio.tftc.newadd.activity.CoinAddressActivity;
import com.alrolio.tftc.newadd.activity.NewCoinAddressActivity;
import com.alrolio.tftc.newadd.activity.WalletAddressActivity;
import com.alrolio.tftc.newadd.activity.WalletAddressNewActivity;
import com.alrolio.tftc.security.SecurityTest;

import stub.server.State;

/** The older address books: each lists the addresses of a coin and adds one through AddCoinAddressActivity. */
public class OlderAddressBooksTest extends OlderWalletTest {

    /** Fills the add screen that the book started and hands its result back to the book. */
    static AddCoinAddressActivity add(Activity book, State.User user, String remark, String password) {
        // The add screen must have been started by the book just before, through the tap the
        // caller made.
        AddCoinAddressActivity add = follow(book);
        type(add, R.id.forget_input_new, "0xfeedbeef");
        type(add, R.id.forget_input_confirm_new, remark);
        type(add, R.id.forget_input_trade_code, password);
        tap(add.findViewById(R.id.get_code_btn));
        type(add, R.id.forget_input_get_code, code(user.phone));
        // Only Google-bound users get the extra field filled; totp derives the current code from
        // the secret stored for the user.
        if (user.googleBound) type(add, R.id.forget_input_google_code, SecurityTest.totp(user.googleSecret));
        tap(add.findViewById(R.id.password_forgot_reset));
        // A refused add leaves the screen open and hands no result back, so the caller can read
        // the toast and retry on the same screen, as the last test does.
        if (add.isFinishing()) returnTo(book, add);
        return add;
    }

    /** The address and remark of each row of the list. */
    static String addresses(View list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < rows(list); i++) {
            // Each row gives "address remark\n", in list order; two rows give "0xfeedbeef cold
            // wallet\n0xfeedbeef hot wallet\n".
            rows.append(text(row(list, i), R.id.text_address)).append(' ').append(text(row(list, i), R.id.text_remark)).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void theCoinAddressBooksListAndAdd() {
        State.User user = loggedIn();
        CoinAddressActivity book = start(CoinAddressActivity.class);
        assertEquals("", addresses(book.findViewById(R.id.coin_address_list)));
        tap(book.findViewById(R.id.ll_right_add));
        add(book, user, "cold wallet", TRADE_PASSWORD);
        assertEquals("0xfeedbeef cold wallet\n", addresses(book.findViewById(R.id.coin_address_list)));

        NewCoinAddressActivity other = start(NewCoinAddressActivity.class);
        // The second screen already lists the address added through the first, since both read the
        // addresses saved on the server.
        assertEquals("0xfeedbeef cold wallet\n", addresses(other.findViewById(R.id.coin_address_list)));
        tap(other.findViewById(R.id.lay_to_add_address));
        add(other, user, "hot wallet", TRADE_PASSWORD);
        assertEquals("0xfeedbeef cold wallet\n0xfeedbeef hot wallet\n", addresses(other.findViewById(R.id.coin_address_list)));
    }

    /** The list on the first page (BTC) of a paged address book. */
    static View btcPage(FragmentActivity book) {
        // Fragment 0 of the pager is the BTC page; its list holds the rows compared below.
        return book.getSupportFragmentManager().getFragments().get(0).getView();
    }

    @Test
    public void thePagedAddressBooksListAndAdd() {
        State.User user = loggedIn();
        WalletAddressActivity book = start(WalletAddressActivity.class);
        tap(btcPage(book).findViewById(R.id.lay_to_add_address));
        add(book, user, "cold wallet", TRADE_PASSWORD);
        assertEquals("0xfeedbeef cold wallet\n", addresses(btcPage(book).findViewById(R.id.coin_address_list)));

        WalletAddressNewActivity other = start(WalletAddressNewActivity.class);
        assertEquals("0xfeedbeef cold wallet\n", addresses(btcPage(other).findViewById(R.id.coin_address_list)));
        tap(btcPage(other).findViewById(R.id.lay_to_add_address));
        add(other, user, "hot wallet", TRADE_PASSWORD);
        assertEquals("0xfeedbeef cold wallet\n0xfeedbeef hot wallet\n", addresses(btcPage(other).findViewById(R.id.coin_address_list)));
    }

    @Test
    public void aGoogleBoundUserAddsAnAddressWithTheGoogleCode() {
        State.User user = googleBoundUser();
        CoinAddressActivity book = start(CoinAddressActivity.class);
        tap(book.findViewById(R.id.ll_right_add));
        add(book, user, "cold wallet", TRADE_PASSWORD);
        assertEquals("0xfeedbeef cold wallet\n", addresses(book.findViewById(R.id.coin_address_list)));
    }

    @Test
    public void anAddressWithoutARemarkOrWithAWrongTradePasswordIsRefused() {
        State.User user = loggedIn();
        CoinAddressActivity book = start(CoinAddressActivity.class);
        tap(book.findViewById(R.id.lay_to_add_address));
        // An empty remark is refused with the remark prompt from the app's strings, and the add
        // screen stays open.
        AddCoinAddressActivity add = add(book, user, "", TRADE_PASSWORD);
        assertEquals(add.getString(R.string.text_input_remark), toast());
        type(add, R.id.forget_input_confirm_new, "cold wallet");
        // This trade password differs from TRADE_PASSWORD, so the attempt is refused with the
        // wrong-password toast and the screen does not finish.
        type(add, R.id.forget_input_trade_code, "135790");
        tap(add.findViewById(R.id.password_forgot_reset));
        assertEquals("wrong trade password", toast());
        assertFalse(add.isFinishing());
    }
}
