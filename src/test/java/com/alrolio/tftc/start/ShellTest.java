/*
 * Drives the app's main shell, TftcMainActivity, under Robolectric against a server whose state
 * the tests edit directly. It covers the Mine tab for a logged-in user and for a guest, the update
 * dialog raised by the version the server reports, log out, the extras that pick a tab on a new
 * intent, and the back key. The helpers below build the shell, let its first replies arrive
 * through settle, and tap views and idle the main looper so that posted work runs before each
 * assertion. Edits to server.state are made while holding its lock, and the version tests put the
 * seed back in a finally block.
 */
package com.alrolio.tftc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.newadd.activity.AccountsReceivableActivity;
import com.alrolio.tftc.newadd.activity.CoinlistActivity;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.user.setting.AboutusActivity;
import com.alrolio.tftc.user.setting.UserRecommendActivity;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.PrefsUtil;

import stub.server.State;

/** The Mine tab, the version check, log out, the intent flags, back. */
public class ShellTest extends AppTest {

    /** The Mine tab's entries, and the screen that each opens for a logged-in user. */
    private static final int[] ENTRIES = {R.id.tv_integral, R.id.iv_mine_integral, R.id.tv_coin_address,
            R.id.tv_account, R.id.tv_safe, R.id.tv_invite, R.id.tv_about};
    /**
     * Matched to ENTRIES by index, so both arrays must keep the same length and order. Two
     * entries, the integral text and its icon, both lead to LevelActivity.
     */
    private static final Class<?>[] SCREENS = {LevelActivity.class, LevelActivity.class, CoinlistActivity.class,
            AccountsReceivableActivity.class, NewUserSafeActivity.class, UserRecommendActivity.class,
            AboutusActivity.class};

    @Test
    public void theMineTabsEntriesOpenTheirScreensForAUser() {
        State.User user = loggedIn();
        // A count of 2 is set on the user's record before the shell is built, and the icon check
        // below expects vip_icon2 with it.
        UserSession.getInstance().getRecord().setCount(2);
        TftcMainActivity main = mine();
        // For a user the log-in prompt is gone, and the UID and phone number are shown in its
        // place.
        assertEquals(View.GONE, main.findViewById(R.id.please_login).getVisibility());
        assertEquals("UID: " + user.uid, text(main, R.id.text_uid));
        assertEquals(user.phone, text(main, R.id.text_acconut));
        assertEquals(R.mipmap.vip_icon2,
                shadowOf(((ImageView) main.findViewById(R.id.img_vip_icon)).getDrawable()).getCreatedFromResId());
        for (int i = 0; i < ENTRIES.length; i++) {
            click(main, ENTRIES[i]);
            // follow builds the activity that the click started, so its class can be compared with
            // the matching SCREENS entry.
            Activity screen = follow(main);
            assertEquals(SCREENS[i], screen.getClass());
            // Lets the opened screen's work finish before the next entry is tapped.
            settle();
        }
    }

    @Test
    public void theMineTabsEntriesAskAGuestToLogIn() {
        TftcMainActivity main = mine();
        assertEquals(View.VISIBLE, main.findViewById(R.id.please_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.ll_user_info).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_lay_exitlogin).getVisibility());
        // All but "about us" need a session.
        for (int i = 0; i < ENTRIES.length; i++) {
            click(main, ENTRIES[i]);
            // The about screen opens without a session, and each other entry is sent to
            // LoginActivity.
            Class<?> expected = ENTRIES[i] == R.id.tv_about ? AboutusActivity.class : LoginActivity.class;
            // Reading the next started activity also takes it off the queue, so each pass sees
            // only the intent its own click started. No activity is built here.
            assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        click(main, R.id.please_login);
        assertTrue(follow(main) instanceof LoginActivity);
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndARefusedForcedUpdateClosesTheApp() {
        // Makes the server report 1.0.2 as the newest version without forcing it, so the shell's
        // check at start shows the update dialog.
        version("1.0.2", false);
        try {
            TftcMainActivity main = main().get();
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            // The user refuses what the shell asks for at its start, then taps "update", and
            // allows the storage that the system now asks for.
            answer(main, PackageManager.PERMISSION_DENIED);
            // Tapping update asks for storage again. The grant on the next line comes before the
            // answer, so the app's own permission check sees it.
            update.findViewById(R.id.update_btn).performClick();
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            answer(main, PackageManager.PERMISSION_GRANTED);
            DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
            // The download is queued from the server's address, read from the tftc.server system
            // property, followed by /download/tftc.apk.
            assertEquals(System.getProperty("tftc.server") + "/download/tftc.apk",
                    shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
            shadowOf(Looper.getMainLooper()).idle();
            // With an optional update the shell stays open once the queued work has run.
            assertFalse(main.isFinishing());

            // The same version, now forced, which a freshly built shell reads at its start.
            version("1.0.2", true);
            main = main().get();
            update = ShadowDialog.getLatestDialog();
            // A forced update shows the forced-update text in the dialog.
            assertEquals(main.getString(R.string.string_update_force), text(update, R.id.tv_uptade_des));
            update.findViewById(R.id.cancel_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Cancelling a forced update finishes the shell.
            assertTrue(main.isFinishing());
        } finally {
            // Puts the seed back to 1.0.1 unforced even when an assertion fails, because
            // server.state is shared with the tests that follow.
            version("1.0.1", false);
        }
    }

    @Test
    public void anAcceptedForcedUpdateDownloadsWithTheAppOpen() {
        version("1.0.2", true);
        try {
            TftcMainActivity main = main().get();
            Dialog update = ShadowDialog.getLatestDialog();
            // Storage is granted before the tap, so no permission answer is needed before the
            // download is queued.
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            update.findViewById(R.id.update_btn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Once the user accepts it, even a forced update leaves the shell open.
            assertFalse(main.isFinishing());
            DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
            assertEquals(System.getProperty("tftc.server") + "/download/tftc.apk",
                    shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        } finally {
            version("1.0.1", false);
        }
    }

    @Test
    public void theFirstScreenShowsItsLayoutInTheChosenLanguage() {
        // With initState 1 the shell is built directly, as it would be after the splash screen.
        BaseApplication.initState = 1;
        // A saved language choice of 1 must give the home tab the Chinese label checked below.
        PrefsUtil.save(RuntimeEnvironment.getApplication(), "language_choice", 1);
        TftcMainActivity main = main().get();
        assertEquals("首页", ((RadioButton) main.findViewById(R.id.rb_home)).getText().toString());
    }

    @Test
    public void logOutClearsTheSessionAndANewStartIsLoggedOut() {
        loggedIn();
        // The session is saved before log out, so the fresh shell built further down would find it
        // unless log out cleared it.
        MapUtil.saveUserData();
        TftcMainActivity main = mine();
        click(main, R.id.user_lay_exitlogin);
        assertTrue(follow(main) instanceof LoginActivity);
        // Log out unchecks the record and leaves an empty token, and the Mine tab returns to the
        // guest layout.
        assertFalse(UserSession.getInstance().getRecord().isChecked());
        assertEquals("", UserSession.getInstance().getToken());
        assertEquals(View.VISIBLE, main.findViewById(R.id.please_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.user_lay_exitlogin).getVisibility());

        // A second shell, as at a new start, must still show the guest prompt and have no token.
        TftcMainActivity again = mine();
        assertEquals(View.VISIBLE, again.findViewById(R.id.please_login).getVisibility());
        assertEquals("", UserSession.getInstance().getToken());
    }

    @Test
    public void theTradeAndKLineIntentsOpenTheTradeTab() {
        ActivityController<TftcMainActivity> controller = main();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        // A flag of 2 on a new intent switches the pager to page 1, the trade tab.
        controller.newIntent(new Intent().putExtra("flag", 2));
        assertEquals(1, pager.getCurrentItem());

        // Going home first means the later switch to page 1 can only come from the second intent.
        controller.get().findViewById(R.id.rb_home).performClick();
        int ethBtc;
        // The server's state is read under its lock. The pair chosen is the first one whose base
        // coin's short name is ETH.
        synchronized (server.state) {
            ethBtc = server.state.pairs.values().stream()
                    .filter(p -> server.state.coins.get(p.base).shortName.equals("ETH")).findFirst().get().id;
        }
        // Flag 3 opens the trade tab on the pair given by trade_id and title, and type 1 picks the
        // sell side, as the checks below expect.
        controller.newIntent(new Intent().putExtra("flag", 3).putExtra("trade_id", ethBtc)
                .putExtra("title", "ETH/BTC").putExtra("type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("ETH/BTC", text(controller.get(), R.id.tv_trade_name));
        assertTrue(((RadioButton) controller.get().findViewById(R.id.rb_trade_sell)).isChecked());
    }

    @Test
    public void backTwiceLeavesTheApp() {
        TftcMainActivity main = main().get();
        // The first back press only shows the exit toast and keeps the shell open; the second
        // press finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.getString(R.string.exitapp),
                text(ShadowToast.getLatestToast().getView(), R.id.toast_content));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** The user's answer to the permissions that the system asked for last. */
    private static void answer(Activity activity, int result) {
        // The system's permission request is started for a result, so the shadow's queue holds the
        // intent that lists the requested names.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // One result per requested name, all set to the same answer, is returned as RESULT_OK
        // through the platform's request-permissions extras.
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /** The main shell as the splash screen starts it, with its first replies in. */
    private static ActivityController<TftcMainActivity> main() {
        // settle lets the shell's first server replies come in before the controller is handed
        // back.
        ActivityController<TftcMainActivity> controller = shell(TftcMainActivity.class);
        settle();
        return controller;
    }

    /** The main shell on its Mine tab. */
    private static TftcMainActivity mine() {
        TftcMainActivity main = main().get();
        // click idles the main looper, so the Mine tab is showing when this returns.
        click(main, R.id.rb_mine);
        return main;
    }

    /** The version that the server's seed names as the newest app. */
    private static void version(String name, boolean force) {
        // Writes both fields of the seed's version object while holding the state's lock.
        synchronized (server.state) {
            server.state.seed.getAsJsonObject("version").addProperty("name", name);
            server.state.seed.getAsJsonObject("version").addProperty("force", force);
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted, such as a started screen or a refreshed view,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Used for views outside the activity's own tree, such as a toast's view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
