/*
 * Shows the app's about screen. On setup it reads the installed package's version name into a text
 * view and wires two taps: one opens the phone dialer and the other opens the web address from
 * ServerConfig in a browser. Pause and resume are reported to the Umeng analytics agent.
 */
package com.alrolio.tftc.user.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ServerConfig;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {

    private TextView versionView;
    private TextView servicePhoneView;
    private TextView webView;

    @Override
    public void initData(Bundle savedInstanceState) {
        setActionBarTitle(getResources().getString(R.string.user_setting_about_u8));
        versionView = findViewById(R.id.about_version);
        servicePhoneView=findViewById(R.id.service_phone);
        webView=findViewById(R.id.to_web);

        //获取软件版本
        PackageManager pm = this.getPackageManager();
        try {
            // Looks up this app's own package. If the lookup fails, the exception is printed and
            // the version view keeps whatever text the layout gave it.
            PackageInfo pi = pm.getPackageInfo("com.alrolio.tftc", 0);
            versionView.setText(getResources().getString(R.string.text_version) + pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        servicePhoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the dialer and leaves placing the call to the user, so
                // no call permission is needed.
                Intent phoneIntent = new Intent("android.intent.action.DIAL" );
                phoneIntent.setData(Uri.parse("tel:" ));
                startActivity(phoneIntent );
            }
        });
        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while parsing the address or starting the view intent is caught,
                // so a tap with no app able to handle it does nothing.
                try {
                    Uri uri = Uri.parse(ServerConfig.altWebUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e){
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume report below so the analytics agent can bracket each visit to
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
