/*
 * Drives the OTC page of the main screen's fiat tab against the stub server, from the ad lists
 * through ordering, paying, cancelling, releasing and appealing. Most tests log in, open the page
 * with otcTab(), pick a coin with chooseCoin() and then tap through dialogs and screens, with
 * settle() between the steps that wait on the server. Some tests set up orders with api() or the
 * stub's own endpoints instead of the UI. They then check the outcome both on screen and in
 * server.state, which is read only while holding that object's monitor. The server is reseeded
 * once for the whole class with extra EOS ads.
 */
package com.alrolio.tftc.otc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.Otc_ad_appeal_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_cancel_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_complete_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_details_Sell_Activity;
import com.alrolio.tftc.newadd.activity.Otc_ad_wait_Activity;
import com.alrolio.tftc.newadd.activity.Otc_create_appeal_Activity;
import com.alrolio.tftc.newadd.activity.Otc_order_Activity;
import com.alrolio.tftc.newadd.activity.Otc_wait_details_Activity;
import com.alrolio.tftc.newadd.fragment.Otc_order_fragment;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.tftc.fragment.OtcFragment;

import stub.server.State;

/** The OTC page of the fiat tab: the merchants' ads, buying and selling, the order screens and lists. */
public class OtcTest extends OtcAppTest {

    /**
     * Key of USDT in the stub users' otcWallet map.
     */
    private static final int USDT = 1;
    /**
     * Set only by otcTab(), so a test must call otcTab() before it calls follow(main) to reach the
     * order screens.
     */
    private TftcMainActivity main;

    /** Eleven more EOS ads of the second merchant, so that the EOS buy list has a second page. */
    @BeforeClass
    public static void moreAds() throws IOException {
        // Runs once before any test of the class: the seed is edited and the server restarted with
        // it, so every test sees the extra ads.
        JsonObject seed = seed();
        JsonArray ads = seed.getAsJsonArray("merchants").get(1).getAsJsonObject().getAsJsonArray("ads");
        // The third ad of the second merchant is the template; deepCopy leaves it unchanged while
        // each copy gets its own id and price.
        JsonObject eos = ads.get(2).getAsJsonObject();
        for (int i = 1; i <= 11; i++) {
            JsonObject ad = eos.deepCopy();
            ad.addProperty("id", 100 + i);
            // Ids run from 101 to 111 and prices from 5.91 to 6.01: i = 1 gives 5.9 + 0.01 = 5.91
            // and i = 11 gives 6.01. The eleven copies and the template make the twelve rows
            // asserted later.
            ad.addProperty("price", 5.9 + i / 100.0);
            ads.add(ad);
        }
        restartServer(seed);
    }

    @Test
    public void listsAdsOfChosenCoinByPayTypeAndPriceAndPages() {
        loggedIn();
        View otc = otcTab();
        // the page opens on the coin that it names first, BTC, with its one buy ad
        assertEquals("BTC", text(otc, R.id.tv_coin_name));
        // Switching to USDT reloads the buy list with its two ads, the 7.25 one in the first row.
        assertEquals(1, rows(otc, R.id.rl_otc_buy_list));
        chooseCoin(otc, "USDT");
        assertEquals(2, rows(otc, R.id.rl_otc_buy_list));
        assertEquals("7.25", text(row(otc.findViewById(R.id.rl_otc_buy_list), 0), R.id.otc_advertise_price));
        // The sell tab keeps the chosen coin; its first ad is priced 7.12.
        otc.findViewById(R.id.rb_sell).performClick();
        assertEquals(2, rows(otc, R.id.rl_otc_sale_list));
        assertEquals("7.12", text(row(otc.findViewById(R.id.rl_otc_sale_list), 0), R.id.otc_advertise_price));

        // the ads that take WeChat, then those that admit 30 000 CNY
        otc.findViewById(R.id.otc_select).performClick();
        // Picking WeChat and confirming leaves only the 7.10 sale ad; the filter is then opened
        // again on the buy tab.
        dialog().findViewById(R.id.payment_wechat).performClick();
        dialog().findViewById(R.id.select_sure).performClick();
        settle();
        assertEquals(1, rows(otc, R.id.rl_otc_sale_list));
        assertEquals("7.10", text(row(otc.findViewById(R.id.rl_otc_sale_list), 0), R.id.otc_advertise_price));
        otc.findViewById(R.id.rb_buy).performClick();
        otc.findViewById(R.id.otc_select).performClick();
        // With a limit of 40000 CNY, only the 7.25 buy ad of the two is left.
        setText(dialog(), R.id.limit_edit, "40000");
        dialog().findViewById(R.id.select_sure).performClick();
        settle();
        assertEquals(1, rows(otc, R.id.rl_otc_buy_list));
        assertEquals("7.25", text(row(otc.findViewById(R.id.rl_otc_buy_list), 0), R.id.otc_advertise_price));

        // twelve EOS ads: ten, then the rest on pull-up
        chooseCoin(otc, "EOS");
        // The first page holds ten of the twelve EOS ads.
        assertEquals(10, rows(otc, R.id.rl_otc_buy_list));
        ((com.scwang.smart.refresh.layout.SmartRefreshLayout) otc.findViewById(R.id.refreshLayout)).autoLoadMore();
        // After the pull-up is triggered, idleFor advances the main looper's clock by two seconds
        // so that the tasks the load delayed run before the list is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals(12, rows(otc, R.id.rl_otc_buy_list));
    }

    @Test
    public void buysByAmountPaysAndTheMerchantReleases() throws IOException {
        State.User user = loggedIn();
        View otc = otcTab();
        chooseCoin(otc, "USDT");
        row(otc.findViewById(R.id.rl_otc_buy_list), 0).performClick();
        EditText amount = dialog().findViewById(R.id.otc_coin_amount);
        // Focus goes to the field typed into, and the other field, the coin count, is checked as
        // derived from it.
        amount.requestFocus();
        amount.setText("725");
        // 725 CNY at 7.25 per USDT is 100 USDT; compareTo ignores scale, so "100" and "100.00"
        // both pass where equals would not.
        assertEquals(0, new BigDecimal(100).compareTo(new BigDecimal(text(dialog(), R.id.otc_coin_count))));
        dialog().findViewById(R.id.tv_pay).performClick();
        settle();

        // The order screen is started from main when the order is placed.
        Otc_ad_details_Activity details = follow(main);
        settle();
        assertEquals("725CNY", text(details, R.id.otc_pay_amount));
        RecyclerView payments = details.findViewById(R.id.r1_otc_detail_payment);
        // The merchant offers three payment methods; the first row shows the holder and card
        // number.
        assertEquals(3, payments.getAdapter().getItemCount());
        assertEquals("Merchant A 6222000000000002", text(row(payments, 0), R.id.otc_payment_account));

        // Marking the order paid needs the confirm dialog before the wait screen opens.
        details.findViewById(R.id.otc_order_pay).performClick();
        dialog().findViewById(R.id.otc_order_confrim_confirm).performClick();
        settle();
        Otc_ad_wait_Activity wait = follow(details);
        settle();
        // The wait screen shows the coin count, 100 USDT, not the CNY amount. Then the stub's
        // release endpoint releases the order named by the screen's fid extra.
        assertEquals("100USDT", text(wait, R.id.order_wait_count));

        get("/stub/otc/release?order=" + wait.getIntent().getStringExtra("fid"));
        // Holding the state's monitor keeps this read from interleaving with other code locked on
        // it. After the release, the buyer's USDT total is the 100 bought.
        synchronized (server.state) {
            assertEquals(0, new BigDecimal(100).compareTo(user.otcWallet.get(USDT).total));
        }
    }

    @Test
    public void buysByCountAndCancellingFreesTheAd() {
        loggedIn();
        View otc = otcTab();
        chooseCoin(otc, "USDT");
        // The second USDT buy ad; its count hint is saved to compare after the cancel.
        row(otc.findViewById(R.id.rl_otc_buy_list), 1).performClick();
        String left = ((EditText) dialog().findViewById(R.id.otc_coin_count)).getHint().toString();
        EditText count = dialog().findViewById(R.id.otc_coin_count);
        count.requestFocus();
        count.setText("100");
        // 100 USDT at 7.28 gives 728 CNY.
        assertEquals(0, new BigDecimal(728).compareTo(new BigDecimal(text(dialog(), R.id.otc_coin_amount))));
        dialog().findViewById(R.id.tv_pay).performClick();
        settle();

        Otc_ad_details_Activity details = follow(main);
        settle();
        assertEquals("728CNY", text(details, R.id.otc_pay_amount));
        // The cancel goes through a confirm dialog and lands on the cancelled-order screen, which
        // still shows the 100 USDT ordered.
        details.findViewById(R.id.otc_order_cancel).performClick();
        dialog().findViewById(R.id.otc_order_cancel_confirm).performClick();
        settle();
        Otc_ad_cancel_Activity cancelled = follow(details);
        assertEquals("100 USDT", text(cancelled, R.id.otc_order_cancel_count));

        // Reopening the same ad shows the same hint as before the order, so the cancelled 100 USDT
        // went back to the ad.
        chooseCoin(otc, "USDT");
        row(otc.findViewById(R.id.rl_otc_buy_list), 1).performClick();
        assertEquals(left, ((EditText) dialog().findViewById(R.id.otc_coin_count)).getHint().toString());
    }

    @Test
    public void sellsToAnAdAndReleasesWithTheTradePassword() throws IOException {
        State.User user = loggedIn();
        synchronized (server.state) {
            // A seller needs coins, so 1000 USDT go into the wallet, and the balance entry is
            // created if it is absent.
            user.otcWallet.computeIfAbsent(USDT, k -> new State.Balance()).total = new BigDecimal(1000);
        }
        View otc = otcTab();
        chooseCoin(otc, "USDT");
        otc.findViewById(R.id.rb_sell).performClick();
        row(otc.findViewById(R.id.rl_otc_sale_list), 0).performClick();
        EditText amount = dialog().findViewById(R.id.otc_coin_amount);
        amount.requestFocus();
        // 712 CNY at the 7.12 sale price is 100 USDT.
        amount.setText("712");
        dialog().findViewById(R.id.tv_pay).performClick();
        settle();
        Otc_ad_details_Sell_Activity details = follow(main);
        settle();
        // The stub's pay endpoint then marks the order paid from the buying side, which puts it on
        // the paid tab.
        assertEquals("712CNY", text(details, R.id.otc_pay_amount));
        get("/stub/otc/pay?order=" + details.getIntent().getStringExtra("fid"));

        // the paid order, from the order list
        otc.findViewById(R.id.tv_otc_order).performClick();
        Otc_order_Activity orders = follow(main);
        settle();
        // Among the order list's fragments, index 1 is the paid tab.
        Otc_order_fragment paid = fragments(orders.getSupportFragmentManager(), Otc_order_fragment.class).get(1);
        row(paid.getView().findViewById(R.id.rl_order), 0).performClick();
        Otc_wait_details_Activity release = follow(orders);
        settle();
        release.findViewById(R.id.otc_order_pay).performClick();
        // A wrong password with the box ticked brings the server's refusal as a toast and leaves
        // the dialog open for the second try.
        setText(dialog(), R.id.otc_input_password, "000000");
        ((CheckBox) dialog().findViewById(R.id.cb_is_pay)).setChecked(true);
        dialog().findViewById(R.id.otc_order_confrim_confirm).performClick();
        settle();
        assertEquals("wrong trade password", toast());
        setText(dialog(), R.id.otc_input_password, TRADE_PASSWORD);
        dialog().findViewById(R.id.otc_order_confrim_confirm).performClick();
        settle();
        Otc_ad_complete_Activity complete = follow(release);
        assertEquals("100 USDT", text(complete, R.id.otc_order_cancel_count));
        synchronized (server.state) {
            // 1000 − 100 leaves 900 USDT, and nothing stays frozen once the order completes.
            assertEquals(0, new BigDecimal(900).compareTo(user.otcWallet.get(USDT).total));
            assertEquals(0, BigDecimal.ZERO.compareTo(user.otcWallet.get(USDT).frozen));
        }
    }

    @Test
    public void quickBuyByAmountFindsTheCheapestAdAndOrders() {
        loggedIn();
        View otc = otcTab();
        chooseCoin(otc, "USDT");
        // For 1450 CNY the quick buy picks the 7.25 ad over the 7.28 one, which makes 200 USDT.
        setText(otc, R.id.et_otc_buy, "1450");
        otc.findViewById(R.id.btn_buy).performClick();
        settle();
        assertEquals("7.25", text(dialog(), R.id.tv_perprize));
        dialog().findViewById(R.id.btn_buy_confirm).performClick();
        settle();
        Otc_ad_details_Activity details = follow(main);
        settle();
        assertEquals("1450CNY", text(details, R.id.otc_pay_amount));
    }

    @Test
    public void quickBuyRefusesALonePointAndOrdersTheAmountTyped() {
        loggedIn();
        View otc = otcTab();
        chooseCoin(otc, "USDT");
        // A lone point is not a number. It is refused with a toast, checked without settling.
        setText(otc, R.id.et_otc_buy, ".");
        otc.findViewById(R.id.btn_buy).performClick();
        assertEquals(main.getString(R.string.string_input_current), toast());
        runPosted();
        // 100.1 clears the 100 CNY minimum that 99 fails in the refusal test, and the order keeps
        // the decimal.
        setText(otc, R.id.et_otc_buy, "100.1");
        otc.findViewById(R.id.btn_buy).performClick();
        settle();
        dialog().findViewById(R.id.btn_buy_confirm).performClick();
        settle();
        Otc_ad_details_Activity details = follow(main);
        settle();
        assertEquals("100.1CNY", text(details, R.id.otc_pay_amount));
    }

    @Test
    public void theOrderListsLeftBeforeTheirOrdersArriveCrashNothing() {
        loggedIn();
        // The only check is that no toast was shown once the order list is left before its replies
        // arrive.
        leftBeforeItsRepliesCome(Otc_order_Activity.class, null);
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void ordersAreListedUnderTheirStatusWithTheFilter() throws IOException {
        loggedIn();
        // Three orders are made through the API; the third, committed with fstatus 1, is paid and
        // the other two stay unpaid.
        api("/app/v1/createOrder", "advertiseId", "1", "famount", "725");
        api("/app/v1/createOrder", "advertiseId", "3", "famount", "4720");
        String paid = orderId(api("/app/v1/createOrder", "advertiseId", "5", "famount", "728"));
        api("/app/v1/commitOrder", "fid", paid, "fstatus", "1");
        Otc_order_Activity orders = Robolectric.buildActivity(Otc_order_Activity.class).setup().get();
        settle();
        List<Otc_order_fragment> tabs = fragments(orders.getSupportFragmentManager(), Otc_order_fragment.class);
        // Tab 0 lists the two unpaid orders and tab 1 the paid one, and view_red_status1 is shown.
        assertEquals(2, rows(tabs.get(0).getView(), R.id.rl_order));
        assertEquals(1, rows(tabs.get(1).getView(), R.id.rl_order));
        assertEquals(View.VISIBLE, orders.findViewById(R.id.view_red_status1).getVisibility());

        orders.findViewById(R.id.ll_select).performClick();
        // Filtering on BTC leaves tab 0 with the 0.01 BTC order and empties tab 1, so the paid
        // order is not in BTC.
        dialog().findViewById(R.id.rb_btc).performClick();
        dialog().findViewById(R.id.btn_confirm).performClick();
        settle();
        assertEquals(1, rows(tabs.get(0).getView(), R.id.rl_order));
        assertEquals("0.01 BTC", text(row(tabs.get(0).getView().findViewById(R.id.rl_order), 0), R.id.otc_order_type));
        assertEquals(0, rows(tabs.get(1).getView(), R.id.rl_order));
    }

    @Test
    public void appealsAPaidOrderWithAPhotoAndAReason() throws IOException {
        loggedIn();
        String fid = orderId(api("/app/v1/createOrder", "advertiseId", "1", "famount", "725"));
        api("/app/v1/commitOrder", "fid", fid, "fstatus", "1");
        // The order is committed as paid through the API before the wait screen opens on it.
        Otc_ad_wait_Activity wait = Robolectric.buildActivity(Otc_ad_wait_Activity.class,
                new Intent().putExtra("fid", fid).putExtra("type", 0)).setup().get();
        settle();
        wait.findViewById(R.id.otc_order_appeal).performClick();
        // Tapping appeal right after paying only brings the twenty-minute toast.
        assertEquals(wait.getString(R.string.string_wait_20m), toast());

        // as the wait screen opens it once twenty minutes have passed
        Otc_create_appeal_Activity appeal = Robolectric.buildActivity(Otc_create_appeal_Activity.class,
                new Intent().putExtra("fid", fid).putExtra("type", "0")).setup().get();
        // The appeal form is started directly, with type as a string extra. The second reason is
        // chosen and a text is typed.
        appeal.findViewById(R.id.appeal_status2).performClick();
        setText(appeal.getWindow().getDecorView(), R.id.appeal_string, "Paid but nothing was released");
        appeal.findViewById(R.id.otc_order_appeal).performClick();
        // Submitting without a photo is refused with a toast.
        assertEquals(appeal.getString(R.string.string_please_update_phone), toast());
        row(appeal.findViewById(R.id.recycler), 0).performClick();
        pickPhoto(appeal);
        // The picked photo adds a row, giving two.
        assertEquals(2, rows(appeal.getWindow().getDecorView(), R.id.recycler));
        appeal.findViewById(R.id.otc_order_appeal).performClick();
        settle();

        Otc_ad_appeal_Activity shown = follow(appeal);
        settle();
        assertEquals("725CNY", text(shown, R.id.otc_appeal_amount));
        assertEquals(shown.getString(R.string.order_appealing_remark0), text(shown, R.id.appeal_remark));
        // The proof view shows because the appeal carries a photo. The server's record holds ftype
        // 2, the typed text and the upload path.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.appeal_proof).getVisibility());
        String info = api("/app/v1/otc/checkOrderAppeal", "fid", fid);
        assertTrue(info, info.contains("\"ftype\":2") && info.contains("Paid but nothing was released") && info.contains("/upload/hk"));
    }

    @Test
    public void releasesFromAnAppealTheBuyerFiled() throws IOException {
        State.User user = loggedIn();
        synchronized (server.state) {
            // The user must hold the 100 USDT sold on ad 2 (712 CNY at 7.12).
            user.otcWallet.computeIfAbsent(USDT, k -> new State.Balance()).total = new BigDecimal(100);
        }
        String fid = orderId(api("/app/v1/createOrder", "advertiseId", "2", "famount", "712"));
        get("/stub/otc/pay?order=" + fid);
        // User 100002 files the appeal through its own session, with ftype 1 and an empty image
        // list.
        call(session(100002), "/app/v1/createAppeal", "forderid", fid, "ftype", "1", "fappealdes", "Paid, not released", "imageAdd", "");

        Otc_order_Activity orders = Robolectric.buildActivity(Otc_order_Activity.class).setup().get();
        settle();
        // Index 2 is the appealed tab.
        Otc_order_fragment appealed = fragments(orders.getSupportFragmentManager(), Otc_order_fragment.class).get(2);
        row(appealed.getView().findViewById(R.id.rl_order), 0).performClick();
        Otc_ad_appeal_Activity appeal = follow(orders);
        settle();
        // No image was filed, so the proof view is gone.
        assertEquals(View.GONE, appeal.findViewById(R.id.appeal_proof).getVisibility());
        appeal.findViewById(R.id.appeal_release).performClick();
        setText(dialog(), R.id.otc_input_password, TRADE_PASSWORD);
        ((CheckBox) dialog().findViewById(R.id.cb_is_pay)).setChecked(true);
        dialog().findViewById(R.id.otc_order_confrim_confirm).performClick();
        settle();
        Otc_ad_complete_Activity complete = follow(appeal);
        assertEquals("100 USDT", text(complete, R.id.otc_order_cancel_count));
        synchronized (server.state) {
            // After the release, nothing of the order stays frozen.
            assertEquals(0, BigDecimal.ZERO.compareTo(user.otcWallet.get(USDT).frozen));
        }
    }

    @Test
    public void refusesAnEmptyCountAnAmountOutsideTheLimitsAndAQuickBuyOutOfRange() {
        loggedIn();
        View otc = otcTab();
        chooseCoin(otc, "USDT");
        row(otc.findViewById(R.id.rl_otc_buy_list), 0).performClick();
        // Paying with nothing typed is refused with a toast, checked without settling.
        dialog().findViewById(R.id.tv_pay).performClick();
        assertEquals(main.getString(R.string.pls_enter_amount), toast());
        EditText amount = dialog().findViewById(R.id.otc_coin_amount);
        amount.requestFocus();
        // 72.5 CNY is 10 USDT at 7.25, below the 100 CNY minimum. The server's message is toasted
        // and the dialog stays open.
        amount.setText("72.5");
        dialog().findViewById(R.id.tv_pay).performClick();
        settle();
        assertEquals("the amount must be between 100 and 50000 CNY", toast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // 99 is below 100, and the quick buy refuses it; the toast is checked without settling.
        setText(otc, R.id.et_otc_buy, "99");
        otc.findViewById(R.id.btn_buy).performClick();
        assertEquals(main.getString(R.string.string_please_input_right_money), toast());
    }

    /** The fiat tab of the main screen, on its OTC page; the page's view. */
    private View otcTab() {
        main = shell(TftcMainActivity.class).get();
        settle();
        main.findViewById(R.id.rb_otc).performClick();
        settle();
        // The first OtcFragment among main's fragments is taken as the page.
        return fragments(main.getSupportFragmentManager(), OtcFragment.class).get(0).getView();
    }

    /**
     * Opens the coin picker and taps the row whose name matches exactly, returning right after the
     * click. If no row matches, it fails the test with an AssertionError.
     */
    private static void chooseCoin(View otc, String name) {
        otc.findViewById(R.id.tv_coin_name).performClick();
        settle();
        RecyclerView coins = dialog().findViewById(R.id.r1_otc_trading_select);
        for (int i = 0; i < coins.getAdapter().getItemCount(); i++) {
            View row = row(coins, i);
            if (text(row, R.id.otc_trade_name).equals(name)) {
                row.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no coin " + name);
    }
}
