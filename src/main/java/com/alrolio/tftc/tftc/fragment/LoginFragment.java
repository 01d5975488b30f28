/*
 * Drives the login screen. It validates the typed account and password, posts them to the login
 * endpoint, and on a 200 reply parses the nested user JSON into an AccountRecord held by the
 * UserSession singleton. A second request then fills in real-name verification status, and a
 * "loginSuccess" EventMessage is posted on EventBus only once that request ends, whether it
 * succeeds or fails. Credentials and the remember switch are kept through PrefsUtil so initData
 * can prefill the form. When gesture unlock is on, onActivityResult can log in again from the
 * saved values with no typing.
 */
package com.alrolio.tftc.tftc.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrolio.tftc.R;
import com.alrolio.tftc.base.BaseApplication;
import com.alrolio.tftc.net.ApiCallback;
import com.alrolio.tftc.net.HttpRequestHelper;
import com.alrolio.tftc.newadd.activity.SetGesturepassword;
import com.alrolio.tftc.newadd.model.EventMessage;
import com.alrolio.tftc.user.UserSession;
import com.alrolio.tftc.rlfr.forgetpwd.ForgetPwdActivity;
import com.alrolio.tftc.rlfr.login.PasswordEncoder;
import com.alrolio.tftc.rlfr.model.AccountRecord;
import com.alrolio.tftc.tftc.base.BaseFragment;
import com.alrolio.tftc.util.LogUtil;
import com.alrolio.tftc.util.MapUtil;
import com.alrolio.tftc.util.NumberUtil;
import com.alrolio.tftc.util.PrefsUtil;
import com.alrolio.tftc.util.StringUtil;
import com.alrolio.tftc.util.ToastUtil;
import com.google.gson.Gson;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    /**
     * Time in milliseconds of the last click isDoubleClick accepted; it starts at 0, so the first
     * click always passes.
     */
    private long lastClickTime;
    @BindView(R.id.et_username)
    EditText et_username;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.tv_forget_pwd)
    TextView tv_forget_pwd;
    @BindView(R.id.sb_remember_pwd)
    SwitchButton sb_remember_pwd;
    @BindView(R.id.btn_login)
    Button btn_login;
    @BindView(R.id.tv_go_register)
    TextView tv_go_register;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_tftc;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 2001 is the request code initData uses to launch the gesture screen, so only an OK
        // result from that screen triggers an automatic login here.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                String userName = (String) PrefsUtil.load(context, "mLoginUserName", "");
                // "mLoginPassword" holds the value login() was called with, which from onClick is
                // already the PasswordEncoder output; it is sent again as is, without a second
                // encoding.
                String password = (String) PrefsUtil.load(context, "mLoginPassword", "");
                // Same rule as onClick: an account the email check accepts is sent with type 1,
                // and anything else with type 0.
                int type = NumberUtil.isEmail(userName) ? 1 : 0;
                showLoading(getResources().getString(R.string.login_ing));
                login(userName, password, type);
            }
        }
    }

    @Override
    public void initData(Bundle bundle) {
        // Clears any stored trade password each time this screen sets up its data.
        PrefsUtil.save(context, "trade_password", "");

        boolean isRememberPwd = (boolean) PrefsUtil.load(context, "isRememberPwd", false);
        sb_remember_pwd.setChecked(isRememberPwd);
        String userName = (String) PrefsUtil.load(context, "mLoginUserName", "");
        // "mLoginPassword1" is the plain text typed at the last successful login, or empty if the
        // remember switch was off then; it is shown only while the switch is saved as on.
        String password1 = (String) PrefsUtil.load(context, "mLoginPassword1", "");

        if (userName != null) {
            et_username.setText(userName);
        }
        if (isRememberPwd) {
            if (!StringUtil.isBlank(password1)) {
                et_password.setText(password1);
            }
        }
        // With gesture unlock on, the gesture screen opens at once with type 1, and its result
        // returns to onActivityResult under request code 2001.
        boolean is_open_gesturepassword = (boolean) PrefsUtil.load(context, "gesture_password_is_open", false);
        if (is_open_gesturepassword) {
            Intent intent2 = new Intent(context, SetGesturepassword.class);
            intent2.putExtra("type", 1);
            startActivityForResult(intent2, 2001);
        }
    }

    @OnClick({R.id.btn_login,R.id.tv_forget_pwd, R.id.tv_go_register})
    public void onClick(View view) {
        // Drops a click that comes too soon after the last accepted one, on top of the debouncing
        // the binding class already applies.
        if (isDoubleClick()) return;
        Intent intent;
        switch (view.getId()) {
            case R.id.btn_login:
                String userName = et_username.getText().toString();
                String password = et_password.getText().toString();
                // The password is encoded before validation, but the encoded value is sent only
                // when every check passes; the length check below uses the raw text.
                String passwordDes = PasswordEncoder.encode(password);
                int type = NumberUtil.isEmail(userName) ? 1 : 0;
                // Checks run in order: blank account, then blank password, then fewer than 6
                // characters. The first one that fails shows its toast and stops the login, so
                // "abc" gives the too-short message.
                if (StringUtil.isBlank(userName)) {
                    ToastUtil.show(this.context, this.context.getResources().getString(R.string.login_tip_null_account));
                } else if (StringUtil.isBlank(password)) {
                    ToastUtil.show(this.context, getResources().getString(R.string.login_tip_null_pwd));
                } else if (password.length() < 6) {
                    ToastUtil.show(this.context, getResources().getString(R.string.login_tip_not_long_pwd));
                } else {
                    showLoading(getResources().getString(R.string.login_ing));//显示加载进度条
                    login(userName, passwordDes, type);
                }
                break;
            case R.id.tv_forget_pwd://忘记密码
                intent = new Intent(this.context, ForgetPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_go_register://去注册
                // Opening registration is left to whichever EventBus subscriber handles the
                // "toRegister" message.
                EventMessage msg = new EventMessage();
                msg.setMessage("toRegister");
                EventBus.getDefault().post(msg);
                break;
        }
    }

    /**
     * Posts the form and, on a 200 reply, stores credentials, builds the session and chains to
     * checkRealAuthStatus; the loading dialog the caller opened is dismissed in both callbacks.
     */
    private void login(String account, final String password, int type) {
        // The TreeMap keeps parameters sorted by key (loginname, password, type), and type is sent
        // as the string "0" or "1".
        SortedMap paramsMap = new TreeMap();
        paramsMap.put("loginname", account);
        paramsMap.put("password", password);
        paramsMap.put("type", type + "");
        HttpRequestHelper.post("/app/v1/login", paramsMap, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String m) {
                // A failed request leaves the session's record flag false and shows the failure
                // text as a toast.
                UserSession.getInstance().setRecordFlag(false);
                dismissLoading();
                ToastUtil.show(context, m);
                LogUtil.error("logintest", "net  error: " + m);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                LogUtil.error("logintest", "success");
                // Loading is dismissed before the code check, so a non-200 reply only closes the
                // dialog and shows no message.
                dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    if (code == 200) {
                        // These preferences are written before any user field is parsed, so a
                        // JSONException further down leaves them saved while the session stays
                        // unset. Here account is still the method parameter, the name the user
                        // typed.
                        PrefsUtil.save(context, "mLoginUserName", account);
                        PrefsUtil.save(context, "mLoginPassword", password);
                        PrefsUtil.save(context, "mLoginPassword1", sb_remember_pwd.isChecked() ? et_password.getText().toString() : "");
                        PrefsUtil.save(context, "isRememberPwd", sb_remember_pwd.isChecked());
                        // "data" and "userinfo" are read as strings and parsed again, which works
                        // whether the reply holds them as nested objects or as JSON text.
                        JSONObject jsonObject1 = new JSONObject(jsonObject.getString("data"));
                        JSONObject userInfo = new JSONObject(jsonObject1.getString("userinfo"));
                        // getInt, getString and getBoolean throw JSONException when a key is
                        // missing or has the wrong type, which ends parsing before the session is
                        // set.
                        int i = userInfo.getInt("fshowid");
                        String nickName = null;
                        try {
                            // URL decoding turns "+" into a space and %XX sequences into UTF-8
                            // characters; on UnsupportedEncodingException nickName stays null.
                            nickName = URLDecoder.decode(userInfo.getString("fnickname"), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String tel = userInfo.getString("ftelephone");
                        String email = userInfo.getString("femail");
                        int level = userInfo.getInt("level");
                        // org.json returns the text "null" for a JSON null value, so both that
                        // text and a real null become an empty string; idNo, realName and pwd get
                        // the same treatment.
                        if (email == null)
                            email = "";
                        else {
                            if (email.equals("null"))
                                email = "";
                        }
                        String idNo = userInfo.getString("fidentityno");
                        if (idNo == null)
                            idNo = "";
                        else {
                            if (idNo.equals("null"))
                                idNo = "";
                        }
                        String realName = null;
                        boolean googleBind, phoneBind, realBind, isPassword;
                        realBind = userInfo.getBoolean("fhasrealvalidate");
                        // Each boolean flag is stored in the record as 1 for true and 0 for false.
                        int fhasrealvalidate = realBind ? 1 : 0;
                        googleBind = userInfo.getBoolean("fgooglebind");
                        int fgooholebind = googleBind ? 1 : 0;
                        phoneBind = userInfo.getBoolean("fistelephonebind");
                        int fistelephonebind = phoneBind ? 1 : 0;
                        String tradeisPassword = userInfo.getString("ftradepassword");
                        // The user counts as having a trade password only when ftradepassword is
                        // non-blank and is not the text "null".
                        if (StringUtil.isBlank(tradeisPassword) || tradeisPassword == null)
                            isPassword = false;
                        else {
                            if (tradeisPassword.equals("null"))
                                isPassword = false;
                            else
                                isPassword = true;
                        }

                        try {
                            realName = URLDecoder.decode(userInfo.getString("frealname"), "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        if (realName == null) {
                            realName = "";
                        } else {
                            if (realName.equals("null"))
                                realName = "";
                        }
                        String pwd = userInfo.getString("floginpassword");
                        if (pwd == null)
                            pwd = "";
                        else if (pwd.equals("null"))
                            pwd = "";

                        // This local shadows the account parameter; from here on it is the
                        // server's login name, which is what the session stores.
                        String account = userInfo.getString("floginname");
                        int finvalidateintrocount = userInfo.optInt("finvalidateintrocount", 0);

                        // realValidateType is read from the data object, not from userinfo, and
                        // defaults to 0 when absent; checkRealAuthStatus later overwrites it
                        // through setType.
                        int type = jsonObject1.optInt("realValidateType", 0);//是否认证
                        //保存用户信息
                        AccountRecord record = new AccountRecord(finvalidateintrocount, pwd, i, nickName, tel, email, fhasrealvalidate, fgooholebind, fistelephonebind, isPassword ? 1 : 0, realName, idNo, level, type);
                        // The record must be on the session before checkRealAuthStatus runs,
                        // because both of its callbacks call getRecord() and set fields on it.
                        UserSession.getInstance().setRecord(record);
                        UserSession.getInstance().setToken(jsonObject1.getString("token"));
                        UserSession.getInstance().setUserId(jsonObject1.getString("secretKey"));
                        UserSession.getInstance().setRecordFlag(true);
                        UserSession.getInstance().setAccount(account);
                        // The whole session, including record, token and flag, is serialized with
                        // Gson and stored in the application's manager under "abs_user_data".
                        String data1 = new Gson().toJson(UserSession.getInstance());
                        BaseApplication.appManager.put("abs_user_data", data1);

                        //获取实名认证信息
                        checkRealAuthStatus();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.error("logintest", "json  error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Returns true for a click 1 to 499 ms after the last accepted one, and moves lastClickTime
     * only on accepted clicks. For example, with a click accepted at 1000, a tap at 1300 is
     * dropped and one at 1600 passes, being 600 ms after 1000. A gap of zero or less also passes.
     */
    public boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        if (0 < currentTime - lastClickTime && currentTime - lastClickTime < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }


    /**
     * 获取用户登录实名认证类型
     */
    public void checkRealAuthStatus() {
        // Sends an empty parameter map; it runs only after login() has put the token and record on
        // UserSession.
        TreeMap paramsMap = new TreeMap<String, String>();
        HttpRequestHelper.postRaw("/app/v1/getRealAuthStatus", paramsMap, new ApiCallback() {
            @Override
            public void onUnauthorized() {

            }

            @Override
            public void onFailure(String m) {
                // On failure the verification type becomes -1 and the user data is saved; the
                // login still completes with "loginSuccess".
                UserSession.getInstance().getRecord().setType(-1);
                MapUtil.saveUserData();
                EventMessage eventMessage = new EventMessage();
                eventMessage.setMessage("loginSuccess");
                EventBus.getDefault().post(eventMessage);
            }

            @Override
            public void onSuccess(Map<String, Object> data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");

                    // On 200, status, name and card number go into the record's type, desc and
                    // subtitle; any other code sets type to -1.
                    if (code == 200) {
                        JSONObject json = jsonObject.getJSONObject("data");
                        int status = json.getInt("status");
                        String name = json.getString("name");
                        String cardNo = json.getString("cardNo");
                        //保存用户信息
                        UserSession.getInstance().getRecord().setType(status);
                        UserSession.getInstance().getRecord().setDesc(name);
                        UserSession.getInstance().getRecord().setSubtitle(cardNo);

                    } else {//保存用户信息
                        UserSession.getInstance().getRecord().setType(-1);
                    }
                    // Skipped when parsing throws, but the finally block below still posts the
                    // event.
                    MapUtil.saveUserData();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Because this is in finally, "loginSuccess" is posted once per reply whatever
                    // the code or parse result, just as onFailure posts it once.
                    EventMessage eventMessage = new EventMessage();
                    eventMessage.setMessage("loginSuccess");
                    EventBus.getDefault().post(eventMessage);
                }


            }
        });
    }
}
