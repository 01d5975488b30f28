package com.alrolio.tftc.olderwallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.NewRmbChargeActivity;
import com.alrolio.tftc.wallet.activity.RechargeRecordActivity;
import com.alrolio.tftc.wallet.activity.RemittanceActivity;
import com.alrolio.tftc.wallet.activity.SubmitRemittanceActivity;

/** Job 72 and 74: a CNY deposit by bank transfer, its records and its cancel. */
public class CnyDepositTest extends OlderWalletTest {

    @Test
    public void aBankTransferIsRecordedListedAndCancelled() {
        loggedIn();
        NewRmbChargeActivity charge = start(NewRmbChargeActivity.class);
        assertEquals("Bank of Communications", text(charge, R.id.bank_name));
        type(charge, R.id.edit_money, "500");
        String cents = text(charge, R.id.text_acconut_num);
        tap(charge.findViewById(R.id.button_sure_charge));

        RemittanceActivity remittance = follow(charge);
        assertEquals("6222600110012345678", text(remittance, R.id.text_receivables_account));
        assertEquals("500" + cents, text(remittance, R.id.text_receivables_money));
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
        assertEquals(1, rows(list));
        View row = row(list, 0);
        assertEquals(deposit, text(row, R.id.order_num));
        assertEquals("500" + cents, text(row, R.id.text_money));
        assertEquals("China Construction Bank", text(row, R.id.text_czfs));
        tap(row.findViewById(R.id.btn_cancel));
        assertEquals("deposit cancelled", toast());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(text(row(list, 0), R.id.text_statue).contains("撤销"));
    }
}
