package com.alrolio.tftc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.user.UserSession;

import stub.server.State;

/** Jobs 2–7: log in, gesture log-in, register by phone or e-mail, agreement, forgotten password. */
public class AccountTest extends AppTest {

    private static int accounts;

    private static String newPhone() {
        return "1371234" + String.format("%04d", ++accounts);
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of the app's last toast (ToastUtil shows it in its own view), or "". */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return "";
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Waits until the server has "sent" a code to the phone number or e-mail address, and gives it. */
    private static String codeSent(String to) {
        waitFor(() -> {
            synchronized (server.state) {
                return !server.state.codesFor(to).isEmpty();
            }
        });
        return code(to);
    }

    /** Starts the log-in screen, types the account and password and taps the button. */
    private static LoginActivity logIn(String account, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_username, account);
        type(activity, R.id.et_password, password);
        click(activity, R.id.btn_login);
        return activity;
    }

    /** Records the events that the app posts. */
    public static class Events {
        final StringBuilder seen = new StringBuilder();

        @Subscribe
        public void onEvent(EventMessage message) {
            seen.append(message.getMessage()).append(' ');
        }
    }

    @Test
    public void logInStoresTheSessionThatANewProcessRestores() {
        State.User user = loggedIn();
        UserSession.getInstance().reset();
        Events events = new Events();
        EventBus.getDefault().register(events);
        LoginActivity activity = logIn(user.phone, PASSWORD);
        waitFor(activity::isFinishing);
        EventBus.getDefault().unregister(events);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(events.seen.toString().contains("loginSuccess"));
        String token = UserSession.getInstance().getToken();
        synchronized (server.state) {
            assertEquals(user, server.state.session(token));
        }

        UserSession.getInstance().reset();
        Robolectric.buildActivity(TftcMainActivity.class).setup();
        assertEquals(token, UserSession.getInstance().getToken());
        assertTrue(UserSession.getInstance().getRecord().isLoggedIn());
        assertEquals(user.uid, UserSession.getInstance().getRecord().getUid());
        assertEquals(user.phone, UserSession.getInstance().getRecord().getRemark());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStays() {
        State.User user = loggedIn();
        UserSession.getInstance().reset();
        LoginActivity activity = logIn(user.phone, "wrong99");
        waitFor(() -> toast().equals("wrong account or password"));
        assertFalse(activity.isFinishing());
        assertFalse(UserSession.getInstance().getRecord().isLoggedIn());
    }

    @Test
    public void aNewPhoneNumberRegistersWithItsCode() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.tv_go_register);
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
            assertEquals(State.encode("abc123"), user.password);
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
        register(activity, "", "abc123");
        assertEquals(activity.getString(R.string.login_tip_illegal_vcode), toast());
        register(activity, code, "ab1");
        assertEquals(activity.getString(R.string.login_tip_not_long_pwd), toast());
        register(activity, code, "123456");
        assertEquals(activity.getString(R.string.text_password_remind), toast());
        register(activity, code.equals("000000") ? "111111" : "000000", "abc123");
        waitFor(() -> toast().equals("wrong verification code"));
        register(activity, code, "abc123");
        waitFor(activity::isFinishing);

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
}
