/*
 * Drives the older registration, real-name verification and question screens through Robolectric
 * against the stub server, and checks both what the screens show and what ends up in the server's
 * state. Each test builds its activity, types into fields by id and taps buttons. It then polls
 * with waitFor until the asynchronous outcome appears: a finishing activity, a toast or a filled
 * view. A verification code is requested and awaited in the server's code list before code() reads
 * it, and every flow that sends one keeps that order. Server state is read and changed under its
 * own lock, and a test that changes seeded data puts it back in a finally block.
 */
package com.alrolio.tftc.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.account.register.RegisterActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.newadd.activity.QARecordsAtivity;
import com.alrolio.tftc.newadd.activity.TestActivity;
import com.alrolio.tftc.rlfr.real.RealVerifyActivity;
import com.alrolio.tftc.user.UserSession;

import stub.server.State;

/** The older register and real-name screens, and the question test screen. */
public class OlderAccountTest extends AppTest {

    @Before
    public void started() {
        // A static on the application class, reset before each test so that no test inherits the
        // value another one left behind.
        BaseApplication.initState = 1;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }


    /**
     * Returns the stored user for a login, or null when none exists; the refused registration
     * depends on that null.
     */
    private static State.User user(String login) {
        synchronized (server.state) {
            return server.state.find(login, false);
        }
    }

    /**
     * Polls until the server holds at least one code for the number, because the code is not there
     * yet when the tap returns and code() would find nothing.
     */
    private static void waitForACode(String to) {
        waitFor(() -> {
            synchronized (server.state) {
                return !server.state.codesFor(to).isEmpty();
            }
        });
    }

    /**
     * Opens the register screen and has a code sent to the phone, leaving the screen open so the
     * caller can type the code and passwords.
     */
    private static RegisterActivity askForARegisterCode(String phone) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.register_input_phone, phone);
        activity.findViewById(R.id.register_get_code_btn).performClick();
        waitForACode(phone);
        return activity;
    }

    @Test
    public void registersANewPhoneNumberWithItsCode() {
        RegisterActivity activity = askForARegisterCode("13812345678");
        type(activity, R.id.register_input_phone_code, code("13812345678"));
        type(activity, R.id.register_input_pwd, "abc12345");
        type(activity, R.id.register_input_confirm_pwd, "abc12345");
        activity.findViewById(R.id.register_register_btn).performClick();
        // A successful registration ends the screen, so its finishing is the sign that the request
        // went through.
        waitFor(activity::isFinishing);

        // The server keeps the password in State.encode form, so the expected value goes through
        // the same encoding.
        assertEquals(State.encode("abc12345"), user("13812345678").password);
        // No area code is typed, so this value is the one the screen sends on its own.
        assertEquals("86", user("13812345678").areaCode);
        assertTrue(UserSession.getInstance().getRecord().isLoggedIn());
        sentInTheBody("/app/v1/register.shtml");
    }

    @Test
    public void registerRefusesAWeakPasswordAndAWrongCode() {
        RegisterActivity activity = askForARegisterCode("13812340000");
        String code = code("13812340000");
        type(activity, R.id.register_input_phone_code, code);
        // An all-digit password is refused on the screen itself with the reminder string, so
        // settle() is enough here and no wait on the server is needed.
        type(activity, R.id.register_input_pwd, "12345678");
        type(activity, R.id.register_input_confirm_pwd, "12345678");
        activity.findViewById(R.id.register_register_btn).performClick();
        settle();
        assertEquals(activity.getString(R.string.text_password_remind), toast());

        // Picks a code that is sure to differ from the real one: if the real code were 000000 the
        // typed code is 000001, and otherwise it is 000000.
        type(activity, R.id.register_input_phone_code, code.equals("000000") ? "000001" : "000000");
        type(activity, R.id.register_input_pwd, "abc12345");
        type(activity, R.id.register_input_confirm_pwd, "abc12345");
        activity.findViewById(R.id.register_register_btn).performClick();
        // This refusal comes back from the server, so the toast is awaited rather than read at
        // once; the screen then stays open and no user exists for the number.
        waitFor(() -> "wrong verification code".equals(toast()));
        assertFalse(activity.isFinishing());
        assertNull(user("13812340000"));
    }

    /**
     * Opens the real-name screen and has a code sent to the logged-in user's own phone. It fills
     * the name twice, the ID number, and the trade password twice, and leaves the code field for
     * the caller.
     */
    private static RealVerifyActivity fillRealName(State.User user, String tradePassword) {
        RealVerifyActivity activity = Robolectric.buildActivity(RealVerifyActivity.class).setup().get();
        activity.findViewById(R.id.real_verify_pcode_get).performClick();
        waitForACode(user.phone);
        type(activity, R.id.real_input_real_name, "张三");
        type(activity, R.id.real_input_real_confirm_name, "张三");
        type(activity, R.id.real_input_id, "110101199003070011");
        type(activity, R.id.real_input_trade_pwd, tradePassword);
        type(activity, R.id.real_input_repeat_trade_pwd, tradePassword);
        return activity;
    }

    @Test
    public void realNameScreenSubmitsTheNameAndNumberWithTheCode() {
        State.User user = loggedIn();
        RealVerifyActivity activity = fillRealName(user, TRADE_PASSWORD);
        type(activity, R.id.real_input_phone_code, code(user.phone));
        activity.findViewById(R.id.real_verify_sure).performClick();
        waitFor(activity::isFinishing);

        synchronized (server.state) {
            // Status 1 is what a successful submit leaves on the user, together with the name and
            // number that were typed.
            assertEquals(1, user.realStatus);
            assertEquals("张三", user.realName);
            assertEquals("110101199003070011", user.idNo);
        }
        // The session's record takes type 1 as well, so the app's copy agrees with the server.
        assertEquals(1, UserSession.getInstance().getRecord().getType());
        sentInTheBody("/app/v1/identityBySms.shtml");
    }

    @Test
    public void realNameScreenRefusesAnotherTradePassword() {
        State.User user = loggedIn();
        // A trade password other than TRADE_PASSWORD is refused with a toast, and realStatus stays
        // at -1.
        RealVerifyActivity activity = fillRealName(user, "135799");
        type(activity, R.id.real_input_phone_code, code(user.phone));
        activity.findViewById(R.id.real_verify_sure).performClick();
        waitFor(() -> "wrong trade password".equals(toast()));
        assertFalse(activity.isFinishing());
        synchronized (server.state) {
            assertEquals(-1, user.realStatus);
        }
    }

    @Test
    public void questionTestScreenSendsAQuestion() {
        loggedIn();
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        TextView questionType = (TextView) activity.findViewById(R.id.text_question_type);
        // The type label stays empty until the types arrive; the register type is then chosen by
        // default.
        waitFor(() -> questionType.getText().length() > 0);
        assertEquals(activity.getString(R.string.question_list_register), questionType.getText().toString());

        // the type picked in the chooser is the one the question is sent with
        activity.findViewById(R.id.question_type_choice).performClick();
        // Opens the chooser that the tap started and clicks its third row, position 2.
        Activity types = follow(activity);
        ((ListView) types.findViewById(R.id.list_question)).performItemClick(null, 2, 2);
        // Robolectric does not carry a result from one activity to another, so the chooser's
        // result code and intent are handed to the question screen by hand.
        shadowOf(activity).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("Deposit and withdrawal", questionType.getText().toString());

        type(activity, R.id.question_content, "My deposit has not arrived & it is late");
        pastClickGuard();
        activity.findViewById(R.id.btn_commit).performClick();
        // Committing opens the records screen only after the reply, so the wait is for a started
        // activity.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Activity records = follow(activity);
        assertEquals(QARecordsAtivity.class, records.getClass());
        settle();
        ListView list = records.findViewById(R.id.list_qa_record);
        // The first record's type is the one picked in the chooser, not the default.
        assertEquals("Deposit and withdrawal", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.question_type)).getText().toString());
    }

    /** With no question types on the server, the question test screen opens with none chosen. */
    @Test
    public void questionTestScreenOpensWithoutTypes() {
        loggedIn();
        JsonArray types;
        synchronized (server.state) {
            // The seed's type list is set aside and replaced by an empty array; the finally block
            // restores it, so later tests see the full list even if this one fails.
            types = server.state.seed.getAsJsonArray("questionTypes");
            server.state.seed.add("questionTypes", new JsonArray());
        }
        try {
            TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
            settle();
            // With no types at all, the label is left as an empty string.
            assertEquals("", ((TextView) activity.findViewById(R.id.text_question_type)).getText().toString());
        } finally {
            synchronized (server.state) {
                server.state.seed.add("questionTypes", types);
            }
        }
    }
}
