package com.alrolio.tftc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.util.ClickUtil;

import stub.server.State;
import stub.server.StubServer;

/**
 * Base of the job tests: a fresh server stand-in per test class on the port the build reserved
 * (the app reaches it through the tftc.server property), and waits that let the app's network
 * replies, which arrive on other threads, run on the paused main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(Integer.getInteger("stub.port"));
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop();
    }

    /**
     * Each test starts logged out (the session is a process-wide singleton), in a process that has
     * passed the splash screen, as when the host starts a screen of a running app.
     */
    @Before
    public void loggedOut() {
        UserSession.getInstance().reset();
        BaseApplication.initState = 1;
    }

    /**
     * Runs what the test left posted: ButterKnife takes no click until its post after the last
     * click has run, and that state would carry over into the next test.
     */
    @After
    public void runPosted() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shells and screens that a test started: some poll the server until they are closed. */
    private static final List<ActivityController<? extends Activity>> shells = new ArrayList<>();

    /** Starts a main shell the way the system would; it is closed when the test ends. */
    protected static <T extends Activity> ActivityController<T> shell(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> shell = Robolectric.buildActivity(type, intent).setup();
        shells.add(shell);
        return shell;
    }

    protected static <T extends Activity> ActivityController<T> shell(Class<T> type) {
        return shell(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Closes them, then lets the replies still on their way arrive in this test, not the next. */
    @After
    public void closeShells() {
        for (ActivityController<? extends Activity> shell : shells) {
            if (!shell.get().isDestroyed()) shell.pause().stop().destroy();
        }
        shells.clear();
        settle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                if (System.currentTimeMillis() > end) throw new AssertionError("condition never held");
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the app's network threads (xUtils' and Volley's) are idle and the
     * server has answered all it took, and both have been still for 300 ms.
     */
    protected static void settle() {
        long end = System.currentTimeMillis() + 10_000;
        int seen = -1;
        long stillSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int taken = server.taken.get();
            if (taken != seen || server.answered.get() != taken || networkBusy()) {
                seen = taken;
                stillSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stillSince > 300) {
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Whether a thread of xUtils' pool or of Volley's dispatchers is running (not waiting for work). */
    private static boolean networkBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String type = thread.getClass().getName();
            if ((thread.getName().startsWith("xTID") || type.startsWith("com.android.volley."))
                    && thread.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Login password and trade password of the users that {@link #loggedIn()} makes. */
    protected static final String PASSWORD = "secret12", TRADE_PASSWORD = "246810";
    private static int phones;

    /**
     * A new user on the server with a bound phone and a trade password, logged in the way the
     * log-in screen leaves the app: its session in UserSession.
     */
    protected static State.User loggedIn() {
        State.User user;
        String[] session;
        synchronized (server.state) {
            user = server.state.addUser();
            user.phone = user.login = user.nickname = "1390000" + String.format("%04d", ++phones);
            user.areaCode = "86";
            user.password = State.encode(PASSWORD);
            user.tradePassword = State.encode(TRADE_PASSWORD);
            session = server.state.login(user);
        }
        UserSession.getInstance().setRecord(new AccountRecord(0, user.password, user.uid, "", user.phone, "",
                -1, 0, 1, 1, "", "", 0, 0));
        UserSession.getInstance().setToken(session[0]);
        UserSession.getInstance().setUserId(session[1]);
        UserSession.getInstance().setRecordFlag(true);
        UserSession.getInstance().setAccount(user.login);
        return user;
    }

    /** A logged-in user with a Google key bound on the server and in the session. */
    protected static State.User googleBoundUser() {
        State.User user = loggedIn();
        synchronized (server.state) {
            user.googleSecret = "JBSWY3DPEHPK3PXP";
            user.googleBound = true;
        }
        UserSession.getInstance().getRecord().setLevel(1);
        return user;
    }

    /** The server took the path with no query: the request's passwords and codes went in its body. */
    protected static void sentInTheBody(String path) {
        assertTrue(path + " was not taken", server.targets.contains(path));
        for (String target : server.targets) assertFalse(target, target.startsWith(path + "?"));
    }

    /** The newest unused code that the server "sent" to a phone number or e-mail address. */
    protected static String code(String to) {
        synchronized (server.state) {
            for (State.Code code : server.state.codesFor(to)) {
                if (!code.used) return code.code;
            }
            throw new AssertionError("no code sent to " + to);
        }
    }

    /**
     * Lets the next tap through the app's one-second guard against double taps: the screen's
     * guard class (ClickUtil, or a screen's own) forgets the last tap, as after a user's pause.
     */
    protected static void pastClickGuard(Class<?> guard) {
        try {
            Field last = guard.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void pastClickGuard() {
        pastClickGuard(ClickUtil.class);
    }

    /** The text of the latest toast, in the app's toast layout, or null when none was shown. */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /** Opens the screen and leaves it while the server holds its replies, so that they come to a screen that is gone. */
    protected static void leftBeforeItsRepliesCome(Class<? extends Activity> type, Intent intent) {
        synchronized (server.state) {
            Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
        settle();
    }

    /** Starts the activity that the given one started last, the way the system would; it is closed when the test ends. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started from " + from);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            shells.add(screen);
            return screen.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
