/*
 * Walks the whole start of the app as a user meets it, and also checks the splash screen's edge
 * cases. The app starts from StartActivity, passes through the guide on a first run and the splash
 * screen on a later one, and reaches the main shell. NATIVE graphics mode lets each screen reached
 * be drawn into a real bitmap, which shot saves under target/screens. tab taps a bottom-bar
 * button, checks the pager page and looks for an expected text among the visible views of that
 * page. The long test keeps one server user across both starts and resets only the in-memory
 * session between them.
 */
package com.alrolio.tftc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.time.Duration;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.GuideActivity;
import com.alrolio.tftc.activity.SplashActivity;
import com.alrolio.tftc.activity.StartActivity;
import com.alrolio.tftc.activity.WebViewActivity;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.activity.TftcMainActivity;
import com.alrolio.tftc.user.UserSession;

import stub.server.State;

/**
 * The README's start command: the app starts from StartActivity against the server
 * stand-in, through the guide (first run) to the main shell and its five tabs; the user logs in
 * from the Mine tab; a new start goes through the splash screen to the main shell, with the
 * session restored. Each screen it reaches is saved as a PNG in target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    /**
     * A path relative to the working directory the tests run in, created by the first shot.
     */
    private static final File SCREENS = new File("target/screens");

    @Test
    public void startsThroughTheGuideAndTheSplashToTheFiveTabs() throws IOException {
        State.User user = loggedIn();
        synchronized (server.state) {
            // Seeds a BTC balance of 1.5 on the server, so the assets tab after the second start
            // can show 1.5000.
            server.state.wallet(user, server.state.coin("BTC").id).total = new BigDecimal("1.5");
        }
        // Drops the session made by loggedIn so the first start runs as a guest, and initState -1
        // makes the app begin from its launch path.
        UserSession.getInstance().reset();
        BaseApplication.initState = -1;

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shot(start, "01-start");
        // Idling runs the start screen's posted hand-over, which opens the guide on this first
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        GuideActivity guide = follow(start);
        shot(guide, "02-guide");
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2, false);
        // A short idle lets the pager settle on its last page before the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shot(guide, "03-guide-last-page");
        guide.findViewById(R.id.button).performClick();

        // The shell is built from the intent that the guide's button started, so it receives the
        // same extras.
        TftcMainActivity main = shell(TftcMainActivity.class, shadowOf(guide).getNextStartedActivity()).get();
        settle();
        // Each tab is checked for a text its page shows: a price on home, the pair on trade, a
        // rate on fiat, a button on assets and the guest prompt on Mine.
        tab(main, R.id.rb_home, 0, "65000.00", "04-home");
        tab(main, R.id.rb_trade, 1, "BTC/USDT", "05-trade");
        tab(main, R.id.rb_otc, 2, "7.20", "06-fiat");
        tab(main, R.id.rb_proper, 3, "Deposit", "07-assets");
        tab(main, R.id.rb_mine, 4, "Log in", "08-mine");

        main.findViewById(R.id.please_login).performClick();
        LoginActivity login = follow(main);
        ((TextView) login.findViewById(R.id.et_username)).setText(user.phone);
        ((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
        shot(login, "09-log-in");
        login.findViewById(R.id.btn_login).performClick();
        // The log-in screen finishes once the server accepts the user's phone number and password.
        waitFor(login::isFinishing);
        settle();
        // The Mine tab now shows the user's UID.
        tab(main, R.id.rb_mine, 4, "UID: " + user.uid, "10-mine-logged-in");

        // A new start: a new process has no session in memory until the shell restores it.
        UserSession.getInstance().reset();
        // With the session reset and initState back at -1, this start goes through the splash
        // screen instead of the guide.
        BaseApplication.initState = -1;
        Activity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SplashActivity splash = follow(again);
        shot(splash, "11-splash");
        // A second on the main looper lets the splash screen's delay run out and start the shell.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TftcMainActivity second = shell(TftcMainActivity.class, shadowOf(splash).getNextStartedActivity()).get();
        settle();
        // The seeded 1.5 BTC shows as 1.5000 only if the shell restored the session.
        tab(second, R.id.rb_proper, 3, "1.5000", "12-assets-logged-in");
    }

    @Test
    public void leavingTheSplashScreenEarlyOpensNoMainScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Pausing and stopping the splash screen before its delay ends must keep it from starting
        // anything when the delay runs out.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aScreenOfARestoredProcessHandsOverToTheSplash() {
        BaseApplication.initState = -1;
        // With initState -1, as in a process restored straight to an inner screen, the web screen
        // finishes at once and starts the splash screen.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertTrue(web.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    /** Taps a tab of the bottom bar, checks that its page shows the text, and saves the screen. */
    private static void tab(TftcMainActivity main, int button, int page, String text, String name) throws IOException {
        main.findViewById(button).performClick();
        settle();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // The tab's button must move the pager to the matching page.
        assertEquals(page, pager.getCurrentItem());
        shot(main, name);
        // The page's fragment view is taken from the adapter and searched for the text.
        View shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        assertTrue(name + " shows " + text, shows(shown, text));
    }

    /** Whether a shown text view under the view holds the text. */
    private static boolean shows(View view, String text) {
        // Hidden and gone views are skipped along with everything under them, so text on a
        // concealed part never counts.
        if (view.getVisibility() != View.VISIBLE) return false;
        // Only an exact match of the whole text counts.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Draws the screen as it stands into target/screens/NAME.png. */
    private static void shot(Activity activity, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the shot covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
