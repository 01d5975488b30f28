/*
 * Drives the profile screens under Robolectric against the server that AppTest's static server
 * field holds: level and points, the VIP limits table, the invite share, the about page with its
 * update check, and questions to support. Each test logs in, builds a screen with
 * Robolectric.buildActivity and reads its views by id through the private text and row helpers.
 * Screens that a tap starts are reached through open and follow. Server-side state is changed only
 * inside synchronized (server.state) blocks, and because server is static its seed outlives a
 * test, so tests that rename the newest version put 1.0.1 back in a finally block. Other parties'
 * actions, such as a deposit or a support reply, go through call over HTTP.
 */
package com.alrolio.tftc.profile;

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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.OnlineQAActivity;
import com.alrolio.tftc.user.setting.AboutusActivity;
import com.alrolio.tftc.user.setting.UserRecommendActivity;
import com.alrolio.tftc.util.ServerConfig;

import stub.server.State;

/** Level and points, VIP levels, invite, about and update, questions to support. */
public class ProfileTest extends AppTest {

    @Test
    public void showsTheLevelAndThePointsThatTheUsersActionsEarned() throws IOException {
        // The deposit is posted through the stub endpoint before LevelActivity is built, so the
        // screen's first load already sees the points it earned.
        State.User user = loggedIn();
        call("/stub/deposit?to=" + user.uid + "&coin=BTC&amount=1");
        Activity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        settle();
        // One deposit of 1 BTC is worth 500 points and leaves the user at VIP0 with the
        // first-deposit task marked done; the record row below shows the same +500.
        assertEquals("500积分", text(level, R.id.text_jf));
        assertEquals("级别：VIP0", text(level, R.id.text_vip));
        assertEquals("已完成", text(level, R.id.integral_crible10));

        Activity record = open(level, R.id.score_record);
        // The record list is a RecyclerView, so its first row is built and bound through the
        // recycler overload of row rather than read from the window.
        View row = row((RecyclerView) record.findViewById(R.id.rl_list), 0);
        assertEquals("first deposit", text(row, R.id.text_getscore_type));
        assertEquals("+500", text(row, R.id.text_getscore_amount));
    }

    /**
     * Native graphics mode makes Robolectric measure text and lay out views at real sizes; the fit
     * check at the end compares measured text widths with cell widths and depends on it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsTheVipLevelsLimits() {
        loggedIn();
        // The coin at index 5 of the server's coin list gets a zero day limit under the state's
        // lock, before the screen loads and asks for the table.
        synchronized (server.state) {
            server.state.coins.get(5).dayLimit = BigDecimal.ZERO;
        }
        Activity level = Robolectric.buildActivity(LevelActivity.class).setup().get();
        settle();
        Activity vip = open(level, R.id.ll_vip_rules);
        RecyclerView table = vip.findViewById(R.id.r1_class_rule_list);
        // A coin without a limit at the highest level is left out.
        assertEquals(4, table.getAdapter().getItemCount());
        View btc = row(table, 1);
        assertTrue(text(btc, R.id.rule_coin_name).startsWith("BTC"));
        // Limits are printed with one decimal place: BTC's daily limit rises from 200.0 at VIP0 to
        // 300.0 at VIP1 and 2000.0 at VIP6.
        assertEquals("200.0", text(btc, R.id.tv_vip0));
        assertEquals("300.0", text(btc, R.id.tv_vip1));
        assertEquals("2000.0", text(btc, R.id.tv_vip6));
        // on this 360 dp screen each of the largest limits (USDT's) fits its cell whole
        View usdt = table.getLayoutManager().findViewByPosition(0);
        assertEquals("5000000.0", text(usdt, R.id.tv_vip6));
        for (int id : new int[] {R.id.tv_vip0, R.id.tv_vip1, R.id.tv_vip2, R.id.tv_vip3, R.id.tv_vip4, R.id.tv_vip5, R.id.tv_vip6}) {
            TextView cell = usdt.findViewById(id);
            // The inner width is the cell width less its total left and right padding; the
            // measured text, for example 5000000.0 at VIP6, must not exceed it, and the cell's
            // text is the failure message.
            assertTrue(text(usdt, id), cell.getPaint().measureText(text(usdt, id)) <= cell.getWidth() - cell.getTotalPaddingLeft() - cell.getTotalPaddingRight());
        }
    }

    @Test
    public void showsTheInviteCodeAndSharesTheLink() {
        State.User user = loggedIn();
        Activity invite = Robolectric.buildActivity(UserRecommendActivity.class).setup().get();
        // The invite code shown is the user's uid, and a new user has recommended nobody, so the
        // count reads 0.
        assertEquals(String.valueOf(user.uid), text(invite, R.id.text_my_code));
        assertEquals("0", text(invite, R.id.recommend_person));

        click(invite, R.id.share);
        // The share tap starts a chooser; the intent it wraps carries the shared text, which must
        // hold both the share message from resources and the download link from ServerConfig.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains(invite.getString(R.string.text_share_content)));
        assertTrue(shared, shared.contains(ServerConfig.downloadUrl));
    }

    @Test
    public void showsTheVersionAndOpensTheDialerAndTheWebsite() {
        loggedIn();
        Activity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        settle();
        // The about screen and the page it opens both show Version 1.0.1, the same name the seed
        // gives the newest version.
        assertEquals("Version 1.0.1", text(about, R.id.text_version));

        Activity us = open(about, R.id.ll_about);
        assertEquals("Version 1.0.1", text(us, R.id.about_version));
        click(us, R.id.service_phone);
        Intent dial = shadowOf(us).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries a bare tel: URI, so the dialer opens with no number filled in.
        assertEquals("tel:", dial.getDataString());
        click(us, R.id.to_web);
        Intent web = shadowOf(us).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The website link opens ServerConfig's alternative web URL with ACTION_VIEW.
        assertEquals(ServerConfig.altWebUrl, web.getDataString());
    }

    @Test
    public void offersTheUpdateOnlyWhenTheServersVersionIsNewer() {
        loggedIn();
        Activity latest = Robolectric.buildActivity(AboutusActivity.class).setup().get();
        settle();
        // With the seed's newest version equal to the app's, the red dot stays invisible and
        // tapping the version row shows no dialog.
        assertEquals(View.INVISIBLE, latest.findViewById(R.id.view_red).getVisibility());
        click(latest, R.id.user_lay_version);
        assertNull(ShadowDialog.getLatestDialog());

        // Naming 1.0.2 as newest without force makes the app outdated; finally puts 1.0.1 back so
        // later tests see the seed as it was.
        version("1.0.2", false);
        try {
            Activity older = Robolectric.buildActivity(AboutusActivity.class).setup().get();
            settle();
            assertEquals(View.VISIBLE, older.findViewById(R.id.view_red).getVisibility());
            click(older, R.id.user_lay_version);
            Dialog update = ShadowDialog.getLatestDialog();
            assertTrue(update.isShowing());
            // The write-storage permission is granted before the update tap; the tap closes the
            // dialog and enqueues exactly one download, for tftc.apk under the address in the
            // tftc.server system property.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            update.findViewById(R.id.update_btn).performClick();
            settle();
            assertFalse(update.isShowing());
            ShadowDownloadManager downloads = shadowOf((DownloadManager) older.getSystemService(Context.DOWNLOAD_SERVICE));
            assertEquals(1, downloads.getRequestCount());
            assertEquals(System.getProperty("tftc.server") + "/download/tftc.apk",
                    shadowOf(downloads.getRequest(0)).getUri().toString());
        } finally {
            version("1.0.1", false);
        }
    }

    @Test
    public void aForcedUpdateThatIsRefusedClosesTheScreen() {
        loggedIn();
        // With force set, the dialog says the version is no longer supported, and cancelling it
        // finishes the about screen.
        version("1.0.2", true);
        try {
            Activity about = Robolectric.buildActivity(AboutusActivity.class).setup().get();
            settle();
            click(about, R.id.user_lay_version);
            Dialog update = ShadowDialog.getLatestDialog();
            assertEquals("This version is no longer supported. Please update.", ((TextView) update.findViewById(R.id.tv_uptade_des)).getText().toString());
            update.findViewById(R.id.cancel_btn).performClick();
            assertTrue(about.isFinishing());
        } finally {
            version("1.0.1", false);
        }
    }

    @Test
    public void asksAQuestionAndFollowsItsThread() throws IOException {
        loggedIn();
        Activity ask = Robolectric.buildActivity(OnlineQAActivity.class).setup().get();
        settle();
        // The type chooser is its own activity; position 2 of its list is Deposit and withdrawal.
        // Robolectric does not hand a finished activity's result back by itself, so its result
        // code and intent are passed to the asking screen with receiveResult.
        Activity types = open(ask, R.id.question_type_choice);
        ((ListView) types.findViewById(R.id.list_question)).performItemClick(null, 2, 2);
        shadowOf(ask).receiveResult(types.getIntent(), shadowOf(types).getResultCode(), shadowOf(types).getResultIntent());
        assertEquals("Deposit and withdrawal", text(ask, R.id.text_question_type));
        set(ask, R.id.question_content, "My deposit of 1 BTC has not arrived.");
        // Committing the question opens the list of the user's questions, which then holds just
        // this one, with its text and type.
        click(ask, R.id.btn_commit);

        Activity mine = follow(ask);
        settle();
        ListView list = mine.findViewById(R.id.list_qa_record);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("My deposit of 1 BTC has not arrived.", text(row(list, 0), R.id.question_content));
        assertEquals("Deposit and withdrawal", text(row(list, 0), R.id.question_type));

        // Support answers through the stub reply endpoint, addressed by the question's fid read
        // from the list adapter; each + in the query decodes to a space.
        call("/stub/reply?question=" + id(list) + "&content=It+is+credited+now.");
        // performItemClick does not go through click, so pastClickGuard is called here to get past
        // the app's double-tap guard first.
        pastClickGuard();
        list.performItemClick(null, 0, 0);
        Activity thread = follow(mine);
        settle();
        ListView entries = thread.findViewById(R.id.list_qa_record);
        // The thread opens with support's answer as its first entry; the reply committed below is
        // expected as a second entry in the same adapter, without reopening the screen.
        assertEquals("It is credited now.", text(row(entries, 0), R.id.text_answer_content));

        set(thread, R.id.content_question, "Thank you, I see it.");
        click(thread, R.id.commit);
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals("Thank you, I see it.", text(row(entries, 1), R.id.text_question_content));
    }

    @Test
    public void refusesAQuestionOrAReplyWithoutText() throws IOException {
        loggedIn();
        Activity ask = Robolectric.buildActivity(OnlineQAActivity.class).setup().get();
        settle();
        // An empty question is refused with a toast and no screen is started, so
        // getNextStartedActivity returns null.
        click(ask, R.id.btn_commit);
        assertEquals("Please describe the problem", toast());
        assertNull(shadowOf(ask).getNextStartedActivity());

        set(ask, R.id.question_content, "Where is my deposit?");
        click(ask, R.id.btn_commit);
        Activity mine = follow(ask);
        settle();
        ListView list = mine.findViewById(R.id.list_qa_record);
        // The guard is passed again, as in the test above, because the row is clicked directly
        // rather than through click.
        pastClickGuard();
        list.performItemClick(null, 0, 0);
        Activity thread = follow(mine);
        settle();
        // An empty reply is refused with a toast, and the thread keeps its single entry.
        click(thread, R.id.commit);
        assertEquals("Please enter your reply", toast());
        assertEquals(1, ((ListView) thread.findViewById(R.id.list_qa_record)).getAdapter().getCount());
    }

    /** The version that the server's seed names as the newest app. */
    private static void version(String name, boolean force) {
        // Edits the seed's version object in place under server.state's lock; name is what the
        // about screen compares with the app's 1.0.1, and force decides whether refusing the
        // update closes the screen.
        synchronized (server.state) {
            server.state.seed.getAsJsonObject("version").addProperty("name", name);
            server.state.seed.getAsJsonObject("version").addProperty("force", force);
        }
    }

    /** The question id of the first row of my questions, as the list screen hands it on. */
    private static int id(ListView list) {
        // Item 0 of the adapter is cast to QuestionRecordModel; its fid is the id the reply
        // endpoint takes.
        return ((com.alrolio.tftc.newadd.model.QuestionRecordModel) list.getAdapter().getItem(0)).getFid();
    }

    private static Activity open(Activity from, int id) {
        // Taps the view by id and returns the screen the tap started, through follow, so a chain
        // of screens reads as one call per step.
        click(from, id);
        return follow(from);
    }

    /** A tap, as a hand makes it: past the app's one-second guard against double taps (ClickUtil). */
    private static void click(Activity activity, int id) {
        // pastClickGuard comes first so that taps a test makes in quick succession are not dropped
        // as double taps, and settle follows so the tap's effects are in place before the caller
        // checks them.
        pastClickGuard();
        activity.findViewById(id).performClick();
        settle();
    }

    private static void set(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // Searches the window's decor view, so any view in the activity's window is found by id.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }


    /** A row of a list, as its adapter shows it. */
    private static View row(ListView list, int position) {
        // getView with no view to reuse builds a fresh row on each call; it is not attached to the
        // list, so its text is right but it has no laid-out size.
        return list.getAdapter().getView(position, null, list);
    }

    /** A row of a recycler view, as its adapter binds it. */
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is created for the item's view type and bound directly, without the
        // RecyclerView laying it out, so the row suits text checks but not size checks.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A request to the server stand-in, as another party (the bank, support) makes it. */
    private static String call(String pathAndQuery) throws IOException {
        // The base address comes from the tftc.server system property; getInputStream throws
        // IOException on an HTTP error status, and any reply without "code":200 fails the test
        // with the reply as its message.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("tftc.server") + pathAndQuery).openConnection();
        try (InputStream in = connection.getInputStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.contains("\"code\":200"));
            return reply;
        }
    }
}
