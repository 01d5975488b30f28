/*
 * Drives the log-in, registration, gesture and password-reset screens through Robolectric against
 * the stub server, and reads that server's state under its monitor to check what each action left
 * behind. Small helpers type into fields and click, idling the main looper after each click so the
 * work that click posted has run; logIn and codeSent chain these into steps that several tests
 * share. The static counter accounts is shared by the tests, so each phone number and e-mail
 * address built from it differs within a run. When a screen starts another, the test follows it,
 * and results are handed back by hand with receiveResult.
 */
package com.alrolio.tftc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.PrefsUtil;

import stub.server.State;

/** Log in, gesture log-in, register by phone or e-mail, agreement, forgotten password. */
public class AccountTest extends AppTest {

    /**
     * Counts the addresses made so far. newPhone and the e-mail tests both increment it, so no two
     * get the same number within one run, and nothing resets it between tests.
     */
    private static int accounts;

    /**
     * Gives 1371234 followed by the counter padded to four digits: with the counter at 0 the call
     * yields 13712340001. Past 9999 the format only sets a minimum width, so the number grows to
     * five digits.
     */
    private static String newPhone() {
        return "1371234" + String.format("%04d", ++accounts);
    }

    /**
     * Sets the text straight on the view, so no key events are sent.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before returning, so a toast or a
        // started screen is visible to the next line.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of the app's last toast (ToastUtil shows it in its own view), or "". */
    protected static String toast() {
        // With no toast shown yet the empty string comes back, so callers can compare text without
        // a null check.
        if (ShadowToast.getLatestToast() == null) return "";
        // ToastUtil puts the text in its own view, so it is read from R.id.toast_content.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Waits until the server has "sent" a code to the phone number or e-mail address, and gives it. */
    private static String codeSent(String to) {
        // The code list is read under the state's monitor, as the other reads of server.state here
        // are. The wait ends once at least one code exists for that address.
        waitFor(() -> {
            synchronized (server.state) {
                return !server.state.codesFor(to).isEmpty();
            }
        });
        return code(to);
    }

    /** Starts the log-in screen, types the account and password and taps the button. */
    private static LoginActivity logIn(String account, String password) {
        // setup() takes the screen through create, start and resume, so its views exist before
        // typing.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_username, account);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_login);
        return activity;
    }

    /** Records the events that the app posts. */
    public static class Events {
        /**
         * Each message text is followed by a space, so a test checks for one event with contains.
         */
        final StringBuilder seen = new StringBuilder();

        @Subscribe
        public void onEvent(EventMessage message) {
            seen.append(message.getMessage()).append(' ');
        }
    }

    @Test
    public void logInStoresTheSessionThatANewProcessRestores() {
        State.User user = loggedIn();
        // Resetting the session here means the token read later can only come from this log-in.
        UserSession.getInstance().reset();
        Events events = new Events();
        // Registered before the log-in so the loginSuccess event it posts is recorded, and
        // unregistered once the screen finishes.
        EventBus.getDefault().register(events);
        LoginActivity activity = logIn(user.phone, PASSWORD);
        waitFor(activity::isFinishing);
        EventBus.getDefault().unregister(events);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(events.seen.toString().contains("loginSuccess"));
        // The token the app now holds must map on the server to the same user.
        String token = UserSession.getInstance().getToken();
        synchronized (server.state) {
            assertEquals(user, server.state.session(token));
        }

        // A second reset before the main screen starts means the token and record checked next
        // must be restored at start-up rather than left in memory.
        UserSession.getInstance().reset();
        shell(TftcMainActivity.class);
        assertEquals(token, UserSession.getInstance().getToken());
        assertTrue(UserSession.getInstance().getRecord().isLoggedIn());
        assertEquals(user.uid, UserSession.getInstance().getRecord().getUid());
        // The record's remark holds the phone number the user logged in with.
        assertEquals(user.phone, UserSession.getInstance().getRecord().getRemark());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        State.User user = loggedIn();
        UserSession.getInstance().reset();
        LoginActivity activity = logIn(user.phone, "wrong99");
        // The toast carries the stub server's text, so the wait compares it exactly.
        waitFor(() -> toast().equals("wrong account or password"));
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.getInstance().getRecord().isLoggedIn());
    }

    @Test
    public void aNewPhoneNumberRegistersWithItsCountryAndCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.tv_go_register);
        click(activity, R.id.register_activity_preCode);
        // Peeked, not taken, so the same request can be matched when the chooser's result is
        // delivered below.
        Intent request = shadowOf(activity).peekNextStartedActivity();
        Activity countries = follow(activity);
        ListView list = countries.findViewById(R.id.register_chose_country_code_list);
        // some rows as the user sees them: each name beside its own country's code
        StringBuilder rows = new StringBuilder();
        // These positions are sampled across the list to check that each country name sits beside
        // its own code.
        for (int i : new int[] {7, 121, 90, 134, 147, 152, 167}) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(((TextView) row.findViewById(R.id.register_chose_country_code_country)).getText()).append(' ')
                    .append(((TextView) row.findViewById(R.id.register_chose_country_code_country_code)).getText()).append('\n');
        }
        assertEquals("France 33\nNepal 977\nJordan 962\nPeru 51\nSaudi Arabia 966\nSlovenia 386\nTogo 228\n", rows.toString());
        // Picks row 7, France, whose 33 is what the new user's areaCode must hold.
        list.performItemClick(null, 7, 7);
        // Robolectric does not deliver the chooser's result by itself, so its code and intent are
        // handed to the register screen by hand.
        shadowOf(activity).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        String phone = newPhone();
        type(activity, R.id.register_input_phone, phone);
        click(activity, R.id.register_get_code_btn);
        type(activity, R.id.register_input_phone_code, codeSent(phone));
        type(activity, R.id.register_input_pwd, "abc123");
        ((CheckBox) activity.findViewById(R.id.cb_user_agree)).setChecked(true);
        click(activity, R.id.register_register_btn);
        waitFor(activity::isFinishing);
        synchronized (server.state) {
            State.User user = server.state.find(phone, false);
            // The server keeps the password in the form State.encode gives, not as typed.
            assertEquals(State.encode("abc123"), user.password);
            assertEquals("33", user.areaCode);
            assertEquals(user, server.state.session(UserSession.getInstance().getToken()));
        }
    }

    /** The register tab with an e-mail address typed and its code requested. */
    private static LoginActivity registerByEmail(String email) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.tv_go_register);
        click(activity, R.id.rb_email);
        type(activity, R.id.register_email, email);
        click(activity, R.id.email_code_get_btn);
        return activity;
    }

    /** Types the code and the password, accepts the agreement and taps the register button. */
    private static void register(Activity activity, String code, String password) {
        type(activity, R.id.email_code_get_edit, code);
        type(activity, R.id.register_input_pwd, password);
        ((CheckBox) activity.findViewById(R.id.cb_user_agree)).setChecked(true);
        click(activity, R.id.register_register_btn);
    }

    @Test
    public void anEmailAddressRegistersWithItsCode() {
        String email = "new" + ++accounts + "@mail.example";
        LoginActivity activity = registerByEmail(email);
        register(activity, codeSent(email), "abc123");
        waitFor(activity::isFinishing);
        synchronized (server.state) {
            State.User user = server.state.find(email, false);
            assertEquals(email, user.email);
            assertEquals(user, server.state.session(UserSession.getInstance().getToken()));
        }
    }

    @Test
    public void registrationRefusesWithTheAppsMessages() {
        String email = "second" + ++accounts + "@mail.example";
        LoginActivity activity = registerByEmail(email);
        String code = codeSent(email);
        // The first three refusals are asserted right after the click, with no wait. The wrong
        // code needs waitFor for the server's reply.
        register(activity, "", "abc123");
        assertEquals(activity.getString(R.string.login_tip_illegal_vcode), toast());
        register(activity, code, "ab1");
        assertEquals(activity.getString(R.string.login_tip_not_long_pwd), toast());
        // Six digits with no letter are refused, though abc123, which has the same length, passes.
        register(activity, code, "123456");
        assertEquals(activity.getString(R.string.text_password_remind), toast());
        // Chooses a code sure to differ from the one sent: 000000, or 111111 when 000000 is the
        // real one.
        register(activity, code.equals("000000") ? "111111" : "000000", "abc123");
        waitFor(() -> toast().equals("wrong verification code"));
        register(activity, code, "abc123");
        waitFor(activity::isFinishing);

        // Requesting a code again for the same address, now registered, brings the server's
        // refusal.
        activity = registerByEmail(email);
        waitFor(() -> toast().equals("this e-mail address is already registered"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theAgreementOpensFromTheRegisterTab() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.tv_go_register);
        click(activity, R.id.user_agree);
        Activity agreement = follow(activity);
        assertEquals(agreement.getString(R.string.user_agreement_text),
                ((TextView) agreement.findViewById(R.id.tv_agreement)).getText().toString());
    }

    /** Draws the pattern on the lock view, a finger moving from cell centre to cell centre. */
    private static void draw(Activity activity, String pattern) {
        View lock = activity.findViewById(R.id.glv);
        // The lock grid is taken as a square of the smaller side, centred in the view.
        float side = Math.min(lock.getWidth(), lock.getHeight());
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < pattern.length(); i++) {
            // Cells are numbered 0 to 8 row by row. For a 600 by 900 view, side is 600 and cell 5
            // (column 2, row 1) lands at x 500 and y 150 + 300 = 450.
            int cell = pattern.charAt(i) - '0';
            float x = (lock.getWidth() - side) / 2 + side * (cell % 3 * 2 + 1) / 6;
            float y = (lock.getHeight() - side) / 2 + side * (cell / 3 * 2 + 1) / 6;
            // The first point presses down and later ones move, each event timed one millisecond
            // after the previous.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
            // The finger lifts at the last cell, which ends the pattern; a single-cell pattern
            // gets just a down and an up.
            if (i == pattern.length() - 1) lock.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    @Test
    public void theStoredGesturePatternLogsInAndAWrongOneDoesNot() {
        State.User user = loggedIn();
        UserSession.getInstance().reset();
        Context context = RuntimeEnvironment.getApplication();
        // With these preferences stored, the log-in screen starts the gesture screen as it opens,
        // so the request is peeked straight after setup.
        PrefsUtil.save(context, "mLoginUserName", user.phone);
        PrefsUtil.save(context, "mLoginPassword", State.encode(PASSWORD));
        PrefsUtil.save(context, "gesture_password", "012587");
        PrefsUtil.save(context, "gesture_password_is_open", true);

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent request = shadowOf(activity).peekNextStartedActivity();
        Activity gesture = follow(activity);
        // A pattern other than the stored 012587 shows the failure text and keeps the screen open.
        draw(gesture, "036785");
        assertEquals(gesture.getString(R.string.string_vertify_gesture_fail),
                ((TextView) gesture.findViewById(R.id.tv_gesture_msg)).getText().toString());
        assertFalse(gesture.isFinishing());
        draw(gesture, "012587");
        assertTrue(gesture.isFinishing());
        // The gesture screen's result is handed back by hand. The log-in screen must then finish
        // with a session for this user.
        shadowOf(activity).receiveResult(request, shadowOf(gesture).getResultCode(), shadowOf(gesture).getResultIntent());
        waitFor(activity::isFinishing);
        synchronized (server.state) {
            assertEquals(user, server.state.session(UserSession.getInstance().getToken()));
        }
    }

    /** From the log-in screen's forgotten-password link, the account checked: the screen that follows. */
    private static Activity forgotten(String account) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_pwd);
        Activity activity = follow(login);
        type(activity, R.id.forget_input_account, account);
        click(activity, R.id.forget_button_confirm);
        // The next screen is started only after the confirm, so the wait ends once a started
        // intent is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return follow(activity);
    }

    /** The new password logs in, and the old one no longer matches what the server holds. */
    private static void newPasswordLogsIn(State.User user, String account, String password) {
        synchronized (server.state) {
            // The stored password must have changed from the encoded original before the new one
            // is tried.
            assertFalse(user.password.equals(State.encode(PASSWORD)));
        }
        // Logs in with the new password on a fresh screen and waits for it to finish.
        waitFor(logIn(account, password)::isFinishing);
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneCode() {
        State.User user = loggedIn();
        UserSession.getInstance().reset();
        Activity activity = forgotten(user.phone);
        click(activity, R.id.get_code_btn);
        type(activity, R.id.forget_input_get_code, codeSent(user.phone));
        type(activity, R.id.forget_input_new, "fresh123");
        type(activity, R.id.forget_input_confirm_new, "fresh123");
        click(activity, R.id.password_forgot_reset);
        waitFor(activity::isFinishing);
        newPasswordLogsIn(user, user.phone, "fresh123");
        sentInTheBody("/app/v1/findbackPassword.shtml");
    }

    @Test
    public void aForgottenPasswordIsResetByTheMailedLink() throws Exception {
        State.User user = loggedIn();
        UserSession.getInstance().reset();
        synchronized (server.state) {
            // Turns the user into an e-mail account under the monitor, with no phone and a fresh
            // address as both e-mail and login, so the reset goes by mail.
            user.phone = null;
            user.email = user.login = "reset" + ++accounts + "@mail.example";
        }
        Activity activity = forgotten(user.email);
        assertEquals(activity.getString(R.string.pwd_email_success),
                ((TextView) activity.findViewById(R.id.forget_email_tip)).getText().toString());
        // Requests the stub's reset path with the address, the code the server sent to it and the
        // new password. Opening and closing the stream is enough to send the request.
        URL link = new URL(System.getProperty("tftc.server") + "/stub/resetPassword?to=" + user.email
                + "&code=" + code(user.email) + "&password=fresh123");
        link.openStream().close();
        newPasswordLogsIn(user, user.email, "fresh123");
    }
}
