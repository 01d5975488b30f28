/*
 * Robolectric tests that run the withdrawal address screens against the stub server. Each test
 * logs a user in, builds or follows activities, and calls settle() after every step that starts
 * server work, so later assertions see the finished result. Robolectric does not pass a finished
 * activity's result back to its caller by itself, so returnTo does that explicitly wherever one
 * screen answers another. Address rows are read back through the list adapter and clicked through
 * performItemClick, both by position.
 */
package com.alrolio.tftc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.AddCoinAddress1Activity;
import com.alrolio.tftc.newadd.activity.CoinAddressListActivity;
import com.alrolio.tftc.newadd.activity.CoinAddressList_second_Activity;
import com.alrolio.tftc.newadd.activity.CoinlistActivity;
import com.alrolio.tftc.newadd.activity.DeleteCoinAddressActivity;
import com.alrolio.tftc.newadd.activity.Get_coin_Activity;
import com.alrolio.tftc.newadd.utils.QrCodeUtils;
import com.alrolio.tftc.wallet.activity.MipcaCaptureActivity;

import stub.server.State;

/** The withdrawal address book: adding, listing, picking and deleting addresses. */
public class AddressesTest extends AppTest {

    /** Hands the result of a finished activity back to the one that started it for a result. */
    static void returnTo(Activity caller, Activity done) {
        // receiveResult finds the request by matching the intent that started done, so done must
        // have been started for a result by caller, and done must already have set its result.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        // The caller's onActivityResult may start a reload, so the test waits for it before
        // reading the list.
        settle();
    }

    /** The rows of an address list: remark and address. */
    static String addresses(Activity screen) {
        ListView list = screen.findViewById(R.id.coin_address_list);
        StringBuilder rows = new StringBuilder();
        // The loop walks the adapter, not the laid-out children, and builds every row fresh with
        // no convertView, so rows off screen count too. An empty adapter gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(AssetsTest.texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    /**
     * Clicks the row at position through the list's item click listener, passing the position as
     * the row id too.
     */
    static void clickRow(Activity screen, int position) {
        ListView list = screen.findViewById(R.id.coin_address_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void anAddressIsAddedListedPickedOnTheWithdrawScreenAndDeleted() {
        State.User user = loggedIn();
        CoinlistActivity coins = Robolectric.buildActivity(CoinlistActivity.class).setup().get();
        settle();
        RecyclerView coinRows = coins.findViewById(R.id.rl_coin_type_list);
        // The third coin row is expected to be ETH with a zero balance. The rest of the test
        // depends on that row order.
        assertEquals("ETH 0", AssetsTest.texts(coinRows.getChildAt(2)));
        coinRows.getChildAt(2).performClick();
        CoinAddressListActivity list = follow(coins);
        settle();
        // A new user has no ETH addresses yet, so the list starts empty.
        assertEquals("", addresses(list));

        list.findViewById(R.id.tv_right).performClick();
        AddCoinAddress1Activity add = follow(list);
        ((EditText) add.findViewById(R.id.forget_input_new)).setText("0xfeedbeef");
        ((EditText) add.findViewById(R.id.forget_input_confirm_new)).setText("cold wallet");
        // The address field gets the address and the confirm field gets the remark. confirm
        // submits both through the pay dialog with the right trade password and a sent code.
        confirm(add, user, TRADE_PASSWORD);
        returnTo(list, add);
        // Each row reads as remark, then address; one row gives exactly one line.
        assertEquals("cold wallet 0xfeedbeef\n", addresses(list));

        // The withdraw screen is built directly with ETH's coin id, 3, the same id the add screen
        // gets in the next test, so the picker lists the address just added.
        Intent intent = new Intent(list, Get_coin_Activity.class).putExtra("used", "0").putExtra("coinname", "ETH").putExtra("coinid", "3");
        Get_coin_Activity withdraw = Robolectric.buildActivity(Get_coin_Activity.class, intent).setup().get();
        withdraw.findViewById(R.id.iv_get_coin_address).performClick();
        CoinAddressList_second_Activity picker = follow(withdraw);
        settle();
        // In the picker, a row click picks the address and ends the screen with a result, which
        // returnTo then delivers to the withdraw screen.
        clickRow(picker, 0);
        returnTo(withdraw, picker);
        assertEquals("0xfeedbeef", ((EditText) withdraw.findViewById(R.id.et_address)).getText().toString());

        // In the main list, the same row click opens the delete screen instead of picking.
        clickRow(list, 0);
        DeleteCoinAddressActivity delete = follow(list);
        pastClickGuard();
        delete.findViewById(R.id.tv_right).performClick();
        // The delete is confirmed in the dialog that the right-hand title button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_btn).performClick();
        settle();
        returnTo(list, delete);
        // After the delete screen's result comes back, the list is empty again.
        assertEquals("", addresses(list));
    }

    @Test
    public void anAddressWithoutARemarkOrWithAWrongTradePasswordIsRefused() {
        State.User user = loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCoinAddress1Activity.class).putExtra("id", "3");
        AddCoinAddress1Activity add = Robolectric.buildActivity(AddCoinAddress1Activity.class, intent).setup().get();
        ((EditText) add.findViewById(R.id.forget_input_new)).setText("0xfeedbeef");
        // The remark is still blank, so the form is refused with the local hint, even though the
        // password and code are right.
        confirm(add, user, TRADE_PASSWORD);
        assertEquals(add.getString(R.string.text_local_hint), AssetsTest.toast());
        ((EditText) add.findViewById(R.id.forget_input_confirm_new)).setText("cold wallet");
        // With the remark filled, a wrong trade password is refused by the server. The screen
        // stays open in both cases.
        confirm(add, user, "135790");
        assertEquals("wrong trade password", AssetsTest.toast());
        assertFalse(add.isFinishing());
    }

    /** Submits the address form through its pay dialog with a code sent for it. */
    static void confirm(AddCoinAddress1Activity add, State.User user, String password) {
        pastClickGuard();
        // This button opens the pay dialog that asks for the trade password and a verification
        // code.
        add.findViewById(R.id.password_forgot_reset).performClick();
        Dialog pay = ShadowDialog.getLatestDialog();
        pay.findViewById(R.id.get_code_btn).performClick();
        // Waits for the send-code request to finish, so code(user.phone) can then return the code
        // sent for this request.
        settle();
        ((EditText) pay.findViewById(R.id.forget_input_trade_code)).setText(password);
        ((EditText) pay.findViewById(R.id.forget_input_get_code)).setText(code(user.phone));
        pay.findViewById(R.id.pay_btn).performClick();
        settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAddressIsReadFromAPickedQrImage() throws Exception {
        loggedIn();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "address.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The quality argument has no effect on PNG, which is lossless, so the image keeps
            // every pixel of the drawn code.
            QrCodeUtils.createQrCode("0xc0ffee42", 400).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor row = new RoboCursor();
        row.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        row.setResults(new Object[][]{{image.getPath()}});
        // The picked gallery Uri resolves to a one-row cursor whose DATA column holds the PNG's
        // path, so whatever queries the content resolver for that Uri gets the file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, row);
        // ShadowMediaPlayer needs media info for any data source it is given. This provider
        // returns empty info for every source, so the scanner's sound does not fail the test.
        ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo());
        // Granting the permissions up front means the scan screen never stops to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCoinAddress1Activity.class).putExtra("id", "3");
        AddCoinAddress1Activity add = Robolectric.buildActivity(AddCoinAddress1Activity.class, intent).setup().get();
        pastClickGuard();
        add.findViewById(R.id.iv_scanning).performClick();
        MipcaCaptureActivity scan = follow(add);
        scan.findViewById(R.id.button_openfiles).performClick();
        Intent gallery = shadowOf(scan).getNextStartedActivity();
        // The gallery request is answered at once with RESULT_OK and the picked Uri, as if an
        // image had been chosen.
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        returnTo(add, scan);
        // The address read from the image lands in the address field.
        assertEquals("0xc0ffee42", ((EditText) add.findViewById(R.id.forget_input_new)).getText().toString());
    }
}
