// Stand-in for the EasyPermissions library's AppSettingsDialog (pub.devrel.easypermissions), which
// is served only for androidx: written for this app, with just the members it calls. It explains
// that a permission was turned down for good and offers to open the app's system settings.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class AppSettingsDialog {

    /**
     * The request code under which the caller's onActivityResult sees the return from settings.
     */
    private static final int SETTINGS_REQUEST_CODE = 16061;

    private final Activity activity;

    private AppSettingsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("Permission needed")
                .setMessage("A permission this needs was turned down. Open the app's settings to allow it.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(activity);
        }
    }
}
