/*
 * Shows the signed-in user's profile panel (UID, account remark, VIP level icon, real-name label)
 * and turns taps on its rows into screen launches, sending the user to LoginActivity first when
 * not signed in. All profile data comes from UserSession's record: refreshUserInfo runs once at
 * view creation, and refreshLoginState runs on every resume and after a successful login result.
 * Both toggle the same views and set the loggedIn flag that onClick reads. Two network paths feed
 * handlers: the real-name status request stores realMsg and posts to realAuthHandler, which opens
 * HaveRealActivity or ToRealActivity, and the version check's response goes through
 * ApiResponseHandler into mainHandler, which may show an update dialog.
 */
package com.alrolio.tftc.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alrolio.tftc.R;
import com.alrolio.tftc.activity.MainActivity;
import com.alrolio.tftc.dialog.ConfirmCallback;
import com.alrolio.tftc.dialog.DialogHelper;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ApiResponseHandler;
import com.alrolio.tftc.net.VolleyErrorHandler;
import com.alrolio.tftc.util.ApkUpdater;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.ServerConfig;
import com.alrolio.tftc.util.SignUtils;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.newadd.activity.AccountsReceivableActivity;
import com.alrolio.tftc.newadd.activity.CoinlistActivity;
import com.alrolio.tftc.newadd.activity.HaveRealActivity;
import com.alrolio.tftc.newadd.activity.LevelActivity;
import com.alrolio.tftc.newadd.activity.LoginRecordActivity;
import com.alrolio.tftc.newadd.activity.NewUserProperActivity;
import com.alrolio.tftc.newadd.activity.NewUserSafeActivity;
import com.alrolio.tftc.newadd.activity.ToRealActivity;
import com.alrolio.tftc.newadd.model.RealMsgModel;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.LoginActivity;
import com.alrolio.tftc.user.safe.SwitchButton;
import com.alrolio.tftc.user.setting.AboutusActivity;
import com.alrolio.tftc.user.setting.LanguageActivity;
import com.alrolio.tftc.user.setting.UserRecommendActivity;

import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Acts as the one click listener for every row registered in initViews; onClick dispatches on the
 * tapped view's id.
 */
public class UserFragmentNew extends Fragment implements View.OnClickListener {

    /**
     * View references are looked up once in initViews and stay tied to rootView; methods that
     * touch them must not run before onCreateView.
     */
    private View rootView;
    private RelativeLayout vipLayout;
    private ImageView vipIcon;
    private TextView versionText;
    private TextView realNameText;
    private TextView vipLevelText;
    private TextView accountText;
    private TextView uidText;
    private TextView levelText;
    private TextView pleaseLoginText;
    private ImageView vipRemindImage;

    private RelativeLayout toLoginLayout;
    /**
     * Set to the host activity in onCreateView and used for preferences, intents, toasts and
     * dialogs.
     */
    private Context context;
    private MainActivity mainActivity;
    private AccountRecord userInfo;

    private LinearLayout properLayout;
    private LinearLayout recommendLayout;
    private LinearLayout realNameLayout;
    private LinearLayout userSafeLayout;
    private LinearLayout moneyAddressLayout;
    private LinearLayout levelLayout;
    private LinearLayout languageLayout;
    private LinearLayout leftHandLayout;
    private LinearLayout versionLayout;
    private LinearLayout aboutLayout;
    private LinearLayout exitLoginLayout;
    private LinearLayout loginRecordLayout;
    private LinearLayout accountsReceivableLayout;



    /**
     * Login launches use this code, and onActivityResult only treats a result as a successful
     * login when it comes back with this code and RESULT_OK. The real-name handlers pass the
     * literal 1000, which equals the default, so RESULT_OK from those screens also runs the
     * logged-in refresh.
     */
    public int requestCode = 1000;

    /**
     * Overwritten by each launching path just before the launch; it carries nothing from one click
     * to the next.
     */
    private Intent pendingIntent = null;

    /**
     * Written by refreshUserInfo, refreshLoginState and onActivityResult. onClick gates the
     * proper, receivable, address, recommend, real-name and header rows on it, while the VIP,
     * login-record, safety and level rows read the session record's isChecked directly.
     */
    private boolean loggedIn = false;

    private SwitchButton switchButton;

    /**
     * Installed versionName read in initViews; mainHandler compares the server's version string
     * against it with equals, and it stays null if the package lookup fails.
     */
    private String currentVersion;
    private String latestVersion;
    private String downloadUrl;
    /**
     * Flipped on each switch change rather than read from isOn, so it mirrors the stored choice
     * only while changes alternate.
     */
    private boolean isLeftHand;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       rootView = inflater.inflate( R.layout.fragment_user_new, container, false);
        // initViews reads SharedPreferences and PackageManager through context, so it must be
        // assigned first; the cast throws ClassCastException if the host is not MainActivity.
        context = getActivity();
        mainActivity = (MainActivity) getActivity();
        initViews();
        // Runs after initViews because it writes into the views found there.
        refreshUserInfo();
        return rootView;
    }

    private void initViews() {
        vipLayout = (RelativeLayout) rootView.findViewById(R.id.lay_to_vip);
        vipIcon = (ImageView) rootView.findViewById(R.id.img_vip_icon);
        versionText = (TextView) rootView.findViewById(R.id.text_version);
        switchButton = (SwitchButton)rootView.findViewById(R.id.switchbutton);
        realNameText = (TextView) rootView.findViewById(R.id.text_realname);
        vipLevelText = (TextView) rootView.findViewById(R.id.text_vip_level);
        toLoginLayout = (RelativeLayout) rootView.findViewById(R.id.to_login);
        accountText = (TextView) rootView.findViewById(R.id.text_acconut);
        uidText = (TextView) rootView.findViewById(R.id.text_uid);
        levelText = (TextView) rootView.findViewById(R.id.text_level);
        pleaseLoginText = (TextView) rootView.findViewById(R.id.please_login);
        vipRemindImage = (ImageView) rootView.findViewById(R.id.user_vip6_remind);

        properLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_proper);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_recommend);
        realNameLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_realname);
        userSafeLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_usersafe);
        moneyAddressLayout = (LinearLayout) rootView.findViewById(R.id.user_money_address);
        levelLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_level);
        languageLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_language);
        leftHandLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_lefthand);
        versionLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_version);
        aboutLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_about);
        exitLoginLayout = (LinearLayout) rootView.findViewById(R.id.user_lay_exitlogin);
        loginRecordLayout = (LinearLayout) rootView.findViewById(R.id.login_record);
        accountsReceivableLayout = (LinearLayout) rootView.findViewById(R.id.user_accounts_receivable);




        // Each registered row routes to onClick, which tells them apart by id.
        vipLayout.setOnClickListener(this);
        properLayout.setOnClickListener(this);
        toLoginLayout.setOnClickListener(this);
        recommendLayout.setOnClickListener(this);
        realNameLayout.setOnClickListener(this);
        userSafeLayout.setOnClickListener(this);
        moneyAddressLayout.setOnClickListener(this);
        levelLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        exitLoginLayout.setOnClickListener(this);
        loginRecordLayout.setOnClickListener(this);
        accountsReceivableLayout.setOnClickListener(this);


        // Handedness is stored as a string under key "1234" in a private preferences file of the
        // same name; a missing value defaults to "right", and any value other than "right" counts
        // as left-handed.
        SharedPreferences sharedPreferences= context.getSharedPreferences("1234",
                Context.MODE_PRIVATE);
        String abs_lay_status=sharedPreferences.getString("1234","right");
        // The switch is on exactly when the stored value is not "right".
        switchButton.setSwitch(!abs_lay_status.equals("right"));
        isLeftHand = false;
        if ( abs_lay_status.equals("right"))
        {
            isLeftHand = false;
        }
        else
        {
            isLeftHand = true;
        }
        // Persists the new side from isOn, then starts a fresh MainActivity and finishes the
        // current one so the whole host is rebuilt with the new layout preference.
        switchButton.setOnChangeListener(new SwitchButton.OnChangeListener() {
            @Override
            public void onChanged(SwitchButton view, boolean isOn) {
                isLeftHand = !isLeftHand;
                SharedPreferences sharedPreferences= context.getSharedPreferences("1234",
                        Context.MODE_PRIVATE);
                if (isOn){
                    sharedPreferences.edit().putString("1234", "left").commit();
                }else
                {
                    sharedPreferences.edit().putString("1234", "right").commit();
                }
                pendingIntent = new Intent(context, MainActivity.class);
                startActivity(pendingIntent);
                mainActivity.finish();
            }
        });
        // Looks up this app's own package to show its versionName in the label; on
        // NameNotFoundException the label keeps its layout text and currentVersion stays null.
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo("com.alrolio.tftc", 0);
            versionText.setText(getResources().getString(R.string.text_version)+info.versionName);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request state for the real-name check; realMsg keeps the model from the last code-200
     * response and is read later by both handlers on the main thread.
     */
    private SortedMap<String, String> requestParams;
    private JsonObjectRequest realAuthRequest;
    private RealMsgModel realMsg;

    /**
     * Builds but does not enqueue a POST to the real-name status endpoint with an empty sorted
     * parameter map. The map is signed by SignUtils with the user id and "MD5", and that signature
     * plus the session token go into SignedJsonObjectRequest. onClick adds the result to
     * BaseApplication's request queue.
     */
    public JsonObjectRequest getRealAuthRequest()
    {
        requestParams = new TreeMap<String, String>();

        String requestUrl = ServerConfig.getInstance().getApiUrl( String.format("/app/v1/getRealAuthStatus.shtml?%s", NumberUtil.buildQueryString(requestParams)));

        realAuthRequest = new com.android.volley.toolbox.SignedJsonObjectRequest(SignUtils.sign(requestParams, UserSession.getInstance().getUserId(), "MD5"),UserSession.getInstance().getToken(),  Request.Method.POST, requestUrl, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response is turned into message what=0 carrying code and msg. For code
                    // 200 the data field is parsed into realMsg before the message is sent, so the
                    // handler always sees the new model.
                    Message msg = realAuthHandler.obtainMessage();
                    {
                        msg.what =0;

                        Bundle bundle = new Bundle();
                        bundle.putInt("code",response.getInt("code"));
                        bundle.putString("msg",response.getString("msg"));
                        if (response.getInt("code") == 200) {
                            // Status, card number, name and type must all be present; a missing
                            // key throws JSONException, which is caught below, and then no message
                            // is posted and the tap shows nothing.
                            JSONObject dataJson = new JSONObject(response.getString("data"));

                            realMsg = new RealMsgModel();
                            realMsg.setStatus(dataJson.getInt("status"));
                            realMsg.setCardNo(dataJson.getString("cardNo"));
                            realMsg.setName(dataJson.getString("name"));
                            realMsg.setType(dataJson.getString("type"));


                        } else {
                            bundle.putString("msg",response.getString("msg"));
                        }

                        msg.setData(bundle);
                        realAuthHandler.sendMessage(msg);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are logged and passed to VolleyErrorHandler with realAuthHandler; that
                // handler only acts on what=0, so messages with any other what value are ignored
                // there.
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(realAuthHandler, error);
            }
        });

        // The timeout policy is applied before returning, so callers get a request ready to
        // enqueue.
        VolleyErrorHandler.applyLongTimeoutPolicy(realAuthRequest);
        return realAuthRequest;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread creating the fragment,
     * so handleMessage runs on the main thread and may touch views.
     */
    private Handler realAuthHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 0:
                {
                    Bundle bundle = msg.getData();
                    int code = bundle.getInt("code");
                    if (code == 200)
                    {
                        if (realMsg != null)
                        {
                            // Status 0 and 1 open HaveRealActivity with realMsg as extra "msg"; -1
                            // and 2 open ToRealActivity; any other status returns without
                            // navigating. Status 1 also writes type 1, the name and the card
                            // number into the session record and saves it with
                            // MapUtil.saveUserData, so the panel shows the verified label on its
                            // next refresh.
                            switch (realMsg.getStatus())
                            {
                                case 0:{

                                    pendingIntent=new Intent(context,HaveRealActivity.class);
                                    pendingIntent.putExtra("msg", realMsg);

                                }break;
                                case -1:{
                                    pendingIntent=new Intent(context,ToRealActivity.class);
                                }break;
                                case 1:
                                {
                                    UserSession.getInstance().getRecord().setType(1);
                                    UserSession.getInstance().getRecord().setDesc(realMsg.getName());
                                    UserSession.getInstance().getRecord().setSubtitle(realMsg.getCardNo());
                                    MapUtil.saveUserData();
                                    pendingIntent=new Intent(context,HaveRealActivity.class);
                                    pendingIntent.putExtra("msg", realMsg);
                                }break;
                                case 2:{
                                    pendingIntent=new Intent(context,ToRealActivity.class);

                                }break;
                                default:
                                    return;

                            }
                            // Launched with 1000, equal to requestCode, so returning with
                            // RESULT_OK sends onActivityResult down its logged-in branch.
                            startActivityForResult(pendingIntent, 1000);
                            mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                        }



                    }
                    else if(code == 401 || code==402 || code==402 )
                    {
                        UserSession.getInstance().reset();
                    }
                    else
                    {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }

                }break;
            }
        }
    };


    // Handles version check results (24) and real-name status results (17)
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Success requires resultCode 10000, and an update is offered only when the
                // server's version string differs from currentVersion by equals. With "1.2.0"
                // installed and "1.3.0" returned, isupdate "1" gives the forced dialog (mode 2),
                // any other non-blank value gives the optional dialog (mode 1), and a matching
                // version gives a toast. A null or blank isupdate shows nothing.
                case 24:
                {
                    Bundle bundle = msg.getData();
                    String version = bundle.getString("version");
                    latestVersion = version;
                    String isupdate = bundle.getString("isupdate");
                    String downurl = bundle.getString("downloadurl");
                    downloadUrl = downurl;
                    if (bundle.getInt("resultCode") == 10000) {
                        if (isupdate != null) {
                            if (StringUtil. isBlank(isupdate)) {
                                return;
                            }else if (bundle.getString("isupdate").equals("1")) {
                                if (!version.equals(currentVersion)) {
                                    // Skips the dialog when the host is finishing, so no dialog is
                                    // attached to an activity that is going away.
                                    if (mainActivity.isFinishing())
                                        return;
                                    DialogHelper.showVerifyDialog(context, getResources().getString(R.string.text_check_version)+bundle.getString("version"), getResources().getString(R.string.text_exit), getResources().getString(R.string.text_update), getResources().getString(R.string.text_need_update), 2,
                                            new ConfirmCallback() {
                                                @Override
                                                public void onConfirm() {
                                                    super.onConfirm();
                                                    ApkUpdater.downloadAndInstall(downurl, context);
                                                }

                                                @Override
                                                public void onCancel() {
                                                    super.onCancel();
                                                    mainActivity.finish();
                                                    // Declining a forced update finishes the host and
                                                    // ends the whole process, leaving no path to keep
                                                    // using this build.
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                }
                                            });
                                } else {
                                    ToastUtil.show(context, getResources().getString(R.string.text_new_version));
                                }
                            } else if (!version.equals(currentVersion)) {
                                if (mainActivity.isFinishing())
                                    return;
                                DialogHelper.showVerifyDialog(context,  getResources().getString(R.string.text_check_version)+bundle.getString("version"), getResources().getString(R.string.text_nexttime_update), getResources().getString(R.string.text_update), getResources().getString(R.string.text_please_update), 1,
                                        new ConfirmCallback() {
                                            @Override
                                            public void onConfirm() {
                                                super.onConfirm();
                                                ApkUpdater.downloadAndInstall(downurl, context);
                                            }

                                            @Override
                                            public void onCancel() {
                                                super.onCancel();
                                                // Declining an optional update only changes the
                                                // version row's label; the check can be run again
                                                // from that row.
                                                versionText.setText(getResources().getString(R.string.text_download_update));
                                            }
                                        });
                            } else {
                                ToastUtil.show(context, getResources().getString(R.string.text_new_version));
                            }
                        }
                    }else{
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                }break;
                // Same routing as realAuthHandler's what=0 case, reading code from the bundle; it
                // depends on realMsg having been set beforehand, so both copies must be changed
                // together.
                case 17:{
                    Bundle bundle = msg.getData();

                    if (bundle.getInt("code") == 200)
                    {
                        if (realMsg != null)
                        {
                            switch (realMsg.getStatus())
                            {
                                case 0:{

                                    pendingIntent=new Intent(context,HaveRealActivity.class);
                                    pendingIntent.putExtra("msg", realMsg);

                                }break;
                                case -1:{
                                    pendingIntent=new Intent(context,ToRealActivity.class);
                                }break;
                                case 1:
                                {
                                    UserSession.getInstance().getRecord().setType(1);
                                    UserSession.getInstance().getRecord().setDesc(realMsg.getName());
                                    UserSession.getInstance().getRecord().setSubtitle(realMsg.getCardNo());
                                    MapUtil.saveUserData();
                                    pendingIntent=new Intent(context,HaveRealActivity.class);
                                pendingIntent.putExtra("msg", realMsg);
                                }break;
                                case 2:{
                                pendingIntent=new Intent(context,ToRealActivity.class);

                            }break;
                                default:
                                    return;

                            }
                            startActivityForResult(pendingIntent, 1000);
                            mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                        }



                    }
                    else if(bundle.getInt("code") == 401 || bundle.getInt("code") == 402 || bundle.getInt("code") == 402)
                    {
                        UserSession.getInstance().reset();
                    }
                    else
                    {
                        ToastUtil.show(context, bundle.getString("msg"));
                    }
                }
            }
        }
    };

    /**
     * Builds a POST with no body to the version endpoint, using getServerUrl rather than the API
     * base used for the real-name check. The response goes through
     * ApiResponseHandler.handleUpdateJson to the given handler, and errors go to the same handler
     * through VolleyErrorHandler.
     */
    public JsonObjectRequest checkVersion(String oldversion, int flag, final Handler handler) {
        String url = ServerConfig.getInstance().getServerUrl(
                String.format("/app/v1/version_android"));

        com.android.volley.toolbox.JsonObjectRequest request = new com.android.volley.toolbox.JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ApiResponseHandler.handleUpdateJson(handler, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
                VolleyErrorHandler.dispatchVolleyError(handler, error);
            }
        });

        VolleyErrorHandler.applyLongTimeoutPolicy(request);

        return request;
    }

    /**
     * Holds the last level icon chosen by refreshLoginState or refreshUserInfo; setBounds uses its
     * minimum size.
     */
    private Drawable vipDrawable = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The success branch fills the profile from the session record without checking isChecked,
        // then calls refreshLoginState, which recomputes everything and can still switch back to
        // the logged-out view. Any other code or result, including the language screen's code 1,
        // takes the logged-out branch; onResume's refreshLoginState then rebuilds the panel from
        // the session.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            userInfo = UserSession.getInstance().getRecord();
            // Appends the account code to the UID label, for example code 10086 gives the label
            // followed by "10086".
            uidText.setText(String.format("%s%s", getResources().getText(R.string.uid), String.format("%d", userInfo.getCode())));
            accountText.setText(userInfo.getRemark());
            pleaseLoginText.setVisibility(View.GONE);
            levelText.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.VISIBLE);
            uidText.setVisibility(View.VISIBLE);
            accountText.setVisibility(View.VISIBLE);
            exitLoginLayout.setVisibility(View.VISIBLE);
            if(userInfo.getType()==1)
            {
                realNameText.setText("已认证");
            }else
            {
                realNameText.setText("");
            }
            vipLevelText.setText("VIP"+userInfo.getCount());
            loggedIn = true;
            refreshLoginState();
        } else {
            pleaseLoginText.setVisibility(View.VISIBLE);
            uidText.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            vipRemindImage.setVisibility(View.GONE);
            exitLoginLayout.setVisibility(View.GONE);
            realNameText.setText("");
            vipLevelText.setText("");
            loggedIn = false;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Treats the user as logged out when the record is null or not checked; the null test comes
     * first, so isChecked is never called on null. When logged in it shows a fixed label when type
     * is 1 and maps count 1 to 6 to vip_icon1 to vip_icon6, with 0, negative or larger counts
     * falling back to vip_icon_un.
     */
    public void refreshLoginState() {
        userInfo = UserSession.getInstance().getRecord();
        if (userInfo == null || !UserSession.getInstance().getRecord().isChecked()) {
            pleaseLoginText.setVisibility(View.VISIBLE);
            uidText.setVisibility(View.GONE);
            levelText.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            vipRemindImage.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            exitLoginLayout.setVisibility(View.GONE);
            realNameText.setText("");
            vipLevelText.setText("");
            loggedIn = false;
        } else {
            if(userInfo.getType()==1)
            {
                realNameText.setText("已认证");
            }else
            {
                realNameText.setText("");
            }

            uidText.setText(String.format("%s%s", getResources().getText(R.string.uid), String.format("%d", userInfo.getCode())));
            accountText.setText(userInfo.getRemark());
            pleaseLoginText.setVisibility(View.GONE);
            uidText.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.VISIBLE);
            accountText.setVisibility(View.VISIBLE);
            exitLoginLayout.setVisibility(View.VISIBLE);
            loggedIn = true;
            int status = userInfo.getCount();
            // Shows the raw count, so a count of 3 reads "VIP3" and a count of 0 reads "VIP0".
            vipLevelText.setText("VIP"+status);
            switch (status) {
                case 1: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon1);
                }
                break;
                case 2: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon2);
                }
                break;
                case 3: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon3);
                }
                break;
                case 4: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon4);
                }
                break;
                case 5: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon5);
                }
                break;
                case 6: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon6);
                }
                break;
                default: {
                    vipDrawable = getResources().getDrawable(R.mipmap.vip_icon_un);
                }
                break;
            }
            vipDrawable.setBounds(0, 0, vipDrawable.getMinimumWidth(), vipDrawable.getMinimumHeight());
            // Level 6 shows the remind image in place of the level text and icon; every other
            // count shows the icon with the drawable picked above.
            if(status==6)
            {
                vipRemindImage.setVisibility(View.VISIBLE);
                levelText.setVisibility(View.GONE);
                vipIcon.setVisibility(View.GONE);
            }else
            {
                vipRemindImage.setVisibility(View.GONE);
                levelText.setVisibility(View.VISIBLE);
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundDrawable(vipDrawable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Taps for which ClickUtil.isRapidClick returns true are dropped before any navigation.
        if (ClickUtil.isRapidClick())
            return;
        int id = v.getId();
        Intent intent = null;
        // Each case either launches its own screen and returns, or sets intent and breaks to the
        // shared startActivity at the end. Rows that launch LoginActivity through
        // startActivityForResult get the onActivityResult refresh, while rows that put
        // LoginActivity in intent use plain startActivity and rely on onResume instead.
        switch (id) {
            case R.id.lay_to_vip:
                if(UserSession.getInstance().getRecord().isChecked()) {
                    intent = new Intent(context, LevelActivity.class);
                }else
                {
                    intent = new Intent(context, LoginActivity.class);
                }
                break;
            case R.id.user_lay_proper:
                if (loggedIn)
                {
                    intent = new Intent(context, NewUserProperActivity.class);
                }
                else
                {
                    pendingIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(pendingIntent, requestCode);
                    mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                    return;
                }
                break;
            case R.id.user_accounts_receivable:
                if (loggedIn)
                    intent = new Intent(context, AccountsReceivableActivity.class);
                else {
                    pendingIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(pendingIntent, requestCode);
                    mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                    return;
                }
                break;
            case R.id.user_money_address:
                if(loggedIn) {
                    intent = new Intent(context, CoinlistActivity.class);
                }
                else {
                    pendingIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(pendingIntent, requestCode);
                    mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                    return;
                }
                break;

            case R.id.login_record:
                if(UserSession.getInstance().getRecord().isChecked())
                    intent = new Intent(context, LoginRecordActivity.class);
                else {
                    intent = new Intent(context, LoginActivity.class);
                }
                break;

            case R.id.to_login:

                // When already logged in, tapping the header does nothing.
                if (loggedIn)
                    return;
                else
                    intent = new Intent(context, LoginActivity.class);
                pendingIntent = intent;
                startActivityForResult(pendingIntent, requestCode);
                mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                return;
            case R.id.user_lay_recommend:
                if(!loggedIn)
                {
                    pendingIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(pendingIntent, requestCode);
                    mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                    return;
                }
                intent = new Intent(context,  UserRecommendActivity.class);
                break;
            case R.id.user_lay_realname:

                if (!loggedIn) {
                    pendingIntent = new Intent(context, LoginActivity.class);
                    startActivityForResult(pendingIntent, requestCode);
                    mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                    return;
                }


                // Only enqueues the status request; navigation happens later in realAuthHandler
                // when the response arrives.
                BaseApplication.getRequestQueue().add(
                        getRealAuthRequest());
                return;

            case R.id.user_lay_usersafe:
                if(UserSession.getInstance().getRecord().isChecked())
                    intent = new Intent(context, NewUserSafeActivity.class);
                else
                    intent = new Intent(context, LoginActivity.class);
                break;
            case R.id.user_lay_level:
                if(UserSession.getInstance().getRecord().isChecked()) {
                    // Opens the level screen with plain startActivity and no slide transition.
                    pendingIntent = new Intent(context, LevelActivity.class);
                    startActivity(pendingIntent);
                    return;
                }
                else
                    intent = new Intent(context, LoginActivity.class);
                break;
            case R.id.user_lay_language:
                pendingIntent = new Intent(context, LanguageActivity.class);
                // Code 1 never equals requestCode, so returning from the language screen takes
                // onActivityResult's logged-out branch.
                startActivityForResult(pendingIntent, 1);
                mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                return;

            case R.id.user_lay_lefthand:
                {

                    isLeftHand = !isLeftHand;
                    // Writes to a preferences file and key named "abs_lay_status", separate from
                    // the "1234" store that initViews reads for the switch.
                    SharedPreferences sharedPreferences= context.getSharedPreferences("abs_lay_status",
                            Context.MODE_PRIVATE);
                    if (isLeftHand){
                        sharedPreferences.edit().putString("abs_lay_status", "right").commit();
                    }else
                    {
                        sharedPreferences.edit().putString("abs_lay_status", "left").commit();
                    }
                    // Starts a new MainActivity and finishes the current one so the host is
                    // rebuilt after the preference write.
                    pendingIntent = new Intent(context, MainActivity.class);
                    startActivity(pendingIntent);
                    mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
                    mainActivity.finish();
                    return;
                }
            case R.id.user_lay_version:
                PackageManager pm = context.getPackageManager();
                PackageInfo info = null;
                try {
                    // Enqueues the version check for the installed versionName; its results arrive
                    // in mainHandler.
                    info = pm.getPackageInfo("com.alrolio.tftc", 0);
                    BaseApplication.getRequestQueue().add(
                            checkVersion(info.versionName, 0,
                                    mainHandler));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                return;
            case R.id.user_lay_about:
                intent = new Intent(context, AboutusActivity.class);
                break;
            case R.id.user_lay_exitlogin:
                // The session is reset before refreshUserInfo so the refresh sees no checked
                // record and shows the logged-out view. The cached "abs_user_data" entry and
                // PrefsUtil's stored values are cleared after that, and LoginActivity then opens
                // through the shared tail.
                UserSession.getInstance().reset();
                refreshUserInfo();
                BaseApplication.appManager.remove("abs_user_data");
                PrefsUtil.clearAll(context);
                intent = new Intent(context, LoginActivity.class);
                break;
            default:
                return;
        }
        // Shared tail for cases that only set intent: start it with the slide-in transition.
        pendingIntent = intent;
        startActivity(pendingIntent);
        mainActivity.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_right_out);
    }
    /**
     * Builds the panel at view creation with the same logged-in test as refreshLoginState. Here
     * the real-name text is the record's desc, which holds the name saved after a status-1
     * real-name check. In the logged-out branch it leaves uidText's visibility unchanged.
     */
    private void refreshUserInfo() {
        userInfo = UserSession.getInstance().getRecord();
        if (userInfo == null ||!UserSession.getInstance().getRecord().isChecked()) {
            pleaseLoginText.setVisibility(View.VISIBLE);
            levelText.setVisibility(View.GONE);
            vipIcon.setVisibility(View.GONE);
            accountText.setVisibility(View.GONE);
            vipRemindImage.setVisibility(View.GONE);
            exitLoginLayout.setVisibility(View.GONE);
            vipLevelText.setText("");
            realNameText.setText("");
            loggedIn = false;
        } else {
            int status = userInfo.getCount();
            // Only level 6 clears the level text.
            if(status != 0 && status == 6) {
                levelText.setText("");
            }
            vipLevelText.setText("VIP"+status);
            // Counts outside 1 to 6 take the unverified icon, so the switch below only ever sees 1
            // to 6.
            if(status<=0 || status>6)
            {
                vipDrawable = getResources().getDrawable(R.mipmap.vip_icon_un);
            }else {
                switch (status) {
                    case 1: {
                        vipDrawable = getResources().getDrawable(R.mipmap.vip_icon1);
                    }
                    break;
                    case 2: {
                        vipDrawable = getResources().getDrawable(R.mipmap.vip_icon2);
                    }
                    break;
                    case 3: {
                        vipDrawable = getResources().getDrawable(R.mipmap.vip_icon3);
                    }
                    break;
                    case 4: {
                        vipDrawable = getResources().getDrawable(R.mipmap.vip_icon4);
                    }
                    break;
                    case 5: {
                        vipDrawable = getResources().getDrawable(R.mipmap.vip_icon5);
                    }
                    break;
                    case 6: {
                        vipDrawable = getResources().getDrawable(R.mipmap.vip_icon6);
                    }
                    break;
                }
            }
            if(status == 6)
            {
                vipRemindImage.setVisibility(View.VISIBLE);
                levelText.setVisibility(View.GONE);
                vipIcon.setVisibility(View.GONE);
            }else
            {
                vipRemindImage.setVisibility(View.GONE);
                levelText.setVisibility(View.VISIBLE);
                vipIcon.setVisibility(View.VISIBLE);
                vipIcon.setBackgroundDrawable(vipDrawable);
            }

            if(userInfo.getType()==1)
            {
                realNameText.setText(userInfo.getDesc());
            }else
            {
                realNameText.setText("");
            }
            uidText.setText(String.format("%s%s", getResources().getText(R.string.uid), String.format("%d", userInfo.getCode())));
            accountText.setText(userInfo.getRemark());
            pleaseLoginText.setVisibility(View.GONE);
            uidText.setVisibility(View.VISIBLE);
            vipIcon.setVisibility(View.VISIBLE);
            accountText.setVisibility(View.VISIBLE);
            exitLoginLayout.setVisibility(View.VISIBLE);
            loggedIn = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputes the panel from the session each time the fragment returns to the foreground,
        // which covers screens opened with plain startActivity and runs after any
        // onActivityResult.
        refreshLoginState();
    }
}
