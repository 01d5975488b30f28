package com.alrolio.tftc.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.newadd.activity.ToRealActivity;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.user.setting.AboutActivity;
import com.alrolio.tftc.user.setting.LanguageActivity;
import com.alrolio.tftc.user.setting.SettingActivity;

/** Job 87 and the old account screens: settings, the old gesture lock, trade password and real-name form. */
public class SettingsTest extends AppTest {

    /** The version that the server now offers. */
    static void serverVersion(String name) {
        synchronized (server.state) {
            server.state.seed.getAsJsonObject("version").addProperty("name", name);
        }
    }

    /** The version written in an update file that the server handed out. */
    static String versionIn(File file) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
            return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsOpenEachEntryAndTheNewerVersionDownloadsForTheInstaller() throws IOException {
        loggedIn();
        serverVersion("1.0.2");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        int[] rows = {R.id.user_setting_about_us, R.id.user_setting_safe, R.id.user_real_ver, R.id.user_level_lay,
                R.id.user_setting_language};
        Class<?>[] opens = {AboutActivity.class, NewUserSafeActivity.class, ToRealActivity.class, LevelActivity.class,
                LanguageActivity.class};
        for (int i = 0; i < rows.length; i++) {
            ShellTest.tap(settings.findViewById(rows[i]));
            assertEquals(opens[i].getName(), started(settings));
        }

        // offered 1.0.2: later, and the row then fetches it and hands it to the installer
        ShellTest.tap(settings.findViewById(R.id.user_setting_version));
        settle();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("New version: 1.0.2", ((TextView) offer.findViewById(R.id.tv_hint)).getText().toString());
        ShellTest.tap(offer.findViewById(R.id.btn_cancel));
        assertEquals("Update available", ((TextView) settings.findViewById(R.id.user_setting_version_code)).getText().toString());
        ShellTest.tap(settings.findViewById(R.id.user_setting_version));
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(settings).getNextStartedActivity().getType());
        assertEquals("1.0.2", versionIn(new File(Environment.getExternalStorageDirectory(), "btop_trade.apk")));

        ShellTest.tap(settings.findViewById(R.id.user_setting_exit));
        assertEquals(LoginActivity.class.getName(), started(settings));
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.getInstance().getRecord().isChecked());
    }
}
