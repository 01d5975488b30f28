/*
 * Runs the "about us" settings screen. Rows open the about screen, online Q&A and login records;
 * the last two send a logged-out user to log-in instead. A version row drives an update flow. On
 * setup, checkVersion sends the installed version name to the server. Its response sets the
 * download URL, whether the app is current, whether the update is forced and the permission
 * callback, and shows a red dot when an update exists. Tapping the version row then opens
 * showUpdateDialog, whose update button asks for storage permission and, once it is granted,
 * starts the APK download.
 */
package com.alrolio.tftc.user.setting;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.LoginRecordActivity;
import com.alrolio.tftc.newadd.activity.OnlineQAActivity;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.DownloadUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class AboutusActivity extends BaseActivity {
    private LinearLayout aboutLayout;
    private TextView aboutView;

    private LinearLayout onlineQaLayout;
    private TextView onlineQaView;

    private LinearLayout loginRecordLayout;
    private TextView versionView;

    private LinearLayout versionLayout;
    private View redDotView;

    /**
     * Filled from the version response and read by the permission callback when the download
     * starts.
     */
    private String downloadUrl;
    private Dialog updateDialog;
    /**
     * Starts true, so the version row does nothing until the server reports an outdated version.
     */
    private boolean isLatestVersion = true;

    /**
     * When true, the update dialog cannot simply be closed, because any dismissal finishes this
     * activity.
     */
    private boolean isForceUpdate = false;

    /**
     * Set only in checkVersion's success handler. The dialog opens only after that same handler
     * has cleared isLatestVersion, so the callback is set by the time the update button uses it.
     */
    private PermissionHelper.PermissionCallback permissionCallback;

    /**
     * Builds the dialog once and caches it in updateDialog; later calls only show it again. The
     * forced-update text chosen at the first build therefore stays as it was.
     */
    private void showUpdateDialog() {
        if (updateDialog == null) {
            updateDialog = new Dialog(context, R.style.ActionSheetDialogStyle);

            View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            TextView tvUpdateDes = (TextView) view.findViewById(R.id.tv_uptade_des);
            Button btnUpdate = (Button) view.findViewById(R.id.update_btn);
            Button btnCancel = (Button) view.findViewById(R.id.cancel_btn);
            if (isForceUpdate) {
                tvUpdateDes.setText(getResources().getString(R.string.string_update_force));
            }
            btnUpdate.setOnClickListener(v -> {
                // cancel() also fires the dismiss listener below, which finishes on a forced update.
                if (!isForceUpdate) {
                    updateDialog.cancel();
                }
                PermissionHelper
                        .getInstance()
                        .requestPermissions(AboutusActivity.this, storagePermissions, permissionCallback);
            });
            btnCancel.setOnClickListener(v -> {
                updateDialog.cancel();
                if (isForceUpdate) {
                    finish();
                }

            });

            // Runs on every dismissal, including cancel() from either button and a back press. In
            // forced mode, closing the dialog by any of these routes also closes this screen.
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isForceUpdate) {
                        finish();
                    }

                }
            });

            updateDialog.setContentView(view);
            Window window = updateDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Stretches the dialog to the full screen width; the gravity above centres it.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }

        updateDialog.show();
    }

    /**
     * Write permission requested before DownloadUtil saves the APK.
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Posts the current version name, and the server's reply decides the update state. A failure
     * only shows the error as a toast and leaves isLatestVersion true, so no update is offered. An
     * unauthorized reply is ignored.
     */
    private void checkVersion(String versionName) {
        SortedMap<String, String> params = new TreeMap<>();
        params.put("version", versionName);

        HttpRequestHelper.post("/app/v1/version_android", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
            }

            @Override
            public void onFailure(String errorMessage) {
                ToastUtil.show(context, errorMessage);
            }

            @Override
            public void onSuccess(Map<String, Object> response) {
                Map<String, Object> data = (Map) response.get("data");
                downloadUrl = MapUtil.getStringOrEmpty(data, "androidDownloadUrl");
                // Boolean.valueOf(String) is true only for "true" in any letter case. A missing
                // key therefore counts as latest, while a value such as "false" or "0" counts as
                // outdated and shows the red dot.
                isLatestVersion = Boolean.valueOf(MapUtil.getStringOrDefault(data, "androidVersion", "true"));
                isForceUpdate = Boolean.valueOf(MapUtil.getStringOrDefault(data, "androidIsUpdate", "false"));
                permissionCallback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Saves the download under the name tftc.apk.
                        DownloadUtil.startDownload(context, downloadUrl, "tftc.apk", "");
                    }
                    @Override
                    public void onDenied() {
                        ToastUtil.show(context, getResources().getString(R.string.string_permission_by_user));
                    }
                };

                // INVISIBLE rather than GONE keeps the dot's space in the row layout.
                redDotView.setVisibility(isLatestVersion? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitleRes(R.string.user_setting_about_us);
        aboutView = findViewById(R.id.user_lay_about);
        onlineQaView = findViewById(R.id.user_lay_omlineqa);
        versionView = findViewById(R.id.text_version);
        loginRecordLayout=(LinearLayout)findViewById(R.id.login_record);
        aboutLayout = findViewById(R.id.ll_about);
        onlineQaLayout = findViewById(R.id.ll_omlineqa);
        versionLayout = findViewById(R.id.user_lay_version);
        redDotView = findViewById(R.id.view_red);

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent = new Intent("android.intent.action.DIAL" );
                // Opens AboutActivity.
                phoneIntent = new Intent(AboutusActivity.this, AboutActivity.class);
                startActivity(phoneIntent );
            }
        });
        onlineQaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent phoneIntent;
                // This row and the login-record row both check the session first and send a
                // logged-out user to LoginActivity instead.
                if (UserSession.getInstance().getRecord().isLoggedIn()) {
                    phoneIntent = new Intent("android.intent.action.DIAL" );
                    phoneIntent = new Intent(AboutusActivity.this, OnlineQAActivity.class);
                } else {
                    phoneIntent = new Intent("android.intent.action.DIAL" );
                    phoneIntent = new Intent(AboutusActivity.this, LoginActivity.class);
                }

                startActivity(phoneIntent);
            }
        });
        //获取软件版本
        PackageManager pm = this.getPackageManager();
        // Fallback sent to the server if the package lookup below fails.
        String versionName = "1.0.1";
        try {
            PackageInfo pi = pm.getPackageInfo("com.alrolio.tftc", 0);
            versionName = pi.versionName;
            versionView.setText(getResources().getString(R.string.text_version) + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loginRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if (UserSession.getInstance().getRecord().isLoggedIn()) {
                    intent = new Intent("android.intent.action.DIAL" );
                    intent = new Intent(AboutusActivity.this, LoginRecordActivity.class);
                } else {
                    intent = new Intent("android.intent.action.DIAL" );
                    intent = new Intent(AboutusActivity.this, LoginActivity.class);
                }
                startActivity(intent);
            }
        });

        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an outdated version opens the dialog; otherwise the tap does nothing.
                if (!isLatestVersion) { showUpdateDialog(); }
            }
        });

        // Called last, after redDotView has been found, because the success handler changes that
        // view's visibility.
        checkVersion(versionName);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
