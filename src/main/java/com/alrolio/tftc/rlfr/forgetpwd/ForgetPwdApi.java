package com.alrolio.tftc.rlfr.forgetpwd;

import com.android.volley.i;
import com.android.volley.toolbox.l;

import org.json.JSONObject;

/**
 * Request builders for recovery. Results and errors go to the two listeners passed in.
 */
public interface ForgetPwdApi {

    public l queryUser(String loginAccount, i.b<JSONObject> resultListener, i.a errorListener);

    /**
     * mobile carries the account being reset.
     */
    public l resetPassword(String gCode, String pCode, String password, String rePassword, String mobile, i.b<JSONObject> resultListener, i.a errorListener);
}
