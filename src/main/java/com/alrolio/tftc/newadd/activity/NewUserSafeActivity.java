/*
 * Shows the state of each account security item (real-name verification, email, phone, login
 * password, trade password, authenticator binding and gesture lock) and sends taps to the screen
 * that sets or changes it. initData binds the views and calls showSafetyStatus, which paints from
 * the session's AccountRecord. It then asks the server for the real-name status and, when no email
 * is stored, the email binding, and writes the replies back into the record. Most navigation uses
 * request code 2000, so a successful return repaints everything. Turning the gesture lock on goes
 * through a password dialog and request code 2001.
 */
package com.alrolio.tftc.newadd.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alrolio.tftc.R;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.user.setting.SetLoginPassActivity;
import com.alrolio.tftc.user.setting.SetTradePwdActivity;
import com.alrolio.tftc.user.setting.UserMPwdActivity;
import com.alrolio.tftc.tftc.base.BaseActivity;
import com.alrolio.tftc.util.ClickUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.alrolio.tftc.util.dialog.LoginRedirect;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class NewUserSafeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mUtilReal;
    private ImageView mUtilIvReal;
    private TextView mUtilTvIsReal;
    private TextView mUtilPasswordChange;
    private TextView mUtilPassword;
    private TextView mUtilEmail;
    private TextView mUtilEmailChange;
    private TextView mUtilTradePassword;
    private TextView mUtilTradeChange;
    private Intent mIntent;
    private SortedMap<String, String> params;
    private TextView mUtilGoogleChange;
    private SwitchButton toggleButton1;
    private boolean isGestureOpenFlag;
    private Context mContext;
    /**
     * Set in initData and cleared in onDestroy only while it still points at this activity.
     */
    public static NewUserSafeActivity instance;
    /**
     * Email-binding flag from the last queryUserBindEmail reply. Boolean.valueOf maps anything
     * other than "true" (ignoring case) to false.
     */
    private Boolean isBind = false;

    private String email;

    /**
     * Password dialog for enabling the gesture lock. It stays open while SetGesturepassword runs
     * and is cancelled in onActivityResult for code 2001.
     */
    private Dialog mDailog;

    /**
     * Real-name state, first copied from the record's type and then replaced by the server reply.
     * 0 and 1 hide the unverified icon and block the verify screen in onClick; any other value
     * shows the icon and allows it.
     */
    private int realNameStatus;

    private TextView mUtilPhone;
    private TextView mUtilPhoneChange;
    private AccountRecord info;


    /**
     * Order matters: initViews must bind the views before showSafetyStatus writes to them.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        mContext = this;
        instance = this;
        setActionBarTitleRes(R.string.user_setting_account_safe);
        initViews();
        showSafetyStatus();

    }

    @Override
    protected int getLayoutId() {
        return R.layout.user_safe_new_activity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2000 comes from the screens opened in onClick. Only a RESULT_OK return repaints,
        // since only then may the record have changed.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            showSafetyStatus();
        } else if (requestCode == 2001) {
            if (mDailog != null) {
                mDailog.cancel();
            }
            isGestureOpenFlag = resultCode == RESULT_OK;
            PrefsUtil.save(mContext, "gesture_password_is_open", Boolean.valueOf(isGestureOpenFlag));
            toggleButton1.setChecked(isGestureOpenFlag);
        }
    }

    /**
     * 刷新界面显示的账户安全状态
     */
    private void showSafetyStatus() {
        // The session record must be present, because every field below is read from it without a
        // null check.
        info = UserSession.getInstance().getRecord();
        realNameStatus = info.getType();
        // Types 0 and 1 both hide the icon and use gray text; any other value shows the icon and
        // uses the main colour.
        if (info.getType() == 0) {
            mUtilIvReal.setVisibility(View.GONE);
            mUtilTvIsReal.setText(R.string.text_realing);
            mUtilTvIsReal.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        } else if (info.getType() == 1) {
            mUtilIvReal.setVisibility(View.GONE);
            mUtilTvIsReal.setText(R.string.text_realed);
            mUtilTvIsReal.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        } else {
            mUtilIvReal.setVisibility(View.VISIBLE);
            mUtilTvIsReal.setText(R.string.text_unreal);
            mUtilTvIsReal.setTextColor(getResources().getColor(R.color.main_color));
        }
        // The record's category is shown as the email. When it is blank the row reads unbound, and
        // loadEmailBindStatus asks the server, whose reply may fill it in later.
        if (!StringUtil.isBlank(info.getCategory())) {
            mUtilEmail.setText(info.getCategory());
            mUtilEmail.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
            mUtilEmailChange.setText("");
            mUtilEmailChange.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        } else {
            mUtilEmail.setText("");
            mUtilEmail.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
            loadEmailBindStatus();
            mUtilEmailChange.setText(getResources().getString(R.string.text_no_bind));
            mUtilEmailChange.setTextColor(getResources().getColor(R.color.main_color));
        }

        if (info.getStage() == 0) {
            mUtilPhone.setText(getResources().getString(R.string.text_no_bind));
            mUtilPhoneChange.setText("");
            mUtilPhone.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            // Masks the phone number held in owner to its first 3 and last 4 characters, so
            // 13812345678 becomes 138****5678. owner needs at least 4 characters, or substring
            // throws.
            String mobila = info.getOwner().substring(0, 3) + "****" + info.getOwner().substring(info.getOwner().length() - 4);

            mUtilPhone.setText(mobila);
            mUtilPhoneChange.setText(getResources().getString(R.string.text_updatye));
            mUtilPhone.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        }

        // Rank 0 shows that no trade password is set; any other value shows it masked with a reset
        // label.
        if (info.getRank() == 0) {
            mUtilTradePassword.setText(getResources().getString(R.string.text_no_set));
            mUtilTradePassword.setTextColor(getResources().getColor(R.color.main_color));
            mUtilTradeChange.setText("");
        } else {
            mUtilTradePassword.setText("********");
            mUtilTradeChange.setText(getResources().getString(R.string.text_reset_tradepass));
            mUtilTradePassword.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        }

        // A blank title means no login password is set.
        if (StringUtil.isBlank(info.getTitle())) {
            mUtilPasswordChange.setText("");
            mUtilPassword.setTextColor(getResources().getColor(R.color.main_color));
            mUtilPassword.setText(getResources().getString(R.string.text_no_set));
        } else {
            mUtilPassword.setText("********");
            mUtilPasswordChange.setText(getResources().getString(R.string.text_updatye));
            mUtilPassword.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        }

        // Level 0 means no authenticator binding.
        if (info.getLevel() == 0) {
            mUtilGoogleChange.setText(getResources().getString(R.string.text_no_set));
            mUtilGoogleChange.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            mUtilGoogleChange.setText(getResources().getString(R.string.text_binding));
            mUtilGoogleChange.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
        }
        // The gesture switch follows the saved preference, default off, and is re-read on every
        // repaint.
        isGestureOpenFlag = (Boolean) PrefsUtil.load(mContext, "gesture_password_is_open", false);
        toggleButton1.setChecked(isGestureOpenFlag);
        // Called last, so the server's real-name state replaces the record's on screen when the
        // reply arrives.
        loadRealAuthStatus();

    }

    /**
     * 初始化界面
     */
    private void initViews() {

        findViewById(R.id.user_email_bind).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_message).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_login).setOnClickListener(this);
        findViewById(R.id.user_safe_bg_trade).setOnClickListener(this);
        findViewById(R.id.user_google_bind).setOnClickListener(this);
        mUtilReal = (LinearLayout) findViewById(R.id.ll_unreal);
        mUtilReal.setOnClickListener(this);
        mUtilIvReal = (ImageView) findViewById(R.id.iv_unreal);
        mUtilTvIsReal = (TextView) findViewById(R.id.tv_is_real);
        mUtilTvIsReal.setOnClickListener(this);
        mUtilPasswordChange = (TextView) findViewById(R.id.user_safe_login_pass_change);
        mUtilPassword = (TextView) findViewById(R.id.text_user_login_pass);
        mUtilEmail = (TextView) findViewById(R.id.user_safe_email);
        mUtilEmailChange = (TextView) findViewById(R.id.user_safe_email_change);
        mUtilPhone = (TextView) findViewById(R.id.user_phone_bind);
        mUtilPhoneChange = (TextView) findViewById(R.id.user_phone_bind_change);
        mUtilTradePassword = (TextView) findViewById(R.id.user_safe_trade);
        mUtilTradeChange = (TextView) findViewById(R.id.user_safe_trade_change);
        mUtilGoogleChange = (TextView) findViewById(R.id.user_google_bind_change);
        toggleButton1 = (SwitchButton) findViewById(R.id.switchbutton1);
        toggleButton1.setOnClickListener(this);

    }

    private void showPassWordDialog() {
        mDailog = new Dialog(mContext, R.style.ActionSheetDialogStyle);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_verifiy_loginpwd, null);
        final EditText pwdText = (EditText) contentView.findViewById(R.id.et_pwd);
        contentView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog and sets the switch back to off, since no gesture lock
                // was set up.
                mDailog.cancel();
                toggleButton1.setChecked(false);
            }
        });
        contentView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pwd = pwdText.getText().toString().trim();
                if (StringUtil.isBlank(pwd)) {
                    ToastUtil.show(mContext, getResources().getString(R.string.login_input_hint_pwd));

                } else {
                    // The typed password is run through PasswordEncoder and compared with the
                    // value stored under "mLoginPassword". Only a match opens SetGesturepassword
                    // with type 0 for result 2001, and the dialog is left open until
                    // onActivityResult closes it.
                    String mLoginpa = (String) PrefsUtil.load(mContext, "mLoginPassword", "");
                    if (mLoginpa.equals(PasswordEncoder.encode(pwd))) {
                        final Intent mIntent = new Intent(mContext, SetGesturepassword.class);
                        mIntent.putExtra("type", 0);
                        startActivityForResult(mIntent, 2001);
                    } else {
                        ToastUtil.show(mContext, getResources().getString(R.string.string_pwd_error));
                    }
                }
            }
        });
        mDailog.setContentView(contentView);
        Window dialogWindow = mDailog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams mLayoutParams = dialogWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(mLayoutParams);
        // Not cancelable, so the back key does not dismiss it; it closes only through Cancel or
        // the 2001 result.
        mDailog.setCancelable(false);
        mDailog.show();
    }

    private void loadRealAuthStatus() {
        params = new TreeMap<String, String>();
        HttpRequestHelper.post("/app/v1/getRealAuthStatus", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // An unauthorised reply logs out with request code 1005; a failure toasts the
                // server's message.
                LoginRedirect.logoutForResult(mContext, 1005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(mContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                Map<String, Object> userData = (Map) data.get("data");

                // The status must be a numeric string, because Integer.valueOf throws on an empty
                // or non-numeric value. The mapping matches showSafetyStatus, but the text colour
                // is left as painted there.
                realNameStatus = Integer.valueOf(MapUtil.getStringOrEmpty(userData, "status"));
                if (realNameStatus == 0) {
                    mUtilIvReal.setVisibility(View.GONE);
                    mUtilTvIsReal.setText(R.string.text_realing);
                } else if (realNameStatus == 1) {
                    mUtilIvReal.setVisibility(View.GONE);
                    mUtilTvIsReal.setText(R.string.text_realed);
                } else {
                    mUtilIvReal.setVisibility(View.VISIBLE);
                    mUtilTvIsReal.setText(R.string.text_unreal);
                }
                // The status is written back to the record as its type before MapUtil.saveUserData
                // is called, so later onClick checks and repaints match the server.
                UserSession.getInstance().getRecord().setType(realNameStatus);
                MapUtil.saveUserData();
            }
        });
    }

    /**
     * 获取绑定邮箱状态
     */
    private void loadEmailBindStatus() {

        // 查询用户绑定邮箱状态
        params = new TreeMap<String, String>();
        HttpRequestHelper.post("/app/v1/queryUserBindEmail", params, new ApiCallback() {
            @Override
            public void onUnauthorized() {
                // Unlike loadRealAuthStatus, an unauthorised reply here logs out with request code
                // 10005.
                LoginRedirect.logoutForResult(mContext, 10005);
            }

            @Override
            public void onFailure(String msg) {
                ToastUtil.show(mContext, msg);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                Map<String, Object> userData = (Map) data.get("data");
                isBind = Boolean.valueOf(MapUtil.getStringOrEmpty(userData, "ismailbind"));
                email = MapUtil.getStringOrEmpty(userData, "email");
                // Only a bound reply changes anything: the email goes into the record's category
                // and the row is repainted as bound. An unbound reply leaves the unbound text in
                // place.
                if (isBind) {
                    info = UserSession.getInstance().getRecord();
                    info.setCategory(email);
                    mUtilEmail.setText(info.getCategory());
                    mUtilEmail.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));
                    mUtilEmailChange.setText("");
                    mUtilEmailChange.setTextColor(getResources().getColor(R.color.color_tftc_text_gray));

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isRapidClick()) {
            return;
        }
        // Cases that end with break have set mIntent and reach the shared startActivityForResult
        // with code 2000. Cases that return have either started an activity without a result,
        // shown a toast, or done nothing.
        switch (v.getId()) {
            case R.id.user_safe_bg_message:

                // BindPhoneActivity gets type 1 when no phone is bound (stage 0) and type 2
                // otherwise.
                if (info.getStage() == 0) {
                    mIntent = new Intent(mContext, BindPhoneActivity.class);
                    mIntent.putExtra("type", 1);
                } else {
                    mIntent = new Intent(mContext, BindPhoneActivity.class);
                    mIntent.putExtra("type", 2);

                }

                break;
            case R.id.user_safe_bg_login:

                // With no login password set, setting one needs a phone or authenticator binding.
                // With one set, UserMPwdActivity opens without a result, so no repaint follows.
                if (StringUtil.isBlank(UserSession.getInstance().getRecord().getTitle())) {
                    if (UserSession.getInstance().getRecord().getStage() == 0 && UserSession.getInstance().getRecord().getLevel() == 0) {
                        ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_user_safe_remind));
                        return;
                    }
                    mIntent = new Intent(mContext, SetLoginPassActivity.class);
                } else {
                    mIntent = new Intent(mContext, UserMPwdActivity.class);
                    startActivity(mIntent);
                    return;
                }

                break;
            case R.id.user_safe_bg_trade:

                // Rank 1 opens the reset screen without a result. Any other rank needs a phone or
                // authenticator binding and then opens SetTradePwdActivity for result 2000.
                if (UserSession.getInstance().getRecord().getRank() == 1) {
                    mIntent = new Intent(mContext, ResetTradePassWordActivity.class);
                    startActivity(mIntent);
                    return;

                } else {
                    if (UserSession.getInstance().getRecord().getStage() == 0 && UserSession.getInstance().getRecord().getLevel() == 0) {
                        ToastUtil.show(mContext, mContext.getResources().getString(R.string.text_user_safe_remind));
                        return;
                    }
                    mIntent = new Intent(mContext, SetTradePwdActivity.class);
                }

                break;
            case R.id.user_email_bind:
                // The email binding screen opens only while the record's category is blank;
                // otherwise the tap does nothing.
                if (StringUtil.isBlank(info.getCategory())) {
                    mIntent = new Intent(mContext, BindEmailActivity.class);
                } else {
                    return;
                }

                break;
            case R.id.user_google_bind:
                // With an authenticator already bound, the tap shows a toast instead of opening
                // the bind screen.
                if (info.getLevel() == 0) {
                    mIntent = new Intent(mContext, BindGooleActivity.class);

                } else {
                    ToastUtil.show(mContext, getResources().getString(R.string.string_google_is_binded));
                    return;
                }

                break;
            case R.id.switchbutton1:
                // Turning the lock off needs no password: the flag is saved as false and the
                // stored gesture password is cleared. Turning it on goes through the password
                // dialog, and the switch's final state is set by onActivityResult or by Cancel.
                if (isGestureOpenFlag) {
                    isGestureOpenFlag = false;
                    PrefsUtil.save(mContext, "gesture_password_is_open", Boolean.valueOf(false));
                    toggleButton1.setChecked(isGestureOpenFlag);
                    PrefsUtil.save(mContext, "gesture_password", "");
                } else {
                    showPassWordDialog();
                }

                return;
            case R.id.ll_unreal:
            case R.id.tv_is_real:
                // Status 0 toasts that verification is under way, 1 does nothing, and any other
                // value opens ChooseVerifyTypeActivity for result 2000.
                if (realNameStatus == 0) {
                    ToastUtil.show(mContext, getResources().getString(R.string.string_verifying));
                    return;
                } else if (realNameStatus == 1) {
                    return;
                } else {
                    mIntent = new Intent(mContext, ChooseVerifyTypeActivity.class);
                }
                break;
            default:
                return;
        }
        startActivityForResult(mIntent, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The static reference is cleared only if it still points here, so a newer instance
        // created before this one is destroyed keeps its reference.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
