/*
 * Exercises the security hub for a logged-in user. Each test opens the hub, taps a row to start a
 * child screen, fills in and submits that screen, then hands the child's result back to the hub
 * and reads the hub's labels. open(), click() and back() drive that path; each gets past the app's
 * double-tap guard and settles after its step. Server state is read and changed only under the
 * lock on server.state. Google codes are computed locally by totp(), and call() reaches the test
 * server directly for steps that happen outside the app.
 */
package com.alrolio.tftc.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.newadd.activity.LoginRecordActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.newadd.activity.SetGesturepassword;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.PrefsUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.kyleduo.switchbutton.SwitchButton;

import stub.server.State;

/** The security hub and the screens it opens, for a logged-in user. */
public class SecurityTest extends AppTest {

    /** The app was started through its splash screen, which the older screens' base class checks. */
    @Before
    public void started() {
        // initState is a static field, so it is set again before each test.
        BaseApplication.initState = 1;
    }

    @Test
    public void bindsAPhoneThenChangesIt() {
        State.User user = loggedIn();
        // The phone is cleared on the server, and setStage(0) clears it in the local record as
        // well, so both sides agree that no phone is bound.
        synchronized (server.state) {
            user.phone = null;
        }
        UserSession.getInstance().getRecord().setStage(0);
        NewUserSafeActivity hub = hub();
        assertEquals("Not linked", text(hub, R.id.user_phone_bind));

        // With no phone bound, this row opens the bind form, which needs only a code for the new
        // number.
        Activity bind = open(hub, R.id.user_safe_bg_message);
        set(bind, R.id.text_phonenum_new, "13800001111");
        click(bind, R.id.btn_getcode_new);
        set(bind, R.id.edit_phonecode_new, code("13800001111"));
        click(bind, R.id.register_register_btn);
        back(bind, hub);
        // The hub masks the number, keeping the first three and the last four digits: 13800001111
        // becomes 138****1111.
        assertEquals("138****1111", text(hub, R.id.user_phone_bind));

        // Once a phone is bound, the same row opens the change form, which needs a code for the
        // old number as well as for the new one.
        Activity change = open(hub, R.id.user_safe_bg_message);
        click(change, R.id.btn_getcode_old);
        set(change, R.id.edit_phonecode_old, code("13800001111"));
        set(change, R.id.text_phonenum_new, "13800002222");
        click(change, R.id.btn_getcode_new);
        set(change, R.id.edit_phonecode_new, code("13800002222"));
        click(change, R.id.register_register_btn);
        back(change, hub);
        assertEquals("138****2222", text(hub, R.id.user_phone_bind));
        synchronized (server.state) {
            assertEquals("13800002222", user.phone);
        }
    }

    @Test
    public void bindsAnEmailAddress() throws IOException {
        loggedIn();
        Activity bind = open(hub(), R.id.user_email_bind);
        set(bind, R.id.forget_input_account, "someone@example.com");
        click(bind, R.id.forget_button_confirm);
        // At this point only the sent-mail panel is shown; the address isn't bound until the link
        // in the mail is followed.
        assertEquals(View.VISIBLE, bind.findViewById(R.id.send_sucess_lay).getVisibility());
        // The user follows the link in the mail.
        call("/stub/confirm-email?to=someone%40example.com&code=" + code("someone@example.com"));
        // A new hub is built because the address is confirmed outside the app. "%40" in the query
        // is the URL-encoded '@'.
        assertEquals("someone@example.com", text(hub(), R.id.user_safe_email));
    }

    @Test
    public void bindsGoogleAuthenticator() {
        State.User user = loggedIn();
        NewUserSafeActivity hub = hub();
        // The bind screen shows the secret in text_my, and the code typed is computed from that
        // secret with totp().
        Activity bind = open(hub, R.id.user_google_bind);
        set(bind, R.id.input_google_code, totp(text(bind, R.id.text_my)));
        click(bind, R.id.google_bind_sure);
        back(bind, hub);
        assertEquals("Linked", text(hub, R.id.user_google_bind_change));
        synchronized (server.state) {
            assertTrue(user.googleBound);
        }
    }

    @Test
    public void refusesWrongCodes() {
        State.User user = loggedIn();
        NewUserSafeActivity hub = hub();
        Activity google = open(hub, R.id.user_google_bind);
        set(google, R.id.input_google_code, "000000".equals(totp(text(google, R.id.text_my))) ? "000001" : "000000");
        // The typed code always differs from the current one: it is 000000, unless 000000 is the
        // current code, in which case it is 000001.
        click(google, R.id.google_bind_sure);
        assertEquals("wrong Google code", toast());
        assertFalse(google.isFinishing());

        Activity phone = open(hub, R.id.user_safe_bg_message);
        click(phone, R.id.btn_getcode_old);
        set(phone, R.id.edit_phonecode_old, code(user.phone));
        set(phone, R.id.text_phonenum_new, "13800003333");
        click(phone, R.id.btn_getcode_new);
        set(phone, R.id.edit_phonecode_new, "1" + code("13800003333"));
        // The new number's code was given a leading 1, so it differs from the code that was sent.
        click(phone, R.id.register_register_btn);
        assertEquals("wrong verification code for the new phone number", toast());
        assertFalse(phone.isFinishing());
        synchronized (server.state) {
            assertFalse(user.googleBound);
            // Neither change took effect: Google stays unbound, and the phone still starts with
            // 1390000, not with the 13800003333 that was typed.
            assertEquals("1390000", user.phone.substring(0, 7));
        }
    }

    @Test
    public void setsALoginPasswordWhereThereIsNone() {
        State.User user = loggedIn();
        synchronized (server.state) {
            user.password = null;
        }
        // The local record's title is cleared too, before the hub reads it for its login-password
        // label.
        UserSession.getInstance().getRecord().setTitle("");
        NewUserSafeActivity hub = hub();
        assertEquals("Not set", text(hub, R.id.text_user_login_pass));
        // Without a phone or Google bound there is nothing to confirm a new password with.
        UserSession.getInstance().getRecord().setStage(0);
        click(hub, R.id.user_safe_bg_login);
        assertEquals("Please link a phone or Google Authenticator first", toast());
        // The refusal starts no screen.
        assertNull(shadowOf(hub).getNextStartedActivity());
        // Stage 1 in the local record lets the row open the set-password form.
        UserSession.getInstance().getRecord().setStage(1);

        Activity set = open(hub, R.id.user_safe_bg_login);
        click(set, R.id.get_identify);
        set(set, R.id.modify_pwd_input_new_pwd, "newpass1");
        set(set, R.id.modify_pwd_input_new_repwd, "newpass1");
        set(set, R.id.init_identify, code(user.phone));
        click(set, R.id.modify_pwd_ok);
        back(set, hub);
        assertEquals("********", text(hub, R.id.text_user_login_pass));
        synchronized (server.state) {
            assertEquals(State.encode("newpass1"), user.password);
        }
    }

    @Test
    public void changesTheLoginPasswordGivenTheOldOne() {
        State.User user = loggedIn();
        Activity change = open(hub(), R.id.user_safe_bg_login);
        click(change, R.id.get_identify);
        set(change, R.id.modify_pwd_input_old_pwd, "not" + PASSWORD);
        set(change, R.id.modify_pwd_input_new_pwd, "newpass2");
        set(change, R.id.modify_pwd_input_new_repwd, "newpass2");
        set(change, R.id.init_identify, code(user.phone));
        click(change, R.id.modify_pwd_ok);
        assertEquals("wrong old password", toast());

        set(change, R.id.modify_pwd_input_old_pwd, PASSWORD);
        // The same filled form is sent again with only the old password corrected.
        click(change, R.id.modify_pwd_ok);
        // The screen finishing is the sign that the change was accepted.
        assertTrue(change.isFinishing());
        synchronized (server.state) {
            assertEquals(State.encode("newpass2"), user.password);
        }
    }

    @Test
    public void setsATradePasswordWhereThereIsNone() {
        State.User user = loggedIn();
        synchronized (server.state) {
            user.tradePassword = null;
        }
        // Rank 0 in the local record goes with the server holding no trade password, so the hub
        // shows "Not set".
        UserSession.getInstance().getRecord().setRank(0);
        NewUserSafeActivity hub = hub();
        assertEquals("Not set", text(hub, R.id.user_safe_trade));

        Activity set = open(hub, R.id.user_safe_bg_trade);
        click(set, R.id.setting_trade_pwd_get_code);
        set(set, R.id.setting_trade_pwd_input_trdpwd, "trade7");
        set(set, R.id.setting_trade_pwd_input_retrdpwd, "trade7");
        set(set, R.id.setting_trade_pwd_input_code, code(user.phone));
        click(set, R.id.setting_trade_pwd_sure);
        back(set, hub);
        // trade7 has six characters, yet eight asterisks are shown, so the label doesn't give away
        // the password's length.
        assertEquals("********", text(hub, R.id.user_safe_trade));
        synchronized (server.state) {
            assertEquals(State.encode("trade7"), user.tradePassword);
        }
    }

    @Test
    public void resetsTheTradePassword() {
        State.User user = loggedIn();
        Activity reset = filledInTradePasswordReset(user);
        click(reset, R.id.modify_pwd_ok);
        // The last toast is the assertion message, so a refused reset shows why it was refused.
        assertTrue("still open: " + toast(), reset.isFinishing());
        synchronized (server.state) {
            assertEquals(State.encode("135799"), user.tradePassword);
        }
    }

    @Test
    public void aGoogleBoundUsersTradePasswordResetTakesTheGoogleCode() {
        State.User user = googleBoundUser();
        Activity reset = filledInTradePasswordReset(user);
        set(reset, R.id.google_identify_code, "000000".equals(totp(user.googleSecret)) ? "000001" : "000000");
        // For a Google-bound user the reset also checks the Google code. A wrong code is refused
        // first, then the right one, computed from the user's secret, is tried on the same form.
        click(reset, R.id.modify_pwd_ok);
        assertEquals("wrong Google code", toast());

        set(reset, R.id.google_identify_code, totp(user.googleSecret));
        click(reset, R.id.modify_pwd_ok);
        assertTrue("still open: " + toast(), reset.isFinishing());
        synchronized (server.state) {
            assertEquals(State.encode("135799"), user.tradePassword);
        }
    }

    /** The trade-password reset, opened from the hub with the new password "135799" and the SMS code typed. */
    private static Activity filledInTradePasswordReset(State.User user) {
        // With a trade password present, the trade row opens the reset form that is filled in
        // here.
        Activity reset = open(hub(), R.id.user_safe_bg_trade);
        click(reset, R.id.get_identify);
        set(reset, R.id.edit_trade_pass, "135799");
        set(reset, R.id.edit_trade_pass_sure, "135799");
        set(reset, R.id.init_identify, code(user.phone));
        return reset;
    }

    @Test
    public void theTradePasswordResetSendsAVoiceCodeWhenAskedFor() {
        State.User user = loggedIn();
        Activity reset = open(hub(), R.id.user_safe_bg_trade);
        click(reset, R.id.get_msg_voice);
        synchronized (server.state) {
            // get(0) is the first code recorded for the phone, so that code must be the one sent
            // by voice.
            assertEquals("voice", server.state.codesFor(user.phone).get(0).channel);
        }
    }

    @Test
    public void switchesTheGestureLockOnAndOff() {
        loggedIn();
        Context app = RuntimeEnvironment.getApplication();
        // What the log-in screen stored when the user logged in.
        PrefsUtil.save(app, "mLoginPassword", PasswordEncoder.encode(PASSWORD));
        NewUserSafeActivity hub = hub();
        // Switching the lock on asks for the login password in a dialog, and the entry is checked
        // against the stored mLoginPassword.
        click(hub, R.id.switchbutton1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_pwd)).setText("not" + PASSWORD);
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Wrong password", toast());
        ((TextView) dialog.findViewById(R.id.et_pwd)).setText(PASSWORD);
        dialog.findViewById(R.id.btn_confirm).performClick();

        Activity gesture = follow(hub);
        // Cells are numbered 0 to 8 row by row, and four cells are refused as too short.
        draw(gesture, 0, 1, 2, 4);
        assertEquals("The pattern is too short. Connect more dots.", text(gesture, R.id.tv_gesture_msg));
        // A seven-cell pattern followed by a six-cell one: the second drawing must match the
        // first.
        draw(gesture, 0, 1, 2, 4, 6, 7, 8);
        draw(gesture, 0, 1, 2, 4, 6, 7);
        assertEquals("The patterns do not match. Draw again.", text(gesture, R.id.tv_gesture_msg));
        // When the pattern is drawn the same way twice, it is stored and the screen finishes.
        draw(gesture, 0, 1, 2, 4, 6, 7, 8);
        draw(gesture, 0, 1, 2, 4, 6, 7, 8);
        back(gesture, hub);
        assertTrue(((SwitchButton) hub.findViewById(R.id.switchbutton1)).isChecked());
        // The default passed to load is the opposite of the expected value, so a missing key fails
        // the assertion too.
        assertEquals(true, PrefsUtil.load(app, "gesture_password_is_open", false));
        // The stored pattern is the drawn cells as digits, in the order they were drawn.
        assertEquals("0124678", PrefsUtil.load(app, "gesture_password", ""));

        // The check that the log-in screen starts takes the pattern.
        Activity check = Robolectric.buildActivity(SetGesturepassword.class,
                new Intent(app, SetGesturepassword.class).putExtra("type", 1)).setup().get();
        // In check mode, drawing the stored pattern ends the screen with RESULT_OK.
        draw(check, 0, 1, 2, 4, 6, 7, 8);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // Switching the lock off clears both preferences: the lock reads as off and the pattern as
        // empty.
        click(hub, R.id.switchbutton1);
        assertEquals(false, PrefsUtil.load(app, "gesture_password_is_open", true));
        assertEquals("", PrefsUtil.load(app, "gesture_password", ""));
    }

    @Test
    public void theGestureLockTurnsOnWhenTheHubWasRecreatedBehindThePatternScreen() {
        loggedIn();
        Context app = RuntimeEnvironment.getApplication();
        PrefsUtil.save(app, "mLoginPassword", PasswordEncoder.encode(PASSWORD));
        ActivityController<NewUserSafeActivity> controller = Robolectric.buildActivity(NewUserSafeActivity.class).setup();
        settle();
        click(controller.get(), R.id.switchbutton1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.et_pwd)).setText(PASSWORD);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // the system recreates the hub (a rotation) while the pattern screen is on top
        controller.recreate();
        settle();
        // The pattern screen's result reaches the new hub instance, which must turn the switch on
        // from the state it has itself.
        shadowOf(controller.get()).callOnActivityResult(2001, Activity.RESULT_OK, null);
        assertTrue(((SwitchButton) controller.get().findViewById(R.id.switchbutton1)).isChecked());
        assertEquals(true, PrefsUtil.load(app, "gesture_password_is_open", false));
    }

    @Test
    public void submitsARealNameVerificationWithThreePhotos() throws IOException {
        State.User user = loggedIn();
        // Storage and camera permissions are granted up front, so the photo steps don't stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        NewUserSafeActivity hub = hub();
        Activity choose = open(hub, R.id.ll_unreal);
        Activity form = open(choose, R.id.btn_next);
        set(form, R.id.et_real_name, "Li Lei");
        set(form, R.id.et_passport_num, "110101199003051234");
        Activity countries = open(form, R.id.ll_country);
        ((ListView) countries.findViewById(R.id.register_chose_country_code_list)).performItemClick(null, 67, 67);
        // The country row at position 67, with id 67, must be the country that the submission
        // later shows as Fiji.
        back(countries, form);
        click(form, R.id.ll_birth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 2 is March. The submission shows the date as
        // 1990-03-5, with the month padded and the day not.
        date.updateDate(1990, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Activity photos = open(form, R.id.btn_next);
        photo(photos, R.id.iv_passport_inside);
        photo(photos, R.id.iv_passport_negative);
        photo(photos, R.id.iv_passport_handheld);
        click(photos, R.id.btn_confirm);
        back(photos, form);
        back(form, choose);
        back(choose, hub);
        assertEquals("Under review", text(hub, R.id.tv_is_real));

        // The review call's reply carries the submission, which is checked below for the typed
        // fields and the photo paths.
        String submission = call("/stub/review?pass=1&user=" + user.uid);
        assertTrue(submission, submission.contains("\"name\":\"Li Lei\",\"dateOfBirth\":\"1990-03-5\",\"country\":\"Fiji\""));
        // Each "/upload/" adds one piece to the split, so the piece count minus one counts the
        // uploaded photos: three, one per photo step.
        assertEquals(3, submission.split("/upload/").length - 1);
    }

    @Test
    public void listsTheLogInsAndTheSettingsChanges() throws IOException {
        State.User user = loggedIn();
        synchronized (server.state) {
            user.nickname = user.login; // as registration leaves it
        }
        // Two log-ins as the log-in screen makes them, and a change that the settings log keeps.
        String login = "/app/v1/login?loginname=" + user.login + "&password=" + State.encode(PASSWORD);
        // Each call adds one log-in record, made as the log-in screen would make it, with the
        // encoded password.
        call(login);
        call(login);
        String token = "?api_key=" + UserSession.getInstance().getToken();
        // The pattern matches the whole one-line reply, so replaceAll leaves only the totpKey
        // value. If there were no match, the reply would come back unchanged.
        String key = call("/app/v1/preperGoogle" + token).replaceAll(".*\"totpKey\":\"(\\w+)\".*", "$1");
        // Binding Google with that key and its current code is the settings change that the second
        // tab must list.
        call("/app/v1/bindGoogle" + token + "&totpKey=" + key + "&code=" + totp(key));

        LoginRecordActivity records = Robolectric.buildActivity(LoginRecordActivity.class).setup().get();
        settle();
        ListView logins = ((PullToRefreshListView) records.findViewById(R.id.list_login_record)).getRefreshableView();
        // Header and footer rows are subtracted, which leaves the two log-ins.
        assertEquals(2, logins.getAdapter().getCount() - logins.getHeaderViewsCount() - logins.getFooterViewsCount());
        // The test's own calls are recorded with the loopback address.
        assertEquals("127.0.0.1", text(row(logins), R.id.login_ip));
        // The settings-change tab is chosen with its button before its list is read.
        click(records, R.id.safe_set_record);
        ListView changes = ((PullToRefreshListView) records.findViewById(R.id.list_safe_set_record)).getRefreshableView();
        assertEquals("bind Google authenticator", text(row(changes), R.id.text_type));
    }

    /**
     * The hub is built fresh on each call, so its labels show the server's state at that moment.
     */
    private static NewUserSafeActivity hub() {
        NewUserSafeActivity hub = Robolectric.buildActivity(NewUserSafeActivity.class).setup().get();
        settle();
        return hub;
    }

    /** Taps the row of the hub and starts the screen it opens, once that screen's first replies are in. */
    private static Activity open(Activity from, int id) {
        click(from, id);
        Activity screen = follow(from);
        settle();
        return screen;
    }

    /** Hands the result of a screen that finished back to the one that started it. */
    private static void back(Activity child, Activity parent) {
        // A child screen that is still open fails the test here, with the last toast as the
        // reason.
        assertTrue("still open: " + toast(), child.isFinishing());
        // The child's starting intent is used to match the request the parent made, and the
        // child's result code and data are passed to the parent as if the child had returned.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        settle();
    }

    /** A tap, as a hand makes it: past the app's one-second guard against double taps (ClickUtil). */
    private static void click(Activity activity, int id) {
        // pastClickGuard() runs before every tap, so back-to-back clicks in a test aren't dropped
        // by the guard.
        pastClickGuard();
        activity.findViewById(id).performClick();
        settle();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // The decor view spans the whole window, so a view anywhere in the layout is found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A request to the server stand-in, as another party (the mail's reader) makes it. */
    private static String call(String pathAndQuery) throws IOException {
        // The base address comes from the tftc.server system property.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tftc.server") + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A reply without "code":200 fails the test, with the reply as the message.
            assertTrue(reply, reply.contains("\"code\":200"));
            return reply;
        }
    }

    /** The authenticator's current code (RFC 6238: HMAC-SHA1, 30-second steps, six digits) for a Base32 secret. */
    public static String totp(String secret) {
        try {
            // Each Base32 letter carries 5 bits, so n letters give n*5/8 whole bytes: 16 letters
            // give 10 bytes, and 32 give 20.
            ByteBuffer key = ByteBuffer.allocate(secret.length() * 5 / 8);
            for (int i = 0, buffer = 0, bits = 0; i < secret.length(); i++) {
                // Letters are shifted into buffer, and once 8 or more bits are waiting, the top 8
                // of them become a byte. For example, after two letters bits is 10, so buffer >> 2
                // is emitted and 2 bits stay. The byte cast drops the older bits, so int overflow
                // in buffer has no effect on the key.
                buffer = buffer << 5 | "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(secret.charAt(i));
                if ((bits += 5) >= 8) key.put((byte) (buffer >> (bits -= 8)));
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.array(), "HmacSHA1"));
            // The counter is the number of 30-second steps since the epoch, written as 8 bytes in
            // ByteBuffer's default big-endian order.
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(System.currentTimeMillis() / 30000).array());
            // The low 4 bits of the last of SHA-1's 20 bytes give an offset from 0 to 15. Four
            // bytes from that offset are read as an int, the sign bit is dropped, and the value is
            // taken mod 1,000,000. %06d then pads the result, so 1234 becomes 001234.
            return String.format("%06d", (ByteBuffer.wrap(h, h[19] & 15, 4).getInt() & 0x7fffffff) % 1000000);
        } catch (GeneralSecurityException e) {
            // HmacSHA1 is a standard JCA algorithm, and any failure to set it up is turned into a
            // test failure.
            throw new AssertionError(e);
        }
    }
    /** A finger drawn over the pattern view through the centres of the cells (0 to 8, row by row). */
    private static void draw(Activity activity, int... cells) {
        View view = activity.findViewById(R.id.glv);
        // Padding is taken off, and the grid is the largest centred square that fits in what
        // remains.
        float width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float side = Math.min(width, height);
        for (int i = 0; i < cells.length; i++) {
            // Column c lies at (2c+1)/6 of the side, that is at 1/6, 3/6 or 5/6. For a 600-pixel
            // square with no padding, cell 4 (row 1, column 1) is at 300, 300 and cell 8 is at
            // 500, 500.
            float x = view.getPaddingLeft() + (width - side) / 2 + side * (cells[i] % 3 * 2 + 1) / 6;
            float y = view.getPaddingTop() + (height - side) / 2 + side * (cells[i] / 3 * 2 + 1) / 6;
            // The first cell gets ACTION_DOWN, the last gets ACTION_UP and the others get
            // ACTION_MOVE; a single cell gets only ACTION_DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }
    /**
     * Picks one of the verification's images from the album: the test answers the album and the
     * cropper (the system's) with an image file, as they would.
     */
    private static void photo(Activity activity, int image) throws IOException {
        click(activity, image);
        // The dialog's album button starts the request that is answered below.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_album).performClick();
        File file = new File(activity.getCacheDir(), "picked.png");
        image(file);
        // The album's result goes to the first started intent and carries the file's URI.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // The cropper, started next, names its output file in EXTRA_OUTPUT, and an image is
        // written there before its result is delivered.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        image(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
    }

    private static void image(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // An 8-by-8 PNG; the PNG format ignores the quality value.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
    /** The first row of a list, as its adapter shows it. */
    private static View row(ListView list) {
        // ListView positions count header views, so the first data row is at
        // getHeaderViewsCount().
        int first = list.getHeaderViewsCount();
        return list.getAdapter().getView(first, null, list);
    }
}
