/*
 * Runs the app's main screen, where five bottom text tabs and swipes drive a ViewPager of six
 * fragments: HomePageFragmentNew, NewTradeFragment, NewOTCFragment, NewProperFragment,
 * UserFragmentNew and ICOFragment. Both tab clicks (onClick) and page changes (onPageSelected)
 * restyle the shared title bar and mark the matching tab. onCreate must call restoreUserData, then
 * initViews, then initFragments, because the fragments and tabs rely on the views found and the
 * session restored. The chosen trading pair and OTC coin are held in fields across page switches,
 * updated from picker activity results and pushed to fragments as EventBus TradeEvents. At start a
 * Volley version check reports to versionHandler, which may download the APK on a worker thread
 * and shows an update dialog.
 */
package com.alrolio.tftc.activity;

import com.android.volley.Request;
import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.IntValues;
import com.alrolio.tftc.R;
import com.alrolio.tftc.adapter.FragmentListPagerAdapter;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.base.BaseFragmentNoSlideActivity;
import com.alrolio.tftc.dialog.ConfirmCallback;
import com.alrolio.tftc.dialog.DialogHelper;
import com.alrolio.tftc.hallcoin.HallCoinStorage;
import com.alrolio.tftc.hallcoin.entry.HallCoinInfo;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.newadd.activity.NewUserProperActivity;
import com.alrolio.tftc.newadd.activity.Otc_Asset_Activity;
import com.alrolio.tftc.newadd.activity.Otc_order_Activity;
import com.alrolio.tftc.newadd.activity.QuotesDetailActivity;
import com.alrolio.tftc.newadd.activity.Select_Otc_Trade_Activity;
import com.alrolio.tftc.newadd.activity.kline.KLineActivity;
import com.alrolio.tftc.newadd.fragment.HomePageFragmentNew;
import com.alrolio.tftc.newadd.fragment.ICOFragment;
import com.alrolio.tftc.newadd.fragment.NewOTCFragment;
import com.alrolio.tftc.newadd.fragment.NewProperFragment;
import com.alrolio.tftc.newadd.fragment.NewTradeFragment;
import com.alrolio.tftc.newadd.fragment.NewsWebFragment;
import com.alrolio.tftc.newadd.model.TradeEvent;
import com.alrolio.tftc.newadd.utils.TextHolder;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.user.fragment.UserFragmentNew;
import com.alrolio.tftc.util.ApkUpdater;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.PermissionHelper;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so one switch in onClick serves the five tabs, the
 * reminder close icon and the two container layouts registered in initViews.
 */
public class MainActivity extends BaseFragmentNoSlideActivity implements
        OnClickListener {

    static boolean firstLaunch = true;
    /**
     * Static so other classes can read it without this instance; onCreate loads it from
     * SharedPreferences, falling back to "right" when nothing is stored.
     */
    public static String direction = "right";

    /**
     * Points at the most recently created MainActivity (set in onCreate); the update dialogs check
     * its isFinishing, and the click handlers call overridePendingTransition on it.
     */
    public static MainActivity instance;
    /**
     * Always this activity once onCreate has run; used for resources, preferences, intents and the
     * input method service.
     */
    private Context context;

    private RelativeLayout mainContainerLayout;
    private RelativeLayout remindAllLayout;
    private RelativeLayout closeRemindIcon;
    private LinearLayout rgMain;
    public LinearLayout containerLayout;

    private ViewPager viewPager;
    private TextView titleView;

    private TextView homeTab;
    private TextView tradeTab;
    private TextView properTab;
    private TextView otcTab;
    private TextView userTab;
    private TextView remindBtcNum;
    private TextView remindCnyNum;
    private TextView remindBtcPrice;
    private TextView remindTotalBtc;

    // 页卡内容
    private FragmentListPagerAdapter pagerAdapter;

    /**
     * Each fragment is added to fragments in declaration order, and that order fixes the pager
     * positions: home 0, trade 1, OTC 2, proper 3, user 4, ICO 5.
     */
    private HomePageFragmentNew homeFragment;
    private NewTradeFragment tradeFragment;
    private NewOTCFragment otcFragment;
    private NewProperFragment properFragment;
    private UserFragmentNew userFragment;
    /**
     * Index in this list equals ViewPager position; the trend-icon handler casts fragments.get(1)
     * to NewTradeFragment, so the trade fragment must stay second.
     */
    private ArrayList<Fragment> fragments;

    // 底部标签的Index
    private int homeTabIndex = 1;
    /**
     * Tab indexes count from 1 while pager positions count from 0, so a tab's page is its index
     * minus one, e.g. properTabIndex 4 maps to page 3 (onKeyDown uses exactly this).
     */
    private int tradeTabIndex = 2;
    private int otcTabIndex = 3;
    private int properTabIndex = 4;
    private int userTabIndex = 5;

    private PackageManager packageManager;
    private PackageInfo packageInfo;
    private String currentVersion;

    // 用于切换页卡时进行传参
    private Intent nextIntent;
    /**
     * Both read from the launching intent's "isLock" and "language" extras in initFragments,
     * defaulting to 0.
     */
    private int isLock;
    private int languageType;
    private final String logTag = "MainActivity";
    public final String lockPrefKey = "lock";
    public final String lockKeyName = "lock_key";
    /**
     * In onClick this is taken before the switch, so it holds the page being left; in
     * onPageSelected it already holds the new page.
     */
    public int currentPage = 0;
    // 退出时计时
    private long lastBackPressTime;
    /**
     * Set only by showTradeFromBundle from the bundle's "coinID"; stays -1 until then.
     */
    public int coinId = -1;
    /**
     * Filled from the trade fragment's coin id when the trend icon is tapped, or from the
     * "trade_id" extra in handleIntent (-1 when absent).
     */
    private int selectedCoinId = -1;
    public static boolean isLockShowing = false;
    // Update coin when switching tab
    private String selectedPair = "BTC/USDT";
    private String selectedOtcCoin = "BTC";
    private String selectedOtcCoinId = "9";
    // 版本更新-------------------------------------

    private String versionUrl;
    private JsonObjectRequest versionRequest;
    /**
     * Assigned inside versionHandler each time an update reply is handled.
     */
    private SharedPreferences updatePrefs;
    private List<HallCoinInfo> coinList;
    /**
     * Runs on the main thread; handles only messages whose what is 24 and reads version, isupdate,
     * downloadurl, updateUrl and resultCode from the message's data bundle.
     */
    private Handler versionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 24) {
                Bundle bundle = msg.getData();
                // 最新版本
                String version = bundle.getString("version");
                final String isupdate = bundle.getString("isupdate");
                final String downloadurl = bundle.getString("downloadurl");
                // 保存需要更新的服务器apk路径
                String downloadurl_abs = bundle.getString("updateUrl");
                int resultCode = bundle.getInt("resultCode");
                // Nothing happens unless resultCode is 10000 and isupdate is both non-null and
                // non-blank.
                if (resultCode == 10000 && isupdate != null) {
                    if (!StringUtil.isBlank(isupdate)) {
                        PackageManager packageManager = getPackageManager();
                        try {
                            PackageInfo info = packageManager.getPackageInfo(
                                    "com.alrolio.tftc", 0);
                            // 当前版本
                            String nowversionname = info.versionName.substring(4);
                            String newversionname = version.substring(4);
                            String updatefile = "";
                            String filename = "";
                            // 解析路径取出文件名称
                            int index = 0;
                            int length = downloadurl_abs.length();
                            for (int i = 0; i < length; i++) {
                                // substring(i, i + 1)取出 / 个数
                                if (downloadurl_abs.substring(i, i + 1)
                                        .equals("/")) {
                                    index++;
                                    if (index == 4) {
                                        // 实现截取 从左到右第四个/到最后一个字符
                                        filename = downloadurl_abs.substring(i);
                                    }
                                }
                            }
                            updatefile = filename;
                            // 记录下载的文件名
                            // SharedPreferences 本地存储
                            BaseApplication.updateFileName = updatefile;
                            updatePrefs = context.getSharedPreferences("updatefile_abs", Context.MODE_PRIVATE);
                            SharedPreferences.Editor filenameEdit = updatePrefs.edit();
                            filenameEdit.clear();
                            filenameEdit.putString("filename_abs", updatefile);
                            // commit writes synchronously, so the name is on disk before the
                            // download thread starts.
                            filenameEdit.commit();
                            // 判断当前版本跟最新版本
                            boolean goUpdate = (!nowversionname.equals(newversionname) && !newversionname.equals("0"));
                            if (goUpdate) {
                                // Starts the background download of updateUrl into external
                                // storage under the parsed file name; the dialogs below appear
                                // without waiting for it.
                                downloadApk(downloadurl_abs, updatefile);
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // An isupdate of "1" selects the dialog whose cancel button closes the
                        // app; any other non-blank value selects the dismissable one. This reads
                        // the same bundle as isupdate above.
                        if (msg.getData().getString("isupdate").equals("1")) {
                            if (instance.isFinishing()) {
                                return;
                            }
                            // Unlike goUpdate, this compares the full server version with the full
                            // installed versionName, so a matching version shows no dialog.
                            if (version.equals(currentVersion)) {
                                return;
                            }
                            // Dialog type 2 with exit and update buttons: the user must either
                            // update or leave the app.
                            DialogHelper.showVerifyDialog(context, context
                                    .getResources().getString(
                                            R.string.text_check_version)
                                    + bundle.getString("version"), getResources().getString(
                                    R.string.text_exit), getResources().getString(
                                    R.string.text_update), getResources().getString(R.string.text_need_update),
                                    2, new ConfirmCallback() {

                                        @Override
                                        public void onConfirm() {
                                            super.onConfirm();
                                            // downloadurl (not updateUrl) is what the dialog's
                                            // update button fetches and installs.
                                            ApkUpdater.downloadAndInstall(downloadurl, context);
                                        }

                                        @Override
                                        public void onCancel() {
                                            super.onCancel();
                                            // finish alone would leave the process alive; killing
                                            // our own pid ends the app right after the activity
                                            // closes.
                                            finish();
                                            android.os.Process
                                                    .killProcess(android.os.Process.myPid());
                                        }

                                    }
                            );

                        } else {
                            // Same two checks as the forced branch in the other order; either one
                            // stops the dialog.
                            if (version.equals(currentVersion)) {
                                return;
                            }
                            if (instance.isFinishing()) {
                                return;
                            }
                            // Dialog type 1 with "next time" and update buttons; cancelling only
                            // closes the dialog.
                            DialogHelper.showVerifyDialog(context, getResources().getString(
                                    R.string.text_check_version)
                                    + bundle.getString("version"), getResources().getString(
                                    R.string.text_nexttime_update),
                                    getResources().getString(
                                            R.string.text_update), getResources()
                                            .getString(
                                                    R.string.text_please_update), 1,
                                    new ConfirmCallback() {

                                        @Override
                                        public void onConfirm() {
                                            super.onConfirm();
                                            ApkUpdater.downloadAndInstall(downloadurl, context);
                                        }

                                        @Override
                                        public void onCancel() {
                                            super.onCancel();
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        }

    };

    /**
     * Switches to the trade page using the bundle's "coinID"; unlike showTradePage it sets only
     * the plain title and installs no title or trend-icon actions.
     */
    public void showTradeFromBundle(Bundle data) {
        coinId = data.getInt("coinID");
        selectTab(tradeTabIndex);
        viewPager.setCurrentItem(1, false);
        setTitle(getResources().getString(R.string.title_trade));
    }

    /**
     * Rebuilds the login session from the JSON string stored under "abs_user_data". A blank string
     * returns before touching UserSession. A missing "m_userInfo" throws at getJSONObject before
     * anything is set; a later JSONException leaves the fields set so far in UserSession but never
     * stores the record.
     */
    private void restoreUserData() {
        AccountRecord record = new AccountRecord();
        String userData = BaseApplication.appManager.getString("abs_user_data");
        if (StringUtil.isBlank(userData)) {
            return;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(userData);
            JSONObject infoObject = jsonObject.getJSONObject("m_userInfo");
            // The record flag is raised before any field is copied, so it is on even if parsing
            // fails further down.
            UserSession.getInstance().setRecordFlag(true);
            if (jsonObject.has("secretKey")) {
                // The stored "secretKey" goes to setUserId and "accessKey" to setToken, as written
                // here; each optional key is copied only when present, leaving the default
                // otherwise.
                UserSession.getInstance().setUserId(
                        jsonObject.getString("secretKey"));
            }
            if (jsonObject.has("accessKey")) {
                UserSession.getInstance().setToken(
                        jsonObject.getString("accessKey"));
            }
            if (jsonObject.has("m_account")) {
                UserSession.getInstance().setAccount(
                        jsonObject.getString("m_account"));
            }
            if (infoObject.has("m_uid")) {
                record.setUid(infoObject.getInt("m_uid"));
            }
            if (infoObject.has("m_nickname")) {
                record.setNickname(infoObject.getString("m_nickname"));
            }
            if (infoObject.has("m_telephone")) {
                record.setTelephone(infoObject.getString("m_telephone"));
            }
            if (infoObject.has("m_email")) {
                record.setEmail(infoObject.getString("m_email"));
            }
            if (infoObject.has("m_realvalidate")) {
                record.setRealValidate(infoObject.getInt("m_realvalidate"));
            }
            if (infoObject.has("m_googlebind")) {
                record.setGoogleBind(infoObject.getInt("m_googlebind"));
            }
            if (infoObject.has("m_telvalidate")) {
                record.setTelValidate(infoObject.getInt("m_telvalidate"));
            }
            if (infoObject.has("m_tradePassword")) {
                record.setTradePassword(infoObject.getInt("m_tradePassword"));
            }
            if (infoObject.has("m_realName")) {
                record.setRealName(infoObject.getString("m_realName"));
            }
            if (infoObject.has("cardnum")) {
                record.setCardNum(infoObject.getString("cardnum"));
            }
            if (infoObject.has("vip")) {
                record.setVip(infoObject.getInt("vip"));
            }
            if (infoObject.has("mloginpass")) {
                record.setLoginPass(infoObject.getString("mloginpass"));
            }
            if (jsonObject.has("m_account")) {
                record.setAccount(jsonObject.getString("m_account"));
            }
            // Marks the record as logged in; the trade, OTC, proper and user handlers test
            // isChecked() to decide between opening the page and sending the user to login.
            record.setChecked(true);
            UserSession.getInstance().setRecord(record);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The order matters: restoreUserData fills the session that tab clicks test, initViews finds
     * the views that initFragments wires up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        context = this;
        SharedPreferences ban_screen_direction = getSharedPreferences("1234", Context.MODE_PRIVATE);
        // Both permission callbacks are empty, so startup goes on the same way whether the
        // permissions are granted or denied.
        PermissionHelper.getInstance().requestPermissions(this, new String[]{
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,//存储卡
                        Manifest.permission.CAMERA},
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied() {
                    }
                });
        // Uses the preferences file opened above; "right" is the fallback when nothing is stored.
        direction = ban_screen_direction.getString("1234", "right");
        // 恢复用户数据
        restoreUserData();
        initViews();
        // 底部导航、各个页面都在在这里初始化
        initFragments();
    }

    /**
     * Builds the six pages, wires swipe handling, marks the home tab, reads the launch intent
     * extras and may start the version check.
     */
    private void initFragments() {
        fragments = new ArrayList<Fragment>();
        homeFragment = new HomePageFragmentNew();
        tradeFragment = new NewTradeFragment();
        otcFragment = new NewOTCFragment();
        properFragment = new NewProperFragment();
        userFragment = new UserFragmentNew();
        fragments.add(homeFragment);
        fragments.add(tradeFragment);
        fragments.add(otcFragment);
        fragments.add(properFragment);
        fragments.add(userFragment);
        // The ICO page, which no tab selects: it is reached by paging on from the last tab.
        fragments.add(new ICOFragment());
        // 导航将数据源加到ViewPagerAdapter中FragmentList中
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 on each side means, with six pages, every fragment stays alive whichever
        // page is shown.
        viewPager.setOffscreenPageLimit(5);
        // Fires for swipes and for setCurrentItem calls that change the page, so a tab click's own
        // title and tab calls run after this and have the last word.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Hides the title option icon first; the trade case turns it back on through
                // showTradePage.
                resetPageState();
                currentPage = viewPager.getCurrentItem();
                switch (position) {
                    // Home returns early, so it keeps the logo visible instead of reaching the
                    // shared setTitleLogoVisible(false) after the switch.
                    case 0:
                        selectTab(homeTabIndex);
                        hideRightText();
                        hideAssetBar();
                        setTitleAndClick(
                                getResources().getString(R.string.title_home),
                                null);
                        setTitleColor(R.color.black);
                        setContainerBackground(R.color.white);
                        setTitleImageVisible(true);
                        setTitleLogoVisible(true);
                        hideAlarmClock();
                        return;
                    case 1:
                        hideAlarmClock();
                        hideRightText();
                        hideAssetBar();
                        // The trade tab view is passed only so showTradePage can use its window
                        // token to hide the keyboard.
                        View v = findViewById(R.id.text_trade);
                        showTradePage(v, selectedPair);
                        return;
                    case 2:
                        // On the OTC page the right-hand title text opens the OTC order list.
                        setRightTextClick(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(MainActivity.this, Otc_order_Activity.class));

                            }

                        });

                        View tabView = findViewById(R.id.text_otc);
                        showOtcPage(tabView, selectedOtcCoin);
                        hideAssetBar();
                        // 通知OTC页面当前选中的币种
                        TradeEvent event = new TradeEvent();
                        event.setTag("otc_coinid");
                        event.setValue(selectedOtcCoinId);
                        event.setTitle(selectedOtcCoin);
                        EventBus.getDefault().post(event);
                        return;
                    // Proper and user cases break instead of returning, so they reach the logo and
                    // web-back hiding below.
                    case 3:
                        hideAlarmClock();
                        setAssetButtonClick(new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                startActivity(new Intent(MainActivity.this,
                                        Otc_Asset_Activity.class));
                            }
                        });
                        hideRightText();
                        selectTab(properTabIndex);
                        setTitle(getResources().getString(
                                R.string.text_user_mineproper));
                        setTitleColor(R.color.white);
                        setContainerBackground(R.color.green);
                        setTitleImageVisible(true);
                        break;
                    case 4:
                        hideAlarmClock();
                        hideRightText();
                        hideAssetBar();
                        selectTab(userTabIndex);
                        setTitleAndClick(
                                getResources().getString(
                                        R.string.text_user_center), null);
                        setTitleColor(R.color.white);
                        setContainerBackground(R.color.green);
                        setTitleImageVisible(false);
                        break;
                    // Position 5 (the ICO page) leaves the title bar and tab marks as they were.
                    default:
                        return;
                }
                setTitleLogoVisible(false);
                setWebBackVisible(false, null);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // 设置当前Item
        selectTab(homeTabIndex);

        // 启动程序更新APP
        packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo("com.alrolio.tftc", 0);
            currentVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (getIntent() != null) {
            isLock = getIntent().getIntExtra("isLock", 0);
            languageType = getIntent().getIntExtra("language", 0);
            int language = languageType;
        }
        homeTab.setText(context.getResources().getString(
                R.string.title_home));
        tradeTab.setText(context.getResources().getString(
                R.string.title_trade));
        userTab.setText(context.getResources().getString(
                R.string.title_mine));
        setTitleLogoVisible(false);
        // A start caused by a language change skips the version check once and clears the flag;
        // any other start runs it.
        if (IntValues.LANGUAGE_CHANGED == 0) {
            checkAppVersion();
        } else {
            IntValues.LANGUAGE_CHANGED = 0;
        }
    }

    /**
     * Selects the trade tab and page 1 without animation, then titles the bar with selectedPair:
     * tapping the title opens the pair picker and the trend icon opens the K-line screen for the
     * current coin.
     */
    private void showTradePage(View v, String s) {
        selectTab(tradeTabIndex);
        viewPager.setCurrentItem(1, false);
        setTitleLogoVisible(true);
        setTitleAndClick(selectedPair, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openQuotesDetail();
            }
        });
        setOptionVisible(true);
        setOptionImage(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignores rapid repeat taps so one tap cannot start the K-line screen twice.
                if (ClickUtil.isRapidClick()) {
                    return;
                }
                nextIntent = new Intent(context, KLineActivity.class);
                // The trade fragment's coin id string must be numeric; anything else throws
                // NumberFormatException here.
                selectedCoinId = Integer.parseInt(((NewTradeFragment) fragments
                        .get(1)).getCoinId());
                nextIntent.putExtra("coinid", selectedCoinId);
                nextIntent.putExtra("name", selectedPair);
                instance.overridePendingTransition(
                        R.anim.base_slide_right_in,
                        R.anim.base_slide_right_out);
                startActivity(nextIntent);
            }
        }, R.mipmap.trend_icon);
        setContainerColor(R.color.white);
        setTitleColor(R.color.black);
        setWebBackVisible(false, null);
        // Hides the soft keyboard using the given view's window token.
        setKeybordInvis(v);
    }

    /**
     * Result code 201 lets onActivityResult recognise a pair chosen here and retitle the trade
     * page.
     */
    private void openQuotesDetail() {
        startActivityForResult(new Intent(this, QuotesDetailActivity.class),
                201);
    }

    /**
     * Downloads url on a new thread with Apache HttpClient into the external storage root under
     * updatefilename, copying in 1024-byte chunks. Any exception, including a bad content length
     * or an unwritable file, is printed and dropped, so the caller never learns of failure.
     */
    private void downloadApk(final String url, final String updatefilename) {

        new Thread() {
            @Override
            public void run() {

                // 创建一个Http请求
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet request = new HttpGet(url);
                try {
                    // 执行Http请求，并接受响应参数response
                    HttpResponse response = httpclient.execute(request);
                    // 获得响应的消息实体
                    HttpEntity entity = response.getEntity();
                    // 获得文件的长度
                    int totalSize = Integer.parseInt(entity.getContentLength()
                            + "");
                    // 获得输入流
                    InputStream is = entity.getContent();
                    if (is != null) {
                        // 我们将文件存到 SD卡上
                        File file = new File(Environment
                                .getExternalStorageDirectory()
                                .getAbsolutePath(), updatefilename);
                        FileOutputStream fos = new FileOutputStream(file);
                        // 从输入流 读取字节流存到SD卡上，并记录当前存入的总长度
                        int length = 0;
                        int downloadSize = 0;
                        byte[] buf = new byte[1024];
                        while ((length = is.read(buf)) != -1) {
                            fos.write(buf, 0, length);
                            downloadSize += length;
                        }
                        fos.flush();
                        if (fos != null) {
                            // Message 0 is posted only when the bytes written equal the declared
                            // length; e.g. a declared 5000 bytes read as 1024×4 + 904 gives 5000
                            // and posts, while an unknown length of -1 never matches.
                            if (totalSize == downloadSize) {
                                postMessage(0);
                            }
                            fos.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Sends a message with the given what code to messageHandler, which handles it on the main
     * thread.
     */
    private void postMessage(int i) {
        Message msg = new Message();
        msg.what = i;
        messageHandler.sendMessage(msg);
    }

    /**
     * Result code 2 is the pickers' "item chosen" reply and must carry data: 202 comes from the
     * OTC picker; 201, and any other request code, is treated as a chosen trading pair. The login
     * screen's RESULT_OK for request 10005 clears the trade form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2) {
            String thid;
            if (requestCode == 201) {
                selectedPair = data.getStringExtra("title");
                thid = data.getStringExtra("trade_id");
                showTradePage(findViewById(R.id.text_trade), selectedPair);
                TradeEvent event = new TradeEvent();
                event.setTag("trade_id");
                event.setValue(thid);
                // Tells the trade fragment to load the chosen pair under the "trade_id" tag.
                EventBus.getDefault().post(event);
            } else if (requestCode == 202) {
                selectedOtcCoin = data.getStringExtra("otc_title");
                selectedOtcCoinId = data.getStringExtra("otc_coinid");
                showOtcPage(findViewById(R.id.text_otc), selectedOtcCoin);
                TradeEvent event = new TradeEvent();
                event.setTag("otc_coinid");
                event.setValue(selectedOtcCoinId);
                event.setTitle(selectedOtcCoin);
                // Same OTC event shape as onPageSelected case 2, so the OTC fragment handles both
                // the same way.
                EventBus.getDefault().post(event);
            } else {
                selectedPair = data.getStringExtra("title");
                thid = data.getStringExtra("trade_id");
                showTradePage(findViewById(R.id.text_trade), selectedPair);
                TradeEvent event = new TradeEvent();
                event.setTag("trade_id");
                event.setValue(thid);
                EventBus.getDefault().post(event);
            }
        } else if (requestCode == 10005 && resultCode == RESULT_OK) {
            tradeFragment.resetForm();
        }
    }

    /**
     * Selects the OTC tab and page 2 without animation; tapping the coin title opens the OTC coin
     * picker with request code 202. When already on page 2, setCurrentItem changes nothing, so
     * onPageSelected does not call back into here.
     */
    private void showOtcPage(View v, String s) {
        setContainerColor(R.color.white);
        setTitleLogoVisible(true);
        setTitleAndClick(s, new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(MainActivity.this,
                        Select_Otc_Trade_Activity.class);
                startActivityForResult(intent, 202);
            }
        });
        setTitleColor(R.color.black);
        hideAlarmClock();
        selectTab(otcTabIndex);
        viewPager.setCurrentItem(2, false);
        setTitleImageVisible(true);
        setWebBackVisible(false, null);

    }

    /**
     * Called by the OTC page once its views exist: hands it the OTC coin now selected.
     */
    public void onOtcPageCreated() {
        // Posts the same "otc_coinid" event the page switch posts, covering a fragment whose views
        // were not ready when that event went out.
        TradeEvent event = new TradeEvent();
        event.setTag("otc_coinid");
        event.setValue(selectedOtcCoinId);
        event.setTitle(selectedOtcCoin);
        EventBus.getDefault().post(event);
    }

    public void bundleFirstCoinId() {
        Bundle bundle = new Bundle();
        int coinID = HallCoinStorage.getInstance().getFirstCoinId();
        bundle.putInt("coinID", coinID);
    }

    /**
     * 初始化组件
     */
    private void initViews() {
        // Title bar setup comes first; the views looked up below must exist before initFragments
        // touches viewPager and the tabs.
        setTitle(getResources().getString(R.string.title_home));
        hideRightText();
        hideAssetBar();
        setTitleImageVisible(false);
        initStatusBar();
        mainContainerLayout = (RelativeLayout) findViewById(R.id.main_container_lay);
        rgMain = (LinearLayout) findViewById(R.id.rg_main);
        remindAllLayout = (RelativeLayout) findViewById(R.id.remind_all_lay);
        remindBtcNum = (TextView) findViewById(R.id.remind_btc_num);
        remindCnyNum = (TextView) findViewById(R.id.remind_cny_num);
        remindBtcPrice = (TextView) findViewById(R.id.remind_btc_price);
        remindTotalBtc = (TextView) findViewById(R.id.remind_total_btc);
        closeRemindIcon = (RelativeLayout) findViewById(R.id.close_ico_remind);

        containerLayout = (LinearLayout) findViewById(R.id.container_lay);
        viewPager = (ViewPager) findViewById(R.id.pager);
        titleView = (TextView) findViewById(R.id.title);
        homeTab = (TextView) findViewById(R.id.text_homepage);
        tradeTab = (TextView) findViewById(R.id.text_trade);
        properTab = (TextView) findViewById(R.id.text_proper);
        otcTab = (TextView) findViewById(R.id.text_otc);
        userTab = (TextView) findViewById(R.id.text_user);

        // 点击屏幕任意区域关闭键盘
        containerLayout.setOnClickListener(this);
        homeTab.setOnClickListener(this);
        tradeTab.setOnClickListener(this);
        properTab.setOnClickListener(this);
        otcTab.setOnClickListener(this);
        userTab.setOnClickListener(this);
        closeRemindIcon.setOnClickListener(this);
        // Taps on the main container close the reminder overlay through hideRemind.
        mainContainerLayout.setOnClickListener(this);
        coinList = new ArrayList<HallCoinInfo>();
        setTitleLogoVisible(false);
    }

    /**
     * 根据 Intent 中的 flag 跳转到交易页
     */
    private void handleIntent() {
        // Flag 2 just opens the trade tab; flag 3 also carries "trade_id", "title" and "type" and
        // tells the trade fragment via a "kline_trade" event. Any other flag, including the
        // default -1, does nothing.
        int flag = getIntent().getIntExtra("flag", -1);
        if (flag == 2) {
            tradeTab.callOnClick();
        } else if (flag == 3) {
            selectedCoinId = getIntent().getIntExtra("trade_id", -1);
            selectedPair = getIntent().getStringExtra("title");
            // callOnClick runs the normal tab handler, including the login check, before the event
            // below is posted.
            tradeTab.callOnClick();
            int type = getIntent().getIntExtra("type", 0);
            TradeEvent event = new TradeEvent();
            event.setTag("kline_trade");
            // The coin id travels as a string, -1 when the extra is missing.
            event.setValue("" + selectedCoinId);
            event.setType(type);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 检查版本是否更新
     */
    private void checkAppVersion() {
        // Queues the version request with the installed versionName; the reply reaches
        // versionHandler.
        PackageManager packageManager = getApplicationContext().getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo("com.alrolio.tftc", 0);
            BaseApplication.getRequestQueue().add(
                    buildVersionRequest(packageInfo.versionName, 0, versionHandler)
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a POST request to the server's Android version endpoint: a JSON reply goes to
     * ApiResponseHandler.handleUpdateJson and an error to VolleyErrorHandler.dispatchVolleyError,
     * both with the given handler. Each call replaces versionUrl and versionRequest.
     */
    public JsonObjectRequest buildVersionRequest(
            final String version, final int resultCode,
            final Handler handler) {
        ServerConfig.getInstance();
        versionUrl = ServerConfig.getServerUrl(
                String.format("/app/v1/version_android")
        );
        versionRequest = new JsonObjectRequest(
                Request.Method.POST, // POST
                versionUrl,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        ApiResponseHandler.handleUpdateJson(handler,
                                json);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.getMessage(), error);
                        VolleyErrorHandler.dispatchVolleyError(handler,
                                error);
                    }
                });
        // Gives the request the longer timeout and retry policy from VolleyErrorHandler before it
        // is queued.
        VolleyErrorHandler.applyLongTimeoutPolicy(versionRequest);
        return versionRequest;
    }

    /**
     * Handle messages.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                int what = msg.what;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * 重置当前页面的状态
     */
    private void resetPageState() {
        // 在当前所有界面都要关闭的
        int currentPage = getCurrentPage();
        setOptionVisible(false);
    }

    /**
     * 获取VIewPager当前选项卡index
     */
    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * 更新我的资产入口按钮
     */
    public void updateProperEntry() {
        if (getCurrentPage() == 2) {
            setOptionVisible(true);
            setOptionImage(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (UserSession.getInstance().getRecord().isChecked()) {
                        nextIntent = new Intent(context,
                                NewUserProperActivity.class);
                    } else {
                        nextIntent = new Intent(context, LoginActivity.class);
                    }
                    instance.overridePendingTransition(
                            R.anim.base_slide_right_in,
                            R.anim.base_slide_right_out);
                    startActivity(nextIntent);
                }
            }, R.mipmap.icon_ico_to_proper);
        } else {
            setOptionVisible(false);
        }
    }

    /**
     * Each value is shown after its label string; totalBtc is shown on its own, with no label.
     */
    public void updateRemindInfo(String btcBalance, String cnyBalance,
                                 String btcPrice, String totalBtc) {

        remindBtcNum.setText(context.getResources().getString(
                R.string.text_ico_btc_ye)
                + btcBalance);
        remindCnyNum.setText(context.getResources().getString(
                R.string.text_ico_cny_ye)
                + cnyBalance);
        remindBtcPrice.setText(context.getResources().getString(
                R.string.text_ico_btc_price)
                + btcPrice);
        remindTotalBtc.setText(totalBtc);
    }

    /**
     * The empty click listener makes the overlay consume taps, so they do not fall through to the
     * main container, whose click would call hideRemind.
     */
    public void showRemind() {
        setBlankMode(true);
        remindAllLayout.setVisibility(View.VISIBLE);
        remindAllLayout.bringToFront();
        remindAllLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Removing the overlay also rechecks the option icon for the current page.
     */
    public void hideRemind() {
        remindAllLayout.setVisibility(View.GONE);
        setBlankMode(false);
        updateProperEntry();
    }

    /**
     * 选项卡改变
     *
     * @param index
     */
    private void selectTab(int index) {
        homeTab.setSelected(index == homeTabIndex);
        tradeTab.setSelected(index == tradeTabIndex);
        otcTab.setSelected(index == otcTabIndex);
        properTab.setSelected(index == properTabIndex);
        userTab.setSelected(index == userTabIndex);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // The option icon is hidden and the page being left recorded before the switch below.
        resetPageState();
        currentPage = viewPager.getCurrentItem();
        switch (v.getId()) {
            case R.id.text_user:
                hideAssetBar();
                hideAlarmClock();
                selectTab(userTabIndex);
                // The page change fires onPageSelected first; the title set here then replaces the
                // "user center" title that listener chose.
                viewPager.setCurrentItem(4, false);
                setTitle(getResources().getString(R.string.text_mine));
                setTitleLogoVisible(false);
                setTitleImageVisible(false);
                setWebBackVisible(false, null);
                setKeybordInvis(v);
                // 切换到我的时需请求我的数据
                userFragment.refreshLoginState();
                break;
            case R.id.main_container_lay:
                hideRemind();
                break;
            case R.id.text_homepage:
                hideAlarmClock();
                hideAssetBar();
                selectTab(homeTabIndex);
                viewPager.setCurrentItem(0, false);
                setTitle(getResources().getString(R.string.title_home));
                setWebBackVisible(false, null);
                setTitleImageVisible(false);
                setTitleLogoVisible(false);
                setKeybordInvis(v);
                //切换按钮时发送消息，刷新页面
                TextHolder holder = new TextHolder("homepage");
                EventBus.getDefault().post(holder);
                break;
            case R.id.text_trade:
                // Logged-in users get the trade page; otherwise the session is reset and
                // LoginActivity is started for request 10005, whose RESULT_OK clears the trade
                // form.
                if (UserSession.getInstance().getRecord().isChecked()) {
                    //切换按钮时发送消息，刷新页面
                    TextHolder tradeHolder = new TextHolder("tradepage");
                    EventBus.getDefault().post(tradeHolder);
                    showTradePage(v, selectedPair);
                    hideAlarmClock();
                } else {
                    ToastUtil.show(context, getResources().getString(
                            R.string.exit_tip));
                    UserSession.getInstance().reset();
                    nextIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(nextIntent, 10005);
                }
                break;
            case R.id.text_otc:
                if (UserSession.getInstance().getRecord().isChecked()) {
                    setContainerColor(R.color.white);
                    setTitleLogoVisible(true);
                    setRightTextClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(MainActivity.this, Otc_order_Activity.class));
                        }
                    });

                    hideAssetBar();
                    showOtcPage(findViewById(R.id.text_otc), selectedOtcCoin);
                    TextHolder otcHolder = new TextHolder("otcpage");
                    EventBus.getDefault().post(otcHolder);
                } else {
                    // The OTC tab logs out and redirects through LoginRedirect instead of starting
                    // login for a result.
                    LoginRedirect.logoutAndRedirect(context);
                }
                break;
            case R.id.text_proper:
                if (UserSession.getInstance().getRecord().isChecked()) {
                    hideAlarmClock();
                    setTitle(getResources().getString(
                            R.string.text_user_mineproper));
                    setAssetButtonClick(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            startActivity(new Intent(MainActivity.this,
                                    Otc_Asset_Activity.class));
                        }
                    });
                    selectTab(properTabIndex);
                    viewPager.setCurrentItem(3, false);
                    setTitleLogoVisible(false);
                    setTitleImageVisible(false);
                    setWebBackVisible(false, null);
                    if (viewPager.getCurrentItem() != 1) {
                        setKeybordInvis(v);
                    }
                    TextHolder properHolder = new TextHolder("properpage");
                    EventBus.getDefault().post(properHolder);
                } else {
                    ToastUtil.show(context, getResources().getString(
                            R.string.exit_tip));
                    UserSession.getInstance().reset();
                    nextIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(nextIntent, 10005);
                }
                break;
            // The close icon hides the reminder overlay, the same as tapping the main container.
            case R.id.close_ico_remind:
                hideRemind();
                break;
            case R.id.container_lay:
                setKeybordInvis(v);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first so handleIntent reads the extras of the new intent, not the
        // one that created the activity.
        setIntent(intent);
        handleIntent();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Back on page 3 (properTabIndex − 1) is passed to NewsWebFragment. Anywhere else the first
     * press shows a toast, and a second press within 2000 ms exits; e.g. presses at 0 and 1500 ms
     * exit, while presses at 0 and 2500 ms show the toast twice. Back is consumed here without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (this.viewPager.getCurrentItem() == properTabIndex - 1) {
                    NewsWebFragment
                            .handleBackKey(keyCode, event);
                } else {
                    if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                        ToastUtil
                                .showWithDuration(
                                        this,
                                        (String) this.getResources().getText(
                                                R.string.exitapp),
                                        Toast.LENGTH_SHORT);
                        lastBackPressTime = System.currentTimeMillis();
                    } else {
                        // System.exit ends the whole process, not just this activity.
                        System.exit(0);
                    }
                }
                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Any attached view works, since only its window token is used to hide the soft keyboard.
     */
    public void setKeybordInvis(View v) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Handles the result for request for permissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
