/*
 * Keeps one shared helper that finds which of the asked permissions are not yet held and requests
 * only those under a fixed request code. It holds the caller's callback until the matching result
 * arrives, and the activity must forward its onRequestPermissionsResult here or the callback is
 * never called.
 */
package com.alrolio.tftc.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Granted at once when the app already holds every permission; otherwise the
 * system asks, and the activity's onRequestPermissionsResult hands the answer back here.
 */
public class PermissionHelper {
    private static final int REQUEST_CODE = 10086;
    private static PermissionHelper instance;
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    /**
     * An empty permissions array leaves nothing missing and calls onGranted at once. A second
     * request made before the first is answered replaces the stored callback, so only the latest
     * caller hears the result.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        this.callback = callback;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Results that carry another request code, or that arrive with nothing pending, are
        // ignored.
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // Clearing callback before calling it makes a repeated result for the same request do
        // nothing.
        PermissionCallback pending = callback;
        callback = null;
        // An empty result means the request was cancelled.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            pending.onGranted();
        } else {
            pending.onDenied();
        }
    }
}
