/*
 * Main screen that shows five pages in a ViewPager, switched by a bottom RadioGroup. Choosing the
 * trade, OTC or asset tab also posts an EventBus action. initData builds the pages, attaches the
 * tab listener and selects home, requests permissions, restores the saved user session from stored
 * JSON, and then asks the server whether this version is current. A negative answer opens an
 * update dialog that may force an update. onNewIntent re-reads the "flag" extra to jump to the
 * trade tab, sometimes with a "klineToTrade" event. A second back press within 2 seconds closes
 * the activity.
 */
package com.alrolio.tftc.tftc.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.adapter.FragmentListPagerAdapter;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.BaseViewpager;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.tftc.fragment.HomeFragment;
import com.alrolio.tftc.tftc.fragment.LegalCurrencyFragment;
import com.alrolio.tftc.tftc.fragment.ProperFragment;
import com.alrolio.tftc.tftc.fragment.TradeFragment;
import com.alrolio.tftc.tftc.fragment.UserFragment;
import com.alrolio.tftc.util.DownloadUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TftcMainActivity extends BaseActivity {
    @BindView(R.id.viewPager)
    BaseViewpager mViewPager;
    @BindView(R.id.rg_main)
    RadioGroup rg_main;
    private List<Fragment> fragments;
    private HomeFragment homeFragment;
    private TradeFragment tradeFragment;
    private LegalCurrencyFragment legalCurrencyFragment;
    private ProperFragment properFragment;
    private UserFragment userFragment;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Milliseconds of the last back press that showed the exit toast. It starts at 0, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;
    private Dialog updateDialog;
    /**
     * Set from each version response. The update dialog and its listeners read these fields when
     * they are used.
     */
    private boolean isLatestVersion;
    private boolean isForceUpdate;
    private String downloadUrl;
    /**
     * Rebuilt on each version response and passed to the permission request from the update
     * button.
     */
    private PermissionHelper.PermissionCallback permissionCallback;
    String[] storagePermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Defaults that stay in place until an intent with flag 3 replaces them.
     */
    private int tradeId = -1;
    private String tradeTitle = "BTC/USDT";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_tftc;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the toast and records 10000. A press at 11500 ms
            // is 1500 ms later, so it finishes the activity. A press at 12500 ms would show the
            // toast again and reset the time.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                ToastUtil.showWithDuration(this, (String) getResources().getText(R.string.exitapp), Toast.LENGTH_SHORT);
                lastBackPressTime = System.currentTimeMillis();
                // Neither branch reaches super.onKeyDown for the back key.
                return false;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent in handleIntent would still return the intent that first
        // started the activity.
        setIntent(intent);
        handleIntent();
    }

    /**
     * Runs only from onNewIntent; initData does not call it.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        // Flag 2 only selects the trade tab. Flag 3 also carries a trade id, title and type. Any
        // other value, including a missing flag (-1), does nothing.
        int flag = intent.getIntExtra("flag", -1);
        if (flag == 2) {
            rg_main.check(R.id.rb_trade);
        } else if (flag == 3) {
            tradeId = intent.getIntExtra("trade_id", -1);
            // getStringExtra returns null when there is no "title" extra, and that null replaces
            // the default title.
            tradeTitle = intent.getStringExtra("title");
            // check only runs the tab listener when the trade tab is not already checked. In that
            // case "checkTrade" is posted and page 1 shown before the klineToTrade event below.
            rg_main.check(R.id.rb_trade);
            int type = intent.getIntExtra("type", 0);
            EventMessage event = new EventMessage();
            event.setAction("klineToTrade");
            // All values are sent as strings. For example, trade id 7 becomes "7" and a missing id
            // becomes "-1".
            Map map = new HashMap();
            map.put("tradeId", tradeId + "");
            map.put("tradeName", tradeTitle);
            map.put("type", type + "");
            event.setData(map);
            // A plain post, not sticky, so only subscribers registered at this moment receive it.
            EventBus.getDefault().post(event);
        }
    }

    private void checkVersion() {
        SortedMap<String, String> params = new TreeMap<>();
        // Fallback sent to the server if the installed package's version name cannot be read.
        String versionName = "1.0.1";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("version", versionName);
        HttpRequestHelper.post("/app/v1/version_android", params, new ApiCallback() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                Map<String, Object> data = (Map<String, Object>) map.get("data");
                downloadUrl = MapUtil.getStringOrEmpty(data, "androidDownloadUrl");
                // Boolean.valueOf is true only for the text "true" in any case. A value such as
                // "1" therefore counts as not the latest and opens the update dialog. A missing
                // field defaults to "true", so no dialog is shown.
                isLatestVersion = Boolean.valueOf(MapUtil.getStringOrDefault(data, "androidVersion", "true"));
                isForceUpdate = Boolean.valueOf(MapUtil.getStringOrDefault(data, "androidIsUpdate", "false"));

                // Once storage permission is granted, this downloads downloadUrl as "tftc.apk". If
                // permission is denied, it only shows a toast.
                permissionCallback = new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        DownloadUtil.startDownload(TftcMainActivity.this.context, downloadUrl, "tftc.apk", "");
                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.show(TftcMainActivity.this.context, getResources().getString(R.string.string_permission_by_user));
                    }
                };
                if (!isLatestVersion) {
                    showUpdateDialog();
                }
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(TftcMainActivity.this.context, msg);
            }

            // An unauthorized reply is ignored, so no dialog and no message are shown.
            @Override
            public void onUnauthorized() {

            }
        });
    }

    private void showUpdateDialog() {
        // The dialog is built once and reused. Its description text follows isForceUpdate as it
        // was at build time, while the listeners read the fields each time they run.
        if (null == updateDialog) {
            updateDialog = new Dialog(context, R.style.ActionSheetDialogStyle);

            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
            TextView tv_uptade_des = (TextView) contentView.findViewById(R.id.tv_uptade_des);
            Button update_btn = (Button) contentView.findViewById(R.id.update_btn);
            Button cancel_btn = (Button) contentView.findViewById(R.id.cancel_btn);

            // A non-forced update keeps the description from the layout.
            if (isForceUpdate) {
                tv_uptade_des.setText(getResources().getString(R.string.string_update_force));
            }

            update_btn.setOnClickListener(v -> {
                // In a forced update the dialog stays open while permission is requested and the
                // download may start.
                if (!isForceUpdate) {
                    updateDialog.cancel();
                }
                PermissionHelper.getInstance().requestPermissions(this, storagePermissions,
                        permissionCallback);
            });

            // In a forced update, cancelling closes the activity, so the user cannot keep using
            // the old version from here.
            cancel_btn.setOnClickListener(v -> {
                updateDialog.cancel();
                if (isForceUpdate) {
                    finish();
                }
            });
            // Any dismissal, such as the back key or the cancel call above, also ends the activity
            // when the update is forced.
            updateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (isForceUpdate) {
                        finish();
                    }
                }
            });
            updateDialog.setContentView(contentView);
            Window dialogWindow = updateDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Stretches the dialog window to the full screen width.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        updateDialog.show();
    }

    private void loadUserData() {
        AccountRecord record = new AccountRecord();
        // Reads the stored user JSON. When it is blank, the session is left untouched.
        String userData = BaseApplication.appManager.getString("abs_user_data");
        if (!StringUtil.isBlank(userData)) {
            try {
                // The top-level object holds the keys and account name, and the nested
                // "m_userInfo" object holds the profile. If "m_userInfo" is missing, getJSONObject
                // throws and nothing is set.
                JSONObject ja = new JSONObject(userData);
                JSONObject data = ja.getJSONObject("m_userInfo");
                // The flag and the session strings are set before the profile fields. A
                // JSONException further on, for example a non-numeric value for getInt, leaves
                // these set while the record is never stored.
                UserSession.getInstance().setRecordFlag(true);
                if (ja.has("secretKey")) {
                    UserSession.getInstance().setUserId(ja.getString("secretKey"));
                }
                if (ja.has("accessKey")) {
                    UserSession.getInstance().setToken(ja.getString("accessKey"));
                }
                if (ja.has("m_account")) {
                    UserSession.getInstance().setAccount(ja.getString("m_account"));
                }
                // Each profile field is copied only if its key is present; absent keys keep the
                // record's defaults.
                if (data.has("m_uid")) {
                    record.setCode(data.getInt("m_uid"));
                }
                if (data.has("m_nickname")) {
                    record.setName(data.getString("m_nickname"));
                }
                if (data.has("m_telephone")) {
                    record.setOwner(data.getString("m_telephone"));
                }
                if (data.has("m_email")) {
                    record.setCategory(data.getString("m_email"));
                }
                if (data.has("m_realvalidate")) {
                    record.setType(data.getInt("m_realvalidate"));
                }
                if (data.has("m_googlebind")) {
                    record.setLevel(data.getInt("m_googlebind"));
                }
                if (data.has("m_telvalidate")) {
                    record.setStage(data.getInt("m_telvalidate"));
                }
                if (data.has("m_tradePassword")) {
                    record.setRank(data.getInt("m_tradePassword"));
                }
                if (data.has("m_realName")) {
                    record.setDesc(data.getString("m_realName"));
                }
                if (data.has("cardnum")) {
                    record.setSubtitle(data.getString("cardnum"));
                }
                if (data.has("vip")) {
                    record.setCount(data.getInt("vip"));
                }
                if (data.has("mloginpass")) {
                    record.setTitle(data.getString("mloginpass"));
                }
                // The account name is stored both in the session and in the record's remark.
                if (ja.has("m_account")) {
                    record.setRemark(ja.getString("m_account"));
                }
                record.setChecked(true);
                // Reached only when every present field parsed without error.
                UserSession.getInstance().setRecord(record);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setupRadioGroup() {
        // Page indexes 0 to 4 must match the order in which initData adds the five fragments. Each
        // setCurrentItem(…, false) jumps to the page without a scroll animation.
        rg_main.setOnCheckedChangeListener((group, checkedId) -> {

            EventMessage event = new EventMessage();
            switch (checkedId) {
                case R.id.rb_home:
                    //首页
                    mViewPager.setCurrentItem(0, false);
                    break;
                case R.id.rb_trade:
                    // 行情
                    event.setAction("checkTrade");
                    EventBus.getDefault().post(event);
                    mViewPager.setCurrentItem(1, false);
                    break;
                case R.id.rb_otc:
                    //法币
                    event.setAction("checkOtc");
                    EventBus.getDefault().post(event);
                    mViewPager.setCurrentItem(2, false);
                    break;
                case R.id.rb_proper:
                    //资产
                    event.setAction("checkProper");
                    EventBus.getDefault().post(event);
                    // getCurrentItem still returns the page being left here, so the keyboard is
                    // hidden unless the user is coming from the trade page (index 1).
                    if (mViewPager.getCurrentItem() != 1) {
                        setKeybordInvis(rg_main);
                    }
                    mViewPager.setCurrentItem(3, false);
                    break;
                case R.id.rb_mine:
                    //我的
                    mViewPager.setCurrentItem(4, false);
                    setKeybordInvis(rg_main);
                    break;
            }
        });
        // The listener is attached first, so this initial check runs it and shows page 0.
        rg_main.check(R.id.rb_home);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ImmersionBar.with(this)
                .statusBarColor(R.color.main_title_color).init();
        fragments = new ArrayList<>();
        homeFragment = new HomeFragment();
        tradeFragment = new TradeFragment();
        legalCurrencyFragment = new LegalCurrencyFragment();
        properFragment = new ProperFragment();
        userFragment = new UserFragment();
        fragments.add(homeFragment);
        fragments.add(tradeFragment);
        fragments.add(legalCurrencyFragment);
        fragments.add(properFragment);
        fragments.add(userFragment);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(pagerAdapter);
        // A limit of 5 is at least the five pages, so none of them is destroyed when tabs are
        // switched.
        mViewPager.setOffscreenPageLimit(5);
        setupRadioGroup();
        // Both callbacks are empty, so the result of this startup permission request is not acted
        // on.
        PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
            }

            @Override
            public void onDenied() {
            }
        };
        String permissions[] = new String[]{Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        PermissionHelper.getInstance().requestPermissions(this, permissions,
                permissionCallback);
        // The saved session is restored before the version request is sent.
        loadUserData();
        checkVersion();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on to PermissionHelper, which was given the callbacks when the
        // permissions were requested.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public void setKeybordInvis(View view) {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
