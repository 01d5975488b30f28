package com.alrolio.tftc.otc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.alrolio.tftc.AppTest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.newadd.activity.SelectPhotoActivity;
import com.alrolio.tftc.user.UserSession;

import stub.server.State;
import stub.server.StubServer;

/** What the OTC, C2C and payment-method tests share: lists, dialogs, toasts, calls of the server and a picked photo. */
abstract class OtcAppTest extends AppTest {

    /** The server stand-in's bundled seed, to change and hand to {@link #restartServer}. */
    static JsonObject seed() throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(Paths.get(State.SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Starts the server stand-in anew on its port, seeded with the given seed. */
    static void restartServer(JsonObject seed) throws IOException {
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("stub.seed", file.toString());
        try {
            server = StubServer.start(Integer.getInteger("stub.port"));
        } finally {
            System.clearProperty("stub.seed");
        }
    }

    /** The view of the row at that position, once the list has been laid out. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(View parent, int list) {
        return ((RecyclerView) parent.findViewById(list)).getAdapter().getItemCount();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static void setText(View parent, int id, String text) {
        ((TextView) parent.findViewById(id)).setText(text);
    }

    /** The text of the latest toast (ToastUtil's have their own view). */
    protected static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast() : text(view, R.id.toast_content);
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The fragments of that class that the activity holds, and those they hold, in the order they were added. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> List<T> fragments(FragmentManager manager, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) found.add((T) f);
            if (f.isAdded()) found.addAll(fragments(f.getChildFragmentManager(), type));
        }
        return found;
    }

    /** A call of the server as the logged-in user, for what the test sets up; its reply. */
    static String api(String path, String... params) throws IOException {
        return call(UserSession.getInstance().getToken(), path, params);
    }

    /** A call of the server in the session of that token. */
    static String call(String token, String path, String... params) throws IOException {
        StringBuilder query = new StringBuilder("api_key=").append(token);
        for (int i = 0; i < params.length; i += 2) {
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        return get(path + "?" + query);
    }

    /** A new session of a seeded merchant: its token. */
    static String session(int merchant) {
        synchronized (server.state) {
            return server.state.login(server.state.users.get(merchant))[0];
        }
    }

    /** A GET of the server (the stand-in-only requests that play the merchant); its reply. */
    static String get(String path) throws IOException {
        try (InputStream in = new URL(System.getProperty("tftc.server") + path).openStream()) {
            byte[] bytes = new byte[1 << 16];
            int n = 0;
            for (int r; (r = in.read(bytes, n, bytes.length - n)) > 0; ) n += r;
            return new String(bytes, 0, n, StandardCharsets.UTF_8);
        }
    }

    /** The order id in a reply of createOrder. */
    static String orderId(String reply) {
        return reply.replaceAll("(?s).*\"fid\":(\\d+).*", "$1");
    }

    /**
     * The user picks a photo from the album on the SelectPhotoActivity that the given activity
     * started: the system asks for the permissions and the user allows them, the album hands back
     * an image file and the crop writes it where it is asked to; the photo's result goes back.
     */
    static void pickPhoto(Activity from) throws IOException {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        Activity select = Robolectric.buildActivity(SelectPhotoActivity.class, started.intent).setup().get();
        select.findViewById(R.id.btn_album).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(select).getLastRequestedPermission();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        select.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);

        File picture = new File(app.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity.IntentForResult album = shadowOf(select).getNextStartedActivityForResult();
        shadowOf(select).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        shadowOf(from).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        settle();
    }
}
