/*
 * Robolectric tests drive the older account screens against the stub server: settings rows, the
 * version check and download, logout, language choice, the pattern lock set from the security
 * screen, the trade-password change, the real-name form and the mining screen. Where a test needs
 * a user it calls loggedIn, then builds the activity, taps through ShellTest.tap and reads results
 * from started intents, dialogs, toasts, shared preferences or server.state. The started helper
 * pops the next started intent, so each call sees a newer one, and ShellTest reuses it. Every read
 * or write of server.state here happens inside its monitor.
 */
package com.alrolio.tftc.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.account.register.ChoiceCardTypeActivity;
import com.alrolio.tftc.hallcoin.activity.Mining_car_Activity;
import com.alrolio.tftc.newadd.activity.HaveRealActivity;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.newadd.activity.ToRealActivity;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.user.setting.AboutActivity;
import com.alrolio.tftc.user.setting.LanguageActivity;
import com.alrolio.tftc.user.safe.SetLockActivity;
import com.alrolio.tftc.user.safe.UserSafeActivity;
import com.alrolio.tftc.user.setting.SettingActivity;
import com.alrolio.tftc.user.setting.UserMTrdPwdActivity;

import stub.server.State;

/** The old account screens: settings, the old gesture lock, trade password and real-name form. */
public class SettingsTest extends AppTest {

    /** The version that the server now offers. */
    static void serverVersion(String name) {
        // Takes the same monitor as every other access to server.state in these tests before
        // changing the seeded version name.
        synchronized (server.state) {
            server.state.seed.getAsJsonObject("version").addProperty("name", name);
        }
    }

    /** The version written in an update file that the server handed out. */
    static String versionIn(File file) throws IOException {
        // Fails unless the first zip entry is named version.txt, then returns that entry's bytes
        // as UTF-8 text.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so repeated calls walk the started
     * intents in order; the result is null when nothing more was started.
     */
    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsOpenEachEntryAndTheNewerVersionDownloadsForTheInstaller() throws IOException {
        // Seeding 1.0.2 as the server's version is what makes the version row offer an update.
        loggedIn();
        serverVersion("1.0.2");
        // The downloaded file is read back from external storage, so the storage state is set to
        // mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The rows and the screens they open are index-aligned: row i must start the class at
        // opens[i].
        int[] rows = {R.id.user_setting_about_us, R.id.user_setting_safe, R.id.user_real_ver, R.id.user_level_lay,
                R.id.user_setting_language};
        Class<?>[] opens = {AboutActivity.class, NewUserSafeActivity.class, ToRealActivity.class, LevelActivity.class,
                LanguageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // Each tap is checked right away, because started pops one intent per call.
            ShellTest.tap(settings.findViewById(rows[i]));
            assertEquals(opens[i].getName(), started(settings));
        }

        // offered 1.0.2: later, and the row then fetches it and hands it to the installer
        ShellTest.tap(settings.findViewById(R.id.user_setting_version));
        settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New version: 1.0.2", ((TextView) offer.findViewById(R.id.tv_hint)).getText().toString());
        // Declining the offer leaves the label at "Update available", and a second tap on the row
        // then goes straight to the download.
        ShellTest.tap(offer.findViewById(R.id.btn_cancel));
        assertEquals("Update available", ((TextView) settings.findViewById(R.id.user_setting_version_code)).getText().toString());
        ShellTest.tap(settings.findViewById(R.id.user_setting_version));
        // The download finishes off the main thread, so the test waits until an intent has been
        // started.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(settings).getNextStartedActivity().getType());
        // The apk written to external storage must be the zip the server handed out, holding the
        // version it offered.
        assertEquals("1.0.2", versionIn(new File(Environment.getExternalStorageDirectory(), "btop_trade.apk")));

        ShellTest.tap(settings.findViewById(R.id.user_setting_exit));
        assertEquals(LoginActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        // Logging out must also clear the checked flag of the session's record.
        assertFalse(UserSession.getInstance().getRecord().isChecked());

        // with no old shell open, a language chosen here applies, and the screens that follow show it
        MainActivity.instance = null;
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShellTest.tap(again.findViewById(R.id.user_setting_language));
        LanguageActivity language = follow(again);
        ShellTest.tap(language.findViewById(R.id.language_chinese_tw));
        assertTrue(again.isFinishing());
        assertEquals(LoginActivity.class.getName(), started(language));
        // started(language) already took the login intent, so this takes the one started after it
        // and builds the shell from it.
        MainActivity main = shell(MainActivity.class, shadowOf(language).getNextStartedActivity()).get();
        settle();
        // The shell must show its home tab in traditional Chinese after that choice.
        assertEquals("首頁", ShellTest.text(main.getWindow().getDecorView(), R.id.text_homepage));
    }

    /** Draws a stroke through the dots (0 to 8, row by row) of the old pattern view. */
    static void draw(View view, int... cells) {
        // All events share one timestamp; only their action and position differ.
        long now = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        // The loop runs once more than there are cells: the extra pass keeps the last dot's x and
        // y and sends ACTION_UP there.
        for (int i = 0; i <= cells.length; i++) {
            if (i < cells.length) {
                // Columns and rows come from cell % 3 and cell / 3, each centred in a third of the
                // view; cell 5, for example, gives x = 2.5 * width / 3 and y = 1.5 * height / 3.
                x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
                y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            }
            // The first dot sends ACTION_DOWN, later dots ACTION_MOVE and the extra pass
            // ACTION_UP.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }

    /** Slides the security screen's switch (it takes no taps): leftwards turns it on, rightwards off. */
    static void slide(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        // The drag stays on y = 5, so only its horizontal travel from the given start to the given
        // end matters.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 5, 0));
    }

    static String gesture(Activity activity) {
        // The lock screen saves the pattern under this preferences file and key, and an empty
        // string is returned when nothing is saved.
        return activity.getSharedPreferences("abs_lay_status", Context.MODE_PRIVATE).getString("abs_lay_status", "");
    }

    @Test
    public void oldGestureLockRecordsAPatternConfirmedTwiceAndSwitchesOff() {
        loggedIn();
        UserSafeActivity safe = Robolectric.buildActivity(UserSafeActivity.class).setup().get();
        // Sliding from 60 to 0 switches the lock on and starts the pattern screen.
        slide(safe.findViewById(R.id.switchbutton), 60, 0);
        SetLockActivity lock = follow(safe);
        View pattern = lock.findViewById(R.id.lock_pattern);
        TextView title = lock.findViewById(R.id.title);

        // Three dots are not taken as a first pattern: the title still asks for one.
        draw(pattern, 0, 1, 2);
        assertEquals("Draw your gesture password", title.getText().toString());
        // Four dots are taken, and the screen asks for the same pattern again.
        draw(pattern, 0, 1, 2, 5);
        assertEquals("Draw the pattern again", title.getText().toString());
        // A different second pattern neither finishes the screen nor saves anything.
        draw(pattern, 0, 1, 2, 4);
        assertFalse(lock.isFinishing());
        assertEquals("", gesture(lock));
        draw(pattern, 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The saved value is the dot numbers joined in drawing order, so 0, 1, 2, 5 gives "0125".
        assertEquals("0125", gesture(lock));

        // with a pattern the reset row opens the lock screen again; the switch turns it off
        ShellTest.tap(safe.findViewById(R.id.user_safe_bg_reset_gesture));
        // Once a pattern exists, the reset row starts the lock screen with the int extra islock
        // set to 2.
        assertEquals(2, shadowOf(safe).getNextStartedActivity().getIntExtra("islock", 0));
        // Sliding back from 0 to 60 switches the lock off and removes the saved pattern.
        slide(safe.findViewById(R.id.switchbutton), 0, 60);
        assertEquals("", gesture(safe));
    }

    /** The switch turned on and the pattern screen left without one: the switch is off again, and resetting is refused. */
    @Test
    public void oldGestureLockLeftWithoutAPatternRefusesTheResetRow() {
        loggedIn();
        ActivityController<UserSafeActivity> controller = Robolectric.buildActivity(UserSafeActivity.class).setup();
        UserSafeActivity safe = controller.get();
        slide(safe.findViewById(R.id.switchbutton), 60, 0);
        assertEquals(SetLockActivity.class.getName(), started(safe));
        // Pausing and resuming the security screen stands in for coming back from the lock screen
        // with no pattern drawn.
        controller.pause().resume();
        ShellTest.tap(safe.findViewById(R.id.user_safe_bg_reset_gesture));
        assertNull(started(safe));
        // The reset row then starts nothing and shows the string resource user_gusture_set as a
        // toast.
        assertEquals(safe.getString(R.string.user_gusture_set), toast());
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String toast() {
        // Reads the text from the toast's custom view under toast_content, and returns an empty
        // string when no toast has been shown yet.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    @Test
    public void oldTradePasswordChangeTakesTheOldOneAndSetsTheNew() {
        State.User user = loggedIn();
        UserMTrdPwdActivity change = Robolectric.buildActivity(UserMTrdPwdActivity.class).setup().get();
        ShellTest.tap(change.findViewById(R.id.get_identify));
        settle();
        // The verification code typed is the one the stub server issued to the user's phone after
        // the get_identify tap.
        type(change, R.id.init_identify, code(user.phone));
        type(change, R.id.modify_pwd_input_new_pwd, "abc123");
        type(change, R.id.modify_pwd_input_new_repwd, "abc123");

        // The first try uses an old trade password the server does not hold, so the change is
        // refused and the screen stays open.
        type(change, R.id.modify_pwd_input_old_pwd, "135799");
        ShellTest.tap(change.findViewById(R.id.modify_pwd_ok));
        settle();
        assertEquals("wrong old trade password", toast());
        assertFalse(change.isFinishing());

        type(change, R.id.modify_pwd_input_old_pwd, TRADE_PASSWORD);
        ShellTest.tap(change.findViewById(R.id.modify_pwd_ok));
        settle();
        assertTrue(change.isFinishing());
        synchronized (server.state) {
            // The server keeps the new trade password in the form State.encode gives it.
            assertEquals(State.encode("abc123"), user.tradePassword);
        }
        sentInTheBody("/app/v1/ModifyTradePassword.shtml");
    }

    @Test
    public void oldRealNameFormSubmitsAndTheMeTabThenShowsTheVerifiedIdentity() {
        // The name and ID number are typed straight into the fields; the card type is picked on a
        // separate screen.
        State.User user = loggedIn();
        ToRealActivity form = Robolectric.buildActivity(ToRealActivity.class).setup().get();
        type(form, R.id.real_input_name, "张三");
        type(form, R.id.real_input_cardid, "E12345678");
        ShellTest.tap(form.findViewById(R.id.text_card_type));
        // The request intent is kept so that the chooser's result can be handed back to the form
        // with the same intent below.
        Intent request = shadowOf(form).peekNextStartedActivity();
        ChoiceCardTypeActivity types = follow(form);
        ListView list = types.findViewById(R.id.register_chose_country_code_list);
        // Position 1 of the type list is the one the form must then show as 护照 and send to the
        // server as realType 1.
        list.performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(request, shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("护照", ((TextView) form.findViewById(R.id.text_card_type)).getText().toString());

        ShellTest.tap(form.findViewById(R.id.commit));
        // Committing before the terms box is ticked is refused with a toast and submits nothing.
        assertEquals("Please accept the terms first", toast());
        ShellTest.tap(form.findViewById(R.id.check_lay));
        ShellTest.tap(form.findViewById(R.id.commit));
        settle();
        assertTrue(form.isFinishing());
        synchronized (server.state) {
            assertEquals("张三", user.realName);
            assertEquals(1, user.realType);
            // After the submit the server must hold the name, type 1 and a realStatus of 1 for the
            // user.
            assertEquals(1, user.realStatus);
        }

        // the "Me" tab's real-name row opens the verified identity that the server holds
        MainActivity main = ShellTest.main();
        ShellTest.tap(main.findViewById(R.id.text_user));
        // Clears the intents the tab taps started, so follow(main) reaches the identity screen,
        // and the assertNull below shows it is the only one started.
        shadowOf(main).clearNextStartedActivities();
        ShellTest.tap(main.findViewById(R.id.user_lay_realname));
        settle();
        HaveRealActivity identity = follow(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("张三", ((TextView) identity.findViewById(R.id.text_real_name)).getText().toString());
        assertEquals("护照", ((TextView) identity.findViewById(R.id.text_id_card)).getText().toString());
        // The ID number must come back masked in this exact form.
        assertEquals("E12345********5678", ((TextView) identity.findViewById(R.id.text_id_num)).getText().toString());
    }

    @Test
    public void miningScreenShowsTheCarOnItsFixedBar() {
        // No user is logged in; the screen is checked only for its bar's progress of 50 and the
        // car's left margin of 430.
        Mining_car_Activity mining = Robolectric.buildActivity(Mining_car_Activity.class).setup().get();
        SeekBar bar = mining.findViewById(R.id.seekbar);
        assertEquals(50, bar.getProgress());
        assertEquals(430, ((LinearLayout.LayoutParams) mining.findViewById(R.id.iv_dig_car).getLayoutParams()).leftMargin);
    }
}
