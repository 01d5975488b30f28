/*
 * Checks that linking a WeChat sign-in to an account works. account() adds a user to the test
 * server's state, with a phone-number login and the shared test password. wechat() opens the link
 * screen with the extras a WeChat sign-in passes, and link() types the credentials and confirms.
 * The outcome is read from the local UserSession record and from the server's session table.
 */
package com.alrolio.tftc.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.ThirdLoginBindActivity;
import com.alrolio.tftc.newadd.activity.ToRealActivity;
import com.alrolio.tftc.user.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.server.State;

/** A WeChat log-in linked to an existing account logs that account in. */
public class ThirdLoginTest extends PromoTest {

    /** An account registered with its phone number, not logged in here. */
    private static State.User account() {
        synchronized (server.state) {
            State.User user = server.state.addUser();
            // The login is "1380000" plus the uid's last four digits, zero-padded. For example,
            // uid 42 gives 13800000042 and uid 12345 gives 13800002345, so uids that share their
            // last four digits share a number.
            user.login = user.phone = "1380000" + String.format("%04d", user.uid % 10000);
            user.nickname = user.login;
            // The password is stored encoded, while the tests type PASSWORD in plain.
            user.password = State.encode(PASSWORD);
            return user;
        }
    }

    /** The link screen as the WeChat sign-in hands over its openid and nickname. */
    private static ThirdLoginBindActivity wechat(String openid) {
        // The openid passed as "id" is the one the second log-in in the first test reuses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThirdLoginBindActivity.class)
                .putExtra("thirdlogintype", 1).putExtra("id", openid).putExtra("nickname", "Wei Li");
        return Robolectric.buildActivity(ThirdLoginBindActivity.class, intent).setup().get();
    }

    private static void link(ThirdLoginBindActivity screen, String account, String password) {
        ((EditText) screen.findViewById(R.id.login_account)).setText(account);
        ((EditText) screen.findViewById(R.id.login_password)).setText(password);
        // The guard class is passed so the tap gets past ThirdLoginBindActivity's own last-click
        // time, not ClickUtil's.
        tap(screen.findViewById(R.id.sure_bind), ThirdLoginBindActivity.class);
        settle();
    }

    @Test
    public void linkedLogInLogsTheAccountIn() {
        State.User user = account();
        ThirdLoginBindActivity screen = wechat("wx-openid-1");
        link(screen, user.phone, PASSWORD);

        assertTrue(screen.isFinishing());
        assertTrue(UserSession.getInstance().getRecord().isChecked());
        assertEquals(user.uid, UserSession.getInstance().getRecord().getCode());
        // The token held in UserSession must map to this same user on the server, so the client
        // and the server agree on who is logged in.
        synchronized (server.state) {
            assertEquals(user, server.state.session(UserSession.getInstance().getToken()));
        }
        // not verified yet: the real-name screen follows
        assertEquals(ToRealActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        sentInTheBody("/app/v1/thirdlogin.shtml");

        // the next WeChat log-in needs no account: it is linked
        UserSession.getInstance().reset();
        // After reset() no one is logged in locally. The same openid, used through no_bind, must
        // be enough to log the linked account in again.
        ThirdLoginBindActivity again = wechat("wx-openid-1");
        tap(again.findViewById(R.id.no_bind), ThirdLoginBindActivity.class);
        settle();
        assertEquals(user.uid, UserSession.getInstance().getRecord().getCode());
    }

    @Test
    public void wrongPasswordLinksNothing() {
        State.User user = account();
        ThirdLoginBindActivity screen = wechat("wx-openid-2");
        link(screen, user.phone, "wrong-password");
        assertEquals("wrong account or password", toast());
        assertFalse(screen.isFinishing());
        // A wrong password leaves the local record unchecked and the screen open.
        assertFalse(UserSession.getInstance().getRecord().isChecked());
    }
}
