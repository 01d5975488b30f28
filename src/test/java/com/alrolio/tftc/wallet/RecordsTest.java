/*
 * Robolectric tests that go from the assets tab's search to a coin's records, their type filter, a
 * record's release details and the deposit screen. Deposits and awards reach the stub server over
 * HTTP, and records are added straight into its state under its lock. Each list is read as one
 * line per laid-out row and checked with patterns that accept any date.
 */
package com.alrolio.tftc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.SearchView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.All_Coin_Type_Activity;
import com.alrolio.tftc.newadd.activity.Asset_detail_Activity;
import com.alrolio.tftc.newadd.activity.Charge_money_Activity;
import com.alrolio.tftc.newadd.activity.Single_trade_Activity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;

import stub.server.State;

/** Finding a coin, its asset records by type, and depositing it. */
public class RecordsTest extends AppTest {

    /** The texts of a list's rows, one line each, their text views joined by spaces. */
    static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        // Reads only laid-out children, joining each row's texts with AssetsTest.texts.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(AssetsTest.texts(list.getChildAt(i))).append('\n');
        }
        return rows.toString();
    }

    @Test
    public void aDepositShowsInTheFoundCoinsBalanceAndRecordsAndTheDepositScreenShowsTheAddress() throws Exception {
        State.User user = loggedIn();
        // Calls the stub server's deposit endpoint at the URL given by the tftc.server system
        // property. Reading the whole response waits for the request to finish before the screens
        // load.
        try (InputStream in = new URL(System.getProperty("tftc.server") + "/stub/deposit?to=" + user.uid + "&coin=ETH&amount=2.5").openStream()) {
            in.readAllBytes();
        }
        synchronized (server.state) {
            // Adds a completed withdrawal record of 0.75 ETH (coin 3) with a fee of 0.005, for the
            // type filter to find later.
            server.state.record(user, 3, State.WITHDRAWAL, "Withdrawal", new BigDecimal("0.75"), new BigDecimal("0.005"), "Completed");
        }
        TftcMainActivity main = shell(TftcMainActivity.class).get();
        AssetsTest.assetsPage(main, com.alrolio.tftc.tftc.fragment.BiBiProperFragment.class).getView().findViewById(R.id.tv_search).performClick();
        All_Coin_Type_Activity search = follow(main);
        settle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("et", false);
        RecyclerView found = search.findViewById(R.id.rl_all_coin_type_list);
        settle();
        // The found row shows the 2.5 deposited, nothing frozen, and 61200.00 CNY, which fits
        // 24480 CNY per ETH.
        assertEquals("ETH 2.5 0 61200.00\n", rows(found));

        found.getChildAt(0).performClick();
        Asset_detail_Activity detail = follow(search);
        settle();
        RecyclerView records = detail.findViewById(R.id.rl_single_order_list);
        // The default record type shows only the deposit. The date only has to start with four
        // digits.
        assertTrue(rows(records), rows(records).matches("Deposit 2.5 \\d{4}-.* Completed\n"));
        detail.findViewById(R.id.tv_select_type).performClick();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.rl_list);
        settle();
        // The second entry of the type dialog switches the list to withdrawals.
        types.getChildAt(1).findViewById(R.id.tv_item).performClick();
        settle();
        assertTrue(rows(records), rows(records).matches("Withdrawal 0.75 \\d{4}-.* Completed\n"));

        detail.findViewById(R.id.tv_charge_money).performClick();
        Charge_money_Activity deposit = follow(detail);
        settle();
        String address;
        synchronized (server.state) {
            // The expected deposit address comes from the server's own state, read under its lock.
            address = server.state.address(user, server.state.coin("ETH"));
        }
        assertEquals(address, AssetsTest.text(deposit.getWindow().getDecorView(), R.id.charge_coin_address));
        Bitmap qr = ((BitmapDrawable) ((ImageView) deposit.findViewById(R.id.iv_qr_img)).getDrawable()).getBitmap();
        // The QR bitmap's pixels are copied out as ARGB ints for ZXing's luminance source.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // read as the whole image of one code: the finder-pattern search misses some sharp codes
        assertEquals(address, new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText());
        deposit.findViewById(R.id.tv_clip_address).performClick();
        ClipboardManager clipboard = (ClipboardManager) deposit.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the address as the first item of the primary clip.
        assertEquals(address, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Saving the image needs storage permissions, granted here so that the click goes straight
        // to the save.
        shadowOf(deposit.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deposit.findViewById(R.id.tv_save_img).performClick();
        // The success toast text is a literal string in the app, so it is compared as it stands.
        assertEquals("保存图片成功", AssetsTest.toast());
    }

    @Test
    public void anAwardsRecordOpensItsReleaseDetails() throws Exception {
        State.User user = loggedIn();
        // Awards a type-10 award of 12 EOS through the stub server, read to the end so the award
        // exists before the screens load.
        try (InputStream in = new URL(System.getProperty("tftc.server") + "/stub/award?to=" + user.uid + "&coin=EOS&amount=12&type=10").openStream()) {
            in.readAllBytes();
        }
        TftcMainActivity main = shell(TftcMainActivity.class).get();
        AssetsTest.assetsPage(main, com.alrolio.tftc.tftc.fragment.BiBiProperFragment.class).getView().findViewById(R.id.tv_search).performClick();
        All_Coin_Type_Activity search = follow(main);
        settle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("eos", false);
        settle();
        ((RecyclerView) search.findViewById(R.id.rl_all_coin_type_list)).getChildAt(0).performClick();
        Asset_detail_Activity detail = follow(search);
        settle();
        detail.findViewById(R.id.tv_select_type).performClick();
        RecyclerView types = ShadowDialog.getLatestDialog().findViewById(R.id.rl_list);
        settle();
        // the seventh type, node dividends (10)
        types.getChildAt(6).findViewById(R.id.tv_item).performClick();
        settle();
        RecyclerView records = detail.findViewById(R.id.rl_single_order_list);
        // Award records show their own status text rather than Completed.
        assertTrue(rows(records), rows(records).matches("Node dividend 12 \\d{4}-.* 发放完成\n"));

        records.getChildAt(0).performClick();
        Single_trade_Activity releases = follow(detail);
        settle();
        // paid out at once: one instalment of the whole award
        RecyclerView instalments = releases.findViewById(R.id.rv_single);
        assertTrue(rows(instalments), rows(instalments).matches("\\d{4}-.* 12 12 1 day\n"));
    }

    @Test
    public void theDepositScreenShowsAMemoOnlyForCoinsThatNeedOne() {
        // A memo field shows only for coins that need one. For EOS it holds the user's uid, and
        // for BTC it is hidden.
        State.User user = loggedIn();
        Intent eos = new Intent(RuntimeEnvironment.getApplication(), Charge_money_Activity.class).putExtra("coinname", "EOS").putExtra("coinid", "4");
        Charge_money_Activity deposit = Robolectric.buildActivity(Charge_money_Activity.class, eos).setup().get();
        settle();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.memo_div).getVisibility());
        assertEquals(String.valueOf(user.uid), ((TextView) deposit.findViewById(R.id.charge_memo)).getText().toString());
        Intent btc = new Intent(RuntimeEnvironment.getApplication(), Charge_money_Activity.class).putExtra("coinname", "BTC").putExtra("coinid", "9");
        deposit = Robolectric.buildActivity(Charge_money_Activity.class, btc).setup().get();
        assertEquals(View.GONE, deposit.findViewById(R.id.memo_div).getVisibility());
        // another coin chosen from the title follows the same rule
        deposit.findViewById(R.id.ll_title).performClick();
        // Peeking keeps the started intent on the queue for follow() to consume, and the intent is
        // still needed to deliver the chooser's result.
        Intent choose = shadowOf(deposit).peekNextStartedActivityForResult().intent;
        All_Coin_Type_Activity coins = follow(deposit);
        settle();
        ((SearchView) coins.findViewById(R.id.search_view)).setQuery("eos", false);
        settle();
        ((RecyclerView) coins.findViewById(R.id.rl_all_coin_type_list)).getChildAt(0).performClick();
        // The chooser's result is handed back by hand, matched by the captured intent, and the
        // memo rule is then applied to the newly chosen coin.
        shadowOf(deposit).receiveResult(choose, shadowOf(coins).getResultCode(), shadowOf(coins).getResultIntent());
        settle();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.memo_div).getVisibility());
        assertEquals(String.valueOf(user.uid), ((TextView) deposit.findViewById(R.id.charge_memo)).getText().toString());
    }
}
