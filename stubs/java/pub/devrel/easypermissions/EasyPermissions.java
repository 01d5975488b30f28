// Stand-in for the EasyPermissions library (pub.devrel.easypermissions), which is served only for
// androidx: written for this app over the support library, with just the members it calls. It
// checks and asks for runtime permissions and sorts the answers into granted and denied ones for
// the caller's callbacks.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class EasyPermissions {

    /**
     * Told which of the asked permissions were granted and which were denied.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    private EasyPermissions() {
    }

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for perms. Where the system says the user should first be told why, the
     * rationale is shown and the request follows its OK; its Cancel counts as a denial. The answer
     * reaches the activity's onRequestPermissionsResult, which hands it to
     * {@link #onRequestPermissionsResult}.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        if (hasPermissions(activity, perms)) {
            onRequestPermissionsResult(requestCode, perms, new int[perms.length], activity);
            return;
        }
        boolean explain = false;
        for (String perm : perms) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (!explain) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(activity, perms, requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] denied = new int[perms.length];
                        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
                        onRequestPermissionsResult(requestCode, perms, denied, activity);
                    }
                })
                .show();
    }

    /**
     * Splits the system's answer into granted and denied permissions and tells every receiver that
     * implements {@link PermissionCallbacks}; a list that is empty is not reported.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            }
            if (!denied.isEmpty()) {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }

    /**
     * True when one of perms is denied and the system will no longer ask for it ("don't ask
     * again"), so only the app's settings screen can grant it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}
