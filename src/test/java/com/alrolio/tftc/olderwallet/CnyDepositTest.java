/*
 * Takes a logged-in user through the older CNY deposit screens. The bank-transfer flow runs from
 * the charge screen through the remittance and submit screens to the record list and its cancel.
 * Other tests pick another bank, refuse a small amount, record a deposit by the second payment
 * method, and load the web pages. Each step follows the activity that the previous one started,
 * and amounts are compared only after money() normalises them, because screens may show different
 * trailing zeros. The web test fetches the URLs given to the WebViews over HTTP to check the HTML
 * the server returns.
 */
package com.alrolio.tftc.olderwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.ChargeRecordActivity;
import com.alrolio.tftc.newadd.activity.ChargeWebActivity;
import com.alrolio.tftc.newadd.activity.NewRmbChargeActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.wallet.activity.ChoiceBankActivity;
import com.alrolio.tftc.wallet.activity.RechargeRecordActivity;
import com.alrolio.tftc.wallet.activity.RemittanceActivity;
import com.alrolio.tftc.wallet.activity.SubmitRemittanceActivity;

/** A CNY deposit by bank transfer, by Alipay or in the web page; its records and its cancel. */
public class CnyDepositTest extends OlderWalletTest {

    static String money(String amount) {
        // Normalises an amount for comparison: 500.10 becomes 500.1 and 500.00 becomes 500, with
        // toPlainString keeping it out of exponent form such as 5E+2; text that is not a number
        // throws.
        return new BigDecimal(amount).stripTrailingZeros().toPlainString();
    }

    @Test
    public void aBankTransferIsRecordedListedAndCancelled() {
        loggedIn();
        NewRmbChargeActivity charge = start(NewRmbChargeActivity.class);
        assertEquals("Bank of Communications", text(charge, R.id.bank_name));
        type(charge, R.id.edit_money, "500");
        // the amount with the random cents that tell the transfer apart (shown as 500.1 where they are 10)
        String amount = money("500" + text(charge, R.id.text_acconut_num));
        tap(charge.findViewById(R.id.button_sure_charge));

        RemittanceActivity remittance = follow(charge);
        assertEquals("6222600110012345678", text(remittance, R.id.text_receivables_account));
        assertEquals(amount, money(text(remittance, R.id.text_receivables_money)));
        // The reminder text is the order number that the record later lists.
        String deposit = text(remittance, R.id.text_receivables_remind);
        tap(remittance.findViewById(R.id.commit));

        SubmitRemittanceActivity submit = follow(remittance);
        type(submit, R.id.bank, "China Construction Bank");
        type(submit, R.id.bank_number, "6217000012345678");
        type(submit, R.id.user_name, "Li Lei");
        tap(submit.findViewById(R.id.commit));
        later();

        RechargeRecordActivity records = follow(submit);
        View list = records.findViewById(R.id.list_recharge);
        // There is exactly one record: the transfer just submitted.
        assertEquals(1, rows(list));
        View row = row(list, 0);
        assertEquals(deposit, text(row, R.id.order_num));
        assertEquals(amount, money(text(row, R.id.text_money)));
        assertEquals("China Construction Bank", text(row, R.id.text_czfs));
        tap(row.findViewById(R.id.btn_cancel));
        assertEquals("deposit cancelled", toast());
        // The row is looked up again after the cancel rather than reused; it no longer offers a
        // cancel button, and its status text contains the expected marker.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(text(row(list, 0), R.id.text_statue).contains("撤销"));
    }

    @Test
    public void theBankChosenInThePickerIsTheOneTheDepositGoesTo() {
        loggedIn();
        // The controller is kept so that the screen can be paused before the picker's result comes
        // back and resumed after it, as on a real return.
        ActivityController<NewRmbChargeActivity> screen = Robolectric.buildActivity(NewRmbChargeActivity.class).setup();
        settle();
        NewRmbChargeActivity charge = screen.get();
        tap(charge.findViewById(R.id.bank_name));
        ChoiceBankActivity banks = follow(charge);
        // Row 1 is the second bank, whose account then appears on the remittance screen.
        clickRow(banks.findViewById(R.id.list), 1);
        screen.pause();
        returnTo(charge, banks);
        screen.resume();
        settle();
        assertEquals("China Merchants Bank", text(charge, R.id.bank_name));
        type(charge, R.id.edit_money, "500");
        tap(charge.findViewById(R.id.button_sure_charge));
        RemittanceActivity remittance = follow(charge);
        assertEquals("6214830211234567", text(remittance, R.id.text_receivables_account));
    }

    @Test
    public void anAmountUnderTheLeastIsRefusedAndAnAlipayDepositIsRecorded() {
        loggedIn();
        NewRmbChargeActivity charge = start(NewRmbChargeActivity.class);
        // An amount of 50 is refused on the charge screen with a toast, and the screen stays open.
        type(charge, R.id.edit_money, "50");
        tap(charge.findViewById(R.id.button_sure_charge));
        assertEquals("充值金额不能小于100", toast());

        // Switching to the second method shows its receiving account and asks for the payer's
        // account.
        tap(charge.findViewById(R.id.zfb_check_lay));
        assertEquals("deposit@pay.exchange.example", text(charge, R.id.bc_get_account));
        type(charge, R.id.edit_money, "200");
        type(charge, R.id.edit_my_payaccount, "li.lei@pay.example");
        tap(charge.findViewById(R.id.button_sure_charge));
        RechargeRecordActivity records = follow(charge);
        View row = row(records.findViewById(R.id.list_recharge), 0);
        // The amount is shown with decimals, so only its start is checked.
        assertTrue(text(row, R.id.text_money).startsWith("200."));
        assertEquals("Alipay", text(row, R.id.text_czfs));
    }

    @Test
    public void theWebDepositPageAndItsRecordPageLoadFromTheServer() throws Exception {
        loggedIn();
        String token = UserSession.getInstance().getToken();
        ChargeWebActivity web = start(ChargeWebActivity.class);
        String page = shadowOf((WebView) web.findViewById(R.id.news_web)).getLastLoadedUrl();
        // The page URL is the web base, then the deposit path, then the session token.
        assertEquals(ServerConfig.webUrl + "/deposit/cny.html?token=" + token, page);
        assertTrue(get(page).contains("Balance: 0 CNY"));
        // The same page with money and sbank added describes a transfer to bank 2, and this
        // request is what puts the 300 row on the record page checked below.
        assertTrue(get(page + "&money=300&sbank=2").contains("transfer 300 CNY to China Merchants Bank 6214830211234567"));

        web.findViewById(R.id.record_lay).performClick();
        ChargeRecordActivity records = follow(web);
        String list = shadowOf((WebView) records.findViewById(R.id.news_web)).getLastLoadedUrl();
        assertEquals(ServerConfig.webUrl + "/deposit/cny/record.html?token=" + token, list);
        assertTrue(get(list).contains("<td>300</td>"));
    }

    private static String get(String url) throws Exception {
        // Reads the whole body: the \A delimiter matches only at the start of input, so next()
        // returns everything, and an empty body makes next() throw; the try closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
