/*
 * Drives the screen that lists the user's payment methods and the bind forms it starts, against
 * the stub server. Each test opens the list, taps a bind or bound entry, gets the form with
 * open(), fills and saves it, and hands the result back with back() so the list reloads. Results
 * are checked on the list, in toasts, and through api() queries. Two tests sign in as user 100003
 * by setting UserSession directly.
 */
package com.alrolio.tftc.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.AccountsReceivableActivity;
import com.alrolio.tftc.newadd.activity.BindBankAccountActivity;
import com.alrolio.tftc.newadd.activity.BindWeChatAliAccountActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.user.UserSession;

/** The user's OTC payment methods: a bank card, WeChat Pay and Alipay accounts. */
public class PaymentMethodsTest extends OtcAppTest {

    /**
     * The form accepts both numbers; the refusal test changes CARD's last digit to get one it
     * rejects.
     */
    private static final String CARD = "4111111111111111", OTHER_CARD = "6011000990139424";

    @Test
    public void addsAndEditsABankAccount() {
        loggedIn();
        AccountsReceivableActivity list = Robolectric.buildActivity(AccountsReceivableActivity.class).setup().get();
        settle();
        list.findViewById(R.id.tv_bind_bank).performClick();
        BindBankAccountActivity bind = open(list);
        // Saving finishes the form, and back() passes its result to the list, which then shows the
        // bound card.
        fillBank(bind, "Li Lei", CARD, CARD, TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        settle();
        back(list, bind);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_bank_binded).getVisibility());
        assertEquals(CARD, text(list, R.id.tv_bank_card));

        list.findViewById(R.id.ll_bank_binded).performClick();
        settle();
        // Tapping the bound card reopens the form filled with it.
        bind = open(list);
        assertEquals(CARD, text(bind, R.id.et_bank_card_num));
        fillBank(bind, "Li Lei", OTHER_CARD, OTHER_CARD, TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        settle();
        back(list, bind);
        assertEquals(OTHER_CARD, text(list, R.id.tv_bank_card));
        // fillBank picks the branch by card, so the edited card shows the bank and branch joined
        // by a slash.
        assertEquals("Example Bank/Second branch", text(list, R.id.tv_bank_info));
    }

    @Test
    public void addsAndEditsAWeChatAccountWithItsQrPhoto() throws IOException {
        loggedIn();
        AccountsReceivableActivity list = Robolectric.buildActivity(AccountsReceivableActivity.class).setup().get();
        settle();
        list.findViewById(R.id.tv_bind_wechat).performClick();
        BindWeChatAliAccountActivity bind = open(list);
        setText(bind.getWindow().getDecorView(), R.id.et_name, "Li Lei");
        setText(bind.getWindow().getDecorView(), R.id.et_bind_num, "lilei-wechat");
        setText(bind.getWindow().getDecorView(), R.id.et_trade_password, TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        // The form will not save without a QR photo.
        assertEquals(bind.getString(R.string.string_upload_code_address), toast());
        bind.findViewById(R.id.rl_code).performClick();
        pickPhoto(bind);
        bind.findViewById(R.id.btn_save).performClick();
        settle();
        back(list, bind);
        assertEquals("lilei-wechat", text(list, R.id.tv_wechat_card));

        list.findViewById(R.id.ll_wechat_binded).performClick();
        settle();
        bind = open(list);
        // The edit changes only the account and re-enters the password. The photo from the first
        // save stays, since the query still shows its upload path.
        setText(bind.getWindow().getDecorView(), R.id.et_bind_num, "lilei-pay");
        setText(bind.getWindow().getDecorView(), R.id.et_trade_password, TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        settle();
        back(list, bind);
        assertEquals("lilei-pay", text(list, R.id.tv_wechat_card));
        String payments = api("/app/v1/otc/queryPayment");
        assertTrue(payments, payments.contains("\"fpayid\":1") && payments.contains("/upload/hk"));
    }

    @Test
    public void takesTheMerchantsAdsDownBeforeEditing() throws IOException {
        // Signs in as user 100003 by setting the session's record, token and flag instead of
        // calling loggedIn().
        UserSession.getInstance().setRecord(new AccountRecord(0, "", 100003, "", "", "", -1, 0, 1, 1, "", "", 0, 0));
        UserSession.getInstance().setToken(session(100003));
        UserSession.getInstance().setRecordFlag(true);
        AccountsReceivableActivity list = Robolectric.buildActivity(AccountsReceivableActivity.class).setup().get();
        settle();
        list.findViewById(R.id.ll_zfb_binded).performClick();
        settle();
        // Confirming the dialog takes the user's ads down before the form opens.
        dialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        BindWeChatAliAccountActivity bind = open(list);
        assertEquals("merchant.b@example.com", text(bind, R.id.et_bind_num));
        String ads = api("/app/v1/listAdvertise", "coinid", "1", "type", "0");
        // The coin 1, type 0 listing still has 100002's ads but none of 100003's.
        assertTrue(ads, ads.contains("\"fuid\":100002") && !ads.contains("\"fuid\":100003"));
    }

    @Test
    public void aLapsedSessionTakesTheLoadingDownWhenABoundAccountIsTapped() {
        UserSession.getInstance().setRecord(new AccountRecord(0, "", 100003, "", "", "", -1, 0, 1, 1, "", "", 0, 0));
        UserSession.getInstance().setToken(session(100003));
        UserSession.getInstance().setRecordFlag(true);
        AccountsReceivableActivity list = Robolectric.buildActivity(AccountsReceivableActivity.class).setup().get();
        settle();
        synchronized (server.state) {
            // Removing the token from the server's sessions lapses it while the app still holds
            // it.
            server.state.sessions.remove(UserSession.getInstance().getToken());
        }
        list.findViewById(R.id.ll_zfb_binded).performClick();
        settle();
        // After the refused request, the loading dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusesAnEmptyFieldABadCardAndAWrongTradePassword() {
        loggedIn();
        AccountsReceivableActivity list = Robolectric.buildActivity(AccountsReceivableActivity.class).setup().get();
        settle();
        list.findViewById(R.id.tv_bind_bank).performClick();
        BindBankAccountActivity bind = open(list);
        // Each bad input is tried in turn: an empty name, a confirmation that does not match, then
        // a number the form rejects. Each is refused with a toast, checked without settling.
        fillBank(bind, "", CARD, CARD, TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        assertEquals(bind.getString(R.string.string_please_input_name), toast());
        fillBank(bind, "Li Lei", CARD, OTHER_CARD, TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        assertEquals(bind.getString(R.string.string_bank_card_not_same), toast());
        fillBank(bind, "Li Lei", "4111111111111112", "4111111111111112", TRADE_PASSWORD);
        bind.findViewById(R.id.btn_save).performClick();
        assertEquals(bind.getString(R.string.string_please_input_current_bank_num), toast());
        // A wrong trade password passes the form's own checks but the server refuses it, and the
        // form stays open.
        fillBank(bind, "Li Lei", CARD, CARD, "000000");
        bind.findViewById(R.id.btn_save).performClick();
        settle();
        assertEquals("wrong trade password", toast());
        assertTrue(!bind.isFinishing());
    }

    /**
     * Fills every field of the bank form. The bank name is fixed, and the branch is "First branch"
     * only when card equals CARD.
     */
    private static void fillBank(Activity bind, String name, String card, String again, String tradePassword) {
        View form = bind.getWindow().getDecorView();
        setText(form, R.id.et_name, name);
        setText(form, R.id.et_bank_name, "Example Bank");
        setText(form, R.id.et_bank_account_branch, card.equals(CARD) ? "First branch" : "Second branch");
        setText(form, R.id.et_bank_card_num, card);
        setText(form, R.id.et_bank_card_num_confirm, again);
        setText(form, R.id.et_trade_password, tradePassword);
    }

    /** The form that the list started for its result. */
    private static <T extends Activity> T open(Activity list) {
        return follow(list);
    }

    /** The form has finished; its result goes back to the list, which reloads. */
    private static void back(Activity list, Activity form) {
        // Robolectric's receiveResult gives the list the form's result code and data as the answer
        // to the intent that started the form; settle() lets the reload finish.
        assertTrue(form.isFinishing());
        shadowOf(list).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        settle();
    }
}
